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

/*
 * Loads, expands and saves playlists on a background thread and reports
 * the results through local broadcasts.
 */
public class Audio473916_PlaylistManager extends IntentService {

	/**
	 * Read on the main thread in onDestroy and written on the worker thread, hence volatile. It
	 * holds the same value updateStatus last wrote to shared preferences.
	 */
	private volatile LoadStatus status = LoadStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Set only by a cancel request in onStartCommand and never reset, so every later request on
	 * this instance reports cancellation.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static so that it outlives a service instance. Expand and save requests work on this
	 * playlist instead of one passed in the intent.
	 */
	private static Playlist currentPlaylist;
	
	public final static String PREFIX = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473916.PlaylistManager.";
	public final static String ACTION_CANCEL = PREFIX + "action.CANCEL";
	public final static String ACTION_LOAD = PREFIX + "action.LOAD";
	public final static String ACTION_EXPAND = PREFIX + "action.EXPAND";
	public final static String ACTION_SAVE = PREFIX + "action.SAVE";
	public final static String EXTRA_FILES_RES_ID = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILES_RES_ID";
	public final static String EXTRA_TITLES_RES_ID = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TITLES_RES_ID";
	public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public final static String EXTRA_TRACK_TYPES_RES_ID = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public final static String EXTRA_FILENAME = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME";
	public final static String EXTRA_PLAYLIST_ID = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.PLAYLIST_ID";
	public final static String EXTRA_SAVE_AFTER_EXPANDING = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public final static String EXTRA_STATUS = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.STATUS";
	public final static String EXTRA_MAX_AGE_MILLISECS = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS";
	// Broadcasts /////////////////////////////////////////////////////////////////////////
	public final static String BROADCAST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	public final static String BROADCAST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public final static String BROADCAST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	public final static String BROADCAST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public final static String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

	public Audio473916_PlaylistManager() {
		super("Audio473916_PlaylistManager");
	}

   /**
    * Creates a Loading Playlist request.
    * 
    * @param context: the caller context
    * @param filename: the name of the file to load.
    * @return the intent to start the playlist loading
    */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio473916_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 turns off the staleness check in loadPlaylist. Without this extra, onHandleIntent
		// would apply its one-day default.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the load was cancelled, failed, was too old, was not found or hit an I/O
	 * error. A cancel without an exception leaves the status unchanged.
	 */
	private Playlist loadPlaylist(String filename, long max_age) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Age is measured from the start of the load. Example: max_age 86,400,000 and a
				// timestamp 25 hours back give an age of 90,000,000, so the result is STALE. A
				// negative age, meaning a timestamp in the future, also counts as stale.
				long ts = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed()) {
						updateStatus(LoadStatus.ERROR_LOADING);
					}
					return playlist;
				} else {
					long age = ts - loader.timestamp;
					if (max_age > 0 && (age < 0 || age > max_age)) {
						updateStatus(LoadStatus.STALE);
						return null;
					}
					playlist = loader.build(this);
					updateStatus(LoadStatus.FRESH);
					
					// AudioService is told before onHandleIntent sends BROADCAST_LOADED.
					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException e) {
				updateStatus(LoadStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(LoadStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Get the last saved status.
	 * 
	 * @param context: ContextWrapper (for example, an Activity) from which this service was started.
	 * @return the last saved status
	 */
	static LoadStatus getStatus(ContextWrapper context) {
		// With no stored key the result is UNKNOWN. A stored name that matches no enum constant
		// makes valueOf throw IllegalArgumentException.
		LoadStatus status = LoadStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473916.PlaylistManager",
				Context.MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains("STATUS")) {
				String status_name = settings.getString("STATUS", LoadStatus.UNKNOWN.name());
				return LoadStatus.valueOf(status_name);
			}
		}
		return status;
	}

   /**
    * Gets this class prefix.
    * 
    * @return the prefix
    */
	public static String getActionPrefix() {
		return PREFIX;
	}

	/**
	 * Sets the current playlist.
	 * 
	 * @param playlist: the playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audio473916_PlaylistManager.currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, skips the save and falls through to
		// ERROR_SAVING plus an error broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			updateStatus(LoadStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				updateStatus(LoadStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction(BROADCAST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(intent);
				// Only reached after a successful save, and skips the error path below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		updateStatus(LoadStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * commit writes synchronously, so the static status getters see the new value as soon as this
	 * returns.
	 */
	private void updateStatus(LoadStatus status) {
		this.status = status;
		SharedPreferences settings = getSharedPreferences("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473916.PlaylistManager",
				Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlist_id) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever status was set last, so callers set the failure status before calling
		// this.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlist_id != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Return the current playlist, which was set after it has been loaded or expanded
	 * or when BROADCAST_LOADED or BROADCAST_EXPANDED broadcasts have been sent.
	 * 
	 * @return the current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Return true if the playlist manager is expanding, as read from the shared preferences.
	 * 
	 * @return true if the playlist manager is expanding
	 */
	static boolean isExpanding(ContextWrapper context) {
		LoadStatus status = getStatus(context);
		return status == LoadStatus.EXPANDING;
	}
	
	/**
	 * Return true if the playlist manager is loading or expanding, as read from the shared preferences.
	 * 
	 * @return true if the playlist manager is loading or expanding
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		LoadStatus status = getStatus(context);
		return status == LoadStatus.LOADING || status == LoadStatus.EXPANDING;
	}
	
	/**
	 * Return true if the playlist manager is saving or expanding, as read from the shared preferences.
	 * 
	 * @return true if the playlist manager is saving or expanding
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		LoadStatus status = getStatus(context);
		return status == LoadStatus.SAVING || status == LoadStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish. Loads and expansions are cancelled.
		if (status != LoadStatus.SAVING) {
			if (loader != null && (loader.isLoading() || loader.isSaving())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

   /**
    * Runs on a worker thread and handles the load, expand and save requests.
    * Each request broadcasts its result, or an error if it fails or has been cancelled.
    */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				updateStatus(LoadStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The one-day default, 86,400,000 ms, applies only when the extra is absent.
				// createLoadIntent always passes 0.
				final long max_age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24);
				if (filename == null || "".equals(filename)) {
					updateStatus(LoadStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, max_age);
				// A cancel can arrive from onStartCommand while the load runs. When it does,
				// cancellation wins and a loaded playlist is not published.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					updateStatus(LoadStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before the broadcast so that receivers can read it through
						// getCurrentPlaylist.
						currentPlaylist = playlist;
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcast);
					}
				} else {
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// Gives the reason: NOT_FOUND, STALE or ERROR_LOADING.
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcast);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				updateStatus(LoadStatus.EXPANDING);
				String filename = null;
				boolean save_after_expanding = false;
				Playlist playlist = null;
				// Expansion needs a playlist left by an earlier load or by setCurrentPlaylist.
				// Without one, ERROR_EXPANDING is broadcast with no ids.
				Playlist raw_playlist = currentPlaylist;
				if (raw_playlist != null) {
					String playlist_id = raw_playlist.id;
					// A missing id defaults to 0, and getStringArray then throws
					// Resources.NotFoundException, so all four ids must be supplied.
					int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check. If saving is then requested, savePlaylist
					// reports ERROR_SAVING.
					if (!"".equals(filename)) {
						save_after_expanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					if (cancelled) {
						updateStatus(LoadStatus.CANCELLED_EXPANDING);
						broadcastError(null, raw_playlist.id);
						return;
					} else if (raw_playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistBuilder(raw_playlist.id, raw_playlist.audioFolder);
							if (expander != null) {
								String[] files = resources.getStringArray(files_res_id);
								String[] titles = resources.getStringArray(titles_res_id);
								String[] descriptions = resources.getStringArray(descriptions_res_id);
								String[] track_types = resources.getStringArray(track_types_res_id);
								expander.loadMode = raw_playlist.loadMode;
								expander.shuffleMode = raw_playlist.shuffleMode;
								expander.repeatMode = raw_playlist.repeatMode;
								expander.ownerClassName = raw_playlist.ownerClassName;
								playlist = expander.addTracks(files, titles, descriptions, track_types).build();
							}
						}
					}
					if (expander != null && expander.isCancelled()) {
						updateStatus(LoadStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
					} else if (playlist != null) {
						updateStatus(LoadStatus.EXPANDED);
						
						AudioService.onPlaylistExpanded(playlist);
						
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the raw one, so a later ACTION_SAVE
							// stores the expanded tracks.
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						// The save runs after the EXPANDED broadcast, so receivers see EXPANDED
						// before SAVING.
						if (save_after_expanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						updateStatus(LoadStatus.ERROR_EXPANDING);
						broadcastError(null, playlist_id);
					}
				} else {
					updateStatus(LoadStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else
			if (ACTION_SAVE.equals(action)) {
				updateStatus(LoadStatus.SAVING);
				// Saves the last loaded or expanded playlist, or the one set through
				// setCurrentPlaylist.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

   /**
    * Handle the request and interrupt any playlist loading or expanding operation when it is a cancel request.
    * 
    * @return the result of IntentService.onStartCommand
    */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// This runs on the main thread while the worker may be busy, so flagging the
				// loader and expander stops the running request. The cancel intent still reaches
				// onHandleIntent, which ignores it.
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
}
