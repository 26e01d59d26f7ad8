/*
 * Carries three tag strings, fixed at construction, from a metadata read to the code that shows
 * them.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * The tags of a track that the info dialog shows beside the item's own title and description.
 * A tag the track does not hold is "".
 */
final class TrackInfo {
	final String artist;
	final String album;
	final String year;

	TrackInfo(String artist, String album, String year) {
		this.artist = artist;
		this.album = album;
		this.year = year;
	}
}
