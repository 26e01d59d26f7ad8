/*
 * Runnable that removes the owner's dialog with id 3, then shows a long toast reporting that track
 * information could not be obtained.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final Audio473917 owner;

	TrackInfoErrorTask(final Audio473917 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
