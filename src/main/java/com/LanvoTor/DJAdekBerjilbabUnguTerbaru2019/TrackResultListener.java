package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * Forwards metadata for one item to its owner.
 */
final class TrackResultListener
	implements TrackCallback
{
	final AudioItem item;
	final Audio473916 owner;

	TrackResultListener(Audio473916 owner, AudioItem item)
	{ this.owner = owner; this.item = item; }

	@Override
	public final void onMetadataResult(TrackMetadata metadata)
	{
		owner.applyTrackMetadata(item, metadata);
	}

	@Override
	public final void onHtmlResult(String html, int err)
	{
		// The HTML is kept only for error codes -3 and -1.
		if ((err == -3) ||
		    (err == -1))
			owner.lastBadHtml = html;
	}
}
