/*
 * Opens the track info dialog for one item without fetched details: closes dialog 3, clears the
 * pending item and task, takes title and description from the item and blanks the rest.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * Menampilkan dialog informasi track tanpa info tambahan.
 */
final class Audio473928TrackInfoRunnable implements Runnable {
	private final AudioItem item;
	private final Audio473928 owner;
	
	Audio473928TrackInfoRunnable(Audio473928 activity, AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.pendingTrackInfoItem = null;
		owner.trackInfoTask = null;
		owner.trackInfoTitle = item.title;
		// These blanks match what Audio473928TrackInfoCallback stores when its trackInfo is null.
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
