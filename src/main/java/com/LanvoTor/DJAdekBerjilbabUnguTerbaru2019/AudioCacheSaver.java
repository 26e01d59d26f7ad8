/*
 * Writes one cache index to disk on a worker thread. onCreate puts the service in the foreground
 * with a notice, and each intent looks up the map registered under FILENAME, saves it to the
 * private file of that name and broadcasts the outcome locally. The map must already have been
 * registered under that name through putMap, as the loader does; otherwise the answer is ERROR and
 * the file is not touched.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.IOException;

/**
 * Writes the map that AudioCacheService.putMap holds under FILENAME to that file in the app's
 * files, then answers SAVED, or ERROR when there is no such map or the write fails. Started as a
 * foreground service, so it shows a notice while it runs.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /**
     * The notice that a service started by startForegroundService must show; the channel is the
     * one AudioCacheService creates.
     */
    static void startInForeground(IntentService service) {
        // On Android 8 and later the audio_cache channel must exist before this call, or the
        // notice cannot be posted.
        service.startForeground(R.id.audio_cache_notification, new NotificationCompat.Builder(service, "audio_cache")
                .setContentTitle(service.getString(R.string.status_saving_cache))
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Called in onCreate so the notice is up before the first intent is handled, within the
        // time that startForegroundService allows.
        startInForeground(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILENAME");
        // Null when nothing is registered under this name, which leads to the ERROR answer.
        AudioCacheMap map = AudioCacheService.getMap(filename);
        String result = "ERROR";

        if (map != null) {
            try {
                // save writes to a temporary file and renames it, so a failure here leaves the
                // previous index on disk whole.
                map.save(getFileStreamPath(filename));
                result = "SAVED";
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }

        // The action ends in SAVED or ERROR, so receivers tell the outcome apart by the action and
        // not by an extra.
        Intent resultIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheSaver.broadcast." + result);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILENAME", filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
