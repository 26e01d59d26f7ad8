/*
 * Static network checks and two boolean preferences for the services. init must run first: before
 * it, isOnline is false and both settings read true. The preference keys are read from the default
 * SharedPreferences and default to true.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

/**
 * Network checks for the services. init hands it the application context that the checks ask.
 */
public final class NetworkUtils {

    private static Context appContext;

    private NetworkUtils() {
    }

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so the static field does not
        // hold an Activity alive.
        appContext = context.getApplicationContext();
    }

    /**
     * True when the active network is connected; false before init.
     */
    public static boolean isOnline() {
        if (appContext == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * The user's setting that offline copies are made on Wi-Fi only; on unless turned off.
     */
    public static boolean isCacheOnWifiOnly() {
        return getSetting("cache_on_wifi_only");
    }

    /**
     * The user's setting that queued downloads start again once the network is back; on unless
     * turned off.
     */
    public static boolean shouldRestartDownloads() {
        return getSetting("restart_downloads_on_reconnect");
    }

    private static boolean getSetting(String key) {
        // Before init this gives true, the same as an unset preference.
        return appContext == null || PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean(key, true);
    }
}
