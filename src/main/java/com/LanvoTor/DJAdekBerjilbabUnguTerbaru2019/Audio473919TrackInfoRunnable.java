/*
 * Shows the track info dialog for one AudioItem when no tags are to be loaded. After removing
 * dialog 3, stopping the blink and updating the refresh action, it takes title and description
 * from the item, blanks the other fields, resets the scroll and opens dialog 2.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

final class Audio473919TrackInfoRunnable implements Runnable {
    final Audio473919 activity;
    final AudioItem audioItem;

    Audio473919TrackInfoRunnable(final Audio473919 activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        // Same result as Audio473919TrackInfoCallback given null metadata, except that
        // updateRefreshAction runs here before showingTrackInfo becomes true.
        this.activity.removeDialog(3);
        this.activity.hideTrackTitleBlink();
        this.activity.updateRefreshAction();
        // Title and description come from the item itself, so they still show with no tags.
        this.activity.trackInfoTitle = this.audioItem.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.audioItem.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
