/*
 * Reads the saved player choice from the default shared preferences, falling back to the streaming
 * player when nothing is stored under the key.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.content.Context;
import android.preference.PreferenceManager;

/** The user's audio settings. */
public final class PodcastPreferences {
	private static final String PLAYER_TYPE_KEY = "player_type";

	private PodcastPreferences() {
	}

	/** The player the user chose; streaming unless another was saved. */
	public static PlayerType getPlayerType(Context context) {
		// The stored text must be a PlayerType constant name; valueOf maps it back and throws
		// IllegalArgumentException for any other text.
		return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PLAYER_TYPE_KEY, PlayerType.STREAM.name()));
	}
}
