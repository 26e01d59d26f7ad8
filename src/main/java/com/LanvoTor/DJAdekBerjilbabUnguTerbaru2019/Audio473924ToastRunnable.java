/*
 * Reports to Audio473924 that track info could not be loaded, by removing dialog 3 and showing a
 * long toast.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.widget.Toast;

final class Audio473924ToastRunnable implements Runnable {
   final Audio473924 audio;

   Audio473924ToastRunnable(Audio473924 audio) {
      this.audio = audio;
   }

   @Override
   public final void run() {
	   this.audio.removeDialog(3);
      // Dialog 3 is removed first.
      Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
