package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

/** Starts an activity of the app by its class name. */
public final class ClassLauncher {
	private ClassLauncher() {
	}

	public static void launch(Activity activity, String className) {
		try {
			activity.startActivity(new Intent().setClassName(activity, className));
		} catch (ActivityNotFoundException e) {
			Log.e("ClassLauncher", "No class " + className, e);
		}
	}
}
