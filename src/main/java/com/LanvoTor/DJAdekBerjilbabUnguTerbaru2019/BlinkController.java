/*
 * Repeats a given Runnable on the main looper every 500 ms until stopped; start and stop may be
 * called repeatedly.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.os.Handler;
import android.os.Looper;

/** Runs a tick on the main thread every half second between start and stop. */
public class BlinkController {
	private static final long INTERVAL_MILLIS = 500L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick;
	private final Runnable loop = new Runnable() {
		@Override
		public void run() {
			tick.run();
			// Reposting after the tick measures each interval from the end of the previous tick.
			handler.postDelayed(this, INTERVAL_MILLIS);
		}
	};

	public BlinkController(Runnable tick) {
		this.tick = tick;
	}

	/** Starts ticking; a second start does not double the ticks. */
	public void start() {
		handler.removeCallbacks(loop);
		// The first tick comes 500 ms after start, not immediately.
		handler.postDelayed(loop, INTERVAL_MILLIS);
	}

	public void stop() {
		handler.removeCallbacks(loop);
	}
}
