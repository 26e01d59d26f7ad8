/*
 * Track-info callback that copies the item's title and description and the received artist, album
 * and year into the owning Audio473916, then removes dialog 3 and shows dialog 2.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

final class TrackInfoLoadedListener
	implements TrackInfoCallback
{
	final AudioItem item;
	final Audio473916 owner;

	TrackInfoLoadedListener(Audio473916 owner, AudioItem item)
	{ this.owner = owner; this.item = item; }

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		owner.removeDialog(3);
		owner.pendingTask = null;

		owner.trackInfoTitle = item.title;

		// A null TrackInfo gives empty strings, not null, for all three fields.
		if (info != null)
		{
			owner.trackInfoArtist = info.artist;
			owner.trackInfoAlbum = info.album;
			owner.trackInfoYear = info.year;
		}
		else
		{
			owner.trackInfoArtist =
			owner.trackInfoAlbum =
			owner.trackInfoYear = "";
		}

		owner.trackInfoShoutcast = "";

		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;

		owner.showingTrackInfo = true;
		owner.pendingTrack = null;

		owner.showDialog(2);
	}
}
