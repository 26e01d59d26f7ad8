/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Callers start the service with an action intent
 * (createLoadIntent builds the load one), onHandleIntent dispatches on the action, and
 * loadPlaylist or savePlaylist drive a Playlist.PlaylistLoader while expansion drives a
 * Playlist.PlaylistBuilder. Every status change goes through setStatus, which keeps it in a field
 * and also commits it to shared preferences so the static status queries work without a service
 * instance. The last loaded or expanded playlist lives in a static field; expand and save requests
 * read it, so a load must have succeeded first.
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

public class Audio473915_PlaylistManager
	extends IntentService
{
	/**
	 * Preferences file holding the persisted status under the key STATUS; setStatus is its only
	 * writer here and readStatus its reader.
	 */
	final private static String PREFS_NAME =
		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager";

	/**
	 * Extra keys use a shorter prefix without the Audio473915 segment, so they do not start with
	 * getActionPrefix().
	 */
	final private static String EXTRA_FILENAME =
		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME";
	final private static String EXTRA_PLAYLIST_ID =
		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Package-visible so receivers can read the status name carried by error and not-loaded
	 * broadcasts.
	 */
	final static String EXTRA_STATUS =
		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.STATUS";
	final private static String EXTRA_SAVE_AFTER_EXPANDING =
		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	final private static String EXTRA_FILES_RES_ID =
		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILES_RES_ID";
	final private static String EXTRA_TITLES_RES_ID =
		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TITLES_RES_ID";
	final private static String EXTRA_DESCRIPTIONS_RES_ID =
		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	final private static String EXTRA_TRACK_TYPES_RES_ID =
		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	final private static String EXTRA_MAX_AGE_MILLISECS =
		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Matched in onHandleIntent; ACTION_CANCEL is also intercepted earlier in onStartCommand.
	 */
	final private static String ACTION_LOAD_PLAYLIST =
		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.action.LOAD";
	final private static String ACTION_EXPAND_PLAYLIST =
		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.action.EXPAND";
	final private static String ACTION_SAVE_PLAYLIST =
		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.action.SAVE";
	final private static String ACTION_CANCEL =
		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.action.CANCEL";

	/**
	 * Sent through LocalBroadcastManager, so only receivers in this process get them.
	 */
	final static String BROADCAST_PLAYLIST_LOADED =
		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.broadcast.PLAYLIST_LOADED";
	final static String BROADCAST_PLAYLIST_NOT_LOADED =
		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	final static String BROADCAST_PLAYLIST_EXPANDED =
		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	final static String BROADCAST_PLAYLIST_SAVED =
		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.broadcast.PLAYLIST_SAVED";
	final static String BROADCAST_ERROR =
		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.broadcast.ERROR";

	/**
	 * Common prefix of every ACTION_ and BROADCAST_ string, for example BROADCAST_ERROR is this
	 * prefix plus broadcast.ERROR; the EXTRA_ keys do not share it.
	 */
	static public String getActionPrefix()
	{
		return "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.";
	}

	public Audio473915_PlaylistManager()
	{
		super("Audio473915_PlaylistManager");
	}

	/**
	 * Builds an explicit intent addressed to this service; the caller still has to start the
	 * service with it.
	 */
	static Intent createLoadIntent(
		Context context, String sourcePath
	)
	{
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null,
			context, Audio473915_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, sourcePath);
		// A max age of 0 disables the staleness check.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Holds whatever a successful load or expand last stored, or what setLoadedPlaylist set; null
	 * before either.
	 */
	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}
	static void setLoadedPlaylist(Playlist playlist)
	{
		loadedPlaylist = playlist;
	}

	/**
	 * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
	 * worker thread.
	 */
	private volatile LoadStatus status = LoadStatus.UNKNOWN;
	/**
	 * Returns UNKNOWN when nothing is stored; LoadStatus.valueOf throws if the stored text is not
	 * a LoadStatus name.
	 */
	static LoadStatus readStatus(ContextWrapper cw)
	{
		LoadStatus out = LoadStatus.UNKNOWN;

		SharedPreferences prefs =
			cw.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains("STATUS"))
				out = LoadStatus.valueOf(
					prefs.getString("STATUS", LoadStatus.UNKNOWN.name()));
		}

		return out;
	}

	/**
	 * Set on the main thread by a cancel intent and read by the worker; nothing here resets it, so
	 * it stays true for the rest of this instance.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives a single service instance and is shared by later load, expand and
	 * save requests.
	 */
	static private Playlist loadedPlaylist;

	/**
	 * Kept in fields so onStartCommand and onDestroy can cancel whatever the worker is running.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;

	/**
	 * These checks answer from the persisted status, so any ContextWrapper can ask them.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw)
	{
		final LoadStatus status = readStatus(cw);

		return  (status == LoadStatus.LOADING) ||
			(status == LoadStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper cw)
	{
		return (readStatus(cw) == LoadStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper cw)
	{
		final LoadStatus status = readStatus(cw);

		return  (status == LoadStatus.SAVING) ||
			(status == LoadStatus.EXPANDING);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A loader is not marked cancelled while the status is SAVING, so a running save is left
		// to finish; a pending or running expander is cancelled in either case.
		if (status != LoadStatus.SAVING)
		{
			if ((loader != null) &&
			    (loader.isLoading() || loader.isSaving()))
			    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null &&
		   (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();

			if (ACTION_LOAD_PLAYLIST.equals(action))
			{
				setStatus(LoadStatus.LOADING);

				String filename =
					intent.getStringExtra(EXTRA_FILENAME);
				// A load intent without this extra gets 86,400,000 ms (one day); createLoadIntent
				// passes 0, which turns the age check off.
				long maxAgeMillis = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, 1000*60*60*24);

				if ((filename == null) || "".equals(filename))
				{
					setStatus(LoadStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist =
					loadPlaylist(filename, maxAgeMillis);
				// Cancellation is checked before the result, because loadPlaylist returns null
				// without setting a status when the loader was cancelled.
				if (cancelled || ((loader != null) && loader.isCancelled()) ||
				    ((expander != null) && expander.isCancelled()))
				{
					setStatus(LoadStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if (playlist != null)
				{
					// Stored before broadcasting so a receiver that calls getLoadedPlaylist sees
					// the new playlist; loadPlaylist has already set FRESH.
					loadedPlaylist = playlist;
					Intent sendIntent = new Intent();
					sendIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
					sendIntent.putExtra(EXTRA_FILENAME,
						filename);
					sendIntent.putExtra(EXTRA_PLAYLIST_ID,
						playlist.id);
					broadcastManager.sendBroadcast(sendIntent);
				}
				else
				{
					// The status sent is whatever loadPlaylist left, such as STALE, NOT_FOUND or
					// ERROR_LOADING, so receivers can tell why.
					Intent sendIntent = new Intent();
					sendIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
					sendIntent.putExtra(EXTRA_STATUS,
						status.name());
					sendIntent.putExtra(EXTRA_FILENAME,
						filename);
					broadcastManager.sendBroadcast(sendIntent);
				}
			}
			else if (ACTION_SAVE_PLAYLIST.equals(action))
			{
				setStatus(LoadStatus.SAVING);
				// Saves the static playlist; savePlaylist reports ERROR_SAVING when it is null or
				// the filename is null or empty.
				savePlaylist(loadedPlaylist,
					intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_EXPAND_PLAYLIST.equals(action))
			{
				setStatus(LoadStatus.EXPANDING);

				Playlist playlist = loadedPlaylist;
				if (playlist == null)
				{
					setStatus(LoadStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				Playlist orig = playlist;

				// Each missing id defaults to 0, and Resources.getStringArray throws
				// Resources.NotFoundException for such an id, so an expand intent needs all four
				// array ids.
				int filesResId = intent.getIntExtra(
					EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(
					EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(
					EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(
					EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename =
					intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes the empty-string test, so with the flag set savePlaylist
				// later ends in ERROR_SAVING.
				final boolean saveAfterExpanding =
					(!"".equals(filename)) &&
					intent.getBooleanExtra(
						EXTRA_SAVE_AFTER_EXPANDING, false);

				// Cleared so only a playlist built below reaches the success branch.
				playlist = null;
				if (cancelled)
				{
					setStatus(LoadStatus.CANCELLED_EXPANDING);
					broadcastError(null, orig.id);
					return;
				}
				else if (orig != null)
				{
					Resources res = getResources();
					if (res != null)
					{
					// Stored in the field first so a cancel arriving during addTracks or build
					// reaches this builder.
					expander = new Playlist.PlaylistBuilder(
						orig.id, orig.audioFolder);
					if (expander != null)
					{
						final String files[] = res.
							getStringArray(filesResId);
						final String titles[] = res.
							getStringArray(titlesResId);
						final String descriptions[] = res.
							getStringArray(
							descriptionsResId);
						final String trackTypes[] = res.
							getStringArray(
							trackTypesResId);
						Playlist.PlaylistBuilder builder = expander;
						// The rebuilt playlist keeps the original's id, audio folder, modes and
						// owner class name; only its tracks come from the resource arrays.
						builder.loadMode = orig.loadMode;
						builder.shuffleMode = orig.shuffleMode;
						builder.repeatMode = orig.repeatMode;
						builder.ownerClassName = orig.ownerClassName;
						playlist = builder.addTracks(files,
							titles,
							descriptions,
							trackTypes)
							.build();
					}
					}
				}

				if ((expander != null) &&
				    expander.isCancelled())
				{
					setStatus(LoadStatus.CANCELLED_EXPANDING);
					broadcastError(null, orig.id);
				}
				else if (playlist != null)
				{
					setStatus(LoadStatus.EXPANDED);

					// AudioService is told before the expanded broadcast is sent.
					AudioService.onPlaylistExpanded(playlist);

					if (playlist != null)
					{
						loadedPlaylist = playlist;
						Intent sendIntent = new Intent();
						sendIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
						sendIntent.putExtra(EXTRA_PLAYLIST_ID,
							playlist.id);
						broadcastManager.sendBroadcast(sendIntent);
					}

					if (saveAfterExpanding)
					{
						// Saving continues in the same worker call, moving the status from
						// EXPANDED to SAVING and then SAVED or ERROR_SAVING.
						savePlaylist(playlist, filename);
						return;
					}
				}
				else
				{
					setStatus(LoadStatus.ERROR_EXPANDING);
					broadcastError(null, orig.id);
				}
			}
			else if (ACTION_CANCEL.equals(action))
			{
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread before the intent is queued, so a cancel takes effect while the
		// worker is busy; the intent still goes to the superclass and reaches onHandleIntent,
		// which does nothing with it.
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();

				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void setStatus(LoadStatus status)
	{
		// Updates the field and commits the same value synchronously, so readStatus sees it once
		// this returns.
		this.status = status;

		SharedPreferences prefs =
			getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(final String filename,
	                            final String playlistId)
	{
		Intent sendIntent = new Intent();
		sendIntent.setAction(BROADCAST_ERROR);
		sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers set the status just before calling, so receivers can tell the failing step from
		// this value.
		sendIntent.putExtra(EXTRA_STATUS,
			status.name());

		if (filename != null)
			sendIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			sendIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		broadcastManager.sendBroadcast(sendIntent);
	}

	private void savePlaylist(Playlist playlist, final String filename)
	{
		final boolean saveAborted =
			playlist == null || (filename == null) || "".equals(filename);
		if (saveAborted)
		{
			setStatus(LoadStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(LoadStatus.SAVING);

		// Assigned to the field so onDestroy sees it; onDestroy leaves it alone while the status
		// is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null)
			return;

		try
		{
			loader.save(this, filename);
			setStatus(LoadStatus.SAVED);

			Intent sendIntent = new Intent();
			sendIntent.setAction(BROADCAST_PLAYLIST_SAVED);
			sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
			sendIntent.putExtra(EXTRA_FILENAME, filename);
			broadcastManager.sendBroadcast(sendIntent);

			return;
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}

		// Reached only after an IOException, since the success path returns early.
		setStatus(LoadStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		loader = new Playlist.PlaylistLoader();
		// Stays ERROR_LOADING unless FileNotFoundException is caught, which must come before its
		// superclass IOException to set NOT_FOUND.
		LoadStatus failStatus = LoadStatus.ERROR_LOADING;
		Playlist out = null;

		if (loader == null)
		{
			return out;
		}

		try
		{
			// Taken before load, so the age is measured from when the request started.
			long beforeLoad = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.isCancelled() || loader.hasFailed())
			{
				if (loader.hasFailed())
					setStatus(failStatus);
				out = null;
				return out;
			}

			// With a max age of 86,400,000, a timestamp 90,000,000 ms before beforeLoad is stale,
			// and a timestamp after beforeLoad gives a negative age, also treated as stale.
			long fetchAge = beforeLoad - loader.timestamp;
			if ((maxAgeMillis > 0) &&
			    ((fetchAge < 0) || (fetchAge > maxAgeMillis)))
			{
				setStatus(LoadStatus.STALE);
				out = null;
				return out;
			}

			out = loader.build(this);
			setStatus(LoadStatus.FRESH);

			AudioService.onPlaylistLoaded(out);

			return out;
		}
		catch (FileNotFoundException ex)
		{
			failStatus = LoadStatus.NOT_FOUND;
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}

		setStatus(failStatus);

		return out;
	}
}
