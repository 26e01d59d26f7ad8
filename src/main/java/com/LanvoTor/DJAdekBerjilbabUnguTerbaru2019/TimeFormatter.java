/*
 * Turns a millisecond count into clock text in whole seconds and drops the fraction.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import java.util.Locale;

/** Formats a track position in milliseconds as m:ss, or h:mm:ss from an hour on. */
public final class TimeFormatter {
	private TimeFormatter() {
	}

	public static String format(int millis) {
		// Negative input counts as 0. For example, 3725000 ms is 3725 s: 1 hour, 62 % 60 = 2
		// minutes and 5 seconds, printed as 1:02:05.
		final int seconds = Math.max(0, millis) / 1000;
		final int hours = seconds / 3600;
		if (hours > 0)
			return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		// Minutes are not padded: 59999 ms gives 0:59.
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
