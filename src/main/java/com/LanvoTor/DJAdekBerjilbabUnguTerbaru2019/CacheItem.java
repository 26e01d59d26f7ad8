/*
 * Plain holder of one cache entry's state, kept flag, file name and progress, with no logic of its
 * own.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * One entry of the audio cache: what is happening to a track, whether its downloaded copy is
 * kept, and that copy's file name in the cache folder.
 */
public class CacheItem {

    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, PAUSED, STOPPED
    }

    /**
     * A new entry is NONE, not cached, with an empty file name.
     */
    public CacheState state = CacheState.NONE;
    /** A downloaded copy is kept in the cache folder. */
    public boolean cached;
    /** The copy's file name, relative to the cache folder; resolved by AudioCacheMap.getPath. */
    public String fileName = "";
    public int progress;

    public static CacheItem empty() {
        return new CacheItem();
    }
}
