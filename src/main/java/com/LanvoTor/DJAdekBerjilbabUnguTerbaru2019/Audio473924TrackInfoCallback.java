/*
 * Completes a track info load for Audio473924. It clears the reference to the running task and the
 * pending item, fills the display fields from the item and any tags, and opens dialog 2 with the
 * scroll at the top.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * Fills the track info fields for the item and shows dialog 2 after removing dialog 3.
 */
final class Audio473924TrackInfoCallback implements TrackInfoCallback {
   final Audio473924 audio;
   final AudioItem item;

   Audio473924TrackInfoCallback(Audio473924 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
	   this.audio.removeDialog(3);
	   // Clearing infoTask marks the load as finished, so the activity holds no reference to a
	   // task that has completed.
	   this.audio.infoTask = null;
	   this.audio.trackInfoTitle = this.item.title;
      // A null result blanks artist, album and year, so values from a previous track never remain.
      if(trackInfo != null) {
    	  this.audio.trackInfoArtist = trackInfo.artist;
    	  this.audio.trackInfoAlbum = trackInfo.album;
    	  this.audio.trackInfoYear = trackInfo.year;
      } else {
    	  this.audio.trackInfoArtist = "";
    	  this.audio.trackInfoAlbum = "";
    	  this.audio.trackInfoYear = "";
      }

      // The shoutcast field is always cleared, and title and description always come from the item
      // rather than trackInfo.
      this.audio.trackInfoShoutcast = "";
      this.audio.trackInfoDescription = this.item.description;
      // The dialog opens scrolled to the top; the item is no longer pending once it shows.
      this.audio.trackInfoScrollY = 0;
      this.audio.showingTrackInfo = true;
      this.audio.pendingTrackItem = null;
      this.audio.showDialog(2);
   }
}
