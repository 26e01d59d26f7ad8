package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * Implementasi callback info track yang menampilkan dialog informasi track.
 */
final class Audio473928TrackInfoCallback implements TrackInfoCallback {
	private final AudioItem item;
	private final Audio473928 owner;

	Audio473928TrackInfoCallback(Audio473928 activity, AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}

	/**
	 * Track info (artis, nama album, tahun) diambil untuk item ini; bisa null.
	 * @param trackInfo Informasi track.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.pendingTrackInfoItem = null;
		owner.trackInfoTitle = item.title;
		// A null trackInfo gives empty strings, never null, for artist, album and year.
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		// The shoutcast field is always cleared, because track info never supplies it.
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.trackInfoTask = null;
		// All info fields are set before the dialog is shown.
		owner.showDialog(2);
	}
}
