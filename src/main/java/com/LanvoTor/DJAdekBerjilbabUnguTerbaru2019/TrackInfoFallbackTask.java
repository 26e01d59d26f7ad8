/*
 * Fills the owner screen's track info fields from the item alone, blanking every tag, and then
 * shows the info dialog.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

final class TrackInfoFallbackTask implements Runnable {
	final Audio473917 owner;
	final AudioItem item;

	TrackInfoFallbackTask(final Audio473917 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		// Fills the same fields as a metadata result with no track info. Unlike there,
		// updateControls runs before showingTrackInfo is set.
		owner.removeDialog(3);
		owner.resetTitleBlink();
		owner.startRefreshAnimation();
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.refreshPlayerControls();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}

}
