/*
 * Runnable that fills the owner's track-info fields from the AudioItem alone, leaving artist,
 * album, year and shoutcast empty, clears the pending task and track, and shows dialog 2 after
 * removing dialog 3.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

final class TrackInfoFallback
	implements Runnable
{
	final AudioItem item;
	final Audio473916 owner;

	TrackInfoFallback(Audio473916 owner, AudioItem item)
	{ this.owner = owner; this.item = item; }

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		owner.pendingTask = null;

		owner.pendingTrack = null;

		owner.trackInfoTitle = item.title;

		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";

		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;

		owner.showingTrackInfo = true;

		owner.showDialog(2);
	}
}
