/*
 * Finds the launcher activity by asking the package manager for MAIN/LAUNCHER activities in this
 * package. Tests therefore follow the manifest instead of naming a class.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Starts the app as a launcher would: the activity that the manifest marks MAIN/LAUNCHER. */
public final class TestApp {
	private TestApp() {
	}

	public static Activity startLauncher() throws ClassNotFoundException {
		final Context context = RuntimeEnvironment.getApplication();
		final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		final List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
		// Takes the first match, and with no match get(0) throws IndexOutOfBoundsException.
		final String name = found.get(0).activityInfo.name;
		intent.setClassName(context, name);
		// setup takes the activity through create, start and resume and makes it visible, so its
		// views exist when tests look them up.
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}
}
