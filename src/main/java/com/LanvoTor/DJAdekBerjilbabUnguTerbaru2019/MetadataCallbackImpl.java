/*
 * Handles a file-tag lookup for one item. It fills owner's track-info fields from the tags and the
 * item's own title and description, then shows dialog 2.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

final class MetadataCallbackImpl implements TrackInfoCallback {
	final Audio473917 owner;
	final AudioItem item;

	MetadataCallbackImpl(final Audio473917 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before dialog 2 is shown. A null trackInfo leaves artist, album and
		// year empty, so only title and description appear.
		owner.removeDialog(3);
		owner.resetTitleBlink();
		owner.trackInfoTitle = item.title;
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		// File tracks have no Shoutcast status, so any text left from a stream is cleared.
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.refreshPlayerControls();
		owner.showingTrackInfo = true;
		owner.startRefreshAnimation();
		// All fields are set before the dialog is shown.
		owner.showDialog(2);
	}

}
