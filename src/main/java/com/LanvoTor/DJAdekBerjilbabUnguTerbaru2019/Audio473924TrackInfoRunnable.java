/*
 * Shows dialog 2 for an Audio473924 item without tags, with the same field values the metadata
 * callback sets for a null result.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * Same display as Audio473924TrackInfoCallback given a null result. Here the pending item is
 * cleared before the fields are filled.
 */
final class Audio473924TrackInfoRunnable implements Runnable {
   final Audio473924 audio;
   final AudioItem item;

   Audio473924TrackInfoRunnable(Audio473924 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void run() {
	   this.audio.removeDialog(3);
	   // The task and pending item references are both null before any display field changes.
	   this.audio.infoTask = null;
	   this.audio.pendingTrackItem = null;
	   this.audio.trackInfoTitle = this.item.title;
	   this.audio.trackInfoArtist = "";
	   this.audio.trackInfoAlbum = "";
	   this.audio.trackInfoYear = "";
	   this.audio.trackInfoShoutcast = "";
	   this.audio.trackInfoDescription = this.item.description;
     this.audio.trackInfoScrollY = 0;
     // Set after every field is filled and just before showDialog(2), so the dialog's build sees
     // the flag already true.
     this.audio.showingTrackInfo = true;
     this.audio.showDialog(2);
   }
}
