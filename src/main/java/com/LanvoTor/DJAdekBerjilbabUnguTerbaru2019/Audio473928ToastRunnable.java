package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.widget.Toast;

/**
 * Menutup dialog dan menampilkan pesan bahwa info track tidak bisa diambil.
 */
final class Audio473928ToastRunnable implements Runnable {
	private final Audio473928 owner;
	
	Audio473928ToastRunnable(Audio473928 activity) {
		owner = activity;
	}
	
	@Override
	public final void run() {
		// This removes the same dialog the info callbacks remove before showing the long toast.
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
