package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.TypedValue;

/** Reads the themes of the app's activities and their attributes. */
public final class ThemeUtils {
	private ThemeUtils() {
	}

	/** The theme that the manifest gives the named activity, or the app's theme. */
	public static Resources.Theme getActivityTheme(Context context, String className) {
		int themeId;
		try {
			themeId = context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0).getThemeResource();
		} catch (PackageManager.NameNotFoundException e) {
			themeId = context.getApplicationInfo().theme;
		}
		final Resources.Theme theme = context.getResources().newTheme();
		theme.applyStyle(themeId, true);
		return theme;
	}

	/** The resource that the attribute names in the theme, or 0. */
	public static int getResourceId(Resources.Theme theme, int attr) {
		final TypedValue value = new TypedValue();
		return theme.resolveAttribute(attr, value, true) ? value.resourceId : 0;
	}

	public static int getAttributeColor(Context context, int attr) {
		final TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(attr, value, true);
		return value.data;
	}
}
