package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * Forwards metadata for one item to its owner.
 */
final class TrackResultListener
	implements HtmlFetchTask.ResultListener
{
	final AudioItem item;
	final Audio473916 owner;

	TrackResultListener(Audio473916 owner, AudioItem item)
	{ this.owner = owner; this.item = item; }

	@Override
	public final void onResult(TrackMetadata metadata)
	{
		owner.showTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String uri, int code)
	{
		// The uri is kept only for these two error codes.
		if ((code == HtmlFetchTask.ERROR_FORMAT) ||
		    (code == HtmlFetchTask.ERROR_CONNECTION))
			owner.lastBadHtml = uri;
		// Any failed fetch is told by the error toast; onResult then shows the item alone.
		new TrackInfoErrorToast(owner).run();
	}
}
