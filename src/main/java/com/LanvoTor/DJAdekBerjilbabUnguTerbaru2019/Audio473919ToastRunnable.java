/*
 * Failure path for Audio473919 when track info cannot be loaded: it removes dialog 3 from that
 * activity and shows a long toast on it.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.widget.Toast;

final class Audio473919ToastRunnable implements Runnable {
    final Audio473919 activity;

    Audio473919ToastRunnable(final Audio473919 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only closes dialog 3 and shows a toast; the track info fields and showingTrackInfo are
        // left unchanged.
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
