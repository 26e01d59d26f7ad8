/*
 * Serves Audio473927 when an item's info is shown with no tags.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * Shows dialog 2 with only the item's own title and description.
 */
final class Audio473927TrackInfoRunnable implements Runnable {
	final Audio473927 owner;
	final AudioItem item;
	Audio473927TrackInfoRunnable(Audio473927 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.stopBlinking();
		// Unlike the tag callback, this path also calls startRefreshSpinner before filling the
		// fields.
		owner.startRefreshSpinner();
		owner.trackTitle = item.title;
		// Fetched fields are blanked so no earlier track's values remain.
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackYear = "";
		owner.trackShoutcast = "";
		// The description comes from the item, like the title; everything else stays blank.
		owner.trackDescription = item.description;
		owner.refreshPlayerUi();
		owner.showingTrackInfo = true;
		owner.showDialog(2/*TRACK_INFO_DIALOG*/);
	}
}
