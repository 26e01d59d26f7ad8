/*
 * Failure path for Audio473927's track info: dialog 3 is removed and a long toast with the
 * unable_to_get_track_info text is shown.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports with a long toast that track info could not be fetched.
 */
final class Audio473927ToastRunnable implements Runnable {
	final Audio473927 owner;
	Audio473927ToastRunnable(Audio473927 owner) {
		this.owner = owner;
	}
	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
