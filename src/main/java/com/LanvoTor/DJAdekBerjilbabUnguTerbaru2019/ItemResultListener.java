/*
 * Sends an HtmlFetchTask's result for one item to owner's showTrackInfo, and records the failing
 * address for some errors.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

final class ItemResultListener implements HtmlFetchTask.ResultListener {
	final Audio473917 owner;
	final AudioItem item;

	ItemResultListener(final Audio473917 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(TrackMetadata result) {
		owner.showTrackInfo(item, result);
	}

	@Override
	public final void onError(String uri, int code) {
		// Only these two codes keep the uri on owner.lastBadHtml. Other codes are ignored.
		if (code == HtmlFetchTask.ERROR_FORMAT || code == HtmlFetchTask.ERROR_CONNECTION) {
			// ERROR_HTTP leaves lastBadHtml unchanged; onResult still follows with empty metadata.
			owner.lastBadHtml = uri;
			return;
		}
	}

}
