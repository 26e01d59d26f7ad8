/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. onHandleIntent dispatches on the intent
 * action: load reads a file through a loader and checks its age, expand rebuilds the current
 * playlist with tracks from resource string arrays and can then save it, and save writes the
 * current playlist to a file. Each step records a LoadStatus in a volatile field and in shared
 * preferences, so the static helpers can read progress through any context. Cancel requests are
 * handled in onStartCommand, which sets a flag and cancels the active loader or builder that the
 * worker thread is using. The resulting playlist is held in a static field that outlives each
 * service instance.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio473928_PlaylistManager extends IntentService {

    private static final String ACTION_LOAD = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.action.CANCEL";

    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_ERROR = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String SHARED_PREFS_NAME = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager";
    private static final String SHARED_PREFS_STATUS = "STATUS";

    /**
     * 86,400,000 ms is 86,400 s, or 24 hours; it is used only when a load intent carries no
     * max-age extra.
     */
    private static final long DEFAULT_PLAYLIST_MAX_AGE_MILLISECS = 86400000L;

    /**
     * These four fields are volatile because the worker thread writes them while onStartCommand
     * and onDestroy read them on the main thread.
     */
    private volatile LoadStatus status;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;

    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so a playlist loaded by one service instance is still there for a later expand or
     * save request, and for callers of getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Every ACTION_ constant starts with this prefix, so callers can match those action strings by
     * prefix. The EXTRA_ keys use a different prefix.
     */
    public static String getActionPrefix() {
        return "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.";
    }

    public Audio473928_PlaylistManager() {
        super("Audio473928_PlaylistManager");
        // The status lives only in memory until the first setStatus call; shared preferences are
        // not touched here.
        status = LoadStatus.UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING, the loader is left alone. Otherwise, a loader that is still
        // loading or saving is stopped by writing CANCELLED straight into its state.
        if (status != LoadStatus.SAVING && loader != null) {
            if (loader.isLoading() || loader.isSaving()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // onStartCommand runs on the main thread, so a cancel takes effect at once instead of
        // waiting behind queued intents. The cancel intent still goes to super, gets queued, and
        // reaches onHandleIntent, which does nothing with it. The cancelled flag is never reset,
        // so it stays true for the rest of this instance's life.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(LoadStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, Audio473928_PlaylistManager.DEFAULT_PLAYLIST_MAX_AGE_MILLISECS);

                Playlist playlist = null;
                // A null or empty filename skips loading entirely and is reported as
                // ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked after the load returns and takes precedence over its
                    // result: even a built playlist is dropped, and an error broadcast with the
                    // filename is sent instead.
                    if (cancelled ||
                            (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {

                        setStatus(LoadStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        currentPlaylist = playlist;
                        Intent iResult = new Intent();
                        iResult.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                        iResult.addCategory(Intent.CATEGORY_DEFAULT);
                        iResult.putExtra(EXTRA_FILENAME, filename);
                        iResult.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(iResult);
                    }
                    else {
                        Intent iResult = new Intent();
                        iResult.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                        iResult.addCategory(Intent.CATEGORY_DEFAULT);
                        iResult.putExtra(EXTRA_STATUS, status.name());
                        iResult.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(iResult);
                    }
                }
                else {
                    setStatus(LoadStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(LoadStatus.EXPANDING);

                Playlist basePlaylist;
                Playlist expandedPlaylist = null;

                // Expansion needs a current playlist, either from an earlier load or from
                // setCurrentPlaylist; without one, the error broadcast carries no filename and no
                // id.
                basePlaylist = getCurrentPlaylist();

                if (basePlaylist != null) {
                    final String playlistId = basePlaylist.id;

                    // All four resource ids must be supplied. A missing extra reads as 0, which is
                    // not a valid id for getStringArray.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename forces saveToFile to false, but a null filename does not.
                    // With a null filename and the save flag set, savePlaylist rejects the input
                    // and reports ERROR_SAVING after the EXPANDED broadcast.
                    boolean saveToFile = ("".equals(filename) ? false :
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    if (cancelled) {
                        setStatus(LoadStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    }
                    else {
                        Resources res = getResources();

                        if (res != null) {
                            // The builder is kept in a field so that onStartCommand or onDestroy
                            // can cancel it while addTracks or build runs. It reuses the base
                            // playlist's id and audio folder.
                            expander = new Playlist.PlaylistBuilder(basePlaylist.id, basePlaylist.audioFolder);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                Playlist.PlaylistBuilder builder = expander;
                                // The load, shuffle and repeat modes and the owner class name are
                                // copied so the expanded playlist keeps the base playlist's
                                // settings.
                                builder.loadMode = basePlaylist.loadMode;
                                builder.shuffleMode = basePlaylist.shuffleMode;
                                builder.repeatMode = basePlaylist.repeatMode;
                                builder.ownerClassName = basePlaylist.ownerClassName;
                                expandedPlaylist = builder.
                                        addTracks(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }

                    // A builder cancelled during the build wins over any playlist it returned, and
                    // the id captured before building goes into the error broadcast.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(LoadStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(LoadStatus.EXPANDED);

                        // AudioService is notified before the static playlist is replaced and
                        // before receivers hear of the expansion.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        currentPlaylist = expandedPlaylist;

                        Intent iResult = new Intent();
                        iResult.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                        iResult.addCategory(Intent.CATEGORY_DEFAULT);
                        iResult.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(iResult);

                        // Saving happens only after the EXPANDED broadcast, so receivers see the
                        // expansion first, then either a SAVED or an error broadcast.
                        if (saveToFile) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(LoadStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(LoadStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(LoadStatus.SAVING);

                // Saves whatever playlist is current. If none is current, or the filename is null
                // or empty, savePlaylist reports ERROR_SAVING.
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        // The loader is stored in the field, not a local, so a cancel on the main thread can mark
        // it while load runs.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before load, so the age measures against the moment loading
                // started. With a max age of 86,400,000 and a timestamp 90,000,000 ms earlier,
                // fileAge is 90,000,000, which is over the limit, so the status becomes STALE and
                // null is returned.
                long currentTime = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long lastModified = loader.timestamp;
                    long fileAge = currentTime - lastModified;
                    // A max age of zero or less turns the age check off. A negative fileAge,
                    // meaning a timestamp later than currentTime, counts as stale when the check
                    // is on.
                    if (maxAgeMillis <= 0L || (fileAge >= 0L && fileAge <= maxAgeMillis)) {
                        playlist = loader.build(this);
                        setStatus(LoadStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else {
                        setStatus(LoadStatus.STALE);
                    }
                }
                else if (loader.hasFailed()) {
                    setStatus(LoadStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                setStatus(LoadStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(LoadStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Writes the playlist through a loader wrapped around it and ends in exactly one broadcast:
     * SAVED with the filename, or an error. Bad input skips the write, and the error carries the
     * filename, which may be null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean isOk = true;

        if (playlist == null || filename == null || "".equals(filename)) {
            isOk = false;
        }
        else {
            setStatus(LoadStatus.SAVING);

            // This replaces the loader field, so a later onStartCommand cancel targets the saving
            // loader. onDestroy leaves it alone because the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    isOk = false;
                }
            }
        }

        if (isOk) {
            setStatus(LoadStatus.SAVED);

            Intent iResult = new Intent();
            iResult.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
            iResult.addCategory(Intent.CATEGORY_DEFAULT);
            iResult.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(iResult);
        }
        else {
            setStatus(LoadStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Each call overwrites the single STATUS key. commit writes synchronously on the worker
     * thread, so once setStatus returns, getStatus in other components reads the new value.
     */
    private void setStatus(LoadStatus loadStatus) {
        status = loadStatus;

        SharedPreferences settings = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(SHARED_PREFS_STATUS, loadStatus.name());
                editor.commit();
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * The stored value stays after the service stops, so this returns the last recorded step, not
     * whether work is running now. An absent key gives UNKNOWN, and valueOf only ever receives
     * names written by setStatus.
     */
    static LoadStatus getStatus(ContextWrapper context) {
        LoadStatus status = LoadStatus.UNKNOWN;

        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains(SHARED_PREFS_STATUS)) {
                status = LoadStatus.valueOf(sp.getString(SHARED_PREFS_STATUS, LoadStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        LoadStatus status = getStatus(context);
        return status == LoadStatus.LOADING || status == LoadStatus.EXPANDING;
    }

    /**
     * EXPANDING counts here because an expand can end in a save when asked to.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        LoadStatus status = getStatus(context);
        return status == LoadStatus.SAVING || status == LoadStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        LoadStatus status = getStatus(context);
        return status == LoadStatus.EXPANDING;
    }

    /**
     * The status extra is read from the status field, so each caller sets the status before
     * calling this, as every call in this class does.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent iResult = new Intent();
        iResult.setAction(ACTION_BROADCAST_ERROR);
        iResult.addCategory(Intent.CATEGORY_DEFAULT);
        iResult.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            iResult.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            iResult.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(iResult);
    }

    /**
     * A max age of 0 turns off the freshness check in loadPlaylist, so any file that loads without
     * failing or cancelling is built, however old its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio473928_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
}
