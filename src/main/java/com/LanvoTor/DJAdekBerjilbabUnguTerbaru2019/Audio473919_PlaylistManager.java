/*
 * Loads, expands and saves a playlist as an IntentService, working through intents one at a time
 * on its worker thread. Each step records a LoadStatus in a field and in private
 * SharedPreferences, so that static helpers in other components can poll progress. onHandleIntent
 * dispatches LOAD, EXPAND and SAVE and reports results as local broadcasts carrying file name,
 * playlist id or status extras. The static currentPlaylist is shared state: a good load or expand
 * replaces it, EXPAND uses it as its template, and SAVE writes it. CANCEL is caught in
 * onStartCommand on the main thread, which flags and cancels the active loader or expander while
 * the worker runs.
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

public class Audio473919_PlaylistManager extends IntentService {

    /**
     * Request actions are built by concatenating getActionPrefix() with a suffix; calling a static
     * method that returns a literal is valid inside a static initializer.
     */
    static final String ACTION_LOAD =
                getActionPrefix() + "action.LOAD"; // PlaylistManager LOAD action
        static final String ACTION_EXPAND =
                getActionPrefix() + "action.EXPAND"; // PlaylistManager EXPAND action
        static final String ACTION_SAVE =
                getActionPrefix() + "action.SAVE";

        static final String ACTION_CANCEL =
                getActionPrefix() + "action.CANCEL";

        /**
         * Set only by onStartCommand when a CANCEL intent arrives; nothing in this class clears
         * it, so any later LOAD or EXPAND handled by the same instance sees it as true.
         */
        private volatile boolean cancelled;
        /**
         * Volatile because the worker thread creates the expander while onStartCommand and
         * onDestroy read and cancel it from the main thread.
         */
        private volatile Playlist.PlaylistBuilder playlistExpander;
        /**
         * Replaced on each load or save so that a cancel always reaches the loader currently in
         * use; shared across threads like the expander.
         */
        private volatile Playlist.PlaylistLoader playlistLoader;
        /**
         * Obtained in onCreate, which runs before any onHandleIntent call, so every broadcast path
         * can use it without a null check.
         */
        private LocalBroadcastManager broadcastManager;
        /**
         * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast
         * send its name as EXTRA_STATUS.
         */
        private volatile LoadStatus status = LoadStatus.UNKNOWN;


        /**
         * Static, so it outlives individual service instances and is reachable from other classes
         * through the accessors below.
         */
        private static Playlist currentPlaylist;

        /**
         * Preferences file shared by setStatus (writer) and readStatus (reader); PREF_STATUS holds
         * the LoadStatus name.
         */
        private static final String PREFS_NAME = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473919.PlaylistManager";
        private static final String PREF_STATUS  = "STATUS";

        static Playlist getCurrentPlaylist() {
            return currentPlaylist;
        }

        static void setCurrentPlaylist(final Playlist playlist) {
            Audio473919_PlaylistManager.currentPlaylist = playlist;
        }

        /**
         * The name passed to IntentService labels its worker thread.
         */
        public Audio473919_PlaylistManager() {
            super("Audio473919_PlaylistManager");
        }

        /**
         * Passes a max age of 0, and loadPlaylist only checks age when the maximum is above 0, so
         * loads started here never report STALE.
         */
        static Intent createLoadIntent(final Context context,
                                       final String fileName) {
            final Intent intent = new Intent(ACTION_LOAD, null, context, Audio473919_PlaylistManager.class);

            intent.putExtra(EXTRA_FILENAME, fileName);
            intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

            return intent;
        }

        /**
         * Reads the status last written by setStatus, so callers outside the service can poll it.
         * Returns UNKNOWN when nothing is stored. A stored name that matches no LoadStatus
         * constant makes valueOf throw IllegalArgumentException.
         */
        static LoadStatus readStatus(final ContextWrapper context) {
            LoadStatus status = LoadStatus.UNKNOWN;
            final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

            if (null != settings) {
                if (settings.contains(PREF_STATUS)) {
                    status =
                            LoadStatus.valueOf(settings.getString(PREF_STATUS, LoadStatus.UNKNOWN.name()));
                }
            }

            return status;
        }

        /**
         * True only while an expand is running, as last recorded by setStatus.
         */
        static boolean isExpanding(final ContextWrapper context) {
            return LoadStatus.EXPANDING == readStatus(context);
        }

        /**
         * EXPANDING counts as loading here and also as saving in isSaving, so either check answers
         * true during an expand.
         */
        static boolean isLoading(final ContextWrapper context) {
            final LoadStatus status = readStatus(context);
            return ((LoadStatus.LOADING == status) || (LoadStatus.EXPANDING == status));
        }

        static boolean isSaving(final ContextWrapper context) {
            final LoadStatus status = readStatus(context);
            return ((LoadStatus.SAVING == status) || (LoadStatus.EXPANDING == status));
        }

        /**
         * Tells receivers that a request failed; the status name lets them tell the kinds of
         * failure apart, and file name and playlist id are added only when known.
         */
        private void broadcastError(final String fileName,
                                    final String playlistId) {

            // Send error broadcast

            final Intent broadcastIntent = new Intent();

            broadcastIntent.setAction(ACTION_ERROR);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
            if (null != fileName) {
                broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
            }
            if (null != playlistId) {
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
            }

            broadcastManager.sendBroadcast(broadcastIntent);
        } // broadcastError

        /**
         * Returns null on a missing file, an I/O error, stale data, or when the loader's
         * finished/failed test rejects the result. Status is set on every path except a
         * cancelled load, which leaves it at LOADING.
         */
        private Playlist loadPlaylist(final String fileName,
                                      final long maxAgeMilliseconds) {
            Playlist playlist = null;

            // A new loader for every call, stored in the field so that a concurrent CANCEL in
            // onStartCommand marks this load and not an earlier one.
            playlistLoader = new Playlist.PlaylistLoader();
            if (null != playlistLoader) {

                try {
                    // The time is taken before the load, so the time spent reading the file is not
                    // counted toward the data's age.
                    final long nowMilliseconds = System.currentTimeMillis();

                    playlistLoader.load(this, fileName);
                    if ((!playlistLoader.isCancelled()) && (!playlistLoader.hasFailed())) {
                        // Age is measured against the timestamp the loader read. Example: with a
                        // max of 86,400,000 ms and a timestamp 90,000,000 ms old, the age exceeds
                        // the max and the result is STALE.
                        final long ageMilliseconds =
                                (nowMilliseconds - playlistLoader.timestamp);

                        if (0 < maxAgeMilliseconds) {
                            // If determined to be too old, do not use it.
                            if ((0 > ageMilliseconds) || (ageMilliseconds > maxAgeMilliseconds)) {
                                setStatus(LoadStatus.STALE);
                                return null;
                            }
                        }

                        // AudioService is notified before onHandleIntent sends the loaded
                        // broadcast, and before it replaces currentPlaylist.
                        playlist = playlistLoader.build(this);
                        setStatus(LoadStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else if (playlistLoader.hasFailed()) {
                        setStatus(LoadStatus.ERROR_LOADING);
                    }
                } catch (final FileNotFoundException fnfe) {
                    // FileNotFoundException is a subclass of IOException, so it must be caught
                    // first to get NOT_FOUND instead of ERROR_LOADING.
                    setStatus(LoadStatus.NOT_FOUND);
                } catch (final IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(LoadStatus.ERROR_LOADING);
                }
            }

            return playlist;
        } // loadPlaylist

        /**
         * Needs a non-null playlist and a non-empty file name; otherwise, or if save throws, the
         * status ends as ERROR_SAVING and an error broadcast is sent.
         */
        private void savePlaylist(final Playlist playlist,
                                  final String fileName) {
            // Becomes true only once save returns without throwing, so an IOException drops
            // through to the error path below.
            boolean saved = false;

            if ((null != playlist) && (null != fileName) && (!"".equals(fileName))) {

                // Create the loader.

                setStatus(LoadStatus.SAVING);

                // This loader wraps the playlist to be written; it replaces the field, so
                // onDestroy and a CANCEL see it.
                playlistLoader = new Playlist.PlaylistLoader(playlist);
                if (null != playlistLoader) {
                    try {
                        playlistLoader.save(this, fileName);
                        saved = true;
                        setStatus(LoadStatus.SAVED);

                        // Playlist was saved, issue a broadcast.

                        // Broadcast that the playlist was saved.

                        final Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);

                        broadcastManager.sendBroadcast(broadcastIntent);

                    } catch (final IOException ioe) {
                        ioe.printStackTrace();
                    }
                }

            }

            if (!saved) {
                // Send status broadcast
                setStatus(LoadStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        } // savePlaylist

        /**
         * The field is updated first and the preference after; commit writes synchronously, so
         * readStatus in another component sees the new value once this returns.
         */
        private void setStatus(final LoadStatus status) {
            this.status = status;
            final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

            if (null != settings) {
                final SharedPreferences.Editor editor = settings.edit();

                if (null != editor) {
                    editor.putString(PREF_STATUS, this.status.name());
                    editor.commit();
                }
            }
        } // setStatus

        @Override
        public void onCreate() {
            super.onCreate();

            broadcastManager = LocalBroadcastManager.getInstance(this);
        } // onCreate

        @Override
        public void onDestroy() {
            // A loader is cancelled by setting its state directly, but not while status is SAVING,
            // so a write in progress is left to finish.
            if (status != LoadStatus.SAVING) {
                if ((null != playlistLoader) &&
                        ((playlistLoader.isLoading()) || (playlistLoader.isSaving()))) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            } else {
                // Cancelling while saving is not allowed.
            }
            // The expander is cancelled if it is still running or pending, whatever the status.
            if ((null != playlistExpander) &&
                    ((playlistExpander.isRunning()) || (playlistExpander.isPending()))) {
                playlistExpander.cancel();
            }

            super.onDestroy();
        } // onDestroy

        @Override
        protected void onHandleIntent(final Intent intent) {
            Playlist playlist;

            if (null != intent) {
                final String action = intent.getAction();

                if (ACTION_LOAD.equals(action)) {
                    // LOADING is recorded before the parameters are checked, so pollers see
                    // activity even for a request that fails at once.
                    setStatus(LoadStatus.LOADING);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // If the extra is missing the max age defaults to 24 × 60 × 60 × 1000 =
                    // 86,400,000 ms.
                    final long maxAgeMilliseconds =
                            intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60L * 60L * 1000L); // 24 hours

                    if ((null == fileName) || ("".equals(fileName))) {
                        // Parameters are invalid.
                        setStatus(LoadStatus.ERROR_LOADING);

                        // Send error broadcast

                        broadcastError(fileName, null);
                    } else {
                        // Load the playlist.
                        playlist = loadPlaylist(fileName, maxAgeMilliseconds);

                        // Check to see if the load has been cancelled.
                        if ((!cancelled) &&
                                ((null == playlistLoader) || (!playlistLoader.isCancelled())) &&
                                ((null == playlistExpander) || (!playlistExpander.isCancelled()))) {
                            if (null != playlist) {
                                // Playlist loaded successfully.

                                // Broadcast that the playlist was loaded.

                                final Intent broadcastIntent = new Intent();

                                broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Replace current playlist with the new one.
                                currentPlaylist = playlist;

                                broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                                broadcastManager.sendBroadcast(broadcastIntent);

                            } else {
                                // Send status broadcast
                                final Intent broadcastIntent = new Intent();

                                // EXTRA_STATUS carries whatever loadPlaylist left: STALE,
                                // NOT_FOUND or ERROR_LOADING.
                                broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                broadcastIntent.putExtra(EXTRA_STATUS, status.name());

                                broadcastIntent.putExtra(EXTRA_FILENAME, fileName);

                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // The load was cancelled.
                            setStatus(LoadStatus.CANCELLED_LOADING);
                            broadcastError(fileName, null);
                        }
                    } // fileName
                } else if (ACTION_EXPAND.equals(action)) {
                    // EXPAND builds a new playlist from the string-array resources named in the
                    // intent, using currentPlaylist for its id, folder and modes.
                    setStatus(LoadStatus.EXPANDING);
                    // The currentPlaylist will be used as a template to generate the expanded list from
                    final Playlist currentPlaylist =
                            Audio473919_PlaylistManager.currentPlaylist;

                    if (null == currentPlaylist) {
                        // Nothing to expand.
                        setStatus(LoadStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                    } else {
                        String playlistId;
                        Resources resources;
                        int files_res_id;
                        int titles_res_id;
                        int descriptions_res_id;
                        int track_types_res_id;
                        String fileName;
                        String[] files;
                        String[] titles;
                        String[] descriptions;
                        String[] track_types;
                        boolean saveAfterExpanding;

                        // The template's id is kept for the error broadcasts below, even if the
                        // build fails.
                        playlistId = currentPlaylist.id;
                        saveAfterExpanding = false;

                        // Each resource id defaults to 0 when its extra is missing, and 0 is not a
                        // valid resource id for getStringArray, so callers must supply all four.
                        files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID,0);
                        titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID,0);
                        descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,0);
                        track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,0);
                        fileName = intent.getStringExtra(EXTRA_FILENAME);

                        // A null file name also passes this test; savePlaylist then rejects it and
                        // reports ERROR_SAVING after the expand succeeds.
                        if (!"".equals(fileName)) {
                            saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,false);
                        }

                        // Check to see if the user cancelled...
                        if (cancelled) {
                            playlist = null;

                            setStatus(LoadStatus.CANCELLED_EXPANDING);
                            broadcastError(null,
                                    currentPlaylist.id);
                            return;
                        } else {
                            resources = getResources();
                            if (null == resources) {
                                playlist = null;
                            } else {
                                // The expanded playlist keeps the template's id and source and
                                // copies its load, shuffle and repeat modes and owner class.
                                playlistExpander = new Playlist.PlaylistBuilder(
                                        currentPlaylist.id,
                                        currentPlaylist.audioFolder);
                                if (null == playlistExpander) {
                                    playlist = null;
                                } else {
                                    files = resources.getStringArray(files_res_id);
                                    titles = resources.getStringArray(titles_res_id);
                                    descriptions = resources.getStringArray(descriptions_res_id);
                                    track_types = resources.getStringArray(track_types_res_id);

                                    playlistExpander.loadMode = currentPlaylist.loadMode;
                                    playlistExpander.shuffleMode = currentPlaylist.shuffleMode;
                                    playlistExpander.repeatMode = currentPlaylist.repeatMode;
                                    playlistExpander.ownerClassName = currentPlaylist.ownerClassName;
                                    // addTracks returns the builder, so the four arrays are added
                                    // and the playlist built in one chain.
                                    playlist = playlistExpander
                                            .addTracks(files, titles, descriptions, track_types)
                                            .build();

                                }
                            }
                        }

                        // A cancelled expander overrides the build result: even a non-null
                        // playlist is discarded and CANCELLED_EXPANDING is reported.
                        if ((null != playlistExpander) && (playlistExpander.isCancelled())) {
                            setStatus(LoadStatus.CANCELLED_EXPANDING);
                            broadcastError(null,
                                    playlistId);
                        } else {
                            // Check to see if the playlist has been expanded
                            if (null != playlist) {
                                // EXPANDED is set and AudioService notified before currentPlaylist
                                // is replaced and the broadcast is sent.
                                setStatus(LoadStatus.EXPANDED);
                                AudioService.onPlaylistExpanded(playlist);

                                if (null != playlist) {

                                    // Broadcast that the playlist was expanded.

                                    final Intent broadcastIntent = new Intent();

                                    broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                    // Replace current playlist with the new one.
                                    Audio473919_PlaylistManager.currentPlaylist = playlist;

                                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                                    broadcastManager.sendBroadcast(broadcastIntent);

                                }

                                // Saving afterwards moves the status on to SAVING, then SAVED or
                                // ERROR_SAVING, so pollers no longer see EXPANDED.
                                if (saveAfterExpanding) {
                                    savePlaylist(playlist,
                                            fileName);
                                }
                            } else {
                                // Send error broadcast

                                setStatus(LoadStatus.ERROR_EXPANDING);
                                broadcastError(null,
                                        playlistId);
                            }
                        }
                    }
                } else if (ACTION_SAVE.equals(action)) {
                    // Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
                    // ERROR_SAVING with an error broadcast.
                    setStatus(LoadStatus.SAVING);

                    // Retrieve the playlist and the file.
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);

                    savePlaylist(currentPlaylist,
                            fileName);
                } else if (ACTION_CANCEL.equals(action)) {
                    // Cancellation is handled in onStartCommand.
                }
            }
        } // onHandleIntent

        @Override
        public int onStartCommand(final Intent intent,
                                  final int flags,
                                  final int startId) {
            // onStartCommand runs on the main thread before the intent is queued, so a CANCEL
            // takes effect at once instead of waiting behind the work it is meant to stop.
            if ((null != intent) && (ACTION_CANCEL.equals(intent.getAction()))) {
                // Signal to stop.
                cancelled = true;
                if (null != playlistLoader) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (null != playlistExpander) {
                    playlistExpander.cancel();
                }

                // stopSelf() without a start id stops the service even though intents may still be
                // queued; onDestroy then cancels any loader or expander still active.
                stopSelf();
            }

            // The CANCEL intent still goes to super, which queues it; onHandleIntent receives it
            // later and does nothing.
            return super.onStartCommand(intent, flags, startId);
        } // onStartCommand

        /**
         * Public and static so the static action constants can call it during class initialisation
         * and other classes can match the same prefix.
         */
        public static String getActionPrefix() {
            return "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473919.PlaylistManager.";
        }

        // Broadcasts sent from manager.
        static final String ACTION_PLAYLIST_LOADED =
                getActionPrefix() + "broadcast.PLAYLIST_LOADED";
        static final String ACTION_PLAYLIST_NOT_LOADED =
                getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
        static final String ACTION_PLAYLIST_EXPANDED =
                getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
        static final String ACTION_PLAYLIST_SAVED =
                getActionPrefix() + "broadcast.PLAYLIST_SAVED";
        static final String ACTION_ERROR =
                getActionPrefix() + "broadcast.ERROR";

        // Intent extras used by manager
        static final String EXTRA_FILES_RES_ID =
                "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILES_RES_ID";
        static final String EXTRA_TITLES_RES_ID =
                "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TITLES_RES_ID";
        static final String EXTRA_DESCRIPTIONS_RES_ID =
                "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
        static final String EXTRA_TRACK_TYPES_RES_ID =
                "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TRACK_TYPES_RES_ID";
        static final String EXTRA_FILENAME =
                "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME";

        /**
         * Read by EXPAND only when the file name is not the empty string; defaults to false.
         */
        static final String EXTRA_SAVE_AFTER_EXPANDING =
                "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
        /**
         * A value of 0 or less turns off the staleness check in loadPlaylist.
         */
        static final String EXTRA_MAX_AGE_MILLISECS =
                "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS";
        /**
         * Carries a LoadStatus name; readers can turn it back with LoadStatus.valueOf.
         */
        static final String EXTRA_STATUS =
                "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.STATUS";

        static final String EXTRA_PLAYLIST_ID =
                "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.PLAYLIST_ID";
    }
