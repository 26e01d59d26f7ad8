/*
 * Runs playlist load, expand and save jobs on a background worker thread and reports each outcome
 * to the app through local broadcasts. onHandleIntent picks the job from the intent action. LOAD
 * reads a file through a PlaylistLoader. EXPAND builds a new playlist from the static
 * currentPlaylist plus four string-array resources. SAVE writes currentPlaylist through
 * savePlaylist. Every status change goes through setStatus, which also stores the status name in
 * shared preferences so the static getStatus helpers can read it from any context. A successful
 * load or expand replaces currentPlaylist, and EXPAND and SAVE read it, so one of those, or
 * setCurrentPlaylist, must run first.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio473924_PlaylistManager extends IntentService {
	public static final String ACTION_LOAD      = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND    = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE      = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL    = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.action.CANCEL";

	public static final String BROADCAST_PLAYLIST_LOADED       = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED   = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED     = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED        = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR                 = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.broadcast.ERROR";

	public static final String EXTRA_FILES_RES_ID              = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID             = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID       = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID        = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING      = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILENAME                  = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID               = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS                    = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS         = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String PREFS_NAME                      = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager";

	private static final String PREFS_KEY_STATUS = "STATUS";

	/**
	 * Static, so it outlives each service instance. It is written by setCurrentPlaylist and by the
	 * loaded and expanded broadcasts, and read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Matches the start of every ACTION_ and BROADCAST_ string, but not the EXTRA_ keys, which
	 * lack the Audio473924 segment.
	 */
	public static String getActionPrefix() { return "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager."; }

	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile LoadStatus status = LoadStatus.UNKNOWN;
	/**
	 * Set on the main thread by a CANCEL intent and never cleared in this instance, so later jobs
	 * on the same instance see it as well.
	 */
	private volatile boolean cancelled;
	/**
	 * The loader and expander of the running job are kept in fields so a cancel on the main thread
	 * can reach them mid-operation.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	private LocalBroadcastManager broadcastManager;

	public Audio473924_PlaylistManager() {
		super("Audio473924_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// local, not global broadcasting
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// a save in progress is left to finish
		if (status != LoadStatus.SAVING  &&  loader != null  &&  (loader.isLoading() || loader.isSaving())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null  &&  (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// onStartCommand runs on the main thread before the intent is queued, so a CANCEL acts at
		// once instead of waiting behind queued jobs. The intent is still passed to super and
		// reaches onHandleIntent, where it does nothing.
		if (intent != null  &&  ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;

			// stop current operation, if any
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

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(LoadStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default maximum age is one day. buildLoadIntent passes 0, which switches the
				// staleness check off in loadPlaylist.
				final long maxAgeMillisec = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				// With a null filename, the error broadcast carries no filename extra.
				if (filename == null  ||  "".equals(filename)) {
					setStatus(LoadStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				final Playlist playlist = loadPlaylist(filename, maxAgeMillisec);
				// Checked after loadPlaylist returns, because a cancel from the main thread can
				// arrive while the file is being read.
				if (cancelled  ||  (loader != null  &&  loader.isCancelled())  ||  (expander != null  &&  expander.isCancelled())) {
					setStatus(LoadStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				// On the null path, loadPlaylist has already set the reason, so the not-loaded
				// broadcast only reports it.
				if (playlist != null) {
					broadcastPlaylistLoaded(filename, playlist);
				} else {
					broadcastPlaylistNotLoaded(filename);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(LoadStatus.EXPANDING);
				Playlist playlist = null;
				// Taking a local copy keeps the source fixed even if currentPlaylist is replaced
				// during the build. Its id is kept for the error broadcasts.
				Playlist fromPlaylist = currentPlaylist;
				if (fromPlaylist == null) {
					setStatus(LoadStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String fromPlaylistId = fromPlaylist.id;

				// --- embed files etc into playlist ---

				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this check. For example, a null filename with the flag
				// set to true still attempts a save, and savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

				if (cancelled) {
					setStatus(LoadStatus.CANCELLED_EXPANDING);
					broadcastError(null, fromPlaylist.id);
					playlist = null;
					return;
				} else if (fromPlaylist != null) {
					final Resources res = getResources();
					if (res != null) {
						// The builder gets the source id and audio folder. The load, shuffle and
						// repeat modes and the owner class are copied next, so the expanded
						// playlist keeps the source's settings.
						expander = new Playlist.PlaylistBuilder(fromPlaylist.id, fromPlaylist.audioFolder);
						if (expander != null) {
							final String[] files = res.getStringArray(filesResId);
							final String[] titles = res.getStringArray(titlesResId);
							final String[] descriptions = res.getStringArray(descriptionsResId);
							final String[] trackTypes = res.getStringArray(trackTypesResId);
							expander.loadMode = fromPlaylist.loadMode;
							expander.shuffleMode = fromPlaylist.shuffleMode;
							expander.repeatMode = fromPlaylist.repeatMode;
							expander.ownerClassName = fromPlaylist.ownerClassName;
							playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// build() can still return a playlist after a cancel, so the expander's flag
				// decides whether CANCELLED_EXPANDING is reported instead.
				if (expander != null  &&  expander.isCancelled()) {
					setStatus(LoadStatus.CANCELLED_EXPANDING);
					broadcastError(null, fromPlaylistId);
					return;
				}

				if (playlist != null) {
					setStatus(LoadStatus.EXPANDED);
					// AudioService is told before the broadcast, and broadcastPlaylistExpanded
					// also replaces currentPlaylist. When a save follows, it moves the status on
					// to SAVING and then SAVED or ERROR_SAVING, so the stored status no longer
					// reads EXPANDED.
					AudioService.onPlaylistExpanded(playlist);
					broadcastPlaylistExpanded(playlist);
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(LoadStatus.ERROR_EXPANDING);
					broadcastError(null, fromPlaylistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(LoadStatus.SAVING);

				// --- save playlist ---

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever currentPlaylist holds. If nothing has been loaded or expanded
				// yet, it is null and ERROR_SAVING is broadcast.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	/**
	 * Shared by SAVE and by EXPAND with save requested. The loader field is replaced by one
	 * wrapping the playlist, so a CANCEL arriving during the write flags this loader. Only
	 * IOException is caught.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		// (playlist will be null when loading or expanding failed)
		if (playlist == null  ||  filename == null  ||  "".equals(filename)) {
			setStatus(LoadStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(LoadStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(LoadStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(LoadStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * commit() writes synchronously on the worker thread, so the stored status is in place before
	 * the broadcast that follows each call.
	 */
	private void setStatus(LoadStatus status) {
		this.status = status;
		// remember status so that when client becomes available it can get the status
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(PREFS_KEY_STATUS, status.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when nothing was ever stored. The stored value stays in preferences after
	 * the service stops, so it reflects the last status set. valueOf throws if the stored text is
	 * not a LoadStatus name.
	 */
	static LoadStatus getStatus(final ContextWrapper context) {
		LoadStatus status = LoadStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREFS_KEY_STATUS)) {
				final String strStatus = prefs.getString(PREFS_KEY_STATUS, LoadStatus.UNKNOWN.name());
				status = LoadStatus.valueOf(strStatus);
			}
		}
		return status;
	}

	/**
	 * These helpers read the stored status rather than the field, so they work from any
	 * ContextWrapper without a reference to the service.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final LoadStatus status = getStatus(context);
		return (status == LoadStatus.LOADING || status == LoadStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final LoadStatus status = getStatus(context);
		return (status == LoadStatus.SAVING || status == LoadStatus.EXPANDING);
	}

	static void setCurrentPlaylist(final Playlist value) {
		currentPlaylist = value;
	}
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(final ContextWrapper context) {
		return getStatus(context) == LoadStatus.EXPANDING;
	}

	/**
	 * currentPlaylist is set before sending, so a receiver can call getCurrentPlaylist as soon as
	 * the broadcast arrives.
	 */
	private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(final Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Reports whatever status was set last, so every caller calls setStatus first. The filename
	 * and id extras are added only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The clock is read before the load, so the time spent reading the file does not count toward
	 * the age. With maxAge at one day (86,400,000 ms), a file stamped 25 hours earlier has an age
	 * of 90,000,000 ms, is marked STALE, and returns null. A timestamp in the future gives a
	 * negative age and is also stale. A cancelled load that did not fail returns null and leaves
	 * the status at LOADING, so the caller's cancel check reports it.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisec) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				final long nowMillisec = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled()  &&  !loader.hasFailed()) {
					final long ageMillisec = nowMillisec - loader.timestamp;
					if (maxAgeMillisec > 0  &&  (ageMillisec < 0  ||  ageMillisec > maxAgeMillisec)) {
						setStatus(LoadStatus.STALE);
					} else {
						playlist = loader.build(this);
						setStatus(LoadStatus.FRESH);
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
	 * Sets the maximum age to 0, so a saved playlist is accepted however old its timestamp.
	 */
	static Intent buildLoadIntent(final Context context, final String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio473924_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
}
