package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * Answer of AssetMetadataTask and FileMetadataTask, on the UI thread. Not called once the task is
 * cancelled.
 */
interface TrackInfoCallback {
	/** @param trackInfo the track's tags, or null when the track could not be read */
	void onTrackInfo(TrackInfo trackInfo);
}
