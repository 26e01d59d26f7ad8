/*
 * Turns the tags loaded for one AudioItem into the activity's track info dialog. It removes dialog
 * 3 and stops the title blink, takes title and description from the item and artist, album and
 * year from the tags, then opens dialog 2.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

final class Audio473919TrackInfoCallback implements TrackInfoCallback {
    final Audio473919 activity;
    final AudioItem audioItem;

    Audio473919TrackInfoCallback(final Audio473919 activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // removeDialog drops the activity's managed copy of the dialog, so the next showDialog(3)
        // builds it anew.
        this.activity.removeDialog(3);
        this.activity.hideTrackTitleBlink();
        // The title comes from the item and not from the tags, so an item without tags still has a
        // name to show.
        this.activity.trackInfoTitle = this.audioItem.title;
        // A null trackInfo resets artist, album and year to empty strings, so values from a
        // previous track never remain.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // Cleared so stream text from an earlier item does not appear next to file tags.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.audioItem.description;
        // All fields are set, and the scroll goes back to the top, before the views read them;
        // showDialog(2) comes last.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
