/*
 * Builds an explicit intent for a class in the activity's own package and starts it, with no
 * extras.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.app.Activity;
import android.content.Intent;

/** Starts an activity of the app by its class name. */
public final class ClassLauncher {
	private ClassLauncher() {
	}

	public static void launch(Activity activity, String className) {
		activity.startActivity(new Intent().setClassName(activity, className));
	}
}
