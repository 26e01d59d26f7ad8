/*
 * Deletes each given path on a background thread and reports one combined flag to the callback on
 * the UI thread.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the files at the given paths off the main thread, then reports on the main thread
 * whether every one of them was deleted.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    public interface FileDeleteCallback {
        void onResult(boolean success);
    }

    private final FileDeleteCallback callback;

    public FileDeleteTask(FileDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean success = true;
        for (String path : paths) {
            // Non-short-circuit &= tries every path even after one fails, and any failure makes
            // the result false; an empty array gives true.
            success &= new File(path).delete();
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The callback is optional; without one the deletions still run.
        if (callback != null) {
            callback.onResult(success);
        }
    }
}
