/*
 * Carries the outcome of an HtmlFetchTask for one item back to Audio473924: results go to
 * onTrackInfoLoaded, errors to the toast runnable and, for two codes, to lastInfoHtml.
 */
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
      // The item is the one bound at construction, not whatever Audio473924 holds as pending when
      // the result arrives.
      this.audio.onTrackInfoLoaded(this.item, metadata);
   }

   @Override
   public final void onError(String uri, int code) {
      // Any failed fetch is told by the error toast; onResult then shows the item alone.
      new Audio473924ToastRunnable(this.audio).run();
      // Only HtmlFetchTask.ERROR_FORMAT and ERROR_CONNECTION store the stream's address in
      // lastInfoHtml; any other code discards it.
      switch(code) {
	         case HtmlFetchTask.ERROR_FORMAT:
	         case HtmlFetchTask.ERROR_CONNECTION:
	        	this.audio.lastInfoHtml = uri;
	            break;
	      }

   }
}
