/*
 * Handles one intent at a time on IntentService's worker thread. It resolves FILENAME in the app's
 * private files, parses the file with AudioCacheMap.load and registers the result, then sends a
 * local broadcast whose action ends in the outcome.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

/**
 * Reads the cache index named by FILENAME from the app's files and registers it with
 * AudioCacheService.putMap under that name, then answers LOADED, FILE_NOT_FOUND or ERROR with
 * FILENAME and MERGE_AND_DELETE as asked.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILENAME");
        File file = getFileStreamPath(filename);
        // Starts as ERROR, so a read or parse failure, which is only logged, still gets an answer.
        String result = "ERROR";

        if (!file.exists()) {
            result = "FILE_NOT_FOUND";
        } else {
            try {
                // The map is registered only after a whole parse; a failure midway registers
                // nothing.
                AudioCacheService.putMap(filename, AudioCacheMap.load(file));
                result = "LOADED";
            } catch (IOException | JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        Intent resultIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheLoader.broadcast." + result);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILENAME", filename);
        // The request's flag is echoed back, or false when it was absent, so the receiver can
        // choose its next step from the answer alone.
        resultIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.MERGE_AND_DELETE",
                intent.getBooleanExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.MERGE_AND_DELETE", false));
        // A local broadcast reaches only receivers in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
