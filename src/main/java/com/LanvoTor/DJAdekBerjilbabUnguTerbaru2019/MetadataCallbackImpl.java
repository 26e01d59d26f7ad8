package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

final class MetadataCallbackImpl implements TrackInfoCallback {
	final Audio473917 owner;
	final AudioItem item;

	MetadataCallbackImpl(final Audio473917 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo track_info) {
		// Dialog 3 is removed before dialog 2 is shown. A null track_info leaves artist, album and
		// year empty, so only title and description appear.
		owner.removeDialog(3);
		owner.resetTitleBlink();
		owner.trackInfoTitle = item.title;
		if (track_info != null) {
			owner.trackInfoArtist = track_info.artist;
			owner.trackInfoAlbum = track_info.album;
			owner.trackInfoYear = track_info.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.refreshPlayerControls();
		owner.showingTrackInfo = true;
		owner.startRefreshAnimation();
		owner.showDialog(2);
	}

}
