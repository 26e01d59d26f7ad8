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
	public final void onError(String html, int err)
	{
		// The HTML is kept only for error codes -3 and -1.
		if ((err == -3) ||
		    (err == -1))
			owner.lastBadHtml = html;
		// Any failed fetch is told by the error toast; onResult then shows the item alone.
		new TrackInfoErrorToast(owner).run();
	}
}
