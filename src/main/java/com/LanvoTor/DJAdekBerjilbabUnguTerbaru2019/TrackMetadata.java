/*
 * Carries one parsed status reading as immutable fields. The shared EMPTY instance has every count
 * at 0, online included, and an empty title, so it also reads as offline.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * The status of a live stream as its server's status page tells it: listeners, whether the
 * stream is up, its bitrate and the song playing. empty() is one shared instance that stands for
 * "no status"; the screens compare it by reference.
 */
final class TrackMetadata {
	/**
	 * Built once and returned by every empty() call; that single instance is what makes reference
	 * comparison work.
	 */
	private static final TrackMetadata EMPTY = new TrackMetadata(0, 0, 0, 0, 0, 0, "");

	final int currentListeners;
	/** Non-zero while the stream is up. */
	final int online;
	final int peakListeners;
	final int maxListeners;
	final int uniqueListeners;
	/** In kbit/s. */
	final int bitrate;
	private final String songTitle;

	TrackMetadata(int currentListeners, int online, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.online = online;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	static TrackMetadata empty() {
		return EMPTY;
	}

	/** Never null; "" when the server names no song. */
	String getSongTitle() {
		return songTitle;
	}
}
