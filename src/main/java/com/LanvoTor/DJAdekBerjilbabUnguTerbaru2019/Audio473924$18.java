package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * Same display as Audio473924$17 given a null result. Here the pending item is cleared before the
 * fields are filled.
 */
final class Audio473924$18 implements Runnable {
   final Audio473924 audio;
   final AudioItem val$item;

   Audio473924$18(Audio473924 toAudio473924, AudioItem toAudioItem) {
      this.audio = toAudio473924;
      this.val$item = toAudioItem;
   }

   @Override
   public final void run() {
	   this.audio.removeDialog(3);
	   this.audio.infoTask = null;
	   this.audio.pendingTrackItem = null;
	   this.audio.trackInfoTitle = this.val$item.title;
	   this.audio.trackInfoArtist = "";
	   this.audio.trackInfoAlbum = "";
	   this.audio.trackInfoYear = "";
	   this.audio.trackInfoShoutcast = "";
	   this.audio.trackInfoDescription = this.val$item.description;
     this.audio.trackInfoScrollY = 0;
     this.audio.showingTrackInfo = true;
     this.audio.showDialog(2);
   }
}
