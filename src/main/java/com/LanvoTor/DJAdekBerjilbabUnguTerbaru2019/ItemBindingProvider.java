/*
 * Declares what a dashboard adapter asks its host for: the tile binding utils and class names.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.content.Context;

/** Gives a dashboard's adapter its tiles' class names and the utils that bind them. */
public interface ItemBindingProvider {
	ItemBindingUtils getItemBindingUtils();

	String[] getClassNamesArray(Context context);
}
