/*
 * Builds Theme objects from manifest entries or from layered styles, and reads resource ids and
 * colors out of them. Each helper makes a fresh TypedValue or TypedArray per call, so the helpers
 * share no state.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

/** Reads the themes of the app's activities and their attributes. */
public final class ThemeUtils {
	private ThemeUtils() {
	}

	/** The theme that the manifest gives the named activity, or the app's theme. */
	public static Resources.Theme getActivityTheme(Context context, String className) {
		int themeId;
		try {
			// getThemeResource gives the activity's own theme, or the application theme when the
			// activity sets none.
			themeId = context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0).getThemeResource();
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown class name gets the application theme instead of failing.
			themeId = context.getApplicationInfo().theme;
		}
		final Resources.Theme theme = context.getResources().newTheme();
		// force true lets the style's values replace any values already in the new theme.
		theme.applyStyle(themeId, true);
		return theme;
	}

	/** The resource that the attribute names in the theme, or 0. */
	public static int getResourceId(Resources.Theme theme, int attr) {
		final TypedValue value = new TypedValue();
		// With resolveRefs true, references are followed to the final value. A missing attribute
		// gives 0, which is never a valid resource id.
		return theme.resolveAttribute(attr, value, true) ? value.resourceId : 0;
	}

	/**
	 * Same as getResourceId, applied to the context's current theme.
	 */
	public static int getAttributeResourceId(Context context, int attr) {
		return getResourceId(context.getTheme(), attr);
	}

	/** The context's theme with the given style laid over it. */
	public static Resources.Theme getStyledTheme(Context context, int styleId) {
		final Resources.Theme theme = context.getResources().newTheme();
		// setTo copies the context theme first, so the style is laid on top of it instead of on an
		// empty theme.
		theme.setTo(context.getTheme());
		theme.applyStyle(styleId, true);
		return theme;
	}

	/** The theme's primary text color. */
	public static int getTextColor(Resources.Theme theme) {
		return getColor(theme, android.R.attr.textColorPrimary, 0);
	}

	/** The theme's secondary text color, or the primary color where the theme has none. */
	public static int getSecondaryColor(Resources.Theme theme, int primaryColor) {
		return getColor(theme, android.R.attr.textColorSecondary, primaryColor);
	}

	private static int getColor(Resources.Theme theme, int attr, int defaultColor) {
		// The array holds a single attribute, so the color is at index 0.
		final TypedArray values = theme.obtainStyledAttributes(new int[] {attr});
		try {
			return values.getColor(0, defaultColor);
		} finally {
			// In finally, so the array is returned to its pool even if reading the color throws.
			values.recycle();
		}
	}

	public static int getAttributeColor(Context context, int attr) {
		final TypedValue value = new TypedValue();
		// Returns the raw data of the resolved value, which for a color attribute is the packed
		// ARGB int.
		context.getTheme().resolveAttribute(attr, value, true);
		return value.data;
	}
}
