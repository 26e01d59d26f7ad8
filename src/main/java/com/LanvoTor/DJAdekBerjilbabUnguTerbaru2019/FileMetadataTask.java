/*
 * Reads a track's artist, album and year with MediaMetadataRetriever, stores them on the AudioItem
 * through keepTags, and hands them to the callback.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.media.MediaMetadataRetriever;
import android.webkit.URLUtil;

import java.util.HashMap;

/** Reads the tags of a track from its file path or its web address. */
final class FileMetadataTask extends MetadataTask<String, TrackInfo> {
	private final AudioItem item;
	private final TrackInfoCallback callback;

	FileMetadataTask(AudioItem item, TrackInfoCallback callback) {
		this.item = item;
		this.callback = callback;
	}

	@Override
	protected TrackInfo doInBackground(String... uris) {
		final String uri = uris[0];
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Network addresses use the overload that takes request headers (an empty map);
			// anything else is opened as a path.
			if (URLUtil.isNetworkUrl(uri))
				retriever.setDataSource(uri, new HashMap<String, String>());
			else
				retriever.setDataSource(uri);
		} catch (RuntimeException e) {
			// If the source cannot be set, the retriever is released here, because readTags, which
			// would release it, is never reached.
			release(retriever);
			// Null reaches onPostExecute, which leaves the item's tags unchanged and passes null
			// to the callback.
			return null;
		}
		return readTags(retriever);
	}

	@Override
	protected void onPostExecute(TrackInfo trackInfo) {
		callback.onTrackInfo(keepTags(item, trackInfo));
	}
}
