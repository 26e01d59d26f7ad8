/*
 * Looks up the app's label resource in its application info and turns a given resource id into its
 * text.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.content.Context;

/** The app's name, for texts shared when nothing else describes what plays. */
public final class AppInfo {
	private AppInfo() {
	}

	/** The resource of the app's label in the manifest. */
	public static int getAppNameResId(Context context) {
		// ApplicationInfo.labelRes is 0 when the manifest label is a literal string rather than a
		// resource.
		return context.getApplicationInfo().labelRes;
	}

	public static String getAppName(Context context, int nameResId) {
		return context.getString(nameResId);
	}
}
