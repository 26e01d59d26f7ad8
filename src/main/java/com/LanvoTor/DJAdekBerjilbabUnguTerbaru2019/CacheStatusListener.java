/*
 * A callback receiving the entry's key and its new cache state.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * Told of each change of a cache entry's state.
 */
public interface CacheStatusListener {
    void onStateChanged(String key, CacheItem.CacheState state);
}
