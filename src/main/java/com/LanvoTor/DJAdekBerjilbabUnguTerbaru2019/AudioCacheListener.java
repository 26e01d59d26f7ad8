package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * The type of the audio cache service as its clients see it. It names no calls of its own.
 */
public interface AudioCacheListener {
}
