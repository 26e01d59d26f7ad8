/*
 * Runs an audio playlist screen. It builds or loads a playlist, shows it in a RecyclerView, and
 * drives playback through a bound AudioService, while a bound AudioCacheService keeps track of
 * downloaded copies. Loading and expanding the playlist happen in a separate PlaylistManager
 * service that answers with local broadcasts; PlaylistManagerReceiver turns those into a new
 * playlist field, a hand-over to the playback service and an adapter refresh. Playback state
 * reaches the UI in two ways: direct reads in bindPlaybackUi and the once-a-second
 * progressUpdater, and broadcasts handled by AudioServiceReceiver. Services are bound and
 * receivers registered in onStart and released in onStop, so every service reference can be null
 * outside that window.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the player buttons and the adapter's item-click and
 * context-menu listener. List rows therefore route taps to onItemClick and long-press menus to
 * populateContextMenu, and the chosen entries come back through onContextItemSelected.
 */
public class Audio473919 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    /**
     * Last text passed to setTrackTitleText. It is kept even when the title view is not found, is
     * written to and read from the instance state, and is compared with the no_track string to
     * decide whether a new service title may replace it.
     */
    private String statusText;

    /**
     * Stays -1 until onCreate looks up the app name resource. The share actions use it for the
     * fallback text when no track text can be built.
     */
    int appNameResId = -1;
    private static boolean enabledFlag = true;
    /**
     * Background color taken from the toolbar swatch in onToolbarSwatchReady and applied to the
     * music controls row.
     */
    private int toolbarColor;
    /**
     * Ringtone request waiting on a permission: 1 ringtone, 2 notification sound, 3 alarm, the
     * same numbers as the context-menu group ids; -1 means nothing is pending. Together with
     * pendingPermissionTrack it carries the request across the write-settings screen and the
     * storage permission dialog, and each end of that chain sets both back to -1.
     */
    private int pendingPermissionRequest = -1;
    /**
     * Playlist position that the pending ringtone request applies to, or -1.
     * onRequestPermissionsResult reads it instead of a parameter, so it must be set before any
     * permission request goes out.
     */
    private int pendingPermissionTrack = -1;
    /**
     * Read from PodcastPreferences again on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Primary icon tint. applyToolbarTheme replaces it and puts it on the transport buttons and
     * time texts; the shuffle and repeat indicators use it for their on state.
     */
    private int toolbarIconColor = 0xDFFFFFFF;
    /**
     * Secondary tint for the off state of the shuffle and repeat indicators. applyToolbarTheme
     * first copies the primary tint into it, then uses the toolbar theme's secondary color when
     * such a theme exists.
     */
    private int toolbarIconColorAlt = 0xDFFFFFFF;
    /**
     * Set in onServiceConnected from the binder and cleared in onDestroy. It is null before the
     * first connection, so every use checks it; onServiceDisconnected leaves it unchanged.
     */
    private AudioService audioService;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * True once the playback service connection has arrived. onServiceDisconnected clears it, and
     * onStop clears it after unbinding.
     */
    private boolean serviceBound = false;
    /**
     * True from the moment bindService is called until onStop unbinds. onStart binds only when
     * both flags are false, so a bind that is still in flight is not started twice, and onStop
     * unbinds only when this flag says a bind was made.
     */
    private boolean serviceBinding = false;
    private boolean retainingInstance;

    /**
     * Each of these gates both adds the matching entry in populateContextMenu and lets the handler
     * in onContextItemSelected act on it. The ringtone entry also needs a device with phone
     * capability.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    /**
     * True keeps the share item in the options menu as an always-shown action; false removes it
     * from the menu.
     */
    private boolean shareMenuVisible = true;
    /**
     * Activity's copy of the list. Load and expand broadcasts replace it, and onServiceConnected
     * swaps it for the service's own object when both describe the same playlist. From then on,
     * index and state changes show up on both sides.
     */
    private Playlist playlist;
    /**
     * When set, the next service connection or adapter refresh starts the first track. Each of
     * those paths clears it after acting.
     */
    private boolean refreshPending;
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it about the parent screen.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * True when the track resources need the PlaylistManager to expand them. It chooses between
     * going through the manager and building the list straight from resources, and whether onStop
     * and onRestart save, reload or re-expand the list. It is kept in the instance state.
     */
    private boolean playlistExpandable;
    /**
     * Non-null exactly while registered with the local broadcast manager: onStart creates and
     * registers it, and onStop unregisters it and sets it to null.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Set when the cache service connects. Cache actions fall back to intents for
     * AudioCacheService while it is null.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;
    private Playlist.PlaylistLoader playlistLoader;
    /**
     * Whether the options menu keeps the refresh action. It is set true while a manager load or
     * expansion may follow, and it is kept in the instance state.
     */
    private boolean needRefresh;
    /**
     * Set when refresh progress was asked for before the refresh menu item existed.
     * onCreateOptionsMenu then calls updateRefreshAction again, and the flag is kept in the
     * instance state.
     */
    private boolean progressWhenReady;
    /**
     * Refresh item found in onCreateOptionsMenu, or null when the menu has no refresh item.
     * updateRefreshAction and hideRefreshAction expand or collapse its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Looked up on first use and kept; updatePlayPauseButtons switches its visibility opposite to
     * pauseButton.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Next visibility that the blinker gives the current-time text; it flips on each tick.
     */
    private boolean blinkVisible = false;
    /**
     * Created while the activity is constructed, on the main thread, so runnables posted to it
     * from lookup callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * True while the track info dialog is up. Its OK and cancel handlers clear it, it is kept in
     * the instance state, and onPrepareDialog fills the dialog only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * These six strings feed the track info dialog. showTrackInfo writes them and onPrepareDialog
     * copies them into the view; they are saved and restored so a recreated dialog shows the same
     * text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being looked up. It is saved as a parcelable, so after recreation
     * onCreate treats the lookup as still in progress.
     */
    AudioItem pendingItem;
    /**
     * Running lookup task. It is cancelled from the progress dialog's cancel handler and in
     * onDestroy, and showTrackInfo clears it when the result arrives.
     */
    MetadataTask pendingTask;
    /**
     * Stream address for which isNewTrackTitle returns false, so onPrepareDialog shows empty
     * details instead of fetching again. Being volatile, a write on any thread is seen by the UI
     * thread, and it survives recreation through the instance state.
     */
    volatile String lastBadHtml;
    /**
     * Vertical scroll of the description in the track info dialog. It is saved from the live
     * dialog in onSaveInstanceState and reapplied after layout in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Display rotation recorded once in onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track index from the starting intent's AutoPlayTrack extra, or -1. The first path that can
     * act on it (onServiceConnected or refreshPlaylistAdapter) resets it to -1, so it plays at
     * most once.
     */
    private int autoPlayTrack = -1;
    /**
     * Looked up again in bindPlaybackUi and cleared in onStop; progressUpdater and the receivers
     * check it before use.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Cleared in onStop and after playTrackAt, so setTrackTitleText looks the view up again before
     * writing.
     */
    private TextView trackTitleView;
    /**
     * Blinks the current-time text while playback of our playlist is paused. It starts on the
     * Paused state or on reconnecting to a paused track, and hideTrackTitleBlink stops it and
     * leaves the text visible.
     */
    private BlinkController progressBlinker = new BlinkController(new Runnable()
    {
        @Override
        public final void run()
        {
            // Nothing blinks until the time view has been looked up by setCurrentTimeText.
            if (currentTimeView != null)
            {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Background pass that matches cache entries to files and playback. Only the latest one is
     * kept, and onStop cancels it.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Track info layout inflated in onCreateDialog. onPrepareDialog and onSaveInstanceState read
     * its children.
     */
    private View trackInfoView;
    /**
     * Obtained in onCreate. All three receivers register and unregister through it, so they only
     * see broadcasts sent inside this app.
     */
    private LocalBroadcastManager localBroadcastManager;

    // Updates the seek bar and current time once a second while playing
    private Runnable progressUpdater = new Runnable()
    {
        // Runs on the seek bar's message queue through postDelayed. Each run reads the live
        // position from the service, not from broadcasts.
        @Override
        public final void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int currentPosition = audioService.getCurrentPosition();
                    // -1 means the service has no position to report, so the text falls back to
                    // 0:00.
                    if (currentPosition != -1)
                    {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    }
                    else
                    {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText("0:00");
                    }

                    // It re-posts itself only while playing, so the chain ends at the first tick
                    // after pause or stop. bindPlaybackUi starts it again when playback is
                    // running.
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    // Define a ServiceConnection to manage the connection to the service
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        // Called when the connection with the service is established
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service)
        {
            // The service instance comes from the binder's serviceReference, so later calls go to
            // the object directly instead of through intents.
            audioService = (AudioService) ((ServiceBinder)service).serviceReference.get();
            serviceBound = true;
            // Now that the service can be asked, the seek bar, times, title and play/pause buttons
            // are filled in from it.
            bindPlaybackUi();

            // A paused track of our playlist starts blinking again when the activity reconnects,
            // the same as on a Paused broadcast.
            if (audioService != null && isServicePlayingPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
            {
                if (progressBlinker != null) progressBlinker.start();
            }

            if (playlist != null && audioService != null)
            {
                // Check for a playlist that is currently loaded in the service.
                Playlist newPlaylist = audioService.getPlaylist();

                // If there isn't one, hand ours to the service; if it is the same one, use the service's.
                if (newPlaylist == null || newPlaylist.size() == 0)
                {
                    // The service had no list or an empty one, so it takes ours. Its retry count
                    // is reset and auto-play is turned off.
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                }
                else
                {
                    // Same playlist: the activity adopts the service's object, so both share one
                    // current index and playback state, and the adapter is pointed at it. A
                    // different playlist in the service is left as it is.
                    if (playlist.isSamePlaylist(newPlaylist))
                    {
                        // Replace our playlist with the service's one
                        playlist = newPlaylist;
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        // Refresh the recycler view
                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(newPlaylist);
                        }
                    }
                }

                // A track asked for by the starting intent beats a pending refresh. Both are
                // cleared after use, so a later reconnect does not play again.
                if (autoPlayTrack >= 0)
                {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    refreshPending = false;
                }
                else
                if (refreshPending)
                {
                    playTrackAt(0);
                    refreshPending = false;
                }
            }

            // Indicators are drawn from the saved preferences, which setShuffleMode and
            // setRepeatMode keep current.
            updateShuffleIndicator(getSavedShuffleMode());
            updateRepeatIndicator(getSavedRepeatMode());
        }

        // Called when the connection with the service disconnects unexpectedly
        @Override
        public final void onServiceDisconnected(ComponentName className)
        {
            // Only the flag is cleared; audioService keeps its last value until onDestroy.
            serviceBound = false;
        }
    };

    // Define a ServiceConnection to manage the connection to the cache service
    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        // Called when the connection with the service is established
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service)
        {
            // The cache service is bound on every onStart, so this runs on every start. Its file
            // names are fixed, and loadCache reads this activity's cache index before the sync
            // task compares the playlist with it.
            audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceReference.get();
            cacheServiceBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.loadCache("Audio473919_cache.dat");
            // Brings the playlist's cache entries into line with the files and playback.
            cacheSyncTask = new CacheSyncTask();
            // The task reads the activity's fields from a background thread through this
            // reference; onStop cancels it.
            cacheSyncTask.activity = Audio473919.this;
            cacheSyncTask.execute();
        }

        // Called when the connection with the service disconnects unexpectedly
        @Override
        public final void onServiceDisconnected(ComponentName className)
        {
            cacheServiceBound = false;
            // The loader reference is dropped together with the cache service.
            playlistLoader = null;
        }
    };

    /**
     * Build a string for "Currently playing" with the given audio item.
     *
     * @return String for "currently playing", with title and artist.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        // Example: title "T", artist "A", no album, year "Y" gives "T (A, Y)"; album "B" and year
        // "Y" without an artist give "T (B, Y)"; a title alone gives "T". The parts are joined
        // with ", " and the brackets appear only when at least one part is present.
        String nowPlaying = "";
        if (item != null
            && item.title != null
            && item.title.length() > 0)
        {
            String artist = item.artist;
            String album = item.album;
            String year = item.year;

            boolean haveArtist = artist != null && artist.length() > 0;
            boolean haveAlbum = album != null && album.length() > 0;
            boolean haveYear = year != null && year.length() > 0;

            nowPlaying = item.title;

            if (haveArtist || haveAlbum || haveYear)
            {
                nowPlaying += " (";

                if (haveArtist)
                {
                    nowPlaying += artist;
                    if (haveAlbum)
                    {
                        nowPlaying += ", " + album;
                        if (haveYear) nowPlaying += ", " + year;
                    }
                    else
                    {
                        if (haveYear) nowPlaying += ", " + year;
                    }
                }
                else
                {
                    if (haveAlbum)
                    {
                        nowPlaying += album;
                        if (haveYear) nowPlaying += ", " + year;
                    }
                    else
                    {
                        if (haveYear) nowPlaying += year;
                    }
                }

                nowPlaying += ")";
            }

            // Append the track's address when it has one to share.
            if (item.isWebUrl())
            {
                // A web address goes after a space, so the shared text carries the track's URI as
                // well as its name.
                if (nowPlaying.length() > 0) nowPlaying += " ";
                nowPlaying += item.uri;
            }
        }
        else
        {
            // If we have no item with a title, just use the URI.
            String playbackUri = item != null ? item.uri : null;
            // Without a titled item, only a non-empty URI is used; a null item or an empty URI
            // leaves the text empty.
            if (playbackUri != null && playbackUri.length() > 0)
            {
                nowPlaying = item.uri;
            }
        }

        // The built text is passed as the argument of the listening_to format string.
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     *  Request acquisition of storage permission
     */
    private void requestStoragePermission(final int requestCode, int chosenIndex)
    {
        // The request is stored first, so the dialog callbacks and onRequestPermissionsResult can
        // finish it later with the same track.
        pendingPermissionRequest = requestCode;
        pendingPermissionTrack = chosenIndex;

        // Check for permission to save track
        int storagePermission = ContextCompat.checkSelfPermission(Audio473919.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // When the system wants a rationale, a confirmation dialog comes first. OK requests the
        // permission with the stored code; Cancel, any other button, or dismissing the dialog
        // drops the pending request. Otherwise the permission is requested directly, and the
        // answer arrives in onRequestPermissionsResult under the same code.
        if (storagePermission != PackageManager.PERMISSION_GRANTED)
        {
            // Request the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Audio473919.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                                           new DialogInterface.OnClickListener()
                                           {
                                               @Override
                                               public final void onClick(DialogInterface dialog, int which)
                                               {
                                                   switch (which)
                                                   {
                                                       case DialogInterface.BUTTON_POSITIVE:
                                                           ActivityCompat.requestPermissions(Audio473919.this,
                                                                                             new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                                             pendingPermissionRequest);

                                                           // The callback method gets the
                                                           // result of the request.
                                                           break;

                                                       case DialogInterface.BUTTON_NEGATIVE:
                                                       default:
                                                           pendingPermissionRequest = -1;
                                                           pendingPermissionTrack = -1;
                                                           break;
                                                   }
                                               }
                                           },
                                           new DialogInterface.OnCancelListener()
                                           {
                                               @Override
                                               public void onCancel(DialogInterface dialogInterface)
                                               {
                                                   pendingPermissionRequest = -1;
                                                   pendingPermissionTrack = -1;
                                               }
                                           });
            }
            else
            {
                // Permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        }
        else
        {
            // Permission is granted. Carry out the original request.
            switch (requestCode)
            {
                // Already granted, so the ringtone is set at once: 1 ringtone, 2 notification, 3
                // alarm. Any other code does nothing, and the pending fields are cleared either
                // way.
                case 1:
                    setAsRingtone(chosenIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setAsRingtone(chosenIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setAsRingtone(chosenIndex, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }

            pendingPermissionRequest = -1;
            pendingPermissionTrack = -1;
        }
    }

    /**
     * Start asynchronous load of the playlist.
     */
    private void startPlaylistLoad(long maxAgeMillis)
    {
        // Start PlaylistManager to load the currently saved playlist.
        Intent loadIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473919.PlaylistManager.action.LOAD", null, Audio473919.this, Audio473919_PlaylistManager.class);
        // The manager reads this JSON file and answers with PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED, which PlaylistManagerReceiver handles. maxAgeMillis travels as the
        // max-age extra; onCreate passes 0 when the track info dialog is open or a lookup is
        // pending, and a day otherwise.
        loadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME", "Audio473919_playlist.json");
        loadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        Audio473919.this.startService(loadIntent);
    }

    /**
     * Show the track info dialog.
     */
    void showTrackInfo(final AudioItem item, final TrackMetadata result)
    {
        // The lookup is finished
        pendingTask = null;
        // With the lookup cleared first, the progress dialog's cancel handler finds no task to
        // cancel if it fires while the result is shown.
        pendingItem = null;

        // Show the dialog for track info.
        if (handler != null)
        {
            // Posting runs the dialog changes on the UI thread, whatever thread the lookup
            // callback used.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Removes the progress dialog (id 3) before the info dialog (id 2) opens.
                    removeDialog(3);

                    String shoutcast = "";

                    // Metadata that is neither null nor the empty() instance adds its song title
                    // under the item title, split by a blank line, plus status, listener, peak,
                    // maximum and bitrate lines. Otherwise only the item title is kept and the
                    // stream section stays empty.
                    if (result != null && result != TrackMetadata.empty())
                    {
                        String lineSep = System.getProperty("line.separator");
                        trackInfoTitle = result.getSongTitle().length() > 0
                                                 ? item.title + lineSep + lineSep + result.getSongTitle() : item.title;
                        shoutcast = getString(result.online != 0
                                                      ? R.string.metadata_status_online : R.string.metadata_status_offline)
                                        + lineSep + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
                                        + lineSep + getString(R.string.metadata_peak_listeners, result.peakListeners)
                                        + lineSep + getString(R.string.metadata_max_listeners, result.maxListeners)
                                        + lineSep + getString(R.string.metadata_bitrate, result.bitrate);
                    }
                    else
                    {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcast;
                    // These fields are always blanked here, so onPrepareDialog hides the artist,
                    // album and year sections for every result that goes through this method.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";

                    trackInfoDescription = item.description;
                    // A newly shown dialog starts at the top; only a dialog restored from saved
                    // state uses the stored scroll.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    // showDialog(2) leads to onPrepareDialog, which copies the fields above into
                    // the view.
                    showDialog(2);

                    isNewTrackTitle(item.uri);
                }
            });
        }
    }

    /*
     * Update the shuffle indicator
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode)
    {
        ImageButton shuffleView = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleView != null)
        {
            int color;

            // SEQUENTIAL draws the shuffle icon in the alternate tint. SHUFFLE keeps the current
            // drawable and uses the primary tint. Any other value falls back to the off look and
            // returns early, skipping the shared tint below.
            switch (shuffleMode)
            {
                case SEQUENTIAL:
                    shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = toolbarIconColorAlt;
                    break;

                case SHUFFLE:
                    color = toolbarIconColor;
                    break;

                default:
                    shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleView.setColorFilter(toolbarIconColorAlt, PorterDuff.Mode.SRC_IN);
                    return;
            }

            shuffleView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     *  Set the shuffle state
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText)
    {
        Playlist servicePlaylist;
        if (playlist != null)
        {
            // The activity's list is shuffled as soon as SHUFFLE is chosen, so the rows and the
            // next track follow the new order.
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }

        servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
        {
            servicePlaylist.shuffleMode = mode;
            // The service's list is shuffled only when its order differs from ours, so a list that
            // already has our order, such as the same object just shuffled, is not shuffled a
            // second time.
            if (mode == Playlist.ShuffleMode.SHUFFLE
                && (playlist == null || !servicePlaylist.hasSameOrder(playlist)))
            {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        // Save the state
        SharedPreferences prefs = getPrefs();
        // Stored under PLAYLIST_MODE by enum name; getSavedShuffleMode reads it back with valueOf.
        // commit writes at once, so the menu and indicators read the new value straight away.
        if (prefs != null)
        {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null)
            {
                prefsEdit.putString("PLAYLIST_MODE", mode.name());
                prefsEdit.commit();
            }
        }

        // Toolbar-button changes pass a message; options-menu changes pass null and show no toast.
        if (toastText != null && toastText.length() > 0) showToast(toastText);
    }

    /*
     * Update the repeat indicator
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
    {
        ImageView button = (ImageView)findViewById(R.id.indicator_repeat);
        if (button != null)
        {
            int color;

            // OFF uses the plain icon in the alternate tint, ONE_TRACK the repeat-one icon in the
            // primary tint, and ALL_TRACKS the plain icon in the primary tint. The last
            // setColorFilter decides the tint in each case, and unknown values take the off look
            // and return early.
            switch (repeatMode)
            {
                case OFF:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = toolbarIconColorAlt;
                    break;

                case ONE_TRACK:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = toolbarIconColor;
                    break;

                case ALL_TRACKS:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(ThemeUtils.getAttributeColor(this, R.attr.colorPrimary));
                    color = toolbarIconColor;
                    break;

                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(toolbarIconColorAlt, PorterDuff.Mode.SRC_IN);
                    return;
            }

            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     *  Set the repeat state
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText)
    {
        // Update the playlist playback state
        if (audioService != null) audioService.setRepeatMode(mode);
        // Both the service and the activity's list are set, because they can hold different
        // Playlist objects, for example before the service adopts a newly loaded list.
        if (playlist != null) playlist.repeatMode = mode;

        // Update the indicator
        updateRepeatIndicator(mode);

        // Save the state
        SharedPreferences prefs = getPrefs();
        if (prefs != null)
        {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null)
            {
                // Stored under REPEAT_MODE by enum name, which getSavedRepeatMode and
                // onPrepareOptionsMenu read back.
                prefsEdit.putString("REPEAT_MODE", mode.name());
                prefsEdit.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) showToast(toastText);
    }

    /*
     * Show a confirmation dialog
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
    {
        // One listener serves both buttons; its which argument tells OK (BUTTON_POSITIVE) from
        // Cancel (BUTTON_NEGATIVE). Back or a touch outside the dialog goes to cancelListener
        // instead, so callers clear pending state in both places.
        DialogInterface.OnClickListener actionListener = listener;

        DialogInterface.OnCancelListener onCancelListener = cancelListener;

        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, actionListener)
                .setNegativeButton(android.R.string.cancel, actionListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     *  Update play/pause button state
     */
    private void updatePlayPauseButtons(boolean show)
    {
        // Pause shows only when show is true and the service holds our playlist; play is shown in
        // every other case, so exactly one of the two is visible.
        boolean isPlaying = show && isServicePlayingPlaylist();

        // Buttons are looked up on first use and kept, since the controls row stays the same for
        // the whole activity.
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
        {
            if (isPlaying)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (isPlaying)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @return true if the cached file with the given path exists.
     */
    private boolean isCachedFilePresent(String path)
    {
        // The cache file name is turned into a full path by the cache service. The result is false
        // when that service is not bound or the name is null or empty; CacheSyncTask calls this
        // from its background thread.
        return audioCacheService != null
            && path != null
            && path.length() > 0
            && new File(audioCacheService.getPath(path)).exists();
    }

    private boolean isNewTrackTitle(String uri)
    {
        // False for a null address or for the one stored in lastBadHtml; onPrepareDialog then
        // shows empty details instead of starting a network fetch.
        return  (uri != null && !uri.equals(lastBadHtml));
    }

    /**
     * Request acquisition of write settings permission
     */
    private void requestWriteSettingsPermission(final int requestCode, int chosenIndex)
    {
        // The request is stored before the dialog opens, so onActivityResult can continue it after
        // the settings screen closes.
        pendingPermissionRequest = requestCode;
        pendingPermissionTrack = chosenIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                          new DialogInterface.OnClickListener()
                          {
                              @Override
                              public final void onClick(DialogInterface dialog, int which)
                              {
                                  switch (which)
                                  {
                                      case DialogInterface.BUTTON_POSITIVE:
                                          // OK opens the system write-settings screen for this
                                          // package with request code 50. onActivityResult checks
                                          // the permission under that code and goes on to the
                                          // storage step.
                                          Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                          intent.setData(Uri.parse("package:com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019"));
                                          startActivityForResult(intent, 50);
                                          break;

                                      case DialogInterface.BUTTON_NEGATIVE:
                                      default:
                                          // Cancel or any other button drops the pending request,
                                          // so a later settings result has nothing to continue.
                                          pendingPermissionRequest = -1;
                                          pendingPermissionTrack = -1;
                                          break;
                                  }
                              }
                          },
                          new DialogInterface.OnCancelListener()
                          {
                              @Override
                              public void onCancel(DialogInterface dialogInterface)
                              {
                                  pendingPermissionRequest = -1;
                                  pendingPermissionTrack = -1;
                              }
                          });
    }

    /**
     * Hand the given playlist to the service, keeping the service's current track selected in it.
     */
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Used after a load or expansion, when the activity's playlist field already holds
        // newPlaylist. Without a service or a list nothing happens; a service without a list
        // simply receives the new one.
        if (audioService != null && newPlaylist != null)
        {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null)
            {
                // When the service's list already matches ours, only the playback state is copied
                // before the hand-over.
                if (!serviceList.matches(playlist))
                {
                    // A different playlist in the service is left alone, and the new list is not
                    // handed over at all.
                    if (!serviceList.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }

                    // Find the playing item of the service in the new list.
                    int serviceCurrentIndex = serviceList.getCurrentIndex();
                    // The service's index is kept only if the new list has the same item there.
                    // Example: the service plays item X at index 3 while the new list has X at
                    // index 5; the index-3 check fails, indexOf finds 5, and the new list's
                    // current index becomes 5. If indexOf misses, a URI match is tried, and -1
                    // leaves the index unchanged.
                    if (serviceCurrentIndex == -1
                        || !AudioItem.areSame(newPlaylist.getItem(serviceCurrentIndex), audioService.getCurrentItem()))
                    {
                        AudioItem playingItem = audioService.getCurrentItem();
                        if (playingItem != null)
                        {
                            serviceCurrentIndex = newPlaylist.indexOf(playingItem);
                            if (serviceCurrentIndex == -1)
                            {
                                serviceCurrentIndex = newPlaylist.indexOfUri(playingItem.uri);
                            }
                        }
                        else
                        {
                            serviceCurrentIndex = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(serviceCurrentIndex))
                    {
                        newPlaylist.setCurrentIndex(serviceCurrentIndex);
                    }
                }

                // Keep the state of the player.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            // The retry count is reset with each hand-over, as in the other places that give the
            // service a list.
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * Show a toast with the given message.
     */
    private void showToast(String message)
    {
        // Null or empty messages show nothing.
        if (message != null && message.length() > 0)
        {
            // A single Toast is kept and its text replaced, so a quick second message updates the
            // shown toast instead of queueing a new one.
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Set the colors to the theme for the toolbar background color
     */
    private void applyToolbarTheme(int iconColor)
    {
        int primaryIconColor;

        // -1 asks for the tint from the toolbar theme's text color; when the theme attribute
        // resolves to 0 the current tint stays. Any other value is used as the tint as given.
        if (iconColor == -1)
        {
            // Derive the icon color from the toolbar theme
            int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeResId != 0)
            {
                android.content.res.Resources.Theme toolbarTheme = ThemeUtils.getStyledTheme(this, themeResId);
                primaryIconColor = ThemeUtils.getTextColor(toolbarTheme);
                toolbarIconColor = primaryIconColor;
            }
        }
        else
        {
            toolbarIconColor = iconColor;
        }

        // The alternate tint starts equal to the primary one, so without a toolbar theme both
        // indicators match the other controls.
        toolbarIconColorAlt = toolbarIconColor;

        // Check for an alternate theme color
        int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        // With a toolbar theme, the alternate tint is the theme's secondary color worked out
        // against the primary tint.
        if (themeResId != 0)
        {
            android.content.res.Resources.Theme toolbarTheme = ThemeUtils.getStyledTheme(this, themeResId);
            primaryIconColor = ThemeUtils.getSecondaryColor(toolbarTheme, toolbarIconColor);
            toolbarIconColorAlt = primaryIconColor;
        }

        // Primary tint goes on the transport buttons and time and title texts, the alternate tint
        // on the shuffle and repeat indicators. Those indicators are tinted again by their update
        // methods once a mode is known.
        ImageView playButton = (ImageView)findViewById(R.id.play);
        if (playButton != null) playButton.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseButton = (ImageView)findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        TextView trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setTextColor(toolbarIconColor);
        TextView currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setTextColor(toolbarIconColor);
        ImageView prevButton = (ImageView)findViewById(R.id.prev);
        if (prevButton != null) prevButton.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        ImageView nextButton = (ImageView)findViewById(R.id.next);
        if (nextButton != null) nextButton.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);

        ImageView shuffleButton = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) shuffleButton.setColorFilter(toolbarIconColorAlt, PorterDuff.Mode.SRC_IN);
        ImageView repeatButton = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatButton != null) repeatButton.setColorFilter(toolbarIconColorAlt, PorterDuff.Mode.SRC_IN);
        TextView totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null) totalTimeView.setTextColor(toolbarIconColor);
    }

    /**
     * Set the given track as the ringtone.
     *
     * @param position  Position of audio item to use
     * @param ringtoneType  Type of ringtone
     */
    private void setAsRingtone(int position, int ringtoneType)
    {
        // Check that the external storage is available
        String externalStorageState = Environment.getExternalStorageState();
        // Checks run in this order: mounted external storage, a playlist, a valid index, not a
        // live stream, and phone capability for the ringtone type only. Each failure shows a long
        // toast naming the problem and stops there.
        if (!Environment.MEDIA_MOUNTED.equals(externalStorageState))
        {
            Toast.makeText(this,
                          getString(R.string.unable_to_set_no_external_storage,
                                    getRingtoneTypeName(ringtoneType)),
                          Toast.LENGTH_LONG)
                 .show();
            return;
        }

        if (playlist != null)
        {
            // An invalid position gives a null item, which leads to the could-not-get-item toast
            // below.
            AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
            if (item != null)
            {
                // Check for live stream
                if (item.trackType.isLiveStream())
                {
                    // Live streams cannot become a ringtone of any type; the toast names the type
                    // asked for.
                    Toast.makeText(Audio473919.this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                }
                else
                if (!isPhoneCapable()
                    && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                {
                    // Block set ringtone on Wifi tablets without phone capability.
                    Toast.makeText(this,
                                   R.string.unable_to_set_ringtone_on_wifi,
                                   Toast.LENGTH_LONG)
                         .show();
                }
                else
                {
                    // Start service to save ringtone
                    Intent setIntent = new Intent(this, SetRingtoneService.class);
                    // SetRingtoneService receives the item, the playlist's audio folder and the
                    // type. Its outcome comes back as RINGTONE_SET or ERROR broadcasts to
                    // SetRingtoneReceiver.
                    setIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.AUDIO_ITEM", item);
                    setIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                    setIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(setIntent);
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    private void setTotalTimeText(String text)
    {
        // The total-time view is looked up on first use and kept; it is not found while the
        // controls row is absent, and the text is then skipped.
        if (totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null) totalTimeView.setText(text);
    }

    private void playTrackAt(int position)
    {
        if (playlist != null)
        {
            // The index is set before the hand-over, so the service receives a list whose current
            // item is the chosen track.
            playlist.setCurrentIndex(position);
        }

        // Get the PlaylistAdapter to retrieve the item values
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        // The item comes from the adapter. If the adapter has no item there, or the service is not
        // connected, only the index change above takes effect.
        AudioItem item = adapter != null ? adapter.getItem(position) : null;
        if (item != null)
        {
            if (audioService != null)
            {
                // The service always gets the activity's list here, with retries reset and
                // auto-play off, before the play action arrives.
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;
                audioService.setAutoPlay(false);

                // Stream the audio
                Intent playIntent = new Intent(audioService.getPlayAction(),
                                               null,
                                               this,
                                               audioService.getClass());
                // The play action and track index go through startService, and the service reads
                // the index from this extra.
                playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX", position);
                this.startService(playIntent);
                // Dropping the cached title view makes setTrackTitleText look it up again before
                // the next write.
                trackTitleView = null;

                // A disconnected service is bound again with the same intent; while still bound,
                // the UI is refreshed at once.
                if (!serviceBound)
                {
                    serviceBinding = true;
                    bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
                else
                {
                    bindPlaybackUi();
                }
            }
        }
    }

    private void setCurrentTimeText(String text)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(text);
    }

    /**
     *  Return the string identifying the event type
     *
     *  @return String identifying the event type.
     */
    private static String buildEventName()
    {
        // Builds the analytics event name, "audio_event", from the lowercased type.
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Return the string name of the ringtone type.
     *
     * @param ringtoneType  The type matching values returned by RingtoneManager.getRingtoneType().
     * @return  String name of matching type.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        int resId;

        // Only the three RingtoneManager types have names; any other value throws
        // IllegalArgumentException, so callers pass one of TYPE_RINGTONE, TYPE_NOTIFICATION or
        // TYPE_ALARM.
        switch(ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return getString(resId);
    }

    /**
     * Set the main text in the player row.
     *
     * @param text  Title of track currently playing.
     */
    private void setTrackTitleText(final String text)
    {
        // statusText is set even when the view is not found, so the text survives until the next
        // lookup and into the saved state.
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setText(text);
    }

    /**
     * Use PlaylistManager to expand the list while keeping the saved list in the meantime.
     */
    private void startPlaylistExpand()
    {
        Intent expandIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473919.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio473919_PlaylistManager.class);

        // The builder gets only the folder, load mode, saved modes and owner class. The track
        // arrays go into the intent instead, so the manager fills the list in the background.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);

        String audioFolder = "Audio473919/playlist_904227_417767_473919";
        builder.path = audioFolder;
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        // Restore shuffle and repeat mode
        builder.shuffleMode = getSavedShuffleMode();
        builder.repeatMode = getSavedRepeatMode();
        builder.ownerClassName = getClass().getName();

        // Pass the completed playlist to the playlist manager.
        Audio473919_PlaylistManager.setCurrentPlaylist(builder.build());

        // Resource ids of the four parallel arrays (files, titles, descriptions, track types) that
        // the manager expands into items.
        expandIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILES_RES_ID", R.array.Audio473919_track_files);
        expandIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio473919_track_titles);
        expandIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio473919_track_descriptions);
        expandIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio473919_track_types);
        expandIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME", "Audio473919_playlist.json");
        // Saves to the same JSON file that startPlaylistLoad reads, so the next start can load the
        // expanded list instead of expanding it again.
        expandIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        // Start the service to expand the list in the background
        this.startService(expandIntent);

        // Show the refresh progress
        updateRefreshAction();
    }

    /**
     * Initializes the list view adapter with the current playlist.
     */
    private void refreshPlaylistAdapter()
    {
        // Check for a present view
        if (recyclerView == null)
        {
            // Called from onCreate after setContentView; without a recycler there is nothing to
            // fill.
            return;
        }

        // Try to reuse an existing adapter
        if (recyclerView.getAdapter() == null)
        {
            // Define the list adapter to use with the list view
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio473919);
            // The adapter is created once and later only given the new list, so the RecyclerView
            // keeps one adapter for the whole activity.
            recyclerView.setAdapter(adapter);
        }
        else
        {
            // Refresh the recycler view
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }

        // Get the last position of the list view scroll
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // The scroll position comes from the listIndex that saveListPosition stored in this
        // activity's own preferences, which are separate from getPrefs; the default is the top.
        if (prefs != null)
        {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(index);
            }
        }

        if (playlist != null && audioService != null)
        {
            // Auto-play starts only when the service is stopped, or paused on a different
            // playlist, so a running or paused session of this list is not restarted. The intent's
            // track is dropped either way.
            if (autoPlayTrack >= 0)
            {
                // Check that audioService is playing the playlist
                boolean serviceHasPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // Start playing automatically if playback is stopped, or paused with a different playlist
                if (audioService.isStopped() || (audioService.isPaused() && !serviceHasPlaylist))
                {
                    // Start playing the requested track
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else
            if (refreshPending)
            {
                // Check that audioService is playing the playlist
                boolean serviceHasPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // Start playing automatically if playback is stopped, or paused with a different playlist
                if (audioService.isStopped() || (audioService.isPaused() && !serviceHasPlaylist))
                {
                    // Start playing the first track
                    playTrackAt(0);
                }
            }
            // The refresh request is cleared only once a playlist and a service both exist; before
            // that it waits for onServiceConnected.
            refreshPending = false;
        }
    }

    /**
     * Get the SharedPreferences object used by this activity for global storage.
     *
     * @return  SharedPreferences object in use.
     */
    private SharedPreferences getPrefs()
    {
        // App-wide preference file, shared by every audio screen that uses this name. It holds
        // PLAYLIST_MODE and REPEAT_MODE, while the list position goes to getPreferences.
        return getSharedPreferences("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Restore the repeat mode from the saved values, or the defaults if not saved previously.
     *
     * @return  Playlist.RepeatMode to be used.
     */
    private Playlist.RepeatMode getSavedRepeatMode()
    {
        Playlist.RepeatMode result = null;

        SharedPreferences prefs = getPrefs();
        if (prefs != null)
        {
            // A missing key gives OFF by default; a stored name that is not a RepeatMode constant
            // makes valueOf throw. The fallbacks below run only when getPrefs returns null.
            result = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }

        if (result == null)
        {
            if (playlist != null)
            {
                result = playlist.repeatMode;
            }
            else
            if (audioService != null)
            {
                result = audioService.getRepeatMode();
            }
            else
            {
                result = Playlist.RepeatMode.OFF;
            }
        }

        return result;
    }

    /**
     * Restore the shuffle mode from the saved values, or the defaults if not saved previously.
     *
     * @return  Playlist.ShuffleMode to be used.
     */
    private Playlist.ShuffleMode getSavedShuffleMode()
    {
        Playlist.ShuffleMode result = null;

        SharedPreferences prefs = getPrefs();
        if (prefs != null)
        {
            // Same pattern as the repeat mode: a missing key means SEQUENTIAL, an unknown stored
            // name throws, and the fallbacks apply only without preferences.
            result = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        if (result == null)
        {
            if (playlist != null)
            {
                result = playlist.shuffleMode;
            }
            else
            if (audioService != null)
            {
                result = audioService.getShuffleMode();
            }
            else
            {
                result = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return result;
    }

    /**
     * Save the list position to persistent storage.
     */
    private void saveListPosition()
    {
        if (layoutManager != null)
        {
            // The first fully visible row is stored. NO_POSITION, returned when no row is fully
            // visible, becomes 0, so the restore scrolls to the top.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) index = 0;

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null)
            {
                SharedPreferences.Editor prefsEdit = prefs.edit();
                if (prefsEdit != null)
                {
                    prefsEdit.putInt("listIndex", index);

                    // Save player state
                    if (playlist != null)
                    {
                        // The playback state name and current index are stored next to the scroll
                        // position under playerState and currentTrack.
                        prefsEdit.putString("playerState", playlist.playbackState.name());
                        prefsEdit.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    prefsEdit.commit();
                }
            }
        }
    }

    private boolean isServicePlayingPlaylist()
    {
        // True whenever the service holds the same playlist as the activity, whether it is
        // playing, paused or stopped. Nearly every playback control and broadcast handler depends
        // on this check.
        return audioService != null
            && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * @return  True if we can manage the system settings.
     */
    private boolean canWriteSettings()
    {
        boolean canWrite;

        // Before API level M, writing system settings needs no runtime grant, so it counts as
        // allowed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            canWrite = Settings.System.canWrite(this);
        }
        else
        {
            canWrite = true;
        }

        return canWrite;
    }

    private boolean isPhoneCapable()
    {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as capable; only PHONE_TYPE_NONE blocks the ringtone
        // entry and the ringtone request.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Begin the update process on the ActionBar.
     */
    void updateRefreshAction()
    {
        if (refreshMenuItem != null)
        {
            // Expanding the refresh item's action view shows the progress. Without the item yet,
            // progressWhenReady postpones this to onCreateOptionsMenu.
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        }
        else
        {
            progressWhenReady = true;
        }
    }

    /**
     * Hide update progress indicator in the ActionBar.
     */
    private void hideRefreshAction()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // The flag is cleared even without a menu item, so a later menu build does not show
        // progress that has already ended.
        progressWhenReady = false;
    }

    /**
     * Update the title and times in the UI, and register the callback
     * to monitor the playback when ready.
     */
    private void bindPlaybackUi()
    {
        // The seek bar is looked up on every call because onStop clears the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            // Controls are enabled only when the service holds our playlist; otherwise the idle
            // branch below resets them.
            if (audioService != null && isServicePlayingPlaylist())
            {
                seekBar.setEnabled(true);

                // Duration, position and title are read only from a prepared player; until then
                // the bar stays at 0, and the Playing broadcast calls this method again later.
                if (audioService.isPrepared())
                {
                    seekBar.setMax(audioService.getDuration());

                    // The service's title replaces the shown text only when no text is shown yet
                    // or it is the no_track string, so an error message set by the ERROR broadcast
                    // is kept.
                    if (trackTitleView == null
                        || statusText == null
                        || statusText.equals(getString(R.string.no_track)))
                    {
                        setTrackTitleText(audioService.getNowPlayingText());
                    }

                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1)
                    {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int duration = audioService.getDuration();
                    // A duration of -1 means unknown and shows 0:00.
                    setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");

                    if (audioService.isPlaying())
                    {
                        // Starts the once-a-second progressUpdater chain while the track plays.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean seeking)
                    {
                        // Only drags by the user (the seeking flag) move playback; changes made in
                        // code through setProgress are ignored here.
                        if (seeking && audioService != null)
                        {
                            // The seek goes to the service only while it holds our playlist, but
                            // the time text follows the thumb either way.
                            if (isServicePlayingPlaylist())
                            {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar)
                    {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar)
                    {
                    }
                });

                // Passing isPlaying makes the pause button show only during playback.
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                // No service, or another playlist in it: every control goes back to the idle look,
                // the title becomes no_track, blinking stops and the rows are redrawn.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitleText(getString(R.string.no_track));
                hideTrackTitleBlink();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Save the current playlist to temporary storage
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473919.PlaylistManager.action.SAVE",
                                   null,
                                   Audio473919.this,
                                   Audio473919_PlaylistManager.class);
        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME",
                        "Audio473919_playlist.json");
        // The manager takes the list through its static setter before the SAVE action starts;
        // success comes back as PLAYLIST_SAVED.
        Audio473919_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stop blinking the current time and show it.
     */
    void hideTrackTitleBlink()
    {
        if (progressBlinker != null && currentTimeView != null)
        {
            progressBlinker.stop();
            // The text is forced visible, since the blinker may have stopped while it was hidden.
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(final int position)
    {
        // Negative positions, such as a row that is no longer bound, are ignored.
        if (position < 0)
        {
            return;
        }

        // Start by playing the requested track
        playTrackAt(position);

        buildEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Build the context menu to match the selected item in the list.
     *
     * @param menu = ContextMenu in process of creation
     * @param position = position in list to receive actions
     */
    @Override
    public void populateContextMenu(ContextMenu menu, int position)
    {
        // Without a playlist or with an invalid position the menu gets no title and no entries.
        if (playlist == null || !playlist.isValidIndex(position)) return;
        AudioItem selected = playlist.getItem(position);

        // Set menu title to clicked item title
        if (selected != null)
        {
            menu.setHeaderTitle(selected.title);
            // Each entry stores the list position as its item id and the action as its group id,
            // which onContextItemSelected reads back: 6 track info, 1 ringtone, 2 notification
            // sound, 3 alarm, 4 share.
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        }
        else
        {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Ringtone also needs phone capability, matching the check in setAsRingtone.
        if (ringtoneAllowed && isPhoneCapable())
        {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationAllowed)
        {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmAllowed)
        {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareAllowed)
        {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    /*
     * Activity overrides
     */

    /**
     *  Return string for use in analytics
     *
     *  @return String for use in tracking activity entry via analytics.
     */
    @Override
    protected String getActivityTitleForAnalytics()
    {
        // Return the title of this activity
        return getString(R.string.Audio473919_activity_title);
    }

    /**
     *  Return string for use in analytics
     *
     *  @return String for use in tracking activity entry via analytics.
     */
    @Override
    protected String getActivityTypeForAnalytics()
    {
        // Return the type of this activity
        return "Audio";
    }

    /**
     *  Returns true if this activity should use custom colors for the background
     *  of the status bar, the top-level content window, and the bottom of the screen
     */
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        // Return whether or not to handle custom window colors
        return false;
    }

    /**
     * @return the parent activity class names
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        // Parent activity class names come from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     *  Return whether this activity corresponds to a detail record or a list.
     *
     *  @return true if the activity is associated with a single record, false otherwise.
     */
    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     *  Return whether the parent of this activity is reachable or not.
     *
     *  @return true if the parent is reachable via an intent, false if not.
     */
    @Override
    protected boolean isParentReachable()
    {
        // The shared static checker decides reachability from this activity and the given style
        // name.
        return parentChecker.isReachable(this, "material");
    }

    /**
     *  Returns whether the toolbar is used.
     *
     *  @return true if the toolbar is enabled, false otherwise.
     */
    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    /*
     *  Subclass overrides for lifecycle hooks
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 50 is the code requestWriteSettingsPermission gave the settings screen. The result code
        // is not read; only whether writing is allowed now counts.
        if (requestCode == 50)
        {
            if (canWriteSettings())
            {
                // Now that we can, the request we postponed for permission can finish.
                if (pendingPermissionRequest != -1 && pendingPermissionTrack != -1)
                {
                    // Both pending fields must be set to go on to the storage permission step with
                    // the stored request and track.
                    requestStoragePermission(pendingPermissionRequest, pendingPermissionTrack);
                }
            }
            else
            {
                // Permission still refused: the ringtone request is dropped.
                pendingPermissionRequest = -1;
                pendingPermissionTrack = -1;
            }
        }

        // Other request codes go to the superclass, and so does this one after it is handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     *  Called when a button in the application UI is tapped
     *
     *  @param  v       The UI object that is the target of the action
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int viewId = v.getId();
            // Buttons are told apart by view id; a null view does nothing.
            if (viewId == R.id.play)
            {
                if (audioService != null)
                {
                    // Make sure the service has the latest playlist.
                    audioService.setPlaylist(playlist);
                    // Play gives the service our list first, so it plays our current index, or 0
                    // without a list, even when it held another list before.
                    audioService.retryCount = 0;

                    Intent playIntent = new Intent(audioService.getPlayAction(),
                                                   null,
                                                   Audio473919.this,
                                                   audioService.getClass());
                    playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX",
                                        playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
                    Audio473919.this.startService(playIntent);

                    buildEventName();
                    getActivityTitleForAnalytics();
                }
            }
            else
            if (viewId == R.id.pause)
            {
                if (audioService != null)
                {
                    // Pause and stop go to the service through its own action strings, whichever
                    // list it holds.
                    Intent pauseIntent = new Intent(audioService.getPauseAction(),
                                                    null,
                                                    Audio473919.this,
                                                    audioService.getClass());
                    Audio473919.this.startService(pauseIntent);
                }
            }
            else
            if (viewId == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                                                   null,
                                                   Audio473919.this,
                                                   audioService.getClass());
                    Audio473919.this.startService(stopIntent);
                }
            }
            else
            if (viewId == R.id.prev)
            {
                // With the service on our list, prev and next go to it. Otherwise only the local
                // list's index moves and the rows are redrawn, without starting playback; with no
                // list a toast says so.
                if (isServicePlayingPlaylist())
                {
                    Intent prevIntent = new Intent(audioService.getPrevAction(),
                                                   null,
                                                   Audio473919.this,
                                                   audioService.getClass());
                    Audio473919.this.startService(prevIntent);
                }
                else
                if (playlist != null)
                {
                    playlist.previous();
                    RecyclerView.Adapter playlistAdapter = recyclerView.getAdapter();
                    if (playlistAdapter != null)
                    {
                        playlistAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(Audio473919.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else
            if (viewId == R.id.next)
            {
                if (isServicePlayingPlaylist())
                {
                    Intent nextIntent = new Intent(audioService.getNextAction(),
                                                   null,
                                                   Audio473919.this,
                                                   audioService.getClass());
                    Audio473919.this.startService(nextIntent);
                }
                else
                if (playlist != null)
                {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter playlistAdapter = recyclerView.getAdapter();
                    if (playlistAdapter != null)
                    {
                        playlistAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(Audio473919.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else
            if (viewId == R.id.indicator_shuffle)
            {
                // Toggle the shuffle mode and save the state.
                Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
                // The saved mode, not the button's look, decides which way the toggle goes.
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else
            if (viewId == R.id.indicator_repeat)
            {
                // Cycle through the repeat states; current track, all tracks, or none and save the state.
                Playlist.RepeatMode repeatMode = getSavedRepeatMode();
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; each step saves
                // the mode and shows its toast.
                switch (repeatMode)
                {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     *  Called when an item in a context menu associated with this activity is selected
     *
     *  @param  item    Menu Item selected
     *
     *  @return true to indicate the event was handled, false otherwise.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Figure out which item was selected
        int position = item.getItemId();

        // The item id holds the list position set in populateContextMenu; an id of -1 goes to the
        // superclass.
        if (position == -1)
        {
            return super.onContextItemSelected(item);
        }

        // Group ids 1 to 6 come from populateContextMenu. The larger group ids cover cache and
        // playback row actions, and each one checks its own preconditions.
        switch (item.getGroupId())
        {
            case 6:
                {
                    // Show track info dialog
                    if (playlist != null)
                    {
                        AudioItem selected = playlist.getItem(position);
                        if (selected != null)
                        {
                            selected.trackType.isLiveStream();
                            // The item is stored before dialog 3 opens, because onPrepareDialog
                            // reads pendingItem to start the lookup.
                            pendingItem = selected;
                            showDialog(3);
                        }
                    }
                }
                return true;

            // Write-settings permission is checked before storage permission. Without it, the
            // settings dialog runs first and onActivityResult continues with the storage request
            // for the same code and track.
            case 1:
                if (ringtoneAllowed)
                {
                    if (canWriteSettings())
                    {
                        requestStoragePermission(1, position);
                    }
                    else
                    {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                return true;

            case 2:
                if (notificationAllowed)
                {
                    if (canWriteSettings())
                    {
                        requestStoragePermission(2, position);
                    }
                    else
                    {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                return true;

            case 3:
                if (alarmAllowed)
                {
                    if (canWriteSettings())
                    {
                        requestStoragePermission(3, position);
                    }
                    else
                    {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                return true;

            case 4:
                if (shareAllowed)
                {
                    Intent intent = null;
                    if (playlist != null)
                    {
                        AudioItem selected = playlist.getItem(position);
                        if (selected != null)
                        {
                            // The share text is built from the selected row, not from what is
                            // playing; an empty result falls back to the app name.
                            String nowPlaying = buildNowPlayingText(selected);
                            if (nowPlaying.length() == 0)
                            {
                                nowPlaying = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                            }

                            // ACTION_SEND with plain text opens the system share sheet; nothing is
                            // sent when the item or the playlist is missing.
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                return true;

            case 11:
                if (playlist != null)
                {
                    AudioItem selected = playlist.getItem(position);
                    if (selected != null && selected.isCacheable() && !selected.trackType.isLiveStream())
                    {
                        // Download the item and play it when done
                        int requestCode = IdGenerator.next();
                        // Download then play. The request code comes from IdGenerator, so this
                        // PendingIntent does not match an earlier one, since the system ignores
                        // extras when comparing PendingIntents.
                        Playlist currentPlaylist = playlist;
                        String title = selected.title;
                        // The play intent names the track, the player type, the playlist id, the
                        // manager's action prefix and the title when one exists.
                        Intent playIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.audio.action.PLAY",
                                                       null,
                                                       this,
                                                       AudioService.class);
                        playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null)
                        {
                            playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_MANAGER_PREFIX",
                                            Audio473919_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty())
                        {
                            playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TITLE", title);
                        }
                        // A PendingIntent that loads the saved playlist file goes along with the
                        // play intent, with its own request code from IdGenerator.
                        Intent loadIntent = Audio473919_PlaylistManager.createLoadIntent(this, "Audio473919_playlist.json");
                        playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_LOAD_INTENT",
                                            PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        // Without a PendingIntent the service cannot be asked to play after the
                        // download, so the action stops with an error toast.
                        if (playPendingIntent == null)
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            return true;
                        }

                        // A bound cache service is called directly; otherwise the same request
                        // goes to it as a DOWNLOAD intent carrying the auto-play flag and the play
                        // PendingIntent.
                        if (audioCacheService != null)
                        {
                            audioCacheService.download(selected.uri, false, true, playPendingIntent);
                        }
                        else
                        {
                            Intent downloadIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DOWNLOAD",
                                                               null,
                                                               getApplicationContext(),
                                                               AudioCacheService.class);
                            downloadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", selected.uri);
                            downloadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY_INTENT", playPendingIntent);
                            startService(downloadIntent);
                        }

                        buildEventName();
                        getActivityTitleForAnalytics();
                    }
                }
                return true;

            case 12:
                if (playlist != null)
                {
                    AudioItem selected = playlist.getItem(position);
                    if (selected != null && selected.isCacheable() && !selected.trackType.isLiveStream())
                    {
                        // Download only: the bound service is called directly, or the DOWNLOAD
                        // intent goes out with auto-play off. Live streams and non-cacheable items
                        // are skipped.
                        if (audioCacheService != null)
                        {
                            audioCacheService.download(selected.uri);
                            return true;
                        }

                        // Download the item
                        Intent downloadIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DOWNLOAD",
                                                           null,
                                                           getApplicationContext(),
                                                           AudioCacheService.class);
                        downloadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", selected.uri);
                        downloadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY", false);
                        this.startService(downloadIntent);
                    }
                }
                return true;

            case 13:
                // Cancelling needs the bound cache service; without it the action does nothing.
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem selected = playlist.getItem(position);
                    if (selected != null)
                    {
                        audioCacheService.cancelDownload(selected.uri);
                    }
                }
                return true;

            // Both groups play the row, the same as a tap on it.
            case 14:
            case 15:
                {
                    playTrackAt(position);

                    buildEventName();
                    getActivityTitleForAnalytics();
                }
                return true;

            case 16:
                // Pause and stop act only when the row is the service's current track of our
                // playlist. Retries are reset and auto-play turned off before the action goes out.
                if (audioService != null
                    && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())
                    && playlist.isCurrentIndex(position))
                {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);

                    // Simulate Pause button
                    Intent pauseIntent = new Intent(audioService.getPauseAction(),
                                                    null,
                                                    Audio473919.this,
                                                    audioService.getClass());
                    Audio473919.this.startService(pauseIntent);
                }
                return true;

            case 17:
                if (audioService != null
                    && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())
                    && playlist.isCurrentIndex(position))
                {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);

                    // Simulate Stop button
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                                                   null,
                                                   Audio473919.this,
                                                   audioService.getClass());
                    Audio473919.this.startService(stopIntent);
                }
                return true;

            case 18:
                if (audioService != null && playlist != null)
                {
                    boolean positionReset = false;
                    // The current track seeks to 0 and its saved cache progress is reset. Any
                    // other row only has its cache progress reset, and only when the cache service
                    // is bound.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                    {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        positionReset = true;
                    }
                    else
                    if (audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        positionReset = true;
                    }

                    // Rows are redrawn only when a reset happened.
                    if (positionReset)
                    {
                        // Update list items to show the changes
                        RecyclerView.Adapter playlistAdapter = recyclerView.getAdapter();
                        if (playlistAdapter != null)
                        {
                            playlistAdapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;

            case 19:
                if (playlist != null)
                {
                    AudioItem selected = playlist.getItem(position);
                    if (selected != null)
                    {
                        // A bound cache service deletes the file directly; otherwise a DELETE
                        // intent carries the item's URI.
                        if (audioCacheService != null)
                        {
                            audioCacheService.deleteCachedFile(selected.uri);
                            return true;
                        }

                        Intent deleteIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DELETE",
                                                         null,
                                                         getApplicationContext(),
                                                         AudioCacheService.class);
                        deleteIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", selected.uri);
                        startService(deleteIntent);
                    }
                }
                return true;

            case 5:
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     *  Create the Activity.
     *
     *  @param  savedInstanceState      Saved activity state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Allow superclass to handle Activity creation
        super.onCreate(savedInstanceState);

        // Must be set before onStart registers the receivers through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Set our title bar title
        setToolbarTitle(R.string.Audio473919_activity_title);

        // With an inflated id of View.NO_ID the inflated layout keeps its own id.
        // onToolbarSwatchReady finds it later as R.id.music_controls.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        // The controls row comes from the ViewStub; if nothing is inflated the stub is hidden.
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null)
            {
                // No part inflated, so hide the stub
                stub.setVisibility(View.GONE);
            }
        }

        // Each button found in the layout sends its taps to onClick; buttons the layout lacks are
        // skipped.
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) nextButton.setOnClickListener(this);

        ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
        {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatButton != null)
        {
            repeatButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // Rows have a fixed size, so adapter changes do not make the RecyclerView measure itself
        // again.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The app name resource is looked up once, for the share fallback text.
        if (appNameResId == -1)
        {
            appNameResId = AppInfo.getAppNameResId(this);
        }

        boolean gettingTrackInfo;
        // Restores the dialog and title state; a saved pending item counts as a track info lookup
        // in progress, which later sets the load's max age to 0.
        if (savedInstanceState != null)
        {
            gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = gettingTrackInfo;
            // Keys here must match the names written in onSaveInstanceState exactly.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
            {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitleText(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            gettingTrackInfo = false;
        }

        Intent startingIntent = getIntent();
        if (startingIntent != null)
        {
            // AutoPlayTrack is used later by onServiceConnected or refreshPlaylistAdapter,
            // whichever first finds both a playlist and a service.
            autoPlayTrack = startingIntent.getIntExtra("AutoPlayTrack", -1);
            startingIntent.getBooleanExtra("fromNotification", false);
        }

        refreshPending = false;

        // When the manager is already loading, its broadcast will deliver the list, so only the
        // refresh action state is set up here.
        if (!Audio473919_PlaylistManager.isLoading(this))
        {
            // Expandable lists go through the manager: the saved list is loaded first, and
            // PLAYLIST_NOT_LOADED leads to an expansion.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio473919_track_types, R.array.Audio473919_track_files);
            if (playlistExpandable)
            {
                // Indicate possible refresh for now
                needRefresh = true;
                // Max age is a day normally and 0 when the track info dialog is showing or its
                // lookup is pending.
                startPlaylistLoad(!showingTrackInfo && !gettingTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
            }
            else
            {
                String audioFolder = "Audio473919/playlist_904227_417767_473919";

                // Construct the local playlist
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.path = audioFolder;

                // Non-expandable lists are built at once from the four resource arrays with the
                // saved modes, then shown.
                builder = builder.fromResources(this,
                                                R.array.Audio473919_track_files,
                                                R.array.Audio473919_track_titles,
                                                R.array.Audio473919_track_descriptions,
                                                R.array.Audio473919_track_types);
                builder.loadMode = Playlist.LoadMode.AUTOMATIC;

                // Restore shuffle and repeat mode
                builder.shuffleMode = getSavedShuffleMode();
                builder.repeatMode = getSavedRepeatMode();
                builder.ownerClassName = getClass().getName();

                playlist = builder.build();

                refreshPlaylistAdapter();
            }
        }
        else
        {
            // On a fresh start the refresh action follows whether the list is expandable; on
            // recreation the saved values stay.
            if (savedInstanceState == null)
            {
                // Assume the default value is okay for showing the action for the first time.
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio473919_track_types, R.array.Audio473919_track_files);
                needRefresh = playlistExpandable;
            }
            // An expansion already running shows its progress straight away.
            if (Audio473919_PlaylistManager.isExpanding(this))
            {
                updateRefreshAction();
            }
        }

        /*
         * Set when user volume control is adjusting the media volume
         */
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The content ad loads into its layout here and again from onDelayedAdLoad.
        AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        // Remember the orientation of the display
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The display's rotation is recorded once.
        if (display != null)
        {
            lastRotation = display.getRotation();
        }

        // -1 takes the icon tint from the toolbar theme until onToolbarSwatchReady supplies a
        // color.
        applyToolbarTheme(-1);
    }

    /**
     * Subclass should return the layout resource ID to use for setContentView.
     */
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    /*
     * Override to create a dialog that persists across rotation.
     *
     * @param   id      ID of the dialog to create.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog result;

        // Managed dialogs: 2 is the track info dialog, whose view is kept in trackInfoView for
        // onPrepareDialog; 3 is the indeterminate progress shown while a lookup runs.
        switch (id)
        {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which)
                            {
                                // OK and cancel both clear the flag, so onPrepareDialog and
                                // onSaveInstanceState no longer treat the dialog as shown.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialogInterface)
                            {
                                showingTrackInfo = false;
                            }
                        });

                result = builder.create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Cancelling the progress cancels the running lookup with interruption,
                        // forgets the item and removes the dialog, so it is built fresh next time.
                        if (pendingTask != null)
                        {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                result = progressDialog;
                break;

            default:
                // Any other id is left to the superclass.
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    /**
     * Inflate the options menu for the activity
     *
     *@param     menu    Menu to put options in
     *
     *@return   boolean true to display, false to leave blank.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu items
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share item is shown as an always-visible toolbar action with its share icon, or
        // removed when sharing is turned off.
        if (shareMenuVisible)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only when needRefresh is set. Progress asked for before the
        // menu existed is replayed here through progressWhenReady.
        if (needRefresh)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
            {
                updateRefreshAction();
            }
        }
        else
        {
            // Clearing the field keeps updateRefreshAction from touching an item that was removed.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Call super class so it adds items, too.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        // The content ad is loaded again once the superclass's delayed ad load runs.
        AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Destroy the Activity
     */
    @Override
    protected void onDestroy()
    {
        // A running lookup is cancelled so its callback does not reach a destroyed activity
        // through pendingTask.
        if (pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     *  Called when an item in the options menu associated with this activity is selected
     *
     *  @param  item    Menu item tapped by user
     *
     *  @return true to indicate the event was handled, false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // handled false passes the item to the superclass; the mode items do so after applying the
        // change.
        boolean handled = true;

        // Handle item selection
        switch (item.getItemId())
        {
            // This entry only shows a no-current-track toast.
            case R.id.goto_current_track:
                {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.refresh:
                {
                    // Save the old list position to apply to updated list
                    saveListPosition();

                    // Run the task to expand the playlist.
                    startPlaylistExpand();

                    buildEventName();
                    getActivityTitleForAnalytics();
                }
                break;

            case R.id.stop:
                if (audioService != null)
                {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                                                   null,
                                                   Audio473919.this,
                                                   audioService.getClass());
                    Audio473919.this.startService(stopIntent);
                }
                break;

            case R.id.share:
                {
                    String nowPlaying = "";

                    // A prepared service supplies the text: its now-playing title, unless it is
                    // the no_track string, plus the address of a web track. Otherwise the
                    // playlist's current item is used, and an empty result falls back to the app
                    // name.
                    if (audioService != null && audioService.isPrepared())
                    {
                        String title = audioService.getNowPlayingText();
                        if (title != null && title.length() > 0
                            && !title.equals(getString(R.string.no_track)))
                        {
                            nowPlaying = getString(R.string.listening_to, title);
                        }

                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null && currentItem.isWebUrl())
                        {
                            if (nowPlaying.length() > 0) nowPlaying += " ";
                            nowPlaying += currentItem.uri;
                        }
                    }
                    else
                    if (playlist != null && playlist.getCurrentIndex() != -1)
                    {
                        nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
                    }

                    if (nowPlaying.length() == 0)
                    {
                        nowPlaying = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                    }

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                    startActivity(intent);
                }
                break;

            // Mode changes from the menu pass no toast text, so none is shown.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            // Repeat items need a playlist; without one the superclass decides.
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                else
                {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                else
                {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                else
                {
                    handled = false;
                }
                break;

            default:
                {
                    handled = false;
                }
                break;
        }

        // Allow superclass to handle events
        if (!handled)
        {
           // Returns false only when this class did not handle the item and the superclass did not
           // either.
           if (!super.onOptionsItemSelected(item))
           {
                return false;
           }
        }
        return true;
    }

    /**
     * Pause the activity.
     */
    @Override
    protected void onPause()
    {
        // Allow superclass to handle Activity Pause
        super.onPause();

        // Save the position in the list
        saveListPosition();

        // Cleared on every pause; onRetainCustomNonConfigurationInstance sets it again during a
        // configuration change.
        retainingInstance = false;
    }

    /**
     * Update any dialogs before they are shown.
     *
     * @param   id  ID of the dialog to update
     * @param   dialog  Dialog to update
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is filled from the trackInfo fields each time it shows, including after
        // recreation, because those fields come back from the saved state.
        if (id == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    // An empty or missing title shows the track_has_no_title text instead.
                    String shownTitle = trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                                                                                      : getString(R.string.track_has_no_title);
                    titleText.setText(shownTitle);
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each section is shown only when its text is non-empty. A stream's showTrackInfo
                // leaves artist, album and year empty.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    // Heading, divider and text appear or disappear together; views missing from
                    // the layout are skipped.
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistText != null) artistText.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                // Album, year, stream and description sections follow the same visibility rule as
                // the artist section.
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumText != null) albumText.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearText != null) yearText.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                // The stream statistics section is non-empty only when showTrackInfo received real
                // metadata.
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Scroll to same position
                        final ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null)
                        {
                            // Posted so the scroll runs after the text is laid out; before that
                            // the ScrollView has no content height to scroll into.
                            scroll.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    scroll.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else
        if (id == 3)
        {
            // Every lookup path ends in showTrackInfo or Audio473919TrackInfoCallback, which close
            // this progress dialog.
            final AudioItem item = pendingItem;
            // Every lookup path ends in showTrackInfo or Audio473919TrackInfoCallback, which close
            // this progress dialog.
            if (item != null)
            {
                // Live streams are fetched over the network unless their address is the one stored
                // in lastBadHtml; in that case empty details are shown at once.
                if (item.trackType.isLiveStream())
                {
                    // Look up the stream metadata if it hasn't failed before.
                    if (isNewTrackTitle(item.uri))
                    {
                        pendingItem = item;
                        // The fetch task gets a callback tied to this activity and item, and is
                        // stored so cancel and onDestroy can stop it.
                        HtmlFetchTask task = new HtmlFetchTask(new Audio473919TrackCallback(this, item));
                        pendingTask = task;
                        task.execute(item.uri);
                    }
                    else
                    {
                        showTrackInfo(item, TrackMetadata.empty());
                    }
                }
                else
                {
                    pendingItem = item;
                    // Non-stream items read metadata from the file itself, through the callback
                    // built for this activity and item.
                    TrackInfoCallback listener = new Audio473919TrackInfoCallback(this, item);

                    if (item.isAsset())
                    {
                        AssetMetadataTask task = new AssetMetadataTask(item, listener);
                        pendingTask = task;

                        AssetManager assets = getAssets();
                        AssetFileDescriptor afd = null;
                        try
                        {
                            String assetFilename;
                            String uri = item.uri;
                            String folder = (playlist != null) ? playlist.audioFolder : null;
                            // Example: folder "F" and uri "a.mp3" open "F/a.mp3"; an empty or null
                            // folder opens the uri alone.
                            if (folder != null && !"".equals(folder))
                            {
                                assetFilename = folder + "/" + uri;
                            }
                            else
                            {
                                assetFilename = uri;
                            }
                            afd = assets.openFd(assetFilename);
                            task.execute(afd);
                        }
                        catch (IOException e)
                        {
                            // An asset that cannot be opened clears the lookup and shows empty
                            // details, which also removes the progress dialog.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null)
                            {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        showTrackInfo(item, TrackMetadata.empty());
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        // Non-asset items pass their URI to FileMetadataTask.
                        FileMetadataTask task = new FileMetadataTask(item, listener);
                        pendingTask = task;
                        task.execute(item.uri);
                    }
                }
            }
            else
            {
                // With no item to look up, the progress dialog is removed on a later message,
                // after this prepare call has returned.
                if (handler != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            removeDialog(3);
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem modeMenuItem = menu.findItem(R.id.shuffle_mode);
        if (modeMenuItem != null)
        {
            SubMenu subMenu = modeMenuItem.getSubMenu();
            if (subMenu != null)
            {
                // The submenu entry that matches the saved mode is checked, so the menu agrees
                // with the indicators.
                modeMenuItem = subMenu.findItem(getSavedShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                                                ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (modeMenuItem != null)
                {
                    modeMenuItem.setChecked(true);
                }
            }
        }

        modeMenuItem = menu.findItem(R.id.repeat_mode);
        if (modeMenuItem != null)
        {
            SubMenu subMenu = modeMenuItem.getSubMenu();
            if (subMenu != null)
            {
                Playlist.RepeatMode repeatMode = getSavedRepeatMode();
                // OFF is checked by default, so an unknown mode still checks one entry.
                int checkId = R.id.repeat_mode_off;

                switch (repeatMode)
                {
                    case OFF:
                        checkId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        checkId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        checkId = R.id.repeat_mode_all;
                        break;
                }

                modeMenuItem = subMenu.findItem(checkId);
                if (modeMenuItem != null)
                {
                    modeMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Callback called when user has responded to permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // If request is cancelled, the result arrays are empty.
        switch (requestCode)
        {
            case 1:
                // An empty result array means the request was interrupted. Only a grant sets the
                // ringtone, using the track stored before the request.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                // Codes other than 1 to 3 go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // The pending request is cleared for every code, granted or not.
        pendingPermissionRequest = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * Restart the activity.
     */
    @Override
    protected void onRestart()
    {
        // Allow superclass to handle Activity Restart
        super.onRestart();

        if (playlistExpandable)
        {
            // Only expandable lists do this work on restart, starting with an ad state reset.
            AdHelper.reset();

            final LoadStatus managerStatus = Audio473919_PlaylistManager.readStatus(this);
            // A list that was expanded before is expanded again; a saved list is reloaded with a
            // day's max age. Other statuses do nothing.
            if (managerStatus == LoadStatus.EXPANDED)
            {
                startPlaylistExpand();
            }
            else
            if (managerStatus == LoadStatus.SAVED)
            {
                startPlaylistLoad(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /**
     * Restore the activity state.
     *
     * @param savedInstanceState  Saved state of the activity.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        // Allow superclass to handle Activity Resume
        super.onResume();
    }

    /*
     * When true, we are using onRetainCustomNonConfigurationInstance
     * and do not want to release our resources.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that the activity is being kept across a configuration change; onPause clears the
        // flag again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Save the activity state.
     *
     * @param outState  Where to put the saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The pending item is written only during a lookup, which is how onCreate knows a lookup
        // was running.
        if (pendingItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The current scroll is read from the live dialog only while it is shown; otherwise no
        // scroll value is written.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        // Strings are written even when null, and onCreate restores them as null.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // The title text comes back in onCreate and is shown again before any service data
        // arrives.
        outState.putString("StatusText", statusText);
    }

    /**
     * Start the activity.
     * Restore any persistent data.
     */
    @Override
    protected void onStart()
    {
        // Allow superclass to handle Activity Start
        super.onStart();

        // Load the persistent preferences
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to Service
        if (!serviceBound && !serviceBinding)
        {
            // The binding flag is set before bindService, so a second onStart before the
            // connection arrives does not bind again.
            serviceBinding = true;
            Intent playIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.audio.action.START", null, Audio473919.this, AudioService.class);
            playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
            bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start and unbound on every stop, so each start
        // rebuilds the cache state through its connection callback.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // Register to receive playback updates
        if (audioServiceReceiver == null)
        {
            // The playback broadcasts are state, now-playing text, position, track and error
            // changes; AudioServiceReceiver ignores them unless the service holds our playlist.
            IntentFilter intentFilter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Ringtone results arrive here after SetRingtoneService finishes.
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
        }

        if (playlistManagerReceiver == null)
        {
            // Manager broadcasts cover loaded, not loaded, saved, expanded and error;
            // PlaylistManagerReceiver handles each one.
            IntentFilter intentFilter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473919.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473919.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473919.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473919.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473919.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
        }

        // Turn on the UI
        bindPlaybackUi();
    }

    /**
     * Stop the activity.
     * Save any persistent data.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        // Expandable lists are saved on stop unless the manager is already saving.
        if (playlistExpandable && !Audio473919_PlaylistManager.isSaving(this))
        {
            savePlaylist();
        }

        // The sync task is cancelled so its loop stops early and onPostExecute skips the redraw.
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Leave the audio service and controls running,
        // but unbind from the service
        if (serviceBinding)
        {
            // The playback service is unbound only if this activity bound it; its playback keeps
            // running.
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        // The cache service is unbound on every stop, matching the bind made on every start.
        unbindService(cacheServiceConnection);
        cacheServiceBound = false;

        // Stop receiving playback updates
        if (audioServiceReceiver != null)
        {
            // Unregistering and clearing each receiver lets onStart register fresh ones next time.
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped, so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;

        // Hide the refresh progress
        hideRefreshAction();
    }

    @Override
    protected void onToolbarSwatchReady(int mutedColor, int diffColor)
    {
        // -1 means there is no swatch color, and the background keeps its layout color.
        if (mutedColor != -1)
        {
            toolbarColor = mutedColor;
            LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
            if (layout != null) layout.setBackgroundColor(toolbarColor);
        }
        // The icon tint follows the swatch's contrasting color, or the toolbar theme when
        // diffColor is -1.
        applyToolbarTheme(diffColor);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Turns manager broadcasts into playlist updates; it is registered only between onStart and
     * onStop.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        // UI Handlers
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473919.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // startPlaying is judged against the list held before the swap: it is true when
                // the service has no list or one that is the same playlist as ours.
                boolean startPlaying = false;
                if (audioService != null)
                {
                    Playlist currentServiceList = audioService.getPlaylist();
                    startPlaying = currentServiceList == null
                                   || currentServiceList.isSamePlaylist(playlist);
                }

                // Get the persisted modes and apply them to the loaded playlist
                Playlist.RepeatMode repeatMode = getSavedRepeatMode();
                // The saved modes override whatever the loaded list carries, so the indicators and
                // playback agree.
                Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();

                Playlist loadedPlaylist = Audio473919_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    // The activity takes the manager's current list as its own.
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Replace the service's playlist while preserving the currently playing item.
                    syncServicePlaylist(playlist);

                    // The adapter gets the new list and the saved scroll, and any pending
                    // auto-play is carried out.
                    refreshPlaylistAdapter();

                    updateShuffleIndicator(getSavedShuffleMode());
                    updateRepeatIndicator(getSavedRepeatMode());

                    // Save the new loaded playlist
                    savePlaylist();

                    // Re-register the loaded playlist with the service if this is our list
                    if (startPlaying)
                    {
                        // This hand-over also covers the case where syncServicePlaylist returned
                        // early.
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }

                    bindPlaybackUi();

                    // A paused track of this list starts blinking again after the reload.
                    if (audioService != null && isServicePlayingPlaylist()
                        && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
                    {
                        if (progressBlinker != null) progressBlinker.start();
                    }
                }
            }
            else
            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473919.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // Expand the playlist now
                startPlaylistExpand();
            }
            else
            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473919.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same steps as a load, but the list is not saved again here, and the refresh
                // progress ends.
                boolean startPlaying = false;
                if (audioService != null)
                {
                    Playlist currentServiceList = audioService.getPlaylist();
                    startPlaying = currentServiceList == null
                                   || currentServiceList.isSamePlaylist(playlist);
                }

                // Get the persisted modes and apply them to the loaded playlist
                Playlist.RepeatMode repeatMode = getSavedRepeatMode();
                Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();

                Playlist loadedPlaylist = Audio473919_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Replace the service's playlist while preserving the currently playing item.
                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();

                    updateShuffleIndicator(getSavedShuffleMode());
                    updateRepeatIndicator(getSavedRepeatMode());

                    // Re-register the loaded playlist with the service if this is our list
                    if (startPlaying)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }

                // Progress is hidden even when the manager has no list to give.
                hideRefreshAction();
            }
            else
            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473919.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
                // Nothing to do
            }
            else
            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473919.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String errStatus = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.STATUS");
                if (errStatus != null)
                {
                    // valueOf throws on an unknown status name. Only expansion errors need UI work
                    // and end the refresh progress; load and save errors are ignored.
                    LoadStatus status = LoadStatus.valueOf(errStatus);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;

                        default:
                        case ERROR_LOADING:
                        case ERROR_SAVING:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Turns playback broadcasts into control updates; it is registered only between onStart and
     * onStop.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        // UI Handlers
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // Broadcasts are ignored unless the service holds our playlist, so playback of another
            // list does not change these controls.
            if (!isServicePlayingPlaylist()) return;

            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.STATE_CHANGED".equals(action))
            {
                // State of playback has changed
                String stateExtra = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.STATE");
                intent.getIntExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);

                // The STATE extra must name a PlaybackState, and valueOf throws otherwise.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateExtra);
                switch (playbackState)
                {
                    // Preparing shows the new title, the pause button and a zero position, and
                    // ends any blinking.
                    case Preparing:
                        if (audioService != null)
                        {
                            setTrackTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        hideTrackTitleBlink();
                        // Prepare for tracking progress of this track
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;

                    // Paused shows the play button and starts blinking the current time.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (progressBlinker != null) progressBlinker.start();
                        break;

                    // Playing reruns bindPlaybackUi, which reads the duration and starts the
                    // progress chain.
                    case Playing:
                        bindPlaybackUi();
                        // Start tracking progress of this track
                        updatePlayPauseButtons(true);
                        hideTrackTitleBlink();
                        break;

                    // The seek bar is looked up again if onStop cleared it, then reset to 0.
                    case Stopped:
                        if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        hideTrackTitleBlink();
                        // A stopped track blanks the title unless no_track is shown.
                        if (statusText != null
                            && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitleText("");
                        }
                        break;

                    default:
                        break;
                }
                // Rows are redrawn after every state change, so per-row play indicators follow.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            else
            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.POSITION_CHANGED".equals(action))
            {
                // The position comes straight from the broadcast; a missing extra means 0.
                if (seekBar != null)
                {
                    // Get the playback position
                    int currentPosition = intent.getIntExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(currentPosition);
                    setCurrentTimeText(TimeFormatter.format(currentPosition));
                }
            }
            else
            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // Retrieve the text
                String nowPlaying = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track. When the service is stopped and a title other than
                // no_track is shown, the text is blanked instead.
                if (nowPlaying == null || nowPlaying.length() == 0)
                {
                    nowPlaying = getString(R.string.no_track);
                }
                else
                if (audioService != null
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped)
                {
                    if (statusText != null
                        && !statusText.equals(getString(R.string.no_track)))
                    {
                        nowPlaying = "";
                    }
                }

                // Update the title text
                setTrackTitleText(nowPlaying);
            }
            else
            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.TRACK_CHANGED".equals(action))
            {
                // Nothing to do
            }
            else
            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.ERROR".equals(action))
            {
                // Get the error message
                String errorMessage = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.ERROR_MESSAGE");
                // An error message replaces the title text; a missing message changes nothing.
                if (errorMessage != null)
                {
                    setTrackTitleText(errorMessage);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        // UI Handlers
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Both outcomes are received and need no UI change here.
            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                // Nothing to do
            }
            else
            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.ERROR".equals(action))
            {
                // Nothing to do
            }
        }
    }

    /**
     * Walks the playlist on a background thread and brings each cache entry in line with the files
     * on disk and the player, returning whether anything changed. onPostExecute redraws the rows
     * only then.
     */
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * Set before execute; doInBackground reads the activity's playlist and services through
         * it.
         */
        Audio473919 activity;

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // Skipped when the task was cancelled (onStop does this) or when nothing changed.
            if (!isCancelled() && ((Boolean)result).booleanValue() && activity.recyclerView != null)
            {
                // Refresh item indicators to show the changes
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final Object doInBackground(Object... params)
        {
            Playlist playlist = activity.playlist;
            boolean changed = false;

            if (playlist != null && activity.audioCacheService != null)
            {
                // Both network settings are read once per run.
                boolean cacheOnWifi = NetworkUtils.isCacheOnWifiOnly();
                boolean restartDownloads = NetworkUtils.shouldRestartDownloads();

                // Work with the player if it is available
                if (activity.audioService != null)
                {
                    // The current item is taken from the service only when it holds this playlist;
                    // otherwise AudioItem.empty() stands in for it.
                    final boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    // Bring the cache state of each playlist item up to date.
                    final int count = activity.playlist.size();
                    // The loop checks isCancelled on each step, so a cancel from onStop ends it
                    // early.
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null)
                        {
                            String path = item.uri;
                            boolean sameFile = item.matches(currentItem);
                            if (activity.audioCacheService.contains(path))
                            {
                                CacheItem cacheItem = activity.audioCacheService.getItem(path);

                                // A cached entry is kept only when the Wi-Fi-only setting is on
                                // and its file is present; otherwise it is marked not downloaded.
                                // With the setting off, every cached entry is cleared.
                                if (cacheItem.cached)
                                {
                                    if (!(cacheOnWifi && activity.isCachedFilePresent(cacheItem.fileName)))
                                    {
                                        // Remove from cache
                                        activity.audioCacheService.setDownloaded(path, false);
                                        changed = true;
                                    }
                                }
                                else
                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    // A DOWNLOADED entry not yet marked cached becomes cached
                                    // under the same test, or goes back to NONE.
                                    if (cacheOnWifi && activity.isCachedFilePresent(cacheItem.fileName))
                                    {
                                        activity.audioCacheService.setDownloaded(path, true);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setState(path, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                // Queued downloads restart only when the setting allows, and never
                                // for live streams or items that cannot be downloaded.
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued downloads start again only when the setting allows, and never
                                // for live streams or items that cannot be downloaded.
                                if (restartDownloads && cacheState == CacheItem.CacheState.QUEUED)
                                {
                                    if (item.isCacheable() && !item.trackType.isLiveStream())
                                    {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                }
                                else
                                if ((cacheState == CacheItem.CacheState.PLAYING
                                     || cacheState == CacheItem.CacheState.STREAMING)
                                    && (!isCurrentPlaylist || !sameFile))
                                {
                                    // Reset a playing item to stopped state if not the current item
                                    activity.audioCacheService.setState(path, CacheItem.CacheState.STOPPED);
                                    // Example: an entry PLAYING for track 2 while the service
                                    // plays track 5 of this list has sameFile false, so it becomes
                                    // STOPPED.
                                    changed = true;
                                }
                            }

                            // The current item then takes the player's live state: STREAMING or
                            // PLAYING while playing, PAUSED when paused. A stopped player leaves
                            // it as it is.
                            if (isCurrentPlaylist && sameFile)
                            {
                                if (activity.audioService.isPlaying())
                                {
                                    if (activity.audioService.isStreaming())
                                    {
                                        activity.audioCacheService.setState(path, CacheItem.CacheState.STREAMING);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setState(path, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                }
                                else
                                if (activity.audioService.isPaused())
                                {
                                    activity.audioCacheService.setState(path, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Player not available
                    final int count = activity.playlist.size();
                    // Without a player only the file checks run; continue skips entries that need
                    // no change, so changed counts only real updates.
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null)
                        {
                            String path = item.uri;
                            if (activity.audioCacheService.contains(path))
                            {
                                CacheItem cacheItem = activity.audioCacheService.getItem(path);

                                if (cacheItem.cached)
                                {
                                    if (cacheOnWifi && activity.isCachedFilePresent(cacheItem.fileName))
                                    {
                                        continue;
                                    }
                                    // Remove from cache
                                    activity.audioCacheService.setDownloaded(path, false);
                                }
                                else
                                {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                    {
                                        continue;
                                    }
                                    if (cacheOnWifi && activity.isCachedFilePresent(cacheItem.fileName))
                                    {
                                        activity.audioCacheService.setDownloaded(path, true);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setState(path, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else
            if (activity.playlist != null)
            {
                AudioCacheService audioCacheService = activity.audioCacheService;
            }

            // Boxed for AsyncTask's Object result, which onPostExecute unboxes.
            return new Boolean(changed);
        }
    }
}
