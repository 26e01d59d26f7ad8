package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * Passes fetched metadata to Audio473924 together with the item this callback was created for.
 */
final class Audio473924TrackCallback implements HtmlFetchTask.ResultListener {
   final Audio473924 audio;
   final AudioItem item;

   Audio473924TrackCallback(Audio473924 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void onResult(TrackMetadata metadata) {
      this.audio.onTrackInfoLoaded(this.item, metadata);
   }

   @Override
   public final void onError(String html, int status) {
      // Any failed fetch is told by the error toast; onResult then shows the item alone.
      new Audio473924ToastRunnable(this.audio).run();
      // Only statuses -3 and -1 (HtmlFetchTask.ERROR_FORMAT, ERROR_CONNECTION) store the stream's
      // address in lastInfoHtml; any other status discards it.
      switch(status) {
	         case -3:
	         case -1:
	        	this.audio.lastInfoHtml = html;
	            break;
	      }

   }
}
