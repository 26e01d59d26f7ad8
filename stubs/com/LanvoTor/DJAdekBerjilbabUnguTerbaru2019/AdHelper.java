package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service: it fetches nothing and shows nothing, so the screens run without
 * ads.
 */
public final class AdHelper {
	private AdHelper() {
	}

	public static void loadContentAd(Activity activity, LinearLayout adLayout) {
	}

	public static void reset() {
	}
}
