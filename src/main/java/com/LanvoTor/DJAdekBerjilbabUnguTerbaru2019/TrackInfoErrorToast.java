/*
 * Runnable that removes dialog 3 from the owning Audio473916 and shows a long toast saying track
 * info could not be fetched.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.widget.Toast;

final class TrackInfoErrorToast
	implements Runnable
{
	final Audio473916 owner;

	TrackInfoErrorToast(Audio473916 owner)
	{ this.owner = owner; }

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner,
			R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}
}
