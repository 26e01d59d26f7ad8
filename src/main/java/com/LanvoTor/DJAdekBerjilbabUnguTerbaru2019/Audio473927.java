/*
 * Shows an audio playlist with playback controls and drives playback through a bound AudioService,
 * while a bound AudioCacheService handles downloads and cache state. The playlist is either built
 * at once from resource arrays or requested from the Audio473927_PlaylistManager service, which
 * loads, expands or saves it as JSON and replies with local broadcasts that
 * PlaylistManagerReceiver turns into a new playlist for the adapter and the service. Both services
 * are bound in onStart and unbound in onStop, and the three receivers are registered and
 * unregistered in the same pair. AudioServiceReceiver updates the seek bar, times, title and
 * buttons, but only while the service plays this activity's playlist. Context menu entries carry
 * the row position as item id and the action as group id, and ringtone requests keep their pending
 * type and track in requestType and pendingTrackIndex across the permission steps.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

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
import android.graphics.PorterDuff;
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
 * Activity showing an audio playlist together with the playback controls.
 */
public class Audio473927 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean themeReady = true;
    /**
     * Shared by every instance of this activity; isParentReachable asks it about this activity
     * with the key "material".
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /** The background color of the music controls. */
    private int toolbarColor;
    /** The accent color with which tinted icons are created. */
    int accentColor = -1;

    /** The pending permission request type. */
    private int requestType = -1;
    /** The pending track index. */
    private int pendingTrackIndex = -1;
    /**
     * The {@code View} containing the UI which displays the current time.
     */
    private TextView currentTimeView;
    /**
     * The {@code View} containing the UI which displays the maximum possible time.
     */
    private TextView totalTimeView;
    /**
     * The {@code View} containing the UI which displays the title of what's playing.
     */
    private TextView titleView;
    /**
     * The text last set in the title UI.
     */
    private String statusText;

    /**
     * The player type currently being used.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /** The {@code SeekBar} the user interacts with to set the absolute position. */
    private SeekBar seekBar;

    /**
     * The play button for the audio service.
     */
    private ImageButton playButton;
    /**
     * The pause button.
     */
    private ImageButton pauseButton;

    /** The Toast to display messages to the user: there's always only one. */
    private Toast toast = null;

    /** The primary color to use for controls and text. */
    private int primaryColor = -536870913;
    /** The secondary color to use for controls and text. */
    private int secondaryColor = -536870913;

    /** The display rotation at creation. */
    private int lastRotation = -1;

    /** The audio service to communicate playback, etc commands to. */
    private AudioService audioService;
    /** The audio cache service to communicate downloading commands to. */
    private AudioCacheService cacheService;

    /** Whether the audio service is currently bound to the app. */
    private boolean serviceBound = false;
    /** Whether binding to the audio service has been requested. */
    private boolean bindRequested = false;

    /**
     * Each of these flags gates one context menu entry: populateContextMenu adds the entry only
     * when its flag is set, and onContextItemSelected does nothing for a chosen entry whose flag
     * is clear. shareActionEnabled instead gates the share action in the options menu. None of
     * them is reassigned in this class.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;

    /** The track to play automatically once the service is ready, or -1. */
    private int autoPlayTrack = -1;
    /** Whether the first track should be played automatically once the service is ready. */
    private boolean autoPlayPending;
    /** Whether the instance is being retained across a configuration change. */
    private boolean retainingInstance;

    /** The audio service connection for the audio service. */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to ServiceBinder and the service taken from its serviceReference;
            // a null result is tolerated because every use below checks audioService first.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            // Runs before the playlist is reconciled below, so the controls first reflect whatever
            // playlist the service already holds; later refreshes follow from broadcasts.
            refreshPlayerUi();

            // A service that is paused on this playlist makes the current time blink at once, the
            // same reaction the Paused broadcast triggers in AudioServiceReceiver.
            if ((audioService != null) && isPlayingPlaylist()
                && (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)) {
                if (blinker != null) {
                    blinker.start();
                }
            }
            // Reconciles the two playlists: an empty service is seeded with the activity's list,
            // and a service already holding a matching list gives its own object to the activity
            // and the adapter.
            if ((playlist != null) && (audioService != null)) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                    // No playlist existing in the player service: seed it.
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                } else {
                    // Got a matching playlist from the audio service: use it instead.
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // Adopting the service's object leaves the activity, the adapter and the
                        // service working on one Playlist instance, so a current index moved by
                        // either side is seen by the others.
                        playlist = servicePlaylist;
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                // A track index from the AutoPlayTrack extra takes precedence over
                // autoPlayPending, which plays track 0. Both are reset after use, so a later
                // reconnect does not start playback again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // The icons follow the stored preferences rather than the service, because
            // getShuffleModePref and getRepeatModePref read SharedPreferences before any playlist
            // or service.
            updateShuffleIcon(getShuffleModePref());
            updateRepeatIcon(getRepeatModePref());
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared here; audioService keeps its last reference until onDestroy
            // sets it to null.
            serviceBound = false;
        }
    };
    /** Whether the audio cache service is currently bound to the app. */
    private boolean cacheBound;
    /** The audio cache service connection for the audio cache service. */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            // The cache service is given its working file and then loads the entries of this
            // activity's cache file before the sync task below is created and started.
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.loadCache("Audio473927_cache.dat");
            // Brings the playlist's cache entries into line with the files and playback.
            playlistSyncTask = new PlaylistCacheSyncTask();
            // The task reads the playlist and both services through this reference from its
            // background thread, so it must be set before execute().
            playlistSyncTask.activity = Audio473927.this;
            playlistSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            loadTask = null;
        }
    };

    /**
     * {@inheritDoc}.
     *
     * <li>If there was already a saved instance: restore some state</li>
     * <li>Configure the UI to allow the user to control the playback.</li>
     * <li>Load or build the playlist.</li>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onStart, which registers all three receivers through this manager,
        // and before onStop, which unregisters them.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // The controls are inflated before any button lookup, so the findViewById calls below can
        // see them.
        setToolbarTitle(R.string.Audio473927_activity_title);

        // The controls are inside a ViewStub; check whether it still exists, else assume inflated.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated root keeps the id from its own layout instead of
            // taking one from the stub.
            stub.setInflatedId(View.NO_ID);
            // A null inflated view hides the stub, so the controls area takes no space.
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // The play and pause buttons are kept in fields; updatePlayPauseButtons looks them up
        // again if they are still null.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        // One local variable is reused for the remaining buttons, which all share this activity as
        // click listener and are told apart by id in onClick.
        ImageButton imageView = (ImageButton) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setOnClickListener(this);
        }
        imageView = (ImageButton) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setOnClickListener(this);
        }
        imageView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setOnClickListener(this);
        }
        imageView = (ImageButton) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setOnClickListener(this);
        }

        // The recycler view is used without null checks here and in refreshAdapter, playTrack and
        // the receivers, so the layout must contain R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // accentColor is later passed to AppInfo.getAppName to build the share text that names the
        // app.
        if (accentColor == -1) {
            accentColor = AppInfo.getAppNameResId(this);
        }

        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            // restoringTrackInfo also becomes true below when a metadata fetch was still running,
            // which makes the playlist request use a zero maximum age.
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            // The keys read here mirror the ones written in onSaveInstanceState, so any key
            // renamed there must be renamed here too.
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                // The track info was still being fetched.
                restoringTrackInfo = true;
            }
            // The managed track info dialog is filled from these fields in onPrepareDialog, so
            // restoring them lets a recreated dialog show the same content.
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // setTrackTitle also writes the value back into statusText and fills the title view.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // progressWhenReady lets onCreateOptionsMenu start the refresh spinner once the menu
            // item exists, and refreshNeeded decides whether that item is kept at all.
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // See if we were passed a track number via the intent.
        Intent activityIntent = getIntent();
        if (activityIntent != null) {
            // The index is -1 when the extra is absent; refreshAdapter and onServiceConnected play
            // it once both the playlist and the service exist, and then reset it to -1.
            autoPlayTrack = activityIntent.getIntExtra("AutoPlayTrack", -1);
            activityIntent.getBooleanExtra("fromNotification", false);
        }

        // autoPlayPending is cleared on each creation, so only an explicit track index from the
        // intent can start automatic playback from here.
        autoPlayPending = false;

        // Unless the manager is loading or expanding it already, an expandable list is requested
        // from the saved JSON. Any other list is built from the resource arrays right away.
        if (!Audio473927_PlaylistManager.isLoadingOrExpanding(this)) {
            // An expandable playlist comes back asynchronously from the manager; a fixed one is
            // built synchronously and shown at once.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio473927_track_types,
                    R.array.Audio473927_track_files);
            if (playlistExpandable) {
                // Expandable playlists get the Refresh action in the options menu, which calls
                // expandPlaylist.
                refreshNeeded = true;
                // One day; the age is 0 while track info is
                // shown or being restored.
                long maxAge = ((!showingTrackInfo) && (!restoringTrackInfo) ? DateUtils.DAY_IN_MILLIS : 0L);
                // The manager replies with PLAYLIST_LOADED, handled by adopting the list, or
                // PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
                loadPlaylistCache(maxAge);
            } else {
                // The path set here is the same one expandPlaylist uses, so a fixed list and an
                // expanded one are built with the same builder settings.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.path = "Audio473927/playlist_904227_417767_473927";
                Playlist.PlaylistBuilder loaded = builder.fromResources(this,
                        R.array.Audio473927_track_files,
                        R.array.Audio473927_track_titles,
                        R.array.Audio473927_track_descriptions,
                        R.array.Audio473927_track_types);
                // The saved shuffle and repeat modes are applied at build time, so the first
                // display already matches the mode icons.
                loaded.loadMode = Playlist.LoadMode.AUTOMATIC;
                loaded.shuffleMode = getShuffleModePref();
                loaded.repeatMode = getRepeatModePref();
                loaded.ownerClassName = getClass().getName();
                // Built synchronously, so refreshAdapter can show the list and handle any pending
                // autoplay right away.
                playlist = loaded.build();
                refreshAdapter();
            }
        } else {
            // After a recreation the expandable flag was restored from the saved state, so it is
            // recomputed only on a fresh start while the manager is busy.
            if (savedInstanceState == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio473927_track_types,
                    R.array.Audio473927_track_files);
            }
            // An expansion already running in the manager restarts the spinner, or marks it
            // pending until the menu exists.
            if (Audio473927_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // Volume control to be taken over in music mode.
        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);

        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Keep track of the orientation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Track the theme and icon colors.
        applyThemeColors(-1);
    }

    /** {@inheritDoc}. */
    @Override @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        // Id 2 is the track info dialog and id 3 the indeterminate progress dialog shown while
        // metadata is fetched; both go through the managed dialog calls, so onPrepareDialog runs
        // on each showDialog.
        switch (id) {
            case 2: {
                // The inflated view is kept in trackInfoView so that onPrepareDialog can fill its
                // fields and onSaveInstanceState can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            // Clearing the flag stops onPrepareDialog from refilling the dialog
                            // and makes onSaveInstanceState record that no info dialog is open.
                            showingTrackInfo = false;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public final void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    }).create();
            }

            case 3: {
                ProgressDialog waitingDialog = new ProgressDialog(this);
                waitingDialog.setMessage(getString(R.string.getting_track_info));
                waitingDialog.setIndeterminate(true);
                // Cancelling stops the running metadata task and drops the pending item, so a
                // recreation will not restart the fetch; without a task the dialog is left to
                // close by itself.
                waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public final void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return waitingDialog;
            }
        }
        return super.onCreateDialog(id);
    }

    /** {@inheritDoc} */
    @Override @SuppressWarnings("deprecation")
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Case 2 fills the info dialog from the track fields; case 3 starts the fetch whose result
        // later opens dialog 2.
        switch (id) {
            case 2: {
                // Each of the five fields is handled the same way: its heading, divider line and
                // text are shown when the value is non-empty and all three are hidden otherwise,
                // so no empty heading remains.
                if ((showingTrackInfo) && (trackInfoView != null)) {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        String title;
                        // A missing or empty title is replaced by the track_has_no_title string
                        // rather than hiding the title.
                        if ((trackTitle != null) && (trackTitle.length() > 0)) {
                            title = trackTitle;
                        } else {
                            title = getString(R.string.track_has_no_title);
                        }
                        titleView.setText(title);
                    }

                    // Manage the artist field.
                    View headingView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView trackView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackArtist != null) && (trackArtist.length() > 0)) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (trackView != null) {
                            trackView.setText(trackArtist);
                            trackView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (trackView != null) {
                            trackView.setVisibility(View.GONE);
                        }
                    }

                    // Manage the album field.
                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    trackView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackAlbum != null) && (trackAlbum.length() > 0)) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (trackView != null) {
                            trackView.setText(trackAlbum);
                            trackView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (trackView != null) {
                            trackView.setVisibility(View.GONE);
                        }
                    }

                    // Manage the year field.
                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    trackView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackYear != null) && (trackYear.length() > 0)) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (trackView != null) {
                            trackView.setText(trackYear);
                            trackView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (trackView != null) {
                            trackView.setVisibility(View.GONE);
                        }
                    }

                    // Manage the shoutcast field.
                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    trackView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackShoutcast != null) && (trackShoutcast.length() > 0)) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (trackView != null) {
                            trackView.setText(trackShoutcast);
                            trackView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (trackView != null) {
                            trackView.setVisibility(View.GONE);
                        }
                    }

                    // Manage the description field.
                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    trackView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackDescription != null) && (trackDescription.length() > 0)) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (trackView != null) {
                            trackView.setText(trackDescription);
                            trackView.setVisibility(View.VISIBLE);

                            // The scroll restore is posted so it runs after layout, when the
                            // description's height is known; showTrackInfo sets trackInfoScrollY
                            // to 0 for a newly opened dialog, while a recreation restores the
                            // saved offset.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(
                                    R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (trackView != null) {
                            trackView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }

            case 3: {
                // Preparing the progress dialog is what starts the fetch, so each showDialog(3)
                // starts one metadata task for pendingItem.
                final AudioItem item = pendingItem;
                if (item != null) {
                    // A live stream's page is fetched only when its address differs from lastHtml;
                    // otherwise the info dialog opens at once with empty metadata.
                    if (item.trackType.isLiveStream()) {
                        if (isNewHtml(item.uri)) {
                            pendingItem = item;
                            // The callback receives the fetched page and the item, and is expected
                            // to end in showTrackInfo, which closes the progress dialog.
                            HtmlFetchTask task = new HtmlFetchTask(new Audio473927TrackCallback(this, item));
                            infoTask = task;
                            task.execute(item.uri);
                        } else {
                            showTrackInfo(item, TrackMetadata.empty());
                        }
                    } else {
                        pendingItem = item;
                        TrackInfoCallback fetchListener = new Audio473927TrackInfoCallback(this, item);
                        // Asset tracks are opened as file descriptors from the app's assets, while
                        // other tracks are read by address through FileMetadataTask.
                        if (item.isAsset()) {
                            AssetMetadataTask fileTask = new AssetMetadataTask(item, fetchListener);
                            infoTask = fileTask;
                            try {
                                String fileName = item.uri;
                                String folder = playlist != null ? playlist.audioFolder : null;
                                // Example: audio folder "music" and uri "a.mp3" give
                                // "music/a.mp3"; a null or empty folder leaves "a.mp3".
                                String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                                fileTask.execute(getAssets().openFd(path));
                            } catch (IOException ioe) {
                                // A failed asset open still shows the info dialog, with null
                                // metadata; the removal and display are posted because the
                                // progress dialog is still being prepared here.
                                ioe.printStackTrace();
                                infoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        public final void run() {
                                            removeDialog(3);
                                            showTrackInfo(item, null);
                                        }
                                    });
                                }
                            }
                        } else {
                            FileMetadataTask fileTask = new FileMetadataTask(item, fetchListener);
                            infoTask = fileTask;
                            fileTask.execute(item.uri);
                        }
                    }
                } else {
                    // The dialog is not gone yet when we come here.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            public final void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share action is pinned to the toolbar with its icon when enabled, otherwise removed
        // from the inflated menu.
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item exists only for expandable playlists; a spinner that was requested
        // before the menu existed (progressWhenReady) is started now.
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshSpinner();
            }
        } else {
            // With refreshItem null, startRefreshSpinner only records a pending request and
            // stopRefreshSpinner just clears it.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Passes the inflater to the superclass variant with false as third argument, and returns
        // its result.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The radio items mirror the stored preferences each time the menu opens, so changes made
        // with the indicator buttons also show here.
        MenuItem shuffle = menu.findItem( R.id.shuffle_mode);
        if (shuffle != null) {
            SubMenu sub = shuffle.getSubMenu();
            if (sub != null) {
                // SEQUENTIAL checks the "off" item and any other shuffle mode checks the "on"
                // item.
                MenuItem radio = sub.findItem(getShuffleModePref() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (radio != null) {
                    radio.setChecked(true);
                }
            }
        }

        MenuItem repeat = menu.findItem(R.id.repeat_mode);
        if (repeat != null) {
            SubMenu sub = repeat.getSubMenu();
            if (sub != null) {
                Playlist.RepeatMode mode = getRepeatModePref();
                int resId = R.id.repeat_mode_off;
                // ONE_TRACK and ALL_TRACKS pick their own items; OFF and any other value keep the
                // repeat_mode_off default.
                switch (mode) {
                    case ONE_TRACK: resId = R.id.repeat_mode_single; break;
                    case ALL_TRACKS: resId = R.id.repeat_mode_all; break;
                    default: break;
                }

                MenuItem radio = sub.findItem(resId);
                if (radio != null) {
                    radio.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                // This entry shows the no_current_track message instead of scrolling to a track.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed =true;
                break;
            }
            case R.id.refresh: {
                // The list position is saved before the playlist is rebuilt; the new list arrives
                // as PLAYLIST_EXPANDED and refreshAdapter scrolls back to the saved row.
                savePlaybackPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                consumed = true;
                break;
            }
            // consumed stays false for both shuffle items, so after the mode is set the item is
            // also passed to the superclass.
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(mode, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(mode, null);
                break;
            }
            // The repeat items act only with a playlist; without one they fall through to the
            // superclass.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                    setRepeatMode(mode, null);
                    consumed = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(mode, null);
                    consumed = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode, null);
                    consumed = true;
                }
                break;
            }
            case R.id.share: {
                String shareText = "";
                // A prepared service supplies the now-playing text, skipped when it is the
                // no_track placeholder; a web URL item then adds a space and its uri, or the uri
                // alone when there was no text.
                if ((audioService != null) && audioService.isPrepared()) {
                    String text = audioService.getNowPlayingText();
                    boolean hasText = ((text != null) && (text.length() > 0));
                    if (hasText && !text.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, text);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if ((currentItem != null) && currentItem.isWebUrl()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    String description = describeTrack(playlist.getCurrentItem());
                    shareText = description;
                }

                // When nothing was found, the shared text names the app through the listening_to
                // string.
                if (shareText.length() == 0) {
                    shareText = getString(
                            R.string.listening_to, AppInfo.getAppName(this, accentColor));
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(sendIntent);
                consumed = true;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    // Stopping goes through an explicit intent to the service's own class with its
                    // stop action, not through a direct method call.
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                consumed = true;
                break;
            }
            default:
                break;
        }

        // Items not handled above go to the superclass, whose answer is returned as is.
        if (!consumed) {
            if (super.onOptionsItemSelected(item)) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        super.onPause();

        // Saving here keeps the scroll position and the current track in the activity preferences,
        // where refreshAdapter reads the position back.
        savePlaybackPosition();
        // retainingInstance is set by onRetainCustomNonConfigurationInstance when the activity is
        // kept across a configuration change.
        retainingInstance = false;
    }

    /** {@inheritDoc}
     * Binds to the {@link com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioService} and:
     *
     * <li>Registers the receivers.</li>
     * <li>Sets the UI according to the current state of the audio service.</li>
     */
    @Override
    protected void onStart() {
        super.onStart();

        // The player type is read from the preferences on every start, although the intents below
        // always pass 0 as player type.
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service.
        if (!serviceBound && !bindRequested) {
            // bindRequested stops a second bind while the first is pending; playTrack also sets it
            // when it binds on its own, and onStop clears it after unbinding.
            bindRequested = true;
            Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on each start and unbound unconditionally in onStop, so these
        // calls stay paired.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Create the Broadcast Receiver for the communication with the audio service.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.STATE_CHANGED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.POSITION_CHANGED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.TRACK_CHANGED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // The filter lists the five service actions that AudioServiceReceiver tells apart by
            // action string.
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        // Create the Broadcast Receiver for the SetRingtoneService.
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Create the Broadcast Receiver for the playlist manager.
        if (playlistReceiver == null) {
            // These actions match the branches of PlaylistManagerReceiver, which adopts a loaded
            // or expanded list, falls back to expanding, or stops the spinner on an expansion
            // error.
            IntentFilter filter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473927.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473927.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473927.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473927.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473927.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Runs before the service may be bound, so the controls show the not-playing state until
        // onServiceConnected refreshes them again.
        refreshPlayerUi();
    }

    /** {@inheritDoc}
     * Undoes the things done in the {@link #onStart} method.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved before stopping, unless the manager is already saving or
        // expanding it.
        if (playlistExpandable && !Audio473927_PlaylistManager.isSavingOrExpanding(this)) {
            // Saving an expandable playlist on stop keeps its current state in the JSON that
            // loadPlaylistCache reads back.
            savePlaylist();
        }

        if (playlistSyncTask != null) {
            // Cancelling makes the task's loops stop between items and keeps onPostExecute from
            // touching the adapter.
            playlistSyncTask.cancel(true);
            playlistSyncTask = null;
        }

        // Disconnect from the audio service.
        if (bindRequested) {
            // unbindService is called only when a bind was requested; the cache connection below
            // is unbound unconditionally because onStart always binds it.
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        unbindService(cacheConnection);
        cacheBound = false;
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Clearing titleView and seekBar makes setTrackTitle and refreshPlayerUi look them up
        // again after a restart, and the progress loop ends at its next run because it checks the
        // seekBar field.
        titleView = null;
        seekBar = null;
        // The spinner is stopped and its pending request cleared; an expansion still running when
        // the activity comes back restarts it from onCreate or onRestart.
        stopRefreshSpinner();
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        // Cancel the info-getting task if it's running.
        if (infoTask != null) {
            // Cancels the running metadata task, so no callback tries to show a dialog on a
            // destroyed activity.
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // pendingItem is saved only while a fetch runs; on recreation onCreate treats its presence
        // as restoring the track info.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog view only when it is shown, so a closed
        // dialog leaves the last offset in the field.
        if ((showingTrackInfo) && (trackInfoView != null)) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /** {@inheritDoc} */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /** {@inheritDoc} */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Returning to an expandable playlist: an EXPANDED status starts another expansion, a
        // SAVED status reloads the JSON if it is at most one day old, and any other status leaves
        // the list as it is.
        if (playlistExpandable) {
            // The ad helper is reset before the playlist is reloaded or expanded.
            AdHelper.reset();
            LoadStatus status = Audio473927_PlaylistManager.getStatus(this);
            if (status == LoadStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == LoadStatus.SAVED) {
                loadPlaylistCache(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /** {@inheritDoc} */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /** {@inheritDoc} */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // The content ad goes into the same container as in onCreate.
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The flag is cleared again in onPause.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /** {@inheritDoc} */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * The RecyclerView that holds the playlist.
     */
    protected RecyclerView recyclerView;
    /**
     * LinearLayoutManager to handle the recycler view's scrolling and such.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * Whether the playlist can be expanded in the background.
     */
    private boolean playlistExpandable;
    /**
     * The menu entry for the refresh UI.
     */
    private MenuItem refreshItem;
    /** Whether the progress indicator should be started once the refresh menu item exists.
     */
    private boolean progressWhenReady;
    /**
     * Whether the options menu has the "Refresh" button.
     */
    private boolean refreshNeeded;
    /**
     * The current {@code Playlist}.
     */
    private Playlist playlist;
    /**
     * The task that is used to load the playlist.
     */
    private Playlist.PlaylistLoader loadTask;
    /**
     * A local reference to the local broadcast manager object.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The background task that synchronizes the playlist with the cache.
     */
    private PlaylistCacheSyncTask playlistSyncTask;

    /** Blinks the current time while the player is paused. */
    private BlinkController blinker = new BlinkController(new Runnable() {
        // Each run flips the time label between visible and invisible, so it flashes for as long
        // as the controller calls it; stopBlinking stops it and forces the label visible again.
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * The next visibility to apply in the blink runnable; it toggles on each run.
     */
    private boolean blinkVisible;
    /**
     * Handler to post UI work.
     */
    private final Handler handler = new Handler();
    /**
     * Updates the seek bar and the current time every second while playing.
     */
    private Runnable progressUpdater = new Runnable() {
        // Reschedules itself every 1000 ms only while the service reports playing, so a pause or
        // stop ends the loop; refreshPlayerUi starts it again.
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // A position of -1 means the service has none; the label then shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // The next run is posted on the seek bar view and reads the seekBar field
                        // again when it runs, so a field set to null ends the loop.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Return the display name of a ringtone type.
     *
     * @param type 1 for ringtone, 2 for notification sound, 4 for alarm sound.
     * @return The name of the type.
     */
    private String getRingtoneTypeName(int type) {
        // Example: type 4 gives the alarm_sound string. Alarm requests use 3 in the menu and
        // permission steps, which setRingtoneWithPermission and onRequestPermissionsResult map to
        // 4 before this method is reached.
        int nameId;
        switch (type) {
            case 1: { nameId = R.string.ringtone; break; }
            case 2: { nameId = R.string.notification_sound; break; }
            case 4: { nameId = R.string.alarm_sound; break; }
            default: throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(nameId);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids are track positions, because populateContextMenu passes the position as the item
        // id. Group ids choose the action: 1 to 3 set sounds, 4 shares, 6 shows track info, 11 to
        // 19 control playback and caching. An id of -1 and unknown groups go to the superclass.
        boolean consumed = false;

        int trackIndex = item.getItemId();

        if (trackIndex != -1) {
            consumed = true;

            switch (item.getGroupId()) {
                case 1: {
                    // Group 1 asks for the system write-settings permission first; once it is
                    // granted, setRingtoneWithPermission checks the storage permission.
                    if (ringtoneMenuEnabled) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(1, trackIndex);
                        } else {
                            requestWriteSettingsPermission(1, trackIndex);
                        }
                    }
                    break;
                }

                case 2: {
                    if (notificationMenuEnabled) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(2, trackIndex);
                        } else {
                            requestWriteSettingsPermission(2, trackIndex);
                        }
                    }
                    break;
                }

                // Group 3 passes 3 here; setRingtoneWithPermission and onRequestPermissionsResult
                // turn it into ringtone type 4.
                case 3: {
                    if (alarmMenuEnabled) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(3, trackIndex);
                        } else {
                            requestWriteSettingsPermission(3, trackIndex);
                        }
                    }
                    break;
                }

                case 4: {
                    // The share text describes the chosen row, not the playing track, and a
                    // missing playlist or item produces a toast instead.
                    if (shareMenuEnabled) {
                        Intent sendIntent = null;
                        int errorMessage = -1;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                String desc = describeTrack(audioItem);
                                if (desc.length() == 0) {
                                    desc = getString(
                                            R.string.listening_to, AppInfo.getAppName(this, accentColor));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, desc);
                            } else {
                                errorMessage = R.string.error_could_not_get_selected_item;
                            }
                        } else {
                            errorMessage = R.string.error_no_playlist;
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        } else if (errorMessage != -1) {
                            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }

                // Group 6 stores the item and opens the progress dialog; onPrepareDialog then
                // starts the metadata fetch for pendingItem.
                case 6: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioItem.trackType.isLiveStream();
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                }

                // Groups 14 and 15 both play the chosen track through playTrack.
                case 14:
                case 15: {
                    playTrack(trackIndex);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                }

                // Pause (16) and stop (17) act only when the service plays this playlist and the
                // chosen row is its current track; for any other row nothing happens.
                case 16: {
                    if ((audioService != null) && (playlist != null)) {
                        boolean playing = ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(trackIndex)));
                        if (playing) {
                            audioService.retryCount = 0;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }

                case 17: {
                    if ((audioService != null) && (playlist != null)) {
                        boolean playing = ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(trackIndex)));
                        if (playing) {
                            audioService.retryCount = 0;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }

                // Rewind (18) uses the same current-track test as pause and stop.
                case 18: {
                    if ((audioService != null) && (playlist != null)) {
                        boolean playing = ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(trackIndex)));
                        boolean updateView = false;
                        if (playing) {
                            audioService.retryCount = 0;
                            audioService.setAutoPlay(false);
                            // A playing track restarts at 0. The chosen track's cache progress is
                            // set to 0 whether it plays or not, and the list redraws only when
                            // something was done.
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(trackIndex), 0);
                            }
                            updateView = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(trackIndex), 0);
                            updateView = true;
                        }
                        if (updateView) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }

                // Delete (19) goes directly through the bound cache service, or through an
                // explicit DELETE intent carrying the uri when the service is not bound.
                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            String cacheUrl = audioItem.uri;
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(cacheUrl);
                            } else {
                                Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", cacheUrl);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }

                // Cancel (13) needs a bound cache service; without one nothing happens.
                case 13: {
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                }

                // Download (12) applies only to cacheable, non-live items; the fallback intent
                // sets AUTOPLAY to false so no playback follows.
                case 12: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if ((audioItem != null) && (audioItem.isCacheable()) && (!audioItem.trackType.isLiveStream())) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.uri);
                            } else {
                                Intent intent = new Intent(
                                        "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }

                // Download and play (11) hands the cache service a PendingIntent that starts
                // AudioService with this track index, playlist id and manager prefix.
                case 11: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if ((audioItem != null) && (audioItem.isCacheable()) && (!audioItem.trackType.isLiveStream())) {
                            // Download, then play.
                            int requestCode = IdGenerator.next();

                            Playlist currentPlaylist = playlist;
                            String title = audioItem.title;
                            Intent playIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.audio.action.PLAY",
                                    null, this, AudioService.class);
                            playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX", trackIndex);
                            playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_ID",
                                        currentPlaylist.id);
                            }
                            playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audio473927_PlaylistManager.getPrefix());
                            if ((title != null) && (!title.isEmpty())) {
                                playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TITLE", title);
                            }
                            // The reload PendingIntent asks the manager to load the saved JSON
                            // playlist and travels inside the play intent to the audio service.
                            Intent reloadIntent = Audio473927_PlaylistManager.createLoadIntent(
                                    this, "Audio473927_playlist.json");
                            PendingIntent reload = PendingIntent.getService(this,
                                    IdGenerator.next(), reloadIntent, 0);
                            playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_LOAD_INTENT", reload);
                            PendingIntent playPendingIntent = PendingIntent.getService(this,
                                requestCode, playIntent, 0);
                            // A null PendingIntent means nothing could be scheduled, and the user
                            // gets the unable_to_start_audio_service message instead.
                            if (playPendingIntent != null) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.uri,
                                            false, true, playPendingIntent);
                                } else {
                                    Intent intent = new Intent(
                                            "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY", true);
                                    intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY_INTENT", playPendingIntent);
                                    startService(intent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }

                // Unknown groups return the superclass's answer directly, without reaching the
                // consumed result below.
                default: {
                    return super.onContextItemSelected(item);
                }
            }
        } else {
            return super.onContextItemSelected(item);
        }
        // Every recognised group returns true, even when its guards did nothing.
        return consumed;
    }

    /**
     * Handles the clicks on the playback control buttons.
     *
     * @param view The clicked button.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The activity's playlist is handed over before the PLAY intent, so the
                    // service plays this list from the playlist's current index, or from 0 without
                    // a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // While the service plays this list, previous and next go through the service;
                // otherwise only the local current index moves and the list redraws to show it.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Ask for the current mode: the icon shows the new one.
                Playlist.ShuffleMode mode = getShuffleModePref();
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, and the toast names the new
                // state.
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    mode = Playlist.ShuffleMode.SHUFFLE;
                    setShuffleMode(mode,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                    setShuffleMode(mode,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Ask for the current mode: the icon shows the new one.
                Playlist.RepeatMode mode = getRepeatModePref();
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step
                // with its own toast; any other stored value does nothing.
                switch (mode) {
                    case OFF: {
                        mode = Playlist.RepeatMode.ONE_TRACK;
                        setRepeatMode(mode,
                                getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        mode = Playlist.RepeatMode.ALL_TRACKS;
                        setRepeatMode(mode,
                                getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        mode = Playlist.RepeatMode.OFF;
                        setRepeatMode(mode,
                                getString(R.string.repeat_is_off));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /** {@inheritDoc}. */
    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity names come from the activity_000_classes array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
        // -1 means no swatch color: the controls keep their background, but the text color is
        // still applied below.
        if (swatchColor != -1) {
            this.toolbarColor = swatchColor;

            // Adjust the controls background to the toolbar color.
            LinearLayout controlsLayout = (LinearLayout) findViewById(
                    R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(this.toolbarColor);
            }
        }

        // The swatch's text color replaces the theme color chosen in onCreate.
        applyThemeColors(textColor);
    }

    /**
     * Tint the controls and texts.
     *
     * @param statusColor The color to use, or -1 to take it from the toolbar theme.
     */
    private void applyThemeColors(int statusColor) {
        // Example: with -1 and a toolbar theme attribute set, primaryColor becomes that theme's
        // text color; without the attribute it keeps its current value.
        if (statusColor == -1) {
            int baseTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (baseTheme != 0) {
                primaryColor = ThemeUtils.getTextColor(ThemeUtils.getStyledTheme(this, baseTheme));
            }
        } else {
            primaryColor = statusColor;
        }

        // secondaryColor starts equal to primaryColor and is derived from the toolbar theme when
        // one exists; only the shuffle and repeat indicators use it.
        secondaryColor = primaryColor;
        int baseTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (baseTheme != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getStyledTheme(this, baseTheme), primaryColor);
        }

        // The play, pause, previous and next buttons and the title and time texts take
        // primaryColor.
        ImageView view = (ImageView) findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        view = (ImageView) findViewById(R.id.prev);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.next);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
    }

    /**
     * Set the current playlist into the adapter, restore the list position and start any
     * pending automatic playback.
     */
    private void refreshAdapter() {
        // Can be reached from a receiver before onCreate has found the recycler view, hence the
        // early return.
        if (recyclerView == null) {
            return;
        }

        // The adapter is created once, with this activity as item click and context menu listener;
        // later calls only swap the playlist.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                R.layout.audio_list_row_audio473927));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Restore the list position.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            // listIndex is written by savePlaybackPosition; it is 0 when nothing was saved.
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
        // Autoplay starts only when the service is stopped, or paused on another playlist; a
        // paused service on this playlist is left for the user to resume.
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if ((audioService.isStopped()) || ((audioService.isPaused()) && (!samePlaylist))) {
                    playTrack(autoPlayTrack);
                }
                // The requested track is consumed whether or not it played, so a later refresh
                // does not start it.
                autoPlayTrack = -1;
            } else {
                // Without a requested index, only autoPlayPending can start track 0; if it is
                // clear the method returns here.
                if (!autoPlayPending) {
                    return;
                }
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if ((audioService.isStopped()) || ((audioService.isPaused()) && (!samePlaylist))) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Play the track at the given index.
     *
     * @param position The index to play.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            // The index moves even when nothing plays below, so the list's current row follows the
            // user's choice.
            playlist.setCurrentIndex(position);
        }

        // The item is taken from the adapter, so a position the adapter returns no item for starts
        // no playback.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(position);
        }
        if ((item != null) && (audioService != null)) {
            // The service gets this playlist before the PLAY intent, so the index in the intent
            // refers to this list.
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX", position);
            startService(intent);
            // Invalidate the title view: it will be looked up again.
            titleView = null;
            // When the service is not bound yet, the PLAY intent is also bound with the player
            // connection; onServiceConnected then refreshes the UI, so the refresh here is
            // skipped.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlayerUi();
        }
    }

    /**
     * Return the "listening to" text for the given item.
     *
     * The text contains the title of the track followed by its album, artist and year in
     * parentheses, when present, and the item's address when it is a web URL.
     *
     * @param item The {@code AudioItem}.
     * @return The text describing the item.
     */
    private String describeTrack(AudioItem item) {
        // Example: title "Song", album "Album", no artist, year "S" gives "Song (Album, S)".
        // A web URL item then gets a space and its uri appended. Without a title the uri alone is
        // used, and with neither the text is empty. The result always goes through the
        // listening_to string.
        String description = "";

        if (item != null) {
            String title = item.title;
            if ((title != null) && (title.length() > 0)) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (item.isWebUrl()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
                description = title;
            } else {
                String url = item.uri;
                if ((url != null) && (url.length() > 0)) {
                    description = item.uri;
                }
            }
        }

        description = getString(R.string.listening_to, description);
        return description;
    }

    /**
     * Return the preferences for the Audio activity.
     *
     * @return The {@code SharedPreferences}.
     */
    private SharedPreferences getPrefs() {
        // A named preference file, kept apart from getPreferences, which holds the list position
        // and current track.
        return getSharedPreferences("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Return the saved shuffle mode, defaulting to {@link Playlist.ShuffleMode#SEQUENTIAL}.
     *
     * @return The saved value, or otherwise the playlist's or the audio service's mode.
     */
    private Playlist.ShuffleMode getShuffleModePref() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // valueOf throws IllegalArgumentException for a stored name that is not a ShuffleMode
            // constant. With preferences available, mode is never null, so the fallbacks below run
            // only when getPrefs returns null.
            mode = Playlist.ShuffleMode.valueOf(
                    prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Return the saved repeat mode, defaulting to {@link Playlist.RepeatMode#OFF}.
     *
     * @return The saved value, or otherwise the playlist's or the audio service's mode.
     */
    private Playlist.RepeatMode getRepeatModePref() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // The same pattern as the shuffle preference: the stored name goes through valueOf,
            // and OFF is the default when nothing was stored.
            mode = Playlist.RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * SEQUENTIAL resets the drawable and takes the secondary tint; SHUFFLE keeps the current
     * drawable and takes the primary tint, so only the color tells the modes apart.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton shuffleIndicator = (ImageButton) findViewById(
                R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            int tintColor;
            switch (mode) {
                case SEQUENTIAL: {
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    tintColor = secondaryColor;
                    break;
                }
                case SHUFFLE: {
                    tintColor = primaryColor;
                    break;
                }
                default: {
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            shuffleIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one drawable; OFF and ALL_TRACKS use the plain repeat
     * drawable and differ by tint, secondary for OFF and primary for ALL_TRACKS.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(
                R.id.indicator_repeat);
        if (repeatIndicator != null) {
            int tintColor;
            switch (mode) {
                case OFF: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    tintColor = secondaryColor;
                    break;
                }
                case ONE_TRACK: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    tintColor = primaryColor;
                    break;
                }
                case ALL_TRACKS: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.getAttributeColor(this, R.attr.colorPrimary));
                    tintColor = primaryColor;
                    break;
                }
                default: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            // The final tint applies to OFF, ONE_TRACK and ALL_TRACKS alike and replaces any
            // earlier filter.
            repeatIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Save the list position and the playlist state in the activity preferences.
     */
    private void savePlaybackPosition() {
        if (layoutManager != null) {
            // NO_POSITION, which is returned when no row is fully visible, for example with an
            // empty list, is stored as 0.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == android.support.v7.widget.RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        // The playback state and current index are stored next to the list
                        // position only when a playlist exists.
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    // commit writes synchronously, so the values are on disk before the activity
                    // is stopped.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Return whether the audio service is using the current playlist.
     *
     * @return {@code true} if the audio service's playlist matches the current one.
     */
    private boolean isPlayingPlaylist() {
        // Most service-facing actions depend on this: broadcasts, seeking, previous/next and the
        // pause button act only when it is true.
        return ((audioService != null) && (playlist != null)
            && (playlist.isSamePlaylist(audioService.getPlaylist())));
    }

    /**
     * Return whether the app may modify the system settings.
     *
     * @return {@code true} if writing the settings is allowed.
     */
    private boolean canWriteSettings() {
        // Settings.System.canWrite exists only from API 23 (M); earlier versions have no runtime
        // check for this permission, so writing is reported as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Return whether the device has telephony.
     *
     * @return {@code true} if the device is a phone or its type cannot be checked.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE reports no telephony.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Show the play or the pause button.
     *
     * @param playing Whether the current playlist is being played.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Pause is shown only when playing and the service holds this playlist; in every case
        // exactly one of the two buttons stays visible.
        boolean showPause = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Update the view with the latest status information from the player.
     */
    void refreshPlayerUi() {
        // The seek bar is looked up each time, which undoes the null set in onStop.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && (isPlayingPlaylist())) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when no title view is known or the
                    // title is empty or still the no_track placeholder, so an error or other text
                    // from a broadcast is kept.
                    if ((titleView == null) || (statusText == null)
                        || (statusText.equals(getString(R.string.no_track)))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    // Example: a position of 65000 is shown through TimeFormatter.format, while -1
                    // resets the bar to 0 and shows 0:00.
                    int position = audioService.getCurrentPosition();
                    String timerText;
                    if (position != -1) {
                        seekBar.setProgress(position);
                        timerText = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                        timerText = "0:00";
                    }
                    setCurrentTime(timerText);

                    // A duration of -1 is shown as 0:00.
                    int maxPosition = audioService.getDuration();
                    setTotalTime(maxPosition != -1 ? TimeFormatter.format(maxPosition) : "0:00");
                    // Starts the one-second progress loop while playing; paused and stopped
                    // services leave the bar still.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // The listener is attached only in this branch; it seeks only for changes made by
                // the user, and only while the service still plays this list, but always updates
                // the time label.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if ((fromUser) && (audioService != null)) {
                            if (isPlayingPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                updatePlayPauseButtons((audioService.isPlaying()));
            } else {
                // Not playing the current playlist.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);

                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                // The redraw lets the rows drop any playing marks that belonged to this playlist.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    void stopBlinking() {
        // Does nothing until setCurrentTime has looked up currentTimeView.
        if ((blinker != null) && (currentTimeView != null)) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set the text of the current time indicator.
     *
     * @param text The text to be set.
     */
    private void setCurrentTime(String text) {
        // The text view is looked up once and then kept; unlike titleView it is not cleared in
        // onStop.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Set the text of the total time indicator.
     *
     * @param text The text to be set.
     */
    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Set the text of the status indicator.
     *
     * @param text The text to be set.
     */
    private void setTrackTitle(String text) {
        // statusText is updated even when the view is missing, so it is saved and restored across
        // recreation and consulted by refreshPlayerUi.
        statusText = text;

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Display a toast with a message.
     *
     * @param message The text to be displayed in the Toast.
     */
    private void showToast(String message) {
        // One Toast is created and reused, so quick mode changes replace its text rather than
        // queueing new toasts; null or empty messages are ignored.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Set the shuffle mode, update the icon and display a message.
     *
     * @param mode The new {@code Playlist.ShuffleMode} which will be set.
     * @param message The text to be displayed in the Toast, or {@code null} for none.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        // The activity's and the service's playlists may be the same object, so both get the mode,
        // and switching to SHUFFLE reshuffles the local list.
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // Shuffle the service's playlist unless it already has the same order.
                if ((playlist == null) || (!servicePlaylist.hasSameOrder(playlist))) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);

        // Persisted so getShuffleModePref returns it after a restart, and onPrepareOptionsMenu
        // checks the matching radio item.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null) {
            if (message.length() > 0) {
                showToast(message);
            }
        }
    }

    /**
     * Set the repeat mode, update the icon and display a message.
     *
     * @param mode The new {@code Playlist.RepeatMode} which will be set.
     * @param message The text to be displayed in the Toast, or {@code null} for none.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        // Unlike shuffle, the service is told through setRepeatMode rather than through its
        // playlist's field.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null) {
            if (message.length() > 0) {
                showToast(message);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
    }

    /** {@inheritDoc} */
    @Override
    public final void populateContextMenu(ContextMenu menu, int position) {
        // The row position becomes each entry's item id, and onContextItemSelected reads it back
        // as the track index; the group ids 1, 2, 3, 4 and 6 select the cases handled there.
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    // Track info is offered only when the item exists; otherwise the header falls
                    // back to the generic context menu title.
                    menu.add(6, position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneMenuEnabled) {
                    // The ringtone entry also needs telephony, matching the check setRingtone
                    // makes for type 1.
                    if (isPhoneAvailable()) {
                        menu.add(1, position, 0,
                                R.string.audio_context_menu_ringtone);
                    }
                }
                if (notificationMenuEnabled) {
                    menu.add(2, position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmMenuEnabled) {
                    menu.add(3, position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareMenuEnabled) {
                    menu.add(4, position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    /** {@inheritDoc}. */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio473927_activity_title);
    }

    /** {@inheritDoc}. */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Set the audio as a ringtone, asking for the storage permission if needed.
     *
     * @param permRequestType 1 for ringtone, 2 for notification sound, 3 for alarm sound.
     * @param trackIndex the index of the track that will be set.
     */
    private void setRingtoneWithPermission(int permRequestType, int trackIndex) {
        // The pending type and index are stored so the rationale dialog and
        // onRequestPermissionsResult can finish this request later.
        requestType = permRequestType;
        pendingTrackIndex = trackIndex;

        int permissionStatus = ContextCompat.checkSelfPermission(this,
            "android.permission.WRITE_EXTERNAL_STORAGE");

        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial a rationale dialog appears first; OK requests the permission
            // with the request type as request code, and cancelling or the negative button clears
            // the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // Explain why the permission is needed before asking again.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE: {
                                    ActivityCompat.requestPermissions(Audio473927.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE" },
                                        requestType);
                                    break;
                                }
                                case DialogInterface.BUTTON_NEGATIVE:
                                default: {
                                    requestType = -1;
                                    pendingTrackIndex = -1;
                                    break;
                                }
                            }
                        }
                    }, new DialogInterface.OnCancelListener() {
                        public final void onCancel(DialogInterface dialog) {
                            requestType = -1;
                            pendingTrackIndex = -1;
                        }
                    });
            } else {
                // The result will be received in onRequestPermissionsResult().
                ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE" }, permRequestType);
            }
        } else {
            // Already granted: request type 3 maps to ringtone type 4, the others keep their
            // value, and the pending request is cleared right away.
            switch (permRequestType) {
                case 1: {
                    setRingtone(trackIndex, 1);
                    break;
                }
                case 2: {
                    setRingtone(trackIndex, 2);
                    break;
                }
                case 3: {
                    setRingtone(trackIndex, 4);
                    break;
                }
                default: {
                    break;
                }
            }
            requestType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Set the audio as a ringtone, notification sound or alarm sound.
     *
     * @param trackIndex the index of the track that will be set.
     * @param type 1 for ringtone, 2 for notification sound, 4 for alarm sound.
     */
    private void setRingtone(int trackIndex, int type) {

        // External storage must be mounted; otherwise a toast names the requested type and nothing
        // is started.
        String state = Environment. getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this, getString(
                    R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem audioItem = null;
            // An invalid index leaves audioItem null and produces the could-not-get-item message.
            if (playlist.isValidIndex(trackIndex)) {
                audioItem = playlist.getItem(trackIndex);
            }
            if (audioItem != null) {
                // Live streams are refused, since they are not a file that could be set as a
                // sound.
                if (audioItem.trackType.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    return;
                }
                // A ringtone needs telephony.
                if (!isPhoneAvailable()) {
                    // Only type 1 needs telephony; notification and alarm sounds proceed on
                    // devices without it.
                    if (type == 1) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // SetRingtoneService does the work with the item, the playlist's audio folder and
                // the type; it reports back with RINGTONE_SET or ERROR.
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.AUDIO_ITEM", audioItem);
                intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_TYPE", type);
                startService(intent);
            } else {
                Toast.makeText(this,
                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /** {@inheritDoc}. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 50 is the request code used when opening the system write-settings screen; the
            // result code is ignored and the permission is checked again instead.
            case 50: {
                if (canWriteSettings()) {
                    if ((requestType != -1) && (pendingTrackIndex != -1)) {
                        // Continues with the storage permission step for the stored request.
                        setRingtoneWithPermission(requestType, pendingTrackIndex);
                    }
                } else {
                    requestType = -1;
                    pendingTrackIndex = -1;
                }
                break;
            }
            default: {
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /** {@inheritDoc}. */
    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the key "material".
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Return the event name used for analytics events of this class.
     *
     * @return The event name.
     */
    private static String getEventName() {
        // Always returns "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Return whether the given address differs from the last HTML source fetched.
     *
     * @param url The address to check.
     * @return {@code true} if the address is not {@code null} and differs.
     */
    private boolean isNewHtml(String url) {
        // Example: lastHtml null and a non-null url gives true; a url equal to lastHtml gives
        // false; a null url gives false.
        return url != null && !url.equals(lastHtml);
    }

    /**
     * Return whether the cached file with the given name exists.
     *
     * @param fileName The name of the cached file.
     * @return {@code true} if the file exists.
     */
    private boolean isCachedFileAvailable(String fileName) {
        // The name is resolved to a path by the cache service and checked on disk; the result is
        // false without a bound cache service or with a null or empty name.
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getPath(fileName)).exists();
    }

    /**
     * Show a dialog with OK and Cancel buttons.
     *
     * @param message The message to show.
     * @param listener The listener for both buttons.
     * @param cancelListener The listener called when the dialog is cancelled.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        // Both buttons share one listener, which tells them apart by its which argument.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Hand the given playlist to the audio service, keeping the current track when the service
     * already plays a matching playlist.
     *
     * @param newPlaylist The playlist to use.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Hands newPlaylist to the audio service. The service's current track is carried over only
        // when the service holds another playlist object than the activity's, with the id of
        // newPlaylist. If the item at the service's index is still the
        // one playing, that index is kept. Otherwise the playing item is looked up in newPlaylist,
        // first by identity and then by address. If the service's playlist matches neither, the
        // method returns and nothing is handed over. Playback restarts from position 0.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Both callers assign the playlist field to newPlaylist before calling. If matches
                // reports the service playlist as that object, the index lookup is skipped.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int current = servicePlaylist.getCurrentIndex();
                    // -1 means the service playlist has no current index. The index is also
                    // recomputed when the item at it in newPlaylist is not the item the service
                    // reports as playing.
                    if ((current == -1)
                        || (!AudioItem.areSame(newPlaylist.getItem(current), audioService.getCurrentItem()))) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            // Look the item up by identity, then by address.
                            current = newPlaylist.indexOf(item);
                            if (current == -1) {
                                current = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            current = -1;
                        }
                    }
                    // A result of -1, or an index outside newPlaylist, leaves newPlaylist's own
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(current)) {
                        newPlaylist.setCurrentIndex(current);
                    }
                }
                // The playback state is copied whenever the service already had a playlist that
                // was not rejected above.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            // Also reached when the service had no playlist; then newPlaylist is handed over
            // without any index change.
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * The broadcast receiver used to update the UI.
     */
    private AudioServiceReceiver audioReceiver;
    /**
     * The broadcast receiver used to receive messages from the SetRingtoneService class.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * The broadcast receiver used to receive messages from the playlist manager.
     */
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Handles the broadcasts of the {@link com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioService}.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * {@inheritDoc}. Updates the UI according to the state of the audio service, as long as
         * it plays the current playlist.
         *
         * @param context The Context in which the receiver is running.
         * @param intent The Intent being received.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts about another playlist are ignored entirely, including errors and title
            // changes.
            if (!(isPlayingPlaylist())) {
                return;
            }

            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.STATE_CHANGED".equals(action)) {
                String stateCode = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.STATE");
                intent.getIntExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
                // valueOf throws when the state extra is missing or names no PlaybackState
                // constant.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateCode);

                switch (state) {
                    // Preparing shows the pause button at once and resets the progress to 0:00
                    // before playback starts.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);

                        stopBlinking();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }

                    // Stopped resets the progress and, unless the title already shows no_track,
                    // empties it.
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");

                        updatePlayPauseButtons(false);

                        stopBlinking();
                        if ((statusText != null)
                            && (!statusText.equals(getString(R.string.no_track)))) {
                            setTrackTitle("");
                        }
                        break;
                    }

                    // Playing refreshes all controls, which also restarts the one-second progress
                    // loop.
                    case Playing: {
                        refreshPlayerUi();

                        updatePlayPauseButtons(true);

                        stopBlinking();
                        break;
                    }

                    // Paused keeps the position on screen and starts the blinking time.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    }

                    default:
                        break;
                }
                // Every state change redraws the list so the rows show the new playback state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.POSITION_CHANGED".equals(action)) {
                // Seek position changes update the bar and the label only when a seek bar is
                // known.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track; while the service is stopped, any real text becomes
                // empty unless the title already shows no_track.
                if ((text == null) || (text.length() == 0)) {
                    text = getString(R.string.no_track);
                } else if ((audioService != null)
                        && (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped)) {
                    if ((statusText != null)
                            && (!statusText.equals(getString(R.string.no_track)))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            } else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do.
            } else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.ERROR".equals(action)) {
                // Errors replace the title text; a missing message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Receives the broadcasts of the {@link com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService}.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles the broadcasts of the
     * {@link com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473927_PlaylistManager}.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * {@inheritDoc}. Takes over a loaded or expanded playlist.
         *
         * @param context The Context in which the receiver is running.
         * @param intent The Intent being received.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473927.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Whether the audio service should be switched to the loaded playlist.
                boolean resetPlayer = !((audioService == null)
                    || ((audioService.getPlaylist() != null) && !audioService.getPlaylist().isSamePlaylist(playlist)));
                // resetPlayer was computed before the playlist is replaced: it is true when a
                // service exists and either has no playlist or has one matching the old list.
                Playlist.RepeatMode repeatMode = getRepeatModePref();
                Playlist.ShuffleMode shuffleMode = getShuffleModePref();
                // The loaded list is taken from the manager's static slot, not from the broadcast
                // intent.
                Playlist loadedPlaylist = Audio473927_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    // The stored preferences override whatever modes the loaded list carried.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateShuffleIcon(getShuffleModePref());
                    updateRepeatIcon(getRepeatModePref());
                    // The adopted playlist is handed back to the manager and saved.
                    savePlaylist();
                    // When resetPlayer is true, the service is switched to the new playlist even
                    // if syncServicePlaylist returned early.
                    if (resetPlayer) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    refreshPlayerUi();

                    if ((audioService != null) && (isPlayingPlaylist())
                        && (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473927.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Any failed load falls back to rebuilding the list from the resource arrays.
                expandPlaylist();
            } else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473927.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Whether the audio service should be switched to the expanded playlist.
                boolean resetPlayer = !((audioService == null)
                    || ((audioService.getPlaylist() != null) && !audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = getRepeatModePref();
                Playlist.ShuffleMode shuffleMode = getShuffleModePref();
                Playlist expandedPlaylist = Audio473927_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateShuffleIcon(getShuffleModePref());
                    updateRepeatIcon(getRepeatModePref());
                    if (resetPlayer) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                // The spinner stops even when the manager had no playlist to hand over.
                stopRefreshSpinner();
            } else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473927.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing.
            } else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473927.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.STATUS");
                if (status != null) {
                    LoadStatus loadStatus = LoadStatus.valueOf(status);
                    switch (loadStatus) {
                        case ERROR_SAVING:
                        case ERROR_LOADING: {
                            break;
                        }

                        // Only expansion errors stop the spinner; save and load errors are ignored
                        // here.
                        case ERROR_EXPANDING: {
                            stopRefreshSpinner();
                            break;
                        }

                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the broadcasts of the audio cache service.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * The background task which synchronizes the playlist with the cache.
     */
    final class PlaylistCacheSyncTask extends AsyncTask {
        /**
         * The activity whose playlist is synchronized.
         */
        Audio473927 activity;

        @Override
        protected final Object doInBackground(Object[] unused) {
            // Runs off the UI thread and reads the activity's fields directly; cancelling from
            // onStop ends the loops between items.
            Playlist localPlaylist = activity.playlist;
            boolean changed = false;
            if ((localPlaylist != null) && (activity.cacheService != null)) {
                // storageAvailable gates every file-present check below, and networkAvailable
                // gates restarting QUEUED downloads.
                boolean storageAvailable = NetworkUtils.isCacheOnWifiOnly();
                boolean networkAvailable = NetworkUtils.shouldRestartDownloads();
                if (activity.audioService != null) {
                    boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another playlist, current is an empty item, and every
                    // current-track branch below also requires samePlaylist.
                    AudioItem current = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();

                    for (int i = 0; (i < trackCount) && (!isCancelled()); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            boolean isCurrentTrack = item.matches(current);
                            // Only entries the cache already knows about are reconciled; other
                            // items are left alone.
                            if (activity.cacheService.contains(url)) {
                                CacheItem cacheItem = activity.cacheService.getItem(url);
                                // Locked entries whose file is gone are unlocked; DOWNLOADED
                                // entries are locked when the file exists and reset to NONE
                                // otherwise.
                                if (cacheItem.cached) {
                                    if (!(storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        // The locked file is gone: unlock it.
                                        activity.cacheService.setDownloaded(url, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.cacheService.setDownloaded(url, true);
                                    } else {
                                        activity.cacheService.setState(url, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // QUEUED items resume downloading when networkAvailable is set, if
                                // they are cacheable and not live; PLAYING or STREAMING entries
                                // that are no longer the service's current track become STOPPED.
                                if ((networkAvailable) && (state == CacheItem.CacheState.QUEUED)) {
                                    if ((item.isCacheable()) && (!item.trackType.isLiveStream())) {
                                        activity.cacheService.download(item.uri);
                                    }
                                } else if (((state == CacheItem.CacheState.PLAYING)
                                        || (state == CacheItem.CacheState.STREAMING))
                                        && ((!samePlaylist) || (!isCurrentTrack))) {
                                    activity.cacheService.setState(url, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // Reflect the player's state on the current track.
                            if ((samePlaylist) && (isCurrentTrack)) {
                                CacheItem.CacheState newState;
                                if (activity.audioService.isPlaying()) {
                                    newState = activity.audioService.isStreaming()
                                            ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                                } else {
                                    // A service that is neither playing nor paused leaves the
                                    // current track's entry unchanged.
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                activity.cacheService.setState(url, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service, only the file checks run and no playback state is
                    // touched.
                    int trackCount = activity.playlist.size();

                    for (int i = 0; (i < trackCount) && (!isCancelled()); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            if (activity.cacheService.contains(url)) {
                                CacheItem cacheItem = activity.cacheService.getItem(url);
                                if (cacheItem.cached) {
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setDownloaded(url, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.cacheService.setDownloaded(url, true);
                                    } else {
                                        activity.cacheService.setState(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                // Reached only after setDownloaded or setState, so changed marks a
                                // real update.
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }

            return new Boolean(changed);
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // Only this part runs on the UI thread and touches the adapter; a cancelled task or a
            // run without changes skips the redraw.
            if ((!isCancelled()) && (changed) && (activity.recyclerView != null)) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /** {@inheritDoc}. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 are the types passed by setRingtoneWithPermission; 3 maps to
        // ringtone type 4. The pending state is cleared below in every case, including denial.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, 1);
                }
                break;
            }

            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, 2);
                }
                break;
            }

            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, 4);
                }
                break;
            }

            default: {
                // Other request codes belong to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        requestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Ask the playlist manager to load the saved playlist.
     *
     * @param maxAge The maximum acceptable age of the saved playlist.
     */
    private void loadPlaylistCache(long maxAge) {
        // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; onCreate passes 0 while
        // track info is shown or restored, and a day otherwise.
        Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473927.PlaylistManager.action.LOAD",
            null, this, Audio473927_PlaylistManager.class);
        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME",
                "Audio473927_playlist.json");
        // maxAge is in milliseconds, as the extra name states.
        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Save the {@code Playlist} using the playlist manager service.
     */
    private void savePlaylist() {
        Intent intent = new Intent(
            "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473927.PlaylistManager.action.SAVE", null, this,
            Audio473927_PlaylistManager.class);
        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME",
                "Audio473927_playlist.json");
        // The list is handed over through the manager's static slot before the SAVE intent, which
        // carries only the file name.
        Audio473927_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Ask the playlist manager to expand the playlist and start the progress indicator.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
            "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473927.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio473927_PlaylistManager.class);
        // A builder with the same path and the stored modes seeds the manager's slot, and the
        // intent names the four resource arrays to expand from.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.path = "Audio473927/playlist_904227_417767_473927";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleModePref();
        builder.repeatMode = getRepeatModePref();
        builder.ownerClassName = getClass().getName();
        Audio473927_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio473927_track_files);
        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio473927_track_titles);
        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio473927_track_descriptions);
        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio473927_track_types);
        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME",
                "Audio473927_playlist.json");
        // Asks the manager to save the result to the same JSON file that loadPlaylistCache reads.
        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
        startRefreshSpinner();
    }

    /**
     * Start the progress indicator of the refresh menu item, or remember to start it once the
     * item exists.
     */
    void startRefreshSpinner() {
        boolean pending;
        // Before the menu exists, the request is kept in progressWhenReady, honoured by
        // onCreateOptionsMenu and saved across recreation.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            pending = false;
        } else {
            pending = true;
        }
        progressWhenReady = pending;
    }

    /**
     * Stop the progress indicator of the refresh menu item.
     */
    private void stopRefreshSpinner() {
        // Collapsing the action view ends the spinner; the pending flag is cleared whether or not
        // the item exists.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        progressWhenReady = false;
    }

    /**
     * The title of the track.
     */
    String trackTitle;
    /**
     * The album of the track.
     */
    String trackAlbum;
    /**
     * The artist of the track.
     */
    String trackArtist;
    /**
     * The year the track was released.
     */
    String trackYear;
    /**
     * The Shoutcast information of the track, if available.
     */
    String trackShoutcast;
    /**
     * The description of the track.
     */
    String trackDescription;
    /**
     * The vertical scroll position of the track info.
     */
    int trackInfoScrollY;
    /**
     * The last HTML source; the track info of a live stream is fetched only for another one.
     */
    volatile String lastHtml;
    /**
     * The item whose track info is being fetched.
     */
    AudioItem pendingItem;
    /**
     * Metadata task.
     */
    MetadataTask infoTask;

    /**
     * Whether the Track Info dialog is shown.
     */
    boolean showingTrackInfo;
    /**
     * The {@code View} containing the contents of the track info dialog.
     */
    private View trackInfoView;

    /**
     * Show information about the given track in a dialog.
     *
     * @param item The {@link AudioItem} which is being examined.
     * @param metadata The {@link TrackMetadata} of the item.
     */
    void showTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        // Clearing these first marks the fetch as finished, so onSaveInstanceState no longer saves
        // a pending item.
        infoTask = null;
        pendingItem = null;

        if (handler != null) {
            // The dialog work is posted to the handler, so it runs after the current callback and
            // the progress dialog's preparation have returned.
            handler.post(new Runnable() {
                public final void run() {
                    removeDialog(3);

                    String summaryString;
                    // TrackMetadata.empty() is compared by identity, so only that shared instance
                    // counts as having no data.
                    if ((metadata != null) && (metadata != TrackMetadata.empty())) {
                        String newline = System.getProperty("line.separator");
                        // Example: item title "Radio" and song "Tune" give "Radio", two line
                        // separators, then "Tune"; an empty song title keeps just "Radio".
                        if (metadata.getSongTitle().length() > 0) {
                            trackTitle = item.title + newline + newline + metadata.getSongTitle();
                        } else {
                            trackTitle = item.title;
                        }

                        // online 0 selects the offline status; the summary then lists current and
                        // unique listeners, peak, maximum and bitrate, one per line.
                        summaryString =
                            getString(metadata.online != 0
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline)
                            + newline
                            + getString(R.string.metadata_current_listeners,
                                metadata.currentListeners, metadata.uniqueListeners)
                            + newline
                            + getString(R.string.metadata_peak_listeners,
                                metadata.peakListeners)
                            + newline
                            + getString(R.string.metadata_max_listeners,
                                metadata.maxListeners)
                            + newline
                            + getString(R.string.metadata_bitrate,
                                metadata.bitrate);
                    } else {
                        trackTitle = item.title;
                        summaryString = "";
                    }
                    trackShoutcast = summaryString;
                    // Artist, album and year are cleared, since this metadata provides none of
                    // them, and their dialog rows are hidden by onPrepareDialog.
                    trackArtist = "";
                    trackAlbum = "";
                    trackYear = "";
                    trackDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    // Opening dialog 2 runs onPrepareDialog, which fills the views from the fields
                    // set just above.
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Ask the user to allow modifying the system settings.
     *
     * @param permRequestType 1 for ringtone, 2 for notification sound, 3 for alarm sound.
     * @param trackIndex the index of the track that will be set.
     */
    private void requestWriteSettingsPermission(int permRequestType, int trackIndex) {
        // The pending type and index stay stored while the system settings screen is open, so
        // onActivityResult can continue the request.
        requestType = permRequestType;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            // Opens the system write-settings screen for this package; the answer
                            // comes back in onActivityResult with request code 50.
                            Intent intent = new Intent(
                                android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019"));
                            startActivityForResult(intent, 50);
                            break;
                        }

                        case DialogInterface.BUTTON_NEGATIVE:
                        default: {
                            // The negative button and any other choice clear the pending request,
                            // just like cancelling the dialog.
                            requestType = -1;
                            pendingTrackIndex = -1;
                            break;
                        }
                    }
                }
            }, new DialogInterface.OnCancelListener() {
                public final void onCancel(DialogInterface dialog) {
                    requestType = -1;
                    pendingTrackIndex = -1;
                }
            });
    }

}
