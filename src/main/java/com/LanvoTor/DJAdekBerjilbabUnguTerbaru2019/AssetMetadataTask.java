/*
 * Reads the tags of one bundled track off the main thread. doInBackground points a
 * MediaMetadataRetriever at the asset, closes the descriptor and hands the retriever to readTags;
 * onPostExecute passes the result through keepTags, together with the item, to the callback on the
 * main thread.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/** Reads the tags of a bundled track from its asset file descriptor, which it closes. */
final class AssetMetadataTask extends MetadataTask<AssetFileDescriptor, TrackInfo> {
	private final AudioItem item;
	private final TrackInfoCallback callback;

	AssetMetadataTask(AudioItem item, TrackInfoCallback callback) {
		this.item = item;
		this.callback = callback;
	}

	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... files) {
		final AssetFileDescriptor file = files[0];
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The descriptor's file may hold more than this asset, so only the slice from the
			// start offset for the given length is read.
			retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
		} catch (RuntimeException e) {
			release(retriever);
			// A source that cannot be set gives a null result, and that null still reaches the
			// callback through onPostExecute.
			return null;
		} finally {
			try {
				// Runs on both paths, so the descriptor is closed even when the method returns
				// null.
				file.close();
			} catch (IOException e) {
				// The retriever holds what it needs.
			}
		}
		return readTags(retriever);
	}

	@Override
	protected void onPostExecute(TrackInfo trackInfo) {
		callback.onTrackInfo(keepTags(item, trackInfo));
	}
}
