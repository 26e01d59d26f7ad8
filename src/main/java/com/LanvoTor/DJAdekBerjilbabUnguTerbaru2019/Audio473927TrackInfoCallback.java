/*
 * Completes a tag load for one Audio473927 item and opens its track info dialog.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * Fills the owner's track fields from the item and any fetched info, then opens dialog 2.
 */
final class Audio473927TrackInfoCallback implements TrackInfoCallback {
	final Audio473927 owner;
	final AudioItem item;
	Audio473927TrackInfoCallback(Audio473927 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before dialog 2 is shown.
		owner.removeDialog(3);
		owner.stopBlinking();
		owner.trackTitle = item.title;
		// Null tags blank artist, album and year, so nothing from an earlier item remains on
		// screen.
		if (trackInfo != null)
		{
			owner.trackArtist = trackInfo.artist;
			owner.trackAlbum = trackInfo.album;
			owner.trackYear = trackInfo.year;
		}
		else
		{
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackYear = "";
		}
		owner.trackShoutcast = "";
		owner.trackDescription = item.description;
		// Called after every field is set and before the flag and the dialog, so the player UI
		// sees the new item.
		owner.refreshPlayerUi();
		owner.showingTrackInfo = true;
		owner.showDialog(2/*TRACK_INFO_DIALOG*/);
	}
}
