/*
 * Records one finished download in the audio cache index and reports the outcome by a local
 * broadcast. Each request runs on the IntentService worker thread, one at a time. The service
 * hands itself to AudioCacheSaver.startInForeground when it is created, before any request is
 * handled.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

/**
 * SET_DOWNLOADED: records a finished download in the cache index named by AUDIO_CACHE_FILENAME
 * (the registered map of that name, else the file) and saves that index. Answers SAVED or ERROR
 * with every extra of the request, so KEY, PATH and the autoplay extras travel back.
 */
public class AudioCacheUpdater extends IntentService {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioCacheSaver.startInForeground(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.KEY");
        String path = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PATH");
        File file = getFileStreamPath(filename);
        // Starts as ERROR, so any failure caught below is reported as ERROR.
        String result = "ERROR";

        try {
            // A map that AudioCacheService.getMap holds for this file name is updated in place, so
            // its holder sees the change; otherwise the index is read from the file.
            AudioCacheMap map = AudioCacheService.getMap(filename);
            if (map == null) {
                // A missing file starts an empty index; a file that fails to load ends in the
                // catch and answers ERROR.
                map = file.exists() ? AudioCacheMap.load(file) : new AudioCacheMap(null);
            }
            // Only the last path segment is kept: a path ending in /cache/abc.mp3 stores abc.mp3.
            map.setPath(key, new File(path).getName());
            map.setDownloaded(key, true);
            map.setState(key, CacheItem.CacheState.DOWNLOADED);
            map.save(file);
            result = "SAVED";
        } catch (IOException | JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        // The result names the action, for example ...AudioCacheUpdater.broadcast.SAVED.
        Intent resultIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheUpdater.broadcast." + result);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
