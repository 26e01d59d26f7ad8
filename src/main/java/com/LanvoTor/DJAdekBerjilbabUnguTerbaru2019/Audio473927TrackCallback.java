/*
 * Sends an HtmlFetchTask outcome for one item to Audio473927 and records the uri in lastHtml for
 * two of the error codes.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * Forwards fetch results to the owner and keeps received HTML for result codes -3 and -1.
 */
final class Audio473927TrackCallback implements HtmlFetchTask.ResultListener {
	final Audio473927 owner;
	final AudioItem item;
	Audio473927TrackCallback(Audio473927 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void onResult(TrackMetadata result) {
		// The item is the one bound at construction, passed together with the metadata as
		// received.
		owner.showTrackInfo(item, result);
	}
	@Override
	public final void onError(String uri, int code) {
		// Any failed fetch is told by the error toast; onResult then shows the item alone.
		new Audio473927ToastRunnable(owner).run();
		// The address arriving with any other code is dropped.
		if (code == HtmlFetchTask.ERROR_FORMAT || code == HtmlFetchTask.ERROR_CONNECTION)
		{
			owner.lastHtml = uri;
		}
	}
}
