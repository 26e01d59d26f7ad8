/*
 * Base for the track-info lookups. It supplies static helpers the subclasses chain together:
 * readTags pulls three tags from a prepared retriever and always releases it, and keepTags copies
 * a result onto the playlist item before it reaches the callback.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * A lookup for the track info dialog, run off the UI thread. The screen keeps the running task
 * and cancels it when the dialog goes away; a cancelled task answers no one.
 */
abstract class MetadataTask<Params, Result> extends AsyncTask<Params, Void, Result> {

	/** Reads the tags of the source the retriever was given, then releases the retriever. */
	static TrackInfo readTags(MediaMetadataRetriever retriever) {
		try {
			return new TrackInfo(tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST),
					tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM),
					tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR));
		} finally {
			// The finally block releases the retriever even if extracting a tag throws.
			release(retriever);
		}
	}

	/** Stores the tags read on the track's playlist item, whose share text names them. */
	static TrackInfo keepTags(AudioItem item, TrackInfo trackInfo) {
		// A null result leaves the item's earlier tags as they were and is passed on unchanged.
		if (trackInfo != null) {
			item.artist = trackInfo.artist;
			item.album = trackInfo.album;
			item.year = trackInfo.year;
		}
		return trackInfo;
	}

	static void release(MediaMetadataRetriever retriever) {
		try {
			// release is declared to throw IOException; the exception is caught here so that
			// callers need not handle it.
			retriever.release();
		} catch (IOException e) {
			// Nothing is left to read from it.
		}
	}

	private static String tag(MediaMetadataRetriever retriever, int key) {
		final String value = retriever.extractMetadata(key);
		// A missing tag becomes "", so TrackInfo built here never holds null.
		return value != null ? value : "";
	}
}
