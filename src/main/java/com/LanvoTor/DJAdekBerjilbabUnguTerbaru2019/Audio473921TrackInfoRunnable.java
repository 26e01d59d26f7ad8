/*
 * Serves Audio473921 when an item's info is shown without fetched tags.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * Same display as the metadata callback but without metadata: title and description come from the
 * item, and every other field is cleared before dialog 2 is shown.
 */
final class Audio473921TrackInfoRunnable implements Runnable {
    final Audio473921 audio;
    final AudioItem item;
      
    Audio473921TrackInfoRunnable(final Audio473921 audio, final AudioItem audioitem)
    {
        this.audio = audio;
        item = audioitem;
    }

    @Override // implémentée en classe, définie dans l'interface Runnable
    public final void run()
    {
        audio.removeDialog(3);
        audio.stopBlinking();
        // Unlike the metadata callback, this path also calls updateRefreshAction, between stopping
        // the blink and filling the fields.
        audio.updateRefreshAction();
        audio.trackInfoTitle = item.title;
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.description;
        // Called after the fields are filled and before the flag and the dialog, in the same order
        // as the metadata callback.
        audio.refreshPlaybackUi();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
