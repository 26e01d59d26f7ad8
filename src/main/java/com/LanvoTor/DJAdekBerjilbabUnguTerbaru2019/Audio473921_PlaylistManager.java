/*
 * Runs playlist load, expand and save requests on the IntentService worker thread. It records each
 * step's LoadStatus in private shared preferences, so other components can poll it through
 * readStatus and the is* helpers. Results go out as local broadcasts, and the active playlist is
 * kept in a static field. A load fills that field from a file, an expand rebuilds it with tracks
 * from string-array resources and may then save it, and a save writes it to a file. A CANCEL
 * intent is handled at once on the main thread in onStartCommand, which flags the running loader
 * or builder and stops the service.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import static com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.LoadStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Playlist.PlaylistBuilder;
import com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio473921_PlaylistManager extends IntentService {
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
	 * broadcastError copies its name into error intents.
	 */
	private volatile LoadStatus status = UNKNOWN;
	/**
	 * Volatile because onStartCommand and onDestroy reach it from the main thread to cancel the
	 * loader the worker is using.
	 */
	private volatile PlaylistLoader playlistLoader;
	private volatile PlaylistBuilder playlistExpander;
	/**
	 * Set only by a CANCEL intent and never cleared, so once set, this service instance treats
	 * every later load or expand in its queue as cancelled.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so the current playlist outlives any one service instance and can be read or
	 * replaced through getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist playlist;

    /**
     * Name of the preferences file that holds the "STATUS" key, written by setStatus and read by
     * readStatus.
     */
    private static final String PREFERENCES_NAME =
    		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager";

    private static final String ACTION_LOAD =
    		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =
    		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND =
    		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL =
    		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.action.CANCEL";
    private static final String ACTION_PLAYLIST_LOADED =
    		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED =
    		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED =
    		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED =
    		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR =
    		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME =
    		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
    		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID =
    		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID =
    		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
    		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
    		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
    		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
    		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS =
    		"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.STATUS";

    public Audio473921_PlaylistManager() {
        super("Audio473921_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the freshness check in loadPlaylist, so intents built here accept a
     * saved playlist of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
    	Intent result = new Intent(ACTION_LOAD, null, context,
    			Audio473921_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return result;
    }
    
    /**
     * Loads a playlist from the specified filename. Caller ensures that this
     * method is run on a background thread.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    	// Returns null unless the file loads, is not cancelled and is fresh enough; in every null
    	// case the status set here (or LOADING, if cancelled) tells onHandleIntent why.
    	Playlist result = null;
    	playlistLoader = new PlaylistLoader();
    	if(playlistLoader != null) {
	    	try {
		    	// Taken before load starts, so age is measured from the start of the load rather
		    	// than its end.
		    	long now = System.currentTimeMillis();
		    	playlistLoader.load(this, filename);
		    	if(!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
			    	// Example: a file stamped 90,000,000 ms before now with the default limit of
			    	// 86,400,000 ms is STALE. A timestamp later than now gives a negative age,
			    	// which is STALE unless the limit is 0 or less.
			    	long age = now - playlistLoader.timestamp;
			    	if(maxAgeMillisecs <= 0 ||
			    			(age >= 0 && age <= maxAgeMillisecs)) {
			        	result = playlistLoader.build(this);
			        	setStatus(FRESH);
			        	// AudioService is told about the new playlist before onHandleIntent
			        	// updates the static field and broadcasts PLAYLIST_LOADED.
			        	AudioService.onPlaylistLoaded(result);
			    	} else {
			    		setStatus(STALE);
			    	}
		    	} else if(playlistLoader.hasFailed()) {
		    		setStatus(ERROR_LOADING);
		    	}
	    	} catch (FileNotFoundException e) {
	    		setStatus(NOT_FOUND);
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    		setStatus(ERROR_LOADING);
	    	}
    	}
    	return result;
    }
    
    /**
     * Reads the current playlist manager status. The caller can provide any
     * instance of {@link ContextWrapper} from which to obtain a
     * {@link SharedPreferences} object.
     */
    static LoadStatus readStatus(ContextWrapper contextWrapper) {
    	// Defaults to UNKNOWN when nothing has been stored yet. setStatus stores values as enum
    	// constant names, which valueOf turns back into constants.
    	LoadStatus result = UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		if(preferences != null && preferences.contains("STATUS")) {
			result = LoadStatus.valueOf(preferences.getString(
					"STATUS", UNKNOWN.name()));
		}
    	return result;
    }
    
	/**
	 * Matches the start of every ACTION_ constant, so receivers can match actions by this prefix.
	 * It does not cover the EXTRA_ keys, whose prefix lacks the Audio473921 segment.
	 */
	public static String getActionPrefix() {
		return "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.";
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Audio473921_PlaylistManager.playlist = playlist;
	}

    /**
     * Saves the playlist to the specified file name.
     */
	private void savePlaylist(Playlist playlist, String filename) {
    	// A missing playlist or empty filename is reported as ERROR_SAVING at once, without
    	// creating a loader.
    	if(playlist == null || filename == null || "".equals(filename)) {
    		setStatus(ERROR_SAVING);
			broadcastError(filename, null);
    	} else {
			setStatus(SAVING);
	    	// The loader is wrapped around the given playlist and stored in the shared field, so a
	    	// CANCEL that arrives during the save can reach it.
	    	playlistLoader = new PlaylistLoader(playlist);
	    	if(playlistLoader != null) {
		    	try {
					playlistLoader.save(this, filename);
					// SAVED is recorded before the broadcast, so a receiver that calls readStatus
					// already sees it.
					setStatus(SAVED);
		    		Intent responseIntent = new Intent();
		    		responseIntent.setAction(ACTION_PLAYLIST_SAVED);
		    		responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    		responseIntent.putExtra(EXTRA_FILENAME, filename);
		    		broadcastManager.sendBroadcast(responseIntent);
				} catch (IOException e) {
					e.printStackTrace();
		    		setStatus(ERROR_SAVING);
					broadcastError(filename, null);
		   		}
	    	}
    	}
    }
    
	/**
	 * Updates the playlist manager status and stores it in the shared
	 * preferences.
	 */
	private void setStatus(LoadStatus status) {
		// Updates both the in-memory field and the stored value. commit is synchronous, so the
		// stored status is written before this returns and the next step runs.
		this.status = status;
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
    /**
     * Reads the status field for EXTRA_STATUS, so every caller runs setStatus first to put the
     * right error code in the intent.
     */
    private void broadcastError(String filename, String playlistId) {
		Intent responseIntent = new Intent();
		responseIntent.setAction(ACTION_ERROR);
		responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
		responseIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			responseIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			responseIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(responseIntent);
    }

    /**
     * Gets the current playlist.
     */
    static Playlist getCurrentPlaylist() {
    	return playlist;
    }

    /**
     * Returns {@code true} if the playlist is in the process of being expanded.
     * The caller can provide any instance of {@link ContextWrapper} from which
     * to obtain a {@link SharedPreferences} object.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
    	// Reads the stored status rather than the instance field, so it works from any component
    	// even when no service is running.
    	LoadStatus status = readStatus(contextWrapper);
    	return status == EXPANDING;
    }
    
    /**
     * Returns {@code true} if the playlist is in the process of being loaded
     * or expanded. The caller can provide any instance of {@link ContextWrapper}
     * from which to obtain a {@link SharedPreferences} object.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    	LoadStatus status = readStatus(contextWrapper);
    	return status == LOADING || status == EXPANDING;
    }
    
    /**
     * Returns {@code true} if the playlist is in the process of being saved
     * or expanded. The caller can provide any instance of {@link ContextWrapper}
     * from which to obtain a {@link SharedPreferences} object.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    	LoadStatus status = readStatus(contextWrapper);
    	return status == SAVING || status == EXPANDING;
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	// Created here because the worker thread uses it in every branch of onHandleIntent; the
    	// broadcasts it sends stay inside this app process.
    	broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
    	// A save under way (status SAVING) is left unflagged so it can finish; a load or other
    	// loader work is flagged CANCELLED.
    	if(status != SAVING && playlistLoader != null &&
    			(playlistLoader.isSaving() || playlistLoader.isLoading())) {
    		playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
    	}
    	if(playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
    		playlistExpander.cancel();
    	}
    	super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
    	if(intent != null) {
	        final String action = intent.getAction();
	        if(ACTION_LOAD.equals(action)) {
	    		// LOADING is stored before the filename is checked, so pollers see the request as
	    		// active right away.
	    		setStatus(LOADING);
	            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// Default of 86,400,000 ms (one day) applies only when the intent has no max-age
            	// extra; createLoadIntent always sets 0.
            	long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
            			24 * 60 * 60 * 1000);
	            if(filename == null || "".equals(filename)) {
	        		setStatus(ERROR_LOADING);
					broadcastError(filename, null);
	            } else {
	            	Playlist newPlaylist = loadPlaylist(filename, maxAgeMillisecs);
	            	// Any cancellation turns the result into CANCELLED_LOADING: the service flag,
	            	// a cancelled loader, or a cancelled builder left over from an earlier expand.
	            	if(!cancelled &&
	            			(playlistLoader == null || !playlistLoader.isCancelled()) &&
	            			(playlistExpander == null || !playlistExpander.isCancelled())) {
	            		if(newPlaylist != null) {
			            	if(newPlaylist != null) {
			            		Intent responseIntent = new Intent();
			            		responseIntent.setAction(ACTION_PLAYLIST_LOADED);
			            		responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
			            		// The static playlist is replaced only on a successful,
			            		// uncancelled load.
			            		playlist = newPlaylist;
			            		responseIntent.putExtra(EXTRA_FILENAME, filename);
			            		responseIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
			            		broadcastManager.sendBroadcast(responseIntent);
			            	}
	            		} else {
				    		Intent responseIntent = new Intent();
				    		responseIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
				    		responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    		// Carries the status loadPlaylist left behind, such as STALE,
				    		// NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing was
				    		// loaded.
				    		responseIntent.putExtra(EXTRA_STATUS, status.name());
				    		responseIntent.putExtra(EXTRA_FILENAME, filename);
				    		broadcastManager.sendBroadcast(responseIntent);
	            		}
	            	} else {
	            		setStatus(CANCELLED_LOADING);
	            		broadcastError(filename, null);
	            	}
	            }
	        } else if(ACTION_EXPAND.equals(action)) {
	    		setStatus(EXPANDING);
	        	// Works from a snapshot, because the static field can be replaced through
	        	// setCurrentPlaylist while the expand runs.
	        	Playlist currentPlaylist = playlist;
	        	if(currentPlaylist != null) {
	    			// The old id is kept so error broadcasts can still name the playlist that
	    			// failed to expand.
	    			String oldPlaylistId = currentPlaylist.id;
	                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	                String filename = intent.getStringExtra(EXTRA_FILENAME);
	                // Only an empty filename turns saving off here. A null filename passes this
	                // test and is later rejected by savePlaylist with ERROR_SAVING.
	                boolean saveAfterExpanding = !"".equals(filename) &&
	                		intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	                Playlist newPlaylist = null;
	        	    // A CANCEL handled before this request began stops the expand before any
	        	    // resources are read.
	        	    if(cancelled) {
	            		setStatus(CANCELLED_EXPANDING);
	        			broadcastError(null, currentPlaylist.id);
	        			return;
	        	    } else if(currentPlaylist != null) {
		            	Resources resources = getResources();
		            	if(resources != null) {
		            		playlistExpander = new PlaylistBuilder(
		            				currentPlaylist.id, currentPlaylist.audioFolder);
		            		if(playlistExpander != null) {
							    String[] files = resources.getStringArray(filesResId);
							    String[] titles = resources.getStringArray(titlesResId);
							    String[] descriptions = resources.getStringArray(descriptionsResId);
							    String[] trackTypes = resources.getStringArray(trackTypesResId);
							    // The playback modes and owner are copied so the rebuilt playlist
							    // keeps the settings of the one it replaces.
							    playlistExpander.loadMode = currentPlaylist.loadMode;
							    playlistExpander.shuffleMode = currentPlaylist.shuffleMode;
							    playlistExpander.repeatMode = currentPlaylist.repeatMode;
							    playlistExpander.ownerClassName = currentPlaylist.ownerClassName;
				            	// The four arrays are passed together to addTracks, whose result
				            	// is built into a new playlist with the same id and audio folder.
				            	newPlaylist = playlistExpander.addTracks(
							    		files, titles, descriptions, trackTypes).build();
		            		}
		            	}
	        	    }
	        		// Cancellation is checked before the result, so a playlist built while a
	        		// CANCEL was arriving is thrown away.
	        		if(playlistExpander != null && playlistExpander.isCancelled()) {
	            		setStatus(CANCELLED_EXPANDING);
	        			broadcastError(null, oldPlaylistId);
	        		} else if(newPlaylist != null) {
	            		setStatus(EXPANDED);
	            		AudioService.onPlaylistExpanded(newPlaylist);
	            		if(newPlaylist != null) {
		            		Intent responseIntent = new Intent();
		            		responseIntent.setAction(ACTION_PLAYLIST_EXPANDED);
		            		responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
		            		playlist = newPlaylist;
		            		responseIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
		            		broadcastManager.sendBroadcast(responseIntent);
		               	}
		               	// The save runs on the same worker thread, so the stored status moves from
		               	// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
		               	if(saveAfterExpanding) {
		    	        	savePlaylist(newPlaylist, filename);
		               	}
	        		} else {
	            		setStatus(ERROR_EXPANDING);
	        			broadcastError(null, oldPlaylistId);
	        		}
	        	} else {
	        		// Expanding requires a playlist already loaded or set; with none, the error
	        		// broadcast carries neither a filename nor a playlist id.
	        		setStatus(ERROR_EXPANDING);
	        		broadcastError(null, null);
	        	}
	        } else if(ACTION_SAVE.equals(action)) {
	    		setStatus(SAVING);
            	// This local copy shadows the static field, so it is the playlist current at this
            	// moment that gets saved.
            	Playlist playlist = Audio473921_PlaylistManager.playlist;
	        	String filename = intent.getStringExtra(EXTRA_FILENAME);
	    		savePlaylist(playlist, filename);
	        } else if(ACTION_CANCEL.equals(action)) {
	        	// cancellation is handled in onStartCommand
	        }
    	}
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
	        final String action = intent.getAction();
	        // onStartCommand runs on the main thread before the intent joins the worker queue, so
	        // a cancel takes effect while a long load or expand is still running.
	        if(ACTION_CANCEL.equals(action)) {
            	cancelled = true;
            	if(playlistLoader != null) {
            		playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
            	}
            	if(playlistExpander != null) {
            		playlistExpander.cancel();
            	}
            	// Stopping the service triggers onDestroy, which flags any loader or builder still
            	// active.
            	stopSelf();
	        }
		}
		// The CANCEL intent is still queued by the superclass; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
