/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each step records a LoadStatus both in a field and in private SharedPreferences, so the static
 * isLoading, isSaving and isExpanding helpers can report progress from anywhere in the process.
 * Results go out as local broadcasts. The static sharedPlaylist links the actions: a successful
 * load or expand replaces it, and expand and save read it. Cancel requests arrive through
 * onStartCommand on the main thread and set flags that the worker checks after loading and before
 * and after expanding.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio473917_PlaylistManager extends IntentService {

    /** Action(s) */
    private static final String ACTION_LOAD = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.action.LOAD";
    /**
     * EXPAND rebuilds the current shared playlist with tracks from four resource string arrays,
     * and SAVE writes the current shared playlist to a file.
     */
    private static final String ACTION_EXPAND = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.action.CANCEL";
    /**
     * All broadcasts go through LocalBroadcastManager, so only receivers in this process get them.
     * LOADED carries filename and playlist id, NOT_LOADED carries status and filename, and ERROR
     * carries status plus whichever of filename and id is known.
     */
    public static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED
            = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ACTION_ERROR
            = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.broadcast.ERROR";

    /** Intent extras */
    private static final String PLAYLIST_FILENAME = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME";
    /**
     * A value of zero or less turns off the staleness check. When the extra is absent,
     * onHandleIntent falls back to 24 hours.
     */
    private static final String PLAYLIST_MAX_AGE_MILLISECS = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Holds LoadStatus.name(), so receivers can turn it back into the enum with valueOf.
     */
    private static final String STATUS = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.STATUS";
    private static final String PLAYLIST_ID = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Each of the four array ids must be supplied, because a missing extra reads as 0 and
     * getStringArray(0) throws Resources.NotFoundException.
     */
    private static final String FILES_RES_ID = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILES_RES_ID";
    private static final String TITLES_RES_ID = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Read only when the filename extra is not the empty string. A missing (null) filename still
     * passes that check.
     */
    private static final String SAVE_AFTER_EXPANDING = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /** Shared preferences holding the last status */
    private static final String PREFS_NAME = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager";
    /**
     * Stores the enum's name() string, which getStatus parses back with valueOf.
     */
    private static final String KEY_STATUS = "STATUS";

    /**
     * Copy of the last value given to setStatus. broadcastError and the NOT_LOADED broadcast read
     * it, so setStatus must come before them. It is volatile because onDestroy reads it on the
     * main thread while the worker writes it.
     */
    private volatile LoadStatus status = LoadStatus.UNKNOWN;
    /**
     * Set on the main thread by a cancel request and never cleared, so every later load or expand
     * in this service instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /** Playlist loader */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Each load, save or expand replaces these objects. They are volatile so that onStartCommand
     * and onDestroy, running on the main thread, can reach the one currently in use and cancel it.
     */
    private volatile Playlist.PlaylistBuilder expander;

    /** Internal broadcast manager */
    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so it outlives each service instance. It stays null until a load succeeds or
     * setCurrentPlaylist is called.
     */
    private static Playlist sharedPlaylist;

    /**
     * Create a new intent to load a playlist file.
     * 
     * @return Intent for starting load service
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio473917_PlaylistManager.class);
        intent.putExtra(PLAYLIST_FILENAME, filename);
        // Passing 0 makes loadPlaylist skip the age check. Without this extra the 24-hour default
        // in onHandleIntent would apply.
        intent.putExtra(PLAYLIST_MAX_AGE_MILLISECS, 0L); // No max age
        return intent;
    }
    
    /**
     * Returns null when the file is missing, unreadable, stale, cancelled or failed. Status
     * records which for all but cancellation, for which the caller's LOADING is left as is.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        // Kept in the field rather than a local, so a cancel arriving mid-load can mark it
        // CANCELLED.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so the age is measured from the start of the
                // request.
                long t1 = System.currentTimeMillis();
                // Load
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long ageMllis = t1 - loader.timestamp;
                    // Example: with maxAgeMillis 3,600,000 and a file timestamp two hours before
                    // t1, the age is 7,200,000, which exceeds the limit, so the status is STALE
                    // and no playlist is built. A timestamp later than t1 gives a negative age and
                    // is also stale.
                    if ((maxAgeMillis > 0) && (ageMllis < 0 || ageMllis > maxAgeMillis)) {
                        setStatus(LoadStatus.STALE);
                    } else {
                        playlist = loader.build(this);
                        setStatus(LoadStatus.FRESH);
                        // AudioService is told before onHandleIntent publishes the playlist to
                        // sharedPlaylist and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(LoadStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(LoadStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(LoadStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns null until a playlist has been loaded, expanded or set.
     */
    static Playlist getCurrentPlaylist() {
        return sharedPlaylist;
    }

    /**
     * Reads the persisted status, so it holds across service instances; UNKNOWN if never written.
     * valueOf throws IllegalArgumentException if the stored name is not a LoadStatus constant.
     */
    static LoadStatus getStatus(ContextWrapper context) {
        LoadStatus result = LoadStatus.UNKNOWN;
        // Private preferences file shared by every instance of this service within the app.
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null && sp.contains(KEY_STATUS)) {
            result = LoadStatus.valueOf(sp.getString(KEY_STATUS, LoadStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Common prefix of every ACTION_ and BROADCAST_ string above; the extra keys use a different
     * prefix.
     */
    public static String getActionPrefix() {
        return "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.";
    }

    /**
     * Lets other code replace the playlist that later EXPAND and SAVE requests work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }
    
    /**
     * A null playlist or a null or empty filename skips straight to ERROR_SAVING. An IOException
     * from save ends up there too, after its stack trace is printed. Only a completed save
     * broadcasts SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(LoadStatus.SAVING);
            // Stored in the field like a load. onDestroy leaves it alone while the status is
            // SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    // The status is persisted before broadcasting, so a receiver calling getStatus
                    // already sees SAVED.
                    setStatus(LoadStatus.SAVED);

                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(PLAYLIST_FILENAME, filename);
                    broadcastManager.sendBroadcast(intent);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
        setStatus(LoadStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Writes the field first, then the preferences. commit() writes synchronously, so the new
     * value is visible to getStatus before any broadcast that follows.
     */
    private void setStatus(LoadStatus newStatus) {
        status = newStatus;
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the status held in the field at call time; each caller sets the failure status just
     * before calling.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS, status.name());
        if (filename != null) {
            intent.putExtra(PLAYLIST_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Like the other helpers, this reads the persisted status, so it reflects the last setStatus
     * of any instance of this service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return LoadStatus.EXPANDING == getStatus(context);
    }

    /**
     * EXPANDING counts as loading.
     */
    static boolean isLoading(ContextWrapper context) {
        LoadStatus status = getStatus(context);
        return (LoadStatus.LOADING == status || LoadStatus.EXPANDING == status);
    }

    /**
     * EXPANDING also counts as saving, since an expand request may end with a save.
     */
    static boolean isSaving(ContextWrapper context) {
        LoadStatus status = getStatus(context);
        return (LoadStatus.SAVING == status || LoadStatus.EXPANDING == status);
    }

    /**
     * The string names the worker thread that onHandleIntent runs on.
     */
    public Audio473917_PlaylistManager() {
        super("Audio473917_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast depends on this. It is assigned before any intent reaches the worker
        // thread.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader keeps running. Otherwise an active load or save is
        // marked CANCELLED by setting its state directly.
        if (LoadStatus.SAVING != status) {
            if (loader != null && (loader.isLoading() || loader.isSaving())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(LoadStatus.LOADING);
                String filename = intent.getStringExtra(PLAYLIST_FILENAME);
                // The default is 24 * 3,600,000 = 86,400,000 ms.
                long maxAgeMillis = intent.getLongExtra(PLAYLIST_MAX_AGE_MILLISECS, 24 * 3600000);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Checked after the load returns, so a cancel that arrives after a successful
                    // build still discards the playlist. A previously cancelled expander in this
                    // instance also counts.
                    if (cancelled ||
                            ((loader != null) && loader.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        setStatus(LoadStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the broadcast, so receivers calling
                            // getCurrentPlaylist get the new playlist.
                            sharedPlaylist = playlist;
                            broadcastIntent.putExtra(PLAYLIST_FILENAME, filename);
                            broadcastIntent.putExtra(PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Here status is STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra(Audio473917_PlaylistManager.STATUS, status.name());
                        broadcastIntent.putExtra(PLAYLIST_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Reached for a null or empty filename; the error broadcast then carries the
                    // filename only if it is not null.
                    setStatus(LoadStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(LoadStatus.EXPANDING);
                // A snapshot of the static field, so a setCurrentPlaylist call during the expand
                // does not change which playlist is used.
                final Playlist playlist = sharedPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(PLAYLIST_FILENAME);
                    boolean saveAfterExpanding = false;
                    // Example: with a null filename and SAVE_AFTER_EXPANDING true, the flag is
                    // kept, and savePlaylist later reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
                    }
                    Playlist expandedPlaylist = null;
                    // A cancel received before the expansion starts skips all resource work.
                    if (!cancelled) {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The builder keeps the current playlist's id and audio folder,
                                // and the next lines copy its modes and owner class, so the
                                // rebuilt playlist replaces it under the same id.
                                expander = new Playlist.PlaylistBuilder(playlist.id, playlist.audioFolder);
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] types = resources.getStringArray(typesResId);
                                    expander.loadMode = playlist.loadMode;
                                    expander.shuffleMode = playlist.shuffleMode;
                                    expander.repeatMode = playlist.repeatMode;
                                    expander.ownerClassName = playlist.ownerClassName;
                                    expandedPlaylist = expander.addTracks(files, titles, descriptions, types).build();
                                }
                            }
                        }
                    } else {
                        setStatus(LoadStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        expandedPlaylist = null;
                        return;
                    }
                    // Catches a cancel that arrived while the tracks were being added or built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(LoadStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    final Playlist newPlaylist = expandedPlaylist;
                    if (newPlaylist != null) {
                        // The status and AudioService are updated before the shared playlist is
                        // replaced and the broadcast goes out.
                        setStatus(LoadStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(newPlaylist);
                        if (newPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            sharedPlaylist = newPlaylist;
                            broadcastIntent.putExtra(PLAYLIST_ID, newPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // The save runs on the same worker thread, so the persisted status goes
                        // EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                            return;
                        }
                    } else {
                        setStatus(LoadStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is no id, so the error broadcast carries
                    // neither filename nor id.
                    setStatus(LoadStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set here so a null playlist or filename still passes through SAVING before
                // savePlaylist records ERROR_SAVING.
                setStatus(LoadStatus.SAVING);
                final Playlist playlist = sharedPlaylist;
                final String filename = intent.getStringExtra(PLAYLIST_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while the
        // worker is still busy with an earlier request. stopSelf() without a start id stops the
        // service regardless of pending starts.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
