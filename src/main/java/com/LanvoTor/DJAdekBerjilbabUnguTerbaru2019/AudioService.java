package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The playback service.
 */
public class AudioService extends Service {

	/** The player's state; its name goes out in the STATE extra of STATE_CHANGED. */
	public enum PlaybackState {
		Stopped,
		Preparing,
		Playing,
		Paused
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder<>(this);
	}
}
