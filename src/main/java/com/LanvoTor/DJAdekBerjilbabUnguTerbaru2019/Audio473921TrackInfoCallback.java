/*
 * Ends the loading step for one Audio473921 item once its tags have loaded, or failed to load as a
 * null result.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * Removes dialog 3, fills the track info fields for one item from loaded metadata, then shows
 * dialog 2.
 */
final class Audio473921TrackInfoCallback implements TrackInfoCallback {
    final Audio473921 audio;
    final AudioItem item;

    Audio473921TrackInfoCallback(final Audio473921 audio, final AudioItem audioitem)
    {
        this.audio = audio;
        item = audioitem;
    }

    @Override // implémentée en classe, définie dans l'interface TrackInfoCallback
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        audio.removeDialog(3);
        audio.stopBlinking();
        // The title always comes from the item, even when tags are present.
        audio.trackInfoTitle = item.title;
        // A null result clears artist, album and year so values from an earlier item are not
        // shown.
        if(trackInfo != null)
        {
            audio.trackInfoArtist = trackInfo.artist;
            audio.trackInfoAlbum = trackInfo.album;
            audio.trackInfoYear = trackInfo.year;
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // Always cleared on this path, whatever the metadata holds.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.description;
        // Runs after every field is set, so whatever it reads reflects the new item; the flag and
        // the dialog follow.
        audio.refreshPlaybackUi();
        // The flag is set just before showDialog(2), so it is already true while the dialog is
        // being built.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
