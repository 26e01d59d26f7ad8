/*
 * Runs an audio playlist screen: it builds the track list from resources or loads it through
 * Audio473928_PlaylistManager, shows it in a RecyclerView, and hands playback to a bound
 * AudioService while a bound AudioCacheService tracks downloaded copies. onStart binds both
 * services and registers three local broadcast receivers, and onStop cancels the cache sync task,
 * unbinds and unregisters them again. The two ServiceConnection callbacks and the
 * PlaylistManagerReceiver decide which Playlist instance the activity and the service share, and
 * the AudioServiceReceiver turns playback broadcasts into seek bar, time and title updates.
 * Shuffle and repeat modes live in shared preferences and are pushed to both the local and the
 * service playlist. Context menu groups route a track to track info, ringtone, share, cache and
 * playback actions, with the ringtone path going through settings and storage permission steps
 * first.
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
import android.support.v7.app.AlertDialog;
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
 * The activity is its own click listener for the player buttons and the adapter's item and context
 * menu listener, so PlaylistAdapter calls back into onItemClick and populateContextMenu here.
 */
public class Audio473928 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean debugLogging = true;
    /**
     * One checker shared by every instance of this activity; isParentReachable asks it about the
     * "material" parent.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Set in onCreate; onStart and onStop register and unregister every receiver through it, so
     * onCreate must have run before either.
     */
    private LocalBroadcastManager localBroadcastManager;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity; prepareTrackInfo and onPrepareDialog post dialog work through it so
     * that work runs on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Background pass that reconciles each playlist entry's cache record with the files on disk,
     * the cache setting and what the audio service is doing, then redraws the list if it wrote
     * anything. It reads activity.playlist, audioCacheService and audioService directly from the
     * worker thread, and onStop cancels it before those services are unbound.
     */
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * Must be assigned before execute, as the cache service connection does; doInBackground
         * dereferences it on its first line.
         */
        Audio473928 activity;

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            // Set to true after every write to the cache service, so onPostExecute redraws only
            // when a record actually changed.
            boolean listChanged = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                // The value of isCacheOnWifiOnly is used below as the gate for a cached file being
                // valid: when it is false, cached entries lose their downloaded flag and
                // DOWNLOADED entries fall back to NONE even if their files still exist.
                boolean cacheEnabled = NetworkUtils.isCacheOnWifiOnly();
                // Gates only the restart of QUEUED downloads further down; file validation runs
                // either way.
                boolean downloadEnabled = NetworkUtils.shouldRestartDownloads();

                // With a connected audio service the pass also corrects playback states; without
                // one only the file checks in the else branch run.
                if (activity.audioService != null)
                {
                    // Get the track that the audio service is using
                    boolean activePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays some other list, the empty item becomes the
                    // comparison target, so tracks here are matched against a placeholder and not
                    // against an item of that other list.
                    AudioItem serviceTrack;
                    if (activePlaylist)
                        serviceTrack = activity.audioService.getCurrentItem();
                    else
                        serviceTrack = AudioItem.empty();

                    // isCancelled is checked on every step, so the cancel(true) from onStop ends
                    // the pass early; the size is read once before the loop starts.
                    for (int i = 0, n = activity.playlist.size(); i < n && !isCancelled(); i++)
                    {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null)
                        {
                            String address = track.uri;
                            // True when this entry is the track the service currently holds; it is
                            // only acted on together with activePlaylist.
                            boolean useServiceState = track.matches(serviceTrack);
                            // Tracks the cache service has no record for are skipped entirely; no
                            // record is created here.
                            if (activity.audioCacheService.contains(address))
                            {
                                CacheItem cacheItem = activity.audioCacheService.getItem(address);
                                // A record flagged cached stays so only when the gate is on and
                                // the file still exists; otherwise the flag is cleared. For
                                // example a file deleted by hand while flagged cached is marked
                                // not downloaded.
                                if (cacheItem.cached)
                                {
                                    boolean cacheValid = cacheEnabled && activity.cachedFileExists(cacheItem.fileName);
                                    if (!cacheValid)
                                    {
                                        activity.audioCacheService.setDownloaded(address, false);
                                        listChanged = true;
                                    }
                                }
                                else
                                {
                                    // Check for cache files that have been deleted
                                    CacheItem.CacheState cacheState = cacheItem.state;
                                    // A DOWNLOADED record whose cached flag is off is settled one
                                    // way or the other: the flag is set again if the file is
                                    // present and the gate is on, otherwise the state drops to
                                    // NONE.
                                    if (cacheState == CacheItem.CacheState.DOWNLOADED)
                                    {
                                        // Check for manual file deletion and cache disabled
                                        boolean cacheValid = cacheEnabled && activity.cachedFileExists(cacheItem.fileName);
                                        if (cacheValid)
                                            activity.audioCacheService.setDownloaded(address, true);
                                        else
                                            activity.audioCacheService.setState(address, CacheItem.CacheState.NONE);
                                        listChanged = true;
                                    }
                                }

                                // A QUEUED download is restarted only when restarts are allowed
                                // and the track is cacheable and not a live stream; a live stream
                                // stays QUEUED.
                                CacheItem.CacheState cacheState = cacheItem.state;
                                if (downloadEnabled && cacheState == CacheItem.CacheState.QUEUED)
                                {
                                    // Restart download that didn't get started because cache was disabled
                                    if (track.isCacheable() && (!track.trackType.isLiveStream()))
                                        activity.audioCacheService.download(track.uri);
                                }
                                else if ((cacheState == CacheItem.CacheState.PLAYING) ||
                                        (cacheState == CacheItem.CacheState.STREAMING))
                                {
                                    // Check for failure to stop playback
                                    boolean valid = activePlaylist && useServiceState;
                                    // A record still marked PLAYING or STREAMING is set to STOPPED
                                    // unless the service is on this playlist and on this very
                                    // track, for example when the service has since moved to
                                    // another list.
                                    if (!valid)
                                    {
                                        activity.audioCacheService.setState(address, CacheItem.CacheState.STOPPED);
                                        listChanged = true;
                                    }
                                }
                            }

                            // Check the service status for the playing/paused track
                            if (activePlaylist && useServiceState)
                            {
                                // The record takes the service's live state: playing and streaming
                                // gives STREAMING, playing otherwise gives PLAYING, paused gives
                                // PAUSED.
                                CacheItem.CacheState state;
                                if (activity.audioService.isPlaying())
                                {
                                    if (activity.audioService.isStreaming())
                                        state = CacheItem.CacheState.STREAMING;
                                    else
                                        state = CacheItem.CacheState.PLAYING;
                                }
                                else
                                {
                                    // A service that is neither playing nor paused leaves the
                                    // record as the checks above left it, and listChanged is not
                                    // touched for this track.
                                    if (!activity.audioService.isPaused())
                                        continue;
                                    state = CacheItem.CacheState.PAUSED;
                                }

                                // Written on every pass for the current track while playing or
                                // paused, even when the state is unchanged, so such a pass always
                                // reports a change and redraws.
                                activity.audioCacheService.setState(address, state);
                                listChanged = true;
                            }
                        }
                    }
                }
                else
                {
                    // Same file validation as above without a service: playback states are not
                    // corrected and QUEUED downloads are not restarted in this branch.
                    for (int i = 0, n = activity.playlist.size(); i < n && !isCancelled(); i++)
                    {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null)
                        {
                            String address = track.uri;
                            if (activity.audioCacheService.contains(address))
                            {
                                CacheItem cacheItem = activity.audioCacheService.getItem(address);
                                if (cacheItem.cached)
                                {
                                    boolean cacheValid = cacheEnabled && activity.cachedFileExists(cacheItem.fileName);
                                    if (!cacheValid)
                                    {
                                        activity.audioCacheService.setDownloaded(address, false);
                                        listChanged = true;
                                    }
                                }
                                else
                                {
                                    // Check for cache files that have been deleted
                                    CacheItem.CacheState cacheState = cacheItem.state;
                                    if (cacheState == CacheItem.CacheState.DOWNLOADED)
                                    {
                                        // Check for manual file deletion and cache disabled
                                        boolean cacheValid = cacheEnabled && activity.cachedFileExists(cacheItem.fileName);
                                        if (cacheValid)
                                            activity.audioCacheService.setDownloaded(address, true);
                                        else
                                            activity.audioCacheService.setState(address, CacheItem.CacheState.NONE);
                                        listChanged = true;
                                    }
                                }
                            }
                        }
                    }

                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService cacheService = activity.audioCacheService;
            }

            // The raw AsyncTask type passes results as Object, so the flag is boxed here and
            // unboxed in onPostExecute.
            return new Boolean(listChanged);
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // Runs on the UI thread; a cancelled task never touches the adapter, so a pass cut
            // short by onStop does not redraw a stopped activity.
            if (!isCancelled())
            {
                Boolean listChanged = (Boolean)result;
                if (listChanged)
                {
                    if (activity.recyclerView != null)
                    {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    // Service that will continue audio playback when the activity closes
    private AudioService audioService;
    /**
     * Non-null exactly while registered: onStart creates and registers it when null, and onStop
     * unregisters it and sets it back to null.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * On connect it takes the service from the binder, refreshes the controls, then settles which
     * playlist object the activity and service share, and finally runs any pending auto-play.
     * Disconnect only clears serviceBound; audioService keeps its last reference until onDestroy.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service)
        {
            // The reference taken from the binder can yield null, which is why each use below
            // checks audioService first.
            ServiceBinder serviceBinder = (ServiceBinder) service;
            audioService = (AudioService) serviceBinder.serviceReference.get();
            serviceBound = true;

            // Runs before the playlist hand-off below, so the controls first reflect whatever the
            // service was already doing.
            refreshPlaybackUi();

            // Resumes the blinking time display when the service was left paused on this playlist.
            if ((audioService != null) && (isPlayingThisPlaylist()) &&
                    (audioService.getPlaybackState() == AudioService.PlaybackState.Paused))
                startTimeBlink();

            // Load the service playlist if there is none
            if ((playlist != null) && (audioService != null))
            {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                // Three cases: the service holds this same playlist and its instance is adopted;
                // it holds nothing or an empty list and is given this one; it holds a different
                // non-empty list and is left as it is.
                if ((audioServicePlaylist != null) && (audioServicePlaylist.size() != 0))
                {
                    // Keep the existing playlist on the service as long as it is current
                    if (playlist.isSamePlaylist(audioServicePlaylist))
                    {
                        // From here the activity and the service refer to the same Playlist
                        // object, so index and playback state changes made by either side are seen
                        // by the other.
                        playlist = audioServicePlaylist;
                        // Adopting the list also resets the retry count and turns auto-play off,
                        // the same reset used wherever the activity hands a playlist to the
                        // service.
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (playlistAdapter != null)
                            playlistAdapter.setPlaylist(audioServicePlaylist);
                    }
                }
                else
                {
                    // Replace any existing playlist on the service
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                }

                // autoPlayTrack comes from the launching intent's "AutoPlayTrack" extra, with -1
                // meaning none; both markers are cleared after one use so a later reconnect does
                // not start playback again.
                if (autoPlayTrack >= 0)
                {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending)
                {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            updateModeIcons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className)
        {
            serviceBound = false;
        }
    };
    /**
     * Null until the cache service connection fires; cache actions below fall back to sending
     * intents to AudioCacheService when it is null.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;
    /**
     * On connect it selects the cache data file, loads this playlist's cache file, and starts a
     * fresh CacheSyncTask; a new task is started on every connection.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service)
        {
            ServiceBinder serviceBinder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) serviceBinder.serviceReference.get();
            cacheServiceBound = true;

            // Select the cache file and playlist file
            audioCacheService.setCurrentFile("audio_cache.dat");
            // Called after setCurrentFile and before the sync task is created, so the task runs
            // against whatever these two calls have selected and loaded.
            audioCacheService.loadCache("Audio473928_cache.dat");
            // Brings the playlist's cache entries into line with the files and playback.
            cacheSyncTask = new CacheSyncTask();
            // The task holds this activity through its own field; it must be set before execute
            // because doInBackground reads it straight away.
            cacheSyncTask.activity = Audio473928.this;
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className)
        {
            cacheServiceBound = false;
            playlistLoader = null;
        }
    };
    /**
     * The most recently started sync task; onStop cancels it and sets the field to null.
     */
    private CacheSyncTask cacheSyncTask;
    private Playlist.PlaylistLoader playlistLoader;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * True when the track resources describe a playlist that must be expanded by the manager
     * service. It decides in onCreate between loading through the manager and building directly
     * from resources, makes onRestart and onStop talk to the manager, and is kept in the saved
     * instance state.
     */
    private boolean playlistExpandable;
    /**
     * When true, playback of the first track starts as soon as both the service and the playlist
     * are available; every place that acts on it clears it after one attempt.
     */
    private boolean autoPlayPending;
    /**
     * The list shown in the RecyclerView; the manager broadcasts replace it, and the audio service
     * connection may swap in the service's own instance of the same playlist.
     */
    private Playlist playlist;

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     * -1 means not yet set; onCreate fills it from AppInfo.getAppNameResId, and both share paths
     * pass it to AppInfo.getAppName for their fallback text.
     */
    int accentColor = -1;

    /**
     * Registered in onStart for the ringtone service's set and error actions, matched here by
     * exact action string.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent receivedIntent)
        {
            String action = receivedIntent.getAction();
            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means no ringtone request in flight. The type (1 ringtone, 2 notification, 3 alarm) and
     * track index outlive the asynchronous permission dialogs, the system settings screen and the
     * permission callback, and the paths that finish or abandon a request set both back to -1.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;

    /**
     * Reacts to the playlist manager: a loaded or expanded playlist replaces the field and is
     * pushed to the views and possibly the service, a failed load triggers an expansion, and
     * errors stop the refresh spinner when expansion failed.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent receivedIntent)
        {
            String action = receivedIntent.getAction();
            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Only hand the playlist to the service when it has none or already plays this one
                boolean assignToService = true;
                // Decided before the field is replaced, so the service's list is compared with the
                // previous playlist: the service only receives the new list when it holds no list
                // or was already playing the old one.
                if ((audioService == null) || ((audioService.getPlaylist() != null) &&
                        !audioService.getPlaylist().isSamePlaylist(playlist)))
                    assignToService = false;

                // Get the loaded playlist and settings
                Playlist.RepeatMode repeatMode = getRepeatModeSetting();
                Playlist.ShuffleMode shuffleMode = getPlaylistModeSetting();
                // The manager exchanges playlists through this static slot; expandPlaylist and
                // savePlaylist fill the same slot from this side.
                Playlist loadedPlaylist = Audio473928_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    // The stored preference modes override whatever modes the loaded file carried.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Both this branch and the expanded branch assign the field before this call,
                    // so inside syncServicePlaylist this.playlist and newPlaylist are the same
                    // object.
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIcons();
                    // Only the loaded branch saves; the expand request asks the manager to save
                    // after expanding, so the expanded branch does not.
                    savePlaylist();
                    if (assignToService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    refreshPlaybackUi();
                    if ((audioService != null) && isPlayingThisPlaylist() &&
                            (audioService.getPlaybackState() == AudioService.PlaybackState.Paused))
                        startTimeBlink();
                }
            }
            else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // With nothing usable to load, the playlist is expanded from the track resources
                // instead, which also starts the refresh animation.
                expandPlaylist();
            }
            else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Only hand the playlist to the service when it has none or already plays this one
                boolean assignToService = true;
                if ((audioService == null) || ((audioService.getPlaylist() != null) &&
                        !audioService.getPlaylist().isSamePlaylist(playlist)))
                    assignToService = false;

                // Get the loaded playlist and settings
                Playlist.RepeatMode repeatMode = getRepeatModeSetting();
                Playlist.ShuffleMode shuffleMode = getPlaylistModeSetting();
                // The spinner is stopped below even when no playlist came back, so a finished
                // expansion always ends the animation.
                Playlist updatedPlaylist = Audio473928_PlaylistManager.getCurrentPlaylist();
                if (updatedPlaylist != null)
                {
                    playlist = updatedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIcons();
                    if (assignToService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }

                stopRefreshAnimation();
            }
            else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // A missing status is ignored. A status name that LoadStatus does not define
                // makes valueOf throw. Only ERROR_EXPANDING needs the spinner stopped.
                String statusName = receivedIntent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.STATUS");
                if (statusName != null)
                {
                    LoadStatus status = LoadStatus.valueOf(statusName);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                        {
                            stopRefreshAnimation();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent receivedIntent)
        {
        }
    }

    /**
     * Each call of this runnable shows the current time if timeVisible is true and hides it
     * otherwise, then flips the flag, so successive calls alternate the label between visible and
     * invisible.
     */
    private BlinkController blinkController = new BlinkController(new Runnable()
    {
        @Override
        public final void run()
        {
            if (currentTimeView != null)
            {
                if (timeVisible)
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });
    /**
     * Last text passed to setTrackTitle, kept in the saved instance state. Several handlers
     * compare it with the no_track string to decide whether a new title may replace it.
     */
    private String statusText;
    private int toolbarColor;
    /**
     * Pieces of the track info dialog filled by buildTrackInfoText; they and the scroll offset are
     * saved and restored so the dialog can be rebuilt after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is saved with the instance state, and a non-null
     * value in onCreate counts as restoring track info.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running metadata fetch; cancelling the progress dialog or destroying the activity
     * cancels it.
     */
    MetadataTask trackInfoTask;
    /**
     * Restored from and saved to the instance state and compared by isDifferentFromLastHtml;
     * volatile so a write from another thread is visible to the UI thread.
     */
    volatile String lastHtmlSource;

    /**
     * Null input gives false. For example with the stored value null, the uri "u" gives true, and
     * comparing "u" with a stored "u" gives false.
     */
    private boolean isDifferentFromLastHtml(String metadataUri)
    {
        boolean different = (metadataUri != null) &&
                (!metadataUri.equals(lastHtmlSource));
        return different;
    }

    /**
     * Builds the share text for a track: the title with album, artist and year in parentheses,
     * then its address for web tracks; without a title it falls back to the address alone, and a
     * null track gives an empty label.
     */
    private String buildTrackLabel(AudioItem track)
    {
        String label = "";
        if (track != null)
        {
            String trackTitle = track.title;
            if ((trackTitle != null) && (0 < trackTitle.length()))
            {
                String detailedTitle = "";

                // Check for additional display data
                String albumTitle = track.album;
                String trackArtist = track.artist;
                String trackYear = track.year;
                boolean hasTrackAlbum = ((albumTitle != null) && (0 < albumTitle.length()));
                boolean hasTrackArtist = ((trackArtist != null) && (0 < trackArtist.length()));
                boolean hasTrackYear = ((trackYear != null) && (0 < trackYear.length()));
                // Example with title T: album A, artist R and year Y give "T (A, R, Y)"; only
                // artist R and year Y give "T (R, Y)"; none of them leaves just "T". For a web
                // track the address is then appended after a space.
                if (hasTrackAlbum || hasTrackArtist || hasTrackYear)
                {
                    detailedTitle = trackTitle + " (";
                    if (hasTrackAlbum)
                    {
                        detailedTitle += albumTitle;
                        if (hasTrackArtist)
                            detailedTitle += ", " + trackArtist;
                        if (hasTrackYear)
                            detailedTitle += ", " + trackYear;
                    }
                    else
                    {
                        if (hasTrackArtist)
                        {
                            detailedTitle += trackArtist;
                            if (hasTrackYear)
                                detailedTitle += ", " + trackYear;
                        }
                        else
                        {
                            if (hasTrackYear)
                                detailedTitle += trackYear;
                        }
                    }
                    trackTitle = detailedTitle + ")";
                }

                // Only add the track address if the track allows it
                if ((track.isWebUrl()) && (0 < trackTitle.length()))
                    trackTitle += " " + track.uri;

                label = trackTitle;
            }
            else
            {
                // Fall back to the track address
                String trackUri = track.uri;
                // With neither title nor address the label stays empty, but it is still wrapped by
                // listening_to below, so the method's result comes from that string resource in
                // every case.
                if ((trackUri != null) && (0 < trackUri.length()))
                    label = track.uri;
            }
        }
        String listeningTo = getString(R.string.listening_to, label);
        return listeningTo;
    }

    /**
     * Fills the dialog fields for one track. Stream metadata adds a song line under the title and
     * a status block; otherwise only title and description are set.
     */
    private void buildTrackInfoText(AudioItem track, TrackMetadata metadata)
    {
        String shoutcastText;
        // The check compares the reference with the value TrackMetadata.empty() returns, so only
        // that value, or null, counts as no metadata.
        boolean hasShoutcastMetadata = ((metadata != null) && (metadata != TrackMetadata.empty()));
        if (hasShoutcastMetadata)
        {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title goes under the track title after a blank line, for example
            // title T and song S give T, an empty line, then S.
            if (metadata.getSongTitle().length() > 0)
                trackInfoTitle = track.title + lineSeparator + lineSeparator + metadata.getSongTitle();
            else
                trackInfoTitle = track.title;

            // A non-zero online value means online; zero means offline.
            String status = getString((metadata.online != 0) ?
                    R.string.metadata_status_online : R.string.metadata_status_offline);
            // Five lines, each separated by the platform line separator: status, current and
            // unique listeners, peak, maximum, then bitrate.
            shoutcastText = status + lineSeparator +
                    getString(R.string.metadata_current_listeners,
                            metadata.currentListeners, metadata.uniqueListeners) + lineSeparator +
                    getString(R.string.metadata_peak_listeners, metadata.peakListeners) + lineSeparator +
                    getString(R.string.metadata_max_listeners, metadata.maxListeners) + lineSeparator +
                    getString(R.string.metadata_bitrate, metadata.bitrate);
        }
        else
        {
            trackInfoTitle = track.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        // Cleared on every build so tags from an earlier track never show; onPrepareDialog hides
        // each empty section.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = track.description;
    }

    /**
     * Called once metadata for a track is ready, and directly from onPrepareDialog's fallbacks.
     * The fetch markers are cleared at once so a later onSaveInstanceState does not record a
     * finished request; the dialog work is posted to the handler.
     */
    void prepareTrackInfo(final AudioItem track, final TrackMetadata metadata)
    {
        pendingTrackInfoItem = null;
        trackInfoTask = null;
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    // Remove the progress dialog
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    // The text is built inside the posted runnable, so the fields onPrepareDialog
                    // reads are written on the handler's thread just before showDialog.
                    buildTrackInfoText(track, metadata);
                    // A new track's info always starts scrolled to the top; only a restored dialog
                    // reuses the saved offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    // Show track info on dialog creation
                    showDialog(DIALOG_TRACK_INFO);

                    isDifferentFromLastHtml(track.uri);
                }
            });
        }
    }

    /**
     * SEQUENTIAL and any other value show the shuffle icon in the inactive color; SHUFFLE only
     * changes the tint, keeping whatever drawable is set.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode)
    {
        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
        {
            // Set shuffle state for the player controls
            switch (mode)
            {
                case SEQUENTIAL:
                {
                    // Set the off icon
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));

                    // Use the inactive color
                    shuffleIndicator.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SHUFFLE:
                {
                    // Use the active color
                    shuffleIndicator.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default:
                {
                    // Assume same as shuffle off
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * OFF and unknown values show the plain repeat icon in the inactive color; ONE_TRACK switches
     * to the single-track icon and ALL_TRACKS keeps the plain icon, both tinted with the active
     * color.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode)
    {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
        {
            // Set repeat state for the player controls
            switch (mode)
            {
                case OFF:
                {
                    // Set the off icon
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));

                    // Use the inactive color
                    repeatIndicator.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK:
                {
                    // Set the repeat current track icon
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));

                    // Use the active color
                    repeatIndicator.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS:
                {
                    // Set the repeat all tracks icon
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));

                    // Use the theme primary color
                    int primaryColor = ThemeUtils.getAttributeColor(this, R.attr.colorPrimary);
                    repeatIndicator.setColorFilter(primaryColor);

                    // Use the active color
                    repeatIndicator.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default:
                {
                    // Assume same as repeat off
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(inactiveIconColor,  PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Set true when a non-configuration instance is retained and false in onPause.
     */
    private boolean retainedInstance;

    /**
     * The stored name defaults to OFF and is turned back into an enum with valueOf, which throws
     * on a name RepeatMode does not define. The fallback chain below is reached only when no
     * preferences object is returned.
     */
    private Playlist.RepeatMode getRepeatModeSetting()
    {
        SharedPreferences pref = getAppPreferences();
        Playlist.RepeatMode mode = null;
        if (pref != null)
            mode = Playlist.RepeatMode.valueOf(pref.getString(
                    "REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        if (mode == null)
        {
            if (playlist != null)
                mode = playlist.repeatMode;
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = Playlist.RepeatMode.OFF;
        }
        return mode;
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String promptMessage)
    {
        // Update the player settings
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.repeatMode = mode;
        updateRepeatIcon(mode);

        // commit writes synchronously, so a later getRepeatModeSetting on this thread reads the
        // new mode; onClick relies on that to cycle OFF, ONE_TRACK, ALL_TRACKS and back.
        SharedPreferences pref = getAppPreferences();
        if (pref != null)
        {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((promptMessage != null) && (0 < promptMessage.length()))
            showToast(promptMessage);
    }

    /**
     * Mirrors getRepeatModeSetting for the "PLAYLIST_MODE" key with SEQUENTIAL as default; an
     * unknown stored name makes valueOf throw.
     */
    private Playlist.ShuffleMode getPlaylistModeSetting()
    {
        SharedPreferences pref = getAppPreferences();
        Playlist.ShuffleMode mode = null;
        if (pref != null)
            mode = Playlist.ShuffleMode.valueOf(pref.getString(
                    "PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        if (mode == null)
        {
            if (playlist != null)
                mode = playlist.shuffleMode;
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Applies a shuffle mode to the local playlist, the service's playlist, the shuffle icon and
     * the stored preference, then shows the prompt. Turning shuffle on reshuffles immediately;
     * switching to SEQUENTIAL only records the mode here.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String promptMessage)
    {
        // Update the controls
        if (playlist != null)
        {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }
        // The service playlist is looked up separately because it may be a different instance from
        // the local one.
        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null)
        {
            // Update the shuffle mode
            servicePlaylist.shuffleMode = mode;

            // Shuffle the service playlist unless it matches this playlist
            if (mode == Playlist.ShuffleMode.SHUFFLE)
            {
                // The service copy is shuffled only when hasSameOrder reports that it does not hold
                // this list, which was already shuffled above.
                boolean currentList;
                if (playlist != null)
                    currentList = servicePlaylist.hasSameOrder(playlist);
                else
                    currentList = false;

                if (currentList == false)
                    servicePlaylist.shuffle();
            }
        }
        // The icon, preference and toast are updated even when neither playlist exists, so the
        // setting sticks for the next playlist built.
        updateShuffleIcon(mode);

        // Save the playlist mode preference
        SharedPreferences pref = getAppPreferences();
        if (pref != null)
        {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if ((promptMessage != null) && (0 < promptMessage.length()))
            showToast(promptMessage);
    }

    /**
     * Whether the options menu keeps the refresh item; onCreate sets it for expandable playlists
     * and it is saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Held only while the refresh item exists; onCreateOptionsMenu sets it to null when the item
     * is removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * True only when an animation was asked for before the menu item existed; onCreateOptionsMenu
     * starts the deferred animation once the item is found, and the flag is saved across
     * recreation.
     */
    private boolean refreshAnimating;
    private void startRefreshAnimation()
    {
        if (refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        // With the item present the animation runs now and nothing stays pending; without it the
        // flag records the request.
        refreshAnimating = (refreshMenuItem == null);
    }

    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        refreshAnimating = false;
    }

    /**
     * True while the track info dialog should be showing; the dialog's OK and cancel handlers
     * clear it and onSaveInstanceState stores it.
     */
    boolean showingTrackInfo;
    /**
     * The inflated dialog content from onCreateDialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Dialog ids passed to showDialog and removeDialog and handled in onCreateDialog and
     * onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Stores the list scroll position and the playlist's state in this activity's own preferences,
     * not the shared file getAppPreferences opens; refreshPlaylistView scrolls back to
     * "listIndex". Nothing is written while the layout manager is absent.
     */
    private void savePlaybackState()
    {
        // Remember where the list is scrolled to
        if (layoutManager != null)
        {
            // The first fully visible row is kept; NO_POSITION, for example with no visible row,
            // is stored as 0.
            int trackIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (trackIndex == RecyclerView.NO_POSITION)
                trackIndex = 0;

            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            if (pref != null)
            {
                SharedPreferences.Editor editor = pref.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", trackIndex);
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Shows exactly one of play and pause. A request to show pause is turned down unless the
     * service is playing this playlist, so another list's playback never shows a pause button
     * here.
     */
    private void updatePlayPauseButtons(boolean showPause)
    {
        showPause = showPause && isPlayingThisPlaylist();
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
        {
            if (showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    private boolean isPlayingThisPlaylist()
    {
        // Normal playback only occurs when the service is playing this playlist
        return (audioService != null) && (playlist != null) &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before Android 6.0 writing system settings needs no runtime grant, so the answer is true;
     * from 6.0 on Settings.System.canWrite decides.
     */
    private boolean canWriteSettings()
    {
        // Assume the write setting permission is not needed until Android 6.0
        boolean writeSettings = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M);

        // Check if the system write settings permission is needed
        if (!writeSettings)
            writeSettings = Settings.System.canWrite(this);

        return writeSettings;
    }

    /**
     * Asks the user to open the system write-settings screen. The positive button opens it with
     * request code 50 and keeps the pending request for onActivityResult; the negative button and
     * a cancel drop it.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int trackIndex)
    {
        // Show the system write settings permission
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        boolean requestedPermission = false;
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                Intent writeSettingsIntent =
                                        new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package URI opens the settings page for this application
                                // rather than the general list.
                                writeSettingsIntent.setData(Uri.parse("package:com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019"));
                                startActivityForResult(writeSettingsIntent, 50);
                                requestedPermission = true;
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                            {
                                // Do nothing
                                break;
                            }
                        }

                        if (!requestedPermission)
                        {
                            pendingRingtoneType = -1;
                            pendingTrackIndex = -1;
                        }
                    }
                },
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Makes sure storage can be written, then sets the ringtone. If permission is missing, it
     * explains first when the platform asks for a rationale, or requests at once; the ringtone
     * type doubles as the request code, which onRequestPermissionsResult maps back to a
     * RingtoneManager type.
     */
    private void requestRingtonePermission(int ringtoneType, int trackIndex)
    {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Show an explanation to the user *asynchronously*. After the user
                // sees the explanation, try again to request the permission.
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                boolean requestedPermission = false;
                                switch (which)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                    {
                                        // The request code is the pending type, equal to
                                        // ringtoneType unless another request overwrote the fields
                                        // while the dialog was open.
                                        ActivityCompat.requestPermissions(Audio473928.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                                        requestedPermission = true;
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                    {
                                        // Do nothing
                                        break;
                                    }
                                }
                                if (!requestedPermission)
                                {
                                    pendingRingtoneType = -1;
                                    pendingTrackIndex = -1;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface dialog)
                            {
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
                return;
            }

            // The permission has not yet been requested. Request the
            // permission. The callback method gets the result of the request.
            ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, ringtoneType);
            return;
        }

        // Type 1 maps to TYPE_RINGTONE, 2 to TYPE_NOTIFICATION and 3 to TYPE_ALARM; any other
        // value does nothing and only clears the pending request.
        switch (ringtoneType)
        {
            case 1:
            {
                setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2:
            {
                setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3:
            {
                setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            default:
                break;
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Prepares a freshly loaded copy of this playlist before handing it to the service. When the
     * service's list does not match this.playlist but is the same playlist as newPlaylist, the
     * copy's current index moves to the service's track; whenever the service holds a list, the
     * copy takes its playback state; the copy is then assigned to the service.
     */
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        if ((audioService != null) && (newPlaylist != null))
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {

                // Verify that the current playlist is being played
                if (!servicePlaylist.matches(this.playlist))
                {
                    // The service is playing some other playlist, so it is left alone and nothing
                    // is assigned.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;

                    // Update the current track in the playlist
                    int servicePlaylistTrack = servicePlaylist.getCurrentIndex();
                    // The service playlist's own index is kept only when it is set and points at
                    // the item the service is playing in newPlaylist. Otherwise the service's current
                    // item is looked up in newPlaylist, first as an item and then by its uri.
                    if ((servicePlaylistTrack == -1) ||
                            (!AudioItem.areSame(newPlaylist.getItem(servicePlaylistTrack),
                                    audioService.getCurrentItem())))
                    {
                        // Use the service track if it is different from the playlist track
                        AudioItem serviceTrack = audioService.getCurrentItem();
                        // Example: the service plays an item at index 3 of its own copy and that
                        // index is unset or points elsewhere in newPlaylist; indexOf finds the
                        // item, or indexOfUri finds its address, and that position becomes the
                        // candidate.
                        if (serviceTrack != null)
                        {
                            servicePlaylistTrack = newPlaylist.indexOf(serviceTrack);
                            if (servicePlaylistTrack == -1)
                                servicePlaylistTrack = newPlaylist.indexOfUri(serviceTrack.uri);
                        }
                        else
                        {
                            servicePlaylistTrack = -1;
                        }
                    }

                    // A candidate of -1 or out of range leaves newPlaylist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(servicePlaylistTrack))
                        newPlaylist.setCurrentIndex(servicePlaylistTrack);
                }

                // Copied in both the matching and the same-playlist case, so the list view shows
                // the service's real state.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }

            // Assign the possibly updated playlist to the service
            audioService.setPlaylist(newPlaylist);
            // Every hand-off through this method also resets the retry count to 0, the same as
            // every other place that assigns a playlist to the service.
            audioService.retryCount = 0;
        }
    }

    /**
     * Registers a playlist built without tracks as the manager's current playlist, then asks the
     * manager service to expand it from the four track resource arrays and save the result to the
     * JSON file. The PLAYLIST_EXPANDED and ERROR branches of the receiver stop the animation
     * started here.
     */
    private void expandPlaylist()
    {
        // Expand the playlist in a background service
        Intent serviceIntent = new Intent(
                "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio473928_PlaylistManager.class);

        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.path = "Audio473928/playlist_904227_417767_473928";
        playlistBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
        playlistBuilder.shuffleMode = getPlaylistModeSetting();
        playlistBuilder.repeatMode = getRepeatModeSetting();
        playlistBuilder.ownerClassName = this.getClass().getName();
        // The builder's playlist is placed in the static slot before the service is started.
        Audio473928_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());

        serviceIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio473928_track_files);
        serviceIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio473928_track_titles);
        serviceIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio473928_track_descriptions);
        serviceIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio473928_track_types);
        serviceIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME",
                "Audio473928_playlist.json");
        serviceIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(serviceIntent);

        // Show the refresh menu item in a rotating state
        startRefreshAnimation();
    }

    /**
     * Gives the adapter the current playlist, scrolls to the position savePlaybackState stored,
     * and then runs a pending auto-play. An auto-play only starts when the service is stopped, or
     * paused on a different list; a service paused on this same list is not restarted.
     */
    private void refreshPlaylistView()
    {
        if (recyclerView == null)
            return;

        // Set the playlist data into the adapter
        if (recyclerView.getAdapter() == null)
        {
            // The adapter is created once; later calls only swap its playlist.
            recyclerView.setAdapter(new PlaylistAdapter(this,
                    this, this, playlist, R.layout.audio_list_row_audio473928));
        }
        else
        {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (playlistAdapter != null)
                playlistAdapter.setPlaylist(playlist);
        }

        // Get the preferred track position
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (null != pref)
        {
            int index = pref.getInt("listIndex", 0);
            if (null != layoutManager)
            {
                layoutManager.scrollToPosition(index);
            }
        }

        if ((playlist != null) && (audioService != null))
        {
            // Either auto-play marker is cleared after one check even when playback did not start,
            // so it is never retried.
            if (autoPlayTrack >= 0)
            {
                // Check if the current playlist is being played
                boolean currentList = playlist.isSamePlaylist(audioService.getPlaylist());

                // Start playback if there is no current playlist
                if (audioService.isStopped() || (audioService.isPaused() && !currentList))
                {
                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
                autoPlayPending = false;
            }
            else if (autoPlayPending)
            {
                // Check if the current playlist is being played
                boolean currentList = playlist.isSamePlaylist(audioService.getPlaylist());

                // Start playback if there is no current playlist
                if (audioService.isStopped() || (audioService.isPaused() && !currentList))
                    // Begin playback of the first track
                    playTrack(0);

                autoPlayPending = false;
            }
        }
    }

    /**
     * Puts the current playlist in the manager's static slot and asks the manager service to save
     * it to the JSON file.
     */
    private void savePlaylist()
    {
        Intent serviceIntent = new Intent(
                "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.action.SAVE",
                null, this, Audio473928_PlaylistManager.class);
        serviceIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME",
                "Audio473928_playlist.json");
        Audio473928_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    private TextView trackTitleView;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * Next visibility the blink runnable applies to the current time label.
     */
    private boolean timeVisible = false;
    /**
     * After stopping the blink the label is forced visible, so a stop in the hidden phase does not
     * leave the time blank.
     */
    private void stopTimeBlink()
    {
        if ((blinkController != null) && (currentTimeView != null))
        {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startTimeBlink()
    {
        if (blinkController != null)
            blinkController.start();
    }

    /**
     * The view is looked up lazily and cached; onStop does not clear this one, unlike the title
     * view and seek bar.
     */
    private void setCurrentTime(String time)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
        {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTime(String time)
    {
        if (totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null)
        {
            totalTimeView.setText(time);
        }
    }

    /**
     * Puts the bar and the current time label back to zero; the total time is left as it was.
     */
    private void resetSeekBar()
    {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Redraws the controls from the service. When this playlist is playing and the track is
     * prepared, the bar range, title, both times and a one-second progress refresh are set up;
     * otherwise the controls go back to the no-track state.
     */
    private void refreshPlaybackUi()
    {
        // Update the play button based on playback state
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        // The seek bar is looked up again on every call, since onStop discards the cached one.
        if (seekBar != null)
        {
            // Track information is only shown if this playlist is playing
            if (audioService != null && isPlayingThisPlaylist())
            {
                seekBar.setEnabled(true);
                // Before preparation the bar stays enabled at position 0 and the time labels are
                // left unchanged.
                if (audioService.isPrepared())
                {
                    seekBar.setMax(audioService.getDuration());
                    // The title is only replaced when none is shown yet or it shows no_track, so
                    // an error text from a broadcast is not overwritten.
                    if ((trackTitleView == null) || (statusText == null) ||
                            (statusText.equals(getString(R.string.no_track))))
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentTime = audioService.getCurrentPosition();
                    String timeText;
                    // A position of -1 is shown as 0 and "0:00"; the same rule applies to the
                    // duration below.
                    if (currentTime != -1)
                    {
                        seekBar.setProgress(currentTime);
                        timeText = TimeFormatter.format(currentTime);
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        timeText = "0:00";
                    }
                    setCurrentTime(timeText);
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1)
                        timeText = TimeFormatter.format(totalTime);
                    else
                        timeText = "0:00";
                    setTotalTime(timeText);

                    // The updater re-posts itself once a second only while the service plays; each
                    // refresh during playback posts another first run.
                    if (audioService.isPlaying())
                    {
                        // Update the time once per second
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }
                // The listener is re-created on each refresh. User drags seek only while this
                // playlist is playing, though the time label follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        if (fromUser && audioService != null)
                        {
                            // Only set the seek position if this list is playing
                            if (isPlayingThisPlaylist())
                                audioService.seekTo(progress);
                            setCurrentTime(TimeFormatter.format(progress));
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

                // Set the play button state
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                // No service, or the service on another playlist: controls are disabled and the
                // title shows no_track.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTimeBlink();

                // Use the playlist to indicate the current item when the service
                // is not available
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // Without service information the rows fall back to the playlist's own current
                // item; recyclerView must be set, which onCreate does.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Once-per-second updater: it copies the service position to the bar and label and re-posts
     * itself while the service keeps playing, so the chain ends on its own when playback stops.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int currentTime = audioService.getCurrentPosition();
                    if (currentTime != -1)
                    {
                        seekBar.setProgress(currentTime);
                        setCurrentTime(TimeFormatter.format(currentTime));
                    }
                    else
                    {
                        seekBar.setProgress(currentTime);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Turns playback broadcasts into UI updates. Every broadcast is dropped while the service is
     * not playing this playlist, so another list's playback never changes these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent receivedIntent)
        {
            String action = receivedIntent.getAction();

            // Only process broadcasts while this playlist is playing
            if (!isPlayingThisPlaylist())
                return;

            // The state arrives as an enum name and valueOf turns it back into a PlaybackState; a
            // name the enum does not define makes valueOf throw.
            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.STATE_CHANGED".equals(action))
            {
                // The broadcast carries the playback state as a string
                String stateName = receivedIntent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.STATE");
                receivedIntent.getIntExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

                // Check the state change
                switch (state)
                {
                    // A new track is being prepared: its title is shown, the pause button is shown
                    // ahead of playback, and the position is zeroed.
                    case Preparing:
                    {
                        // Set the next track display
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;
                    }
                    // The title is cleared only when it shows something other than no_track, so
                    // the no-track text survives a stop.
                    case Stopped:
                    {
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopTimeBlink();

                        // Do not clear the status when no track is shown
                        if ((statusText != null) && (!statusText.equals(getString(R.string.no_track))))
                            setTrackTitle("");
                        break;
                    }
                    // A full refresh picks up the duration and position and starts the progress
                    // updater.
                    case Playing:
                    {
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;
                    }
                    // Paused playback makes the current time blink until playback resumes or
                    // stops.
                    case Paused:
                    {
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        break;
                    }
                    default:
                        break;
                }

                // Change the playability state
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // Rows are redrawn after every state change so they show the new playable or
                // playing state.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    // A missing extra moves the bar to 0.
                    int seekPosition = receivedIntent.getIntExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = receivedIntent.getStringExtra(
                        "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. Non-empty text while the service is stopped and
                // another text is on screen clears the title, matching the Stopped handling.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
                    nowPlayingText = getString(R.string.no_track);
                else if ((audioService != null) && (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) &&
                        (statusText != null) && (!statusText.equals(getString(R.string.no_track))))
                    nowPlayingText = "";
                setTrackTitle(nowPlayingText);
            }
            else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.ERROR".equals(action))
            {
                // A non-null error message replaces the title until another text arrives.
                String errorMessage = receivedIntent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    setTrackTitle(errorMessage);
            }
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable playlists consult the manager when the activity comes back from being
        // stopped.
        if (playlistExpandable)
        {
            AdHelper.reset();

            // Check what the playlist manager did while the activity was stopped
            LoadStatus loadStatus = Audio473928_PlaylistManager.getStatus(this);
            // EXPANDED restarts the expansion; SAVED reloads the saved file with a one-day age
            // limit; any other status leaves the playlist as it is.
            if (loadStatus == LoadStatus.EXPANDED)
            {
                expandPlaylist();
                return;
            }
            // The saved file is accepted only if it is at most one day old.
            if (loadStatus == LoadStatus.SAVED)
            {
                // Use the saved playlist if it is not older than a day
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /**
     * Asks the manager service to load the saved JSON playlist on a background thread with the
     * given age limit in milliseconds; the outcome arrives as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long timeDifference)
    {
        // Load the saved playlist on a background thread
        Intent serviceIntent = new Intent(
                "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.action.LOAD",
                null, this, Audio473928_PlaylistManager.class);

        serviceIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME",
                "Audio473928_playlist.json");
        // onCreate passes 0 instead of a day when track info is showing or being restored.
        serviceIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS", timeDifference);
        startService(serviceIntent);
    }

    /**
     * Called when the activity will start interacting with the user.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Called when the activity is becoming visible to the user.
     */
    @Override
    protected void onStart()
    {
        // Binds the audio service once per start and the cache service on every start, registers
        // the three receivers, and draws the controls; onStop undoes each step.
        super.onStart();

        // Check the podcast player type
        playerType = PodcastPreferences.getPlayerType(this);

        // serviceBindRequested stops a second bind while one is pending; playTrack can also set it
        // when it binds.
        if (!serviceBound && !serviceBindRequested)
        {
            // Start and bind to the service
            serviceBindRequested = true;
            Intent audioIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.audio.action.START", null,
                    this, AudioService.class);
            audioIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
            bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Bound on every start with no flag, and onStop always unbinds it, so the two calls must
        // stay paired.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // Set up a receiver to get player notifications
        if (audioServiceReceiver == null)
        {
            // TRACK_CHANGED is subscribed to here, but AudioServiceReceiver handles only
            // STATE_CHANGED, POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR.
            IntentFilter audioFilter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioFilter);
        }

        // Set up a receiver to get ringtone creation status
        if (setRingtoneReceiver == null)
        {
            IntentFilter ringtoneFilter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                localBroadcastManager.registerReceiver(setRingtoneReceiver, ringtoneFilter);
        }

        // Set up a receiver to get playlist load/save notifications
        if (playlistManagerReceiver == null)
        {
            IntentFilter playlistFilter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473928.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistFilter);
        }
        // Runs before any new connection callback of this start, so it draws from whatever
        // audioService still holds; onServiceConnected refreshes again once the service arrives.
        refreshPlaybackUi();
    }

    /**
     * True between onServiceConnected and the next disconnect or onStop.
     */
    private boolean serviceBound = false;
    /**
     * True from the bind call until onStop unbinds; it decides whether onStop calls unbindService
     * for the audio connection.
     */
    private boolean serviceBindRequested = false;

    /**
     * Called when the activity is no longer visible to the user
     */
    @Override
    protected void onStop()
    {
        // Saves an expandable playlist unless the manager is already saving or expanding it,
        // cancels the sync task, unbinds both services and drops the receivers and cached views.
        super.onStop();

        // Save the playlist unless the manager is already saving or expanding it
        if (playlistExpandable && (!Audio473928_PlaylistManager.isSavingOrExpanding(this)))
            savePlaylist();

        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding a connection that was never bound throws IllegalArgumentException, so the
        // audio unbind is tied to the bind flag.
        if (serviceBindRequested)
        {
            unbindService(audioServiceConnection);

            serviceBound = false;
            serviceBindRequested = false;
        }
        unbindService(cacheServiceConnection);
        cacheServiceBound = false;
        if (audioServiceReceiver != null)
        {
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
        // The cached views are dropped so the lazy lookups fetch them again after the next start.
        trackTitleView = null;
        seekBar = null;

        // Clean up the menu items
        stopRefreshAnimation();
    }

    /**
     * Called when another activity is taking focus
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        // The scroll position and playback state are saved on every pause, not only when the
        // activity stops.
        savePlaybackState();
        retainedInstance = false;
    }

    /**
     * Perform any final cleanup before the activity is destroyed
     */
    @Override
    protected void onDestroy()
    {
        // A running metadata fetch is cancelled so its result does not reach a destroyed activity.
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;

        // The service reference is dropped here, since onServiceDisconnected leaves it set.
        audioService = null;

        super.onDestroy();
    }

    /*-----------*/
    /* Activity  */
    /*-----------*/

    private static String getEventName()
    {
        // Yields "audio_event".
        String eventName = "Audio".toLowerCase() + "_event";

        return eventName;
    }

    /**
     * Get the activity title for analytics
     *
     * @return String containing the analytics activity title
     */
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audio473928_activity_title);
    }

    /**
     * Get the activity type for analytics
     *
     * @return String containing the analytics activity type
     */
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
    }

    /**
     * Get the class names of the parent activities.
     *
     * @return class names of the parent activities
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        // The parent activity class names come from the activity_000_classes string array
        // resource.
        int parentClassesResourceId = R.array.activity_000_classes;

        return getResources().getStringArray(parentClassesResourceId);
    }

    /**
     * Check if the parent is reachable.
     *
     * @return <code>True</code> if the parent element can be reached, <code>False</code> otherwise
     */
    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        // Always use the toolbar
        return true;
    }

    /**
     * Picks the active and inactive icon colors and applies them to the player controls. With -1
     * the active color comes from the toolbar theme's text color; if that theme attribute resolves
     * to 0, the active color keeps its previous value, initially the field default.
     */
    private void applyThemeColors(int textColor)
    {
        // Set the icon color
        if (textColor == -1)
        {
            int baseTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (baseTheme != 0)
            {
                textColor = ThemeUtils.getTextColor(ThemeUtils.getStyledTheme(this, baseTheme));
                activeIconColor = textColor;
            }
        }
        else
            activeIconColor = textColor;
        // The inactive color starts equal to the active one and is replaced by the theme's
        // secondary color only when the toolbar theme resolves.
        inactiveIconColor = activeIconColor;
        int baseTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (baseTheme != 0)
        {
            inactiveIconColor = ThemeUtils.getSecondaryColor(ThemeUtils.getStyledTheme(this, baseTheme), activeIconColor);
        }

        // Change some icon colors
        ImageView icon = (ImageView) findViewById(R.id.play);
        if (icon != null)
            icon.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        icon = (ImageView) findViewById(R.id.pause);
        if (icon != null)
            icon.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        TextView text = (TextView) findViewById(R.id.track_title);
        if (text != null)
            text.setTextColor(activeIconColor);
        text = (TextView) findViewById(R.id.time_current);
        if (text != null)
            text.setTextColor(activeIconColor);

        icon = (ImageView) findViewById(R.id.prev);
        if (icon != null)
            icon.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        icon = (ImageView) findViewById(R.id.next);
        if (icon != null)
            icon.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        // Shuffle and repeat start with the inactive tint here; updateModeIcons later tints
        // whichever mode is on.
        icon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (icon != null)
            icon.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
        icon = (ImageView) findViewById(R.id.indicator_repeat);
        if (icon != null)
            icon.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
        text = (TextView) findViewById(R.id.time_total);
        if (text != null)
            text.setTextColor(activeIconColor);
    }

    /**
     * A swatch of -1 means no color was found, so the control background is left unchanged while
     * the text color is still applied.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor)
    {
        // Save the toolbar color when it is available
        if (swatchColor != -1)
        {
            // Change the player control background
            toolbarColor = swatchColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null)
                layout.setBackgroundColor(toolbarColor);
        }

        applyThemeColors(textColor);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /*--------*/
    /* Layout */
    /*--------*/

    @Override
    protected void setContentView()
    {
        // Layout the main content view
        setContentView(R.layout.audio_main);
    }

    /**
     * Initialize the content view from the saved instance if available. When the saved
     * instance is null, a new instance is being created.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Sets up the controls and list, restores saved state, and either starts loading the
        // playlist or builds it from resources. Loading is skipped while the manager is already
        // busy, since its broadcasts will deliver the result.
        super.onCreate(savedInstanceState);

        // Must happen before onStart, which registers the receivers through this manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audio473928_activity_title);

        // Setup the player controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (null != stub)
        {
            // The stub is replaced by the music_controls layout; the play, pause, prev, next,
            // shuffle and repeat buttons looked up below come from that layout.
            stub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID leaves the inflated root with the id from its own layout.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (null == inflated)
                stub.setVisibility(View.GONE);
        }

        // Get the player button observed views
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        // Each button is wired only if present, so a layout without one of them still works.
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton imageButton = (ImageButton)findViewById(R.id.prev);
        if (imageButton != null)
            imageButton.setOnClickListener(this);
        imageButton = (ImageButton)findViewById(R.id.next);
        if (imageButton != null)
            imageButton.setOnClickListener(this);
        imageButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (imageButton != null)
            imageButton.setOnClickListener(this);
        imageButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (imageButton != null)
            imageButton.setOnClickListener(this);

        // Set the list adapter
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // Do list layout stuff
        layoutManager = new LinearLayoutManager(this);
        // recyclerView is used without null checks in several handlers, so the layout must contain
        // R.id.recycler.
        recyclerView.setLayoutManager(layoutManager);

        // Filled only once; a value already set survives.
        if (accentColor == -1)
            accentColor = AppInfo.getAppNameResId(this);

        // Restore the retained state
        boolean restoringTrackInfo;
        if (savedInstanceState != null)
        {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastHtmlSource = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch in progress at save time counts as restoring track info even when the dialog
            // itself was not showing.
            if (pendingTrackInfoItem != null)
                restoringTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum =
                    savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist =
                    savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored status goes to the title view at once; setTrackTitle also stores it
            // back into statusText.
            if (statusText != null)
                setTrackTitle(statusText);
            // A refresh animation requested before the menu existed is carried over and started in
            // onCreateOptionsMenu.
            refreshAnimating = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            restoringTrackInfo = false;
        }

        // Autoplay if requested by the launching intent
        Intent activityIntent = getIntent();
        if (activityIntent != null)
        {
            // -1 means no auto-play; a track index starts playing once the service and playlist
            // are both ready.
            autoPlayTrack = activityIntent.getIntExtra("AutoPlayTrack", -1);
            activityIntent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // When the manager is idle: an expandable playlist is loaded from its saved file through
        // the manager, and a fixed one is built directly from the four resource arrays and shown
        // at once.
        if (Audio473928_PlaylistManager.isLoadingOrExpanding(this) == false)
        {
            // Decided from the track types and files resources; the result chooses between the
            // manager and the direct build.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio473928_track_types, R.array.Audio473928_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;

                // Only accept a saved playlist younger than a day unless restoring track info
                loadPlaylist((!showingTrackInfo) && (!restoringTrackInfo) ? DateUtils.DAY_IN_MILLIS : 0L);
            }
            else
            {
                // Add the tracks to the playlist from the resources
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.path = "Audio473928/playlist_904227_417767_473928";
                playlistBuilder = playlistBuilder.fromResources(this,
                        R.array.Audio473928_track_files,
                        R.array.Audio473928_track_titles,
                        R.array.Audio473928_track_descriptions,
                        R.array.Audio473928_track_types);
                playlistBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
                playlistBuilder.shuffleMode = getPlaylistModeSetting();
                playlistBuilder.repeatMode = getRepeatModeSetting();
                playlistBuilder.ownerClassName = this.getClass().getName();
                // This path never touches the manager, so for a fixed playlist the manager
                // broadcasts are never triggered from here.
                playlist = playlistBuilder.build();

                // Add the tracks to the list
                refreshPlaylistView();
            }
        }
        else
        {
            // While the manager is busy, expandability is worked out again only on a fresh start;
            // a recreated activity keeps the restored flags.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio473928_track_types, R.array.Audio473928_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Show the refresh menu item in a rotating state if the playlist is loading
            if (Audio473928_PlaylistManager.isExpanding(this))
                startRefreshAnimation();
        }

        // Permit volume keys to adjust the music sound volume
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The content ad is loaded into the contentAdLayout container; onDelayedAdLoad repeats the
        // same call.
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Remember the initial screen rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            initialRotation = display.getRotation();

        // The first coloring uses theme colors only; onToolbarSwatchReady can replace them later.
        applyThemeColors(-1);
    }

    /**
     * Initialize the activity options menu
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Shows the share item as an action with its icon or removes it, keeps the refresh item
        // only for expandable playlists and starts a deferred refresh animation.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled)
        {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if (shareMenu != null)
            {
                shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenu != null)
                {
                    shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenu.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        // Show the refresh menu item in a rotating state if the playlist is loading
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // An animation requested before the menu existed starts now that the item has been
            // found.
            if (refreshAnimating)
                startRefreshAnimation();
        }
        else
        {
            // Dropping the reference makes later start and stop calls skip the menu item.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Call up the hierarchy to add the parent menu items
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Handle an option menu selection, perform the necessary action and return
     * <code>true</code> if successful
     *
     * @param item menu item selected by the user
     * @return <code>true</code> if the selection was handled otherwise <code>false</code>
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Items handled here return true, except the shuffle items, which report false so the
        // superclass also sees them after the mode change.
        boolean handledMenu;
        switch (item.getItemId())
        {
            case R.id.goto_current_track:
            {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handledMenu = true;
                break;
            }

            case R.id.refresh:
            {
                // Preserve the playback state
                savePlaybackState();

                // The scroll position and state are saved first so the expanded playlist can be
                // shown at the same position.
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();

                handledMenu = true;
                break;
            }

            case R.id.shuffle_mode_on:
            {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handledMenu = false;
                break;
            }
            case R.id.shuffle_mode_off:
            {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handledMenu = false;
                break;
            }

            case R.id.repeat_mode_single:
            {
                // The repeat items change nothing and pass to the superclass when there is no
                // playlist.
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handledMenu = true;
                }
                else
                {
                    handledMenu = false;
                }
                break;
            }
            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handledMenu = true;
                }
                else
                {
                    handledMenu = false;
                }
                break;
            }
            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handledMenu = true;
                }
                else
                {
                    handledMenu = false;
                }
                break;
            }

            case R.id.stop:
            {
                if (audioService != null)
                {
                    // The stop is sent as an intent with the service's own stop action, whatever
                    // playlist the service is on.
                    Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(stopIntent);
                }
                handledMenu = true;

                break;
            }

            case R.id.share:
            {
                // Create a share intent
                String shareTitle = "";
                // With a prepared track the text is the now-playing text, unless that is no_track,
                // plus the address for a web track; otherwise the selected track's label; with
                // neither, the app name is used.
                if ((audioService != null) && (audioService.isPrepared()))
                {
                    String shareTrackTitle = audioService.getNowPlayingText();
                    if ((shareTrackTitle != null) && (0 < shareTrackTitle.length()) &&
                            (!shareTrackTitle.equals(getString(R.string.no_track))))
                        shareTitle = getString(R.string.listening_to, shareTrackTitle);

                    // Only add the track address if the track allows it
                    AudioItem currentTrack = audioService.getCurrentItem();
                    if ((currentTrack != null) && (currentTrack.isWebUrl()))
                    {
                        if (0 < shareTitle.length())
                            shareTitle += " ";
                        shareTitle += currentTrack.uri;
                    }
                }
                else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
                {
                    // Put the selected track text into the intent
                    shareTitle = buildTrackLabel(playlist.getCurrentItem());
                }
                // The app name fallback applies only when both earlier sources gave nothing.
                if (shareTitle.length() == 0)
                {
                    shareTitle = getString(R.string.listening_to,
                            AppInfo.getAppName(this, accentColor));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);
                startActivity(shareIntent);
                handledMenu = true;

                break;
            }

            default:
                handledMenu = false;
        }

        // Anything not handled here, including the shuffle items, goes to the superclass.
        if (!handledMenu)
        {
            // If it was not handled here, call the hierarchy
            if (super.onOptionsItemSelected(item))
                handledMenu = true;
        }

        return handledMenu;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // onPrepareDialog runs before each showing of a managed dialog, so the info content is
        // refilled and the fetch is started at that point.
        super.onPrepareDialog(id, dialog);
        switch (id)
        {
            case DIALOG_TRACK_INFO:
            {
                // Each section below (artist, album, year, stream data, description) shows its
                // heading, line and text only when its field is non-empty, and hides all three
                // otherwise.
                if (showingTrackInfo)
                {
                    // Replace the track info default dialog contents
                    TextView text;
                    if (trackInfoView != null)
                    {
                        // Set the title
                        text = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (text != null) {
                            String newText;
                            if ((trackInfoTitle != null) && (0 < trackInfoTitle.length()))
                                newText = trackInfoTitle;
                            else
                                newText = getString(R.string.track_has_no_title);
                            text.setText(newText);
                        }

                        // Set the track artist
                        boolean hasTrackArtist = ((trackInfoArtist != null) &&
                                (0 < trackInfoArtist.length()));
                        // buildTrackInfoText clears artist, album and year, so these sections show
                        // only with values restored from a saved instance.
                        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                        View artistLine = trackInfoView.findViewById(R.id.artist_line);
                        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        if (hasTrackArtist)
                        {
                            if (artistHeading != null)
                                artistHeading.setVisibility(View.VISIBLE);
                            if (artistLine != null)
                                artistLine.setVisibility(View.VISIBLE);
                            if (artistText != null)
                            {
                                artistText.setText(trackInfoArtist);
                                artistText.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (artistHeading != null)
                                artistHeading.setVisibility(View.GONE);
                            if (artistLine != null)
                                artistLine.setVisibility(View.GONE);
                            if (artistText != null)
                                artistText.setVisibility(View.GONE);
                        }

                        // Set the track album
                        boolean hasTrackAlbum = ((trackInfoAlbum != null) &&
                                (0 < trackInfoAlbum.length()));
                        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                        View albumLine = trackInfoView.findViewById(R.id.album_line);
                        TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (hasTrackAlbum)
                        {
                            if (albumHeading != null)
                                albumHeading.setVisibility(View.VISIBLE);
                            if (albumLine != null)
                                albumLine.setVisibility(View.VISIBLE);
                            if (albumText != null)
                            {
                                albumText.setText(trackInfoAlbum);
                                albumText.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (albumHeading != null)
                                albumHeading.setVisibility(View.GONE);
                            if (albumLine != null)
                                albumLine.setVisibility(View.GONE);
                            if (albumText != null)
                                albumText.setVisibility(View.GONE);
                        }

                        // Set the track year
                        boolean hasTrackYear = ((trackInfoYear != null) &&
                                (0 < trackInfoYear.length()));
                        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                        View yearLine = trackInfoView.findViewById(R.id.year_line);
                        TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (hasTrackYear)
                        {
                            if (yearHeading != null)
                                yearHeading.setVisibility(View.VISIBLE);
                            if (yearLine != null)
                                yearLine.setVisibility(View.VISIBLE);
                            if (yearText != null)
                            {
                                yearText.setText(trackInfoYear);
                                yearText.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (yearHeading != null)
                                yearHeading.setVisibility(View.GONE);
                            if (yearLine != null)
                                yearLine.setVisibility(View.GONE);
                            if (yearText != null)
                                yearText.setVisibility(View.GONE);
                        }

                        // Set the shoutcast metadata
                        boolean hasShoutcastMetadata = ((trackInfoShoutcast != null) &&
                                (0 < trackInfoShoutcast.length()));
                        View shoutcastHeading =
                                trackInfoView.findViewById(R.id.shoutcast_heading);
                        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView shoutcastText =
                                (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if (hasShoutcastMetadata)
                        {
                            if (shoutcastHeading != null)
                                shoutcastHeading.setVisibility(View.VISIBLE);
                            if (shoutcastLine != null)
                                shoutcastLine.setVisibility(View.VISIBLE);
                            if (shoutcastText != null)
                            {
                                shoutcastText.setText(trackInfoShoutcast);
                                shoutcastText.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (shoutcastHeading != null)
                                shoutcastHeading.setVisibility(View.GONE);
                            if (shoutcastLine != null)
                                shoutcastLine.setVisibility(View.GONE);
                            if (shoutcastText != null)
                                shoutcastText.setVisibility(View.GONE);
                        }

                        // Set the description
                        boolean hasTrackDescription =
                                ((trackInfoDescription != null) && (0 < trackInfoDescription.length()));
                        View descriptionHeading =
                                trackInfoView.findViewById(R.id.description_heading);
                        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                        TextView descriptionText =
                                (TextView) trackInfoView.findViewById(R.id.description_text);
                        if (hasTrackDescription)
                        {
                            if (descriptionHeading != null)
                                descriptionHeading.setVisibility(View.VISIBLE);
                            if (descriptionLine != null)
                                descriptionLine.setVisibility(View.VISIBLE);
                            if (descriptionText != null)
                            {
                                descriptionText.setText(trackInfoDescription);
                                descriptionText.setVisibility(View.VISIBLE);

                                // Restore the scrolling state
                                final ScrollView scrollView =
                                        (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null)
                                {
                                    // The scroll is posted so it runs after the dialog content is
                                    // laid out; scrolling immediately would use the old layout.
                                    scrollView.post(new Runnable()
                                    {
                                        @Override
                                        public final void run()
                                        {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        }
                        else
                        {
                            if (descriptionHeading != null)
                                descriptionHeading.setVisibility(View.GONE);
                            if (descriptionLine != null)
                                descriptionLine.setVisibility(View.GONE);
                            if (descriptionText != null)
                                descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }

            case DIALOG_GETTING_TRACK_INFO:
            {
                // The progress dialog starts the fetch for the pending item. Live streams use HTML
                // metadata, bundled assets read the asset file, other tracks read from their
                // address, and every path ends by showing the info dialog.
                final AudioItem audioItem = pendingTrackInfoItem;
                if (audioItem != null)
                {
                    // A live stream whose address equals lastHtmlSource skips the network fetch
                    // and shows the item's own data.
                    if (audioItem.trackType.isLiveStream())
                    {
                        // Use network metadata if the URL changed
                        if (isDifferentFromLastHtml(audioItem.uri))
                        {
                            // Save the stream info URL
                            pendingTrackInfoItem = audioItem;
                            HtmlFetchTask.ResultListener resultCallback = new Audio473928TrackCallback(this, audioItem);

                            // Get the HTML metadata
                            HtmlFetchTask htmlTask = new HtmlFetchTask(resultCallback);
                            trackInfoTask = htmlTask;
                            htmlTask.execute(audioItem.uri);
                            return;
                        }

                        prepareTrackInfo(audioItem, TrackMetadata.empty());
                        return;
                    }

                    // Save the source track
                    pendingTrackInfoItem = audioItem;
                    // The tags (artist, album, year) are shown with the item's title and description.
                    TrackInfoCallback resultCallback = new Audio473928TrackInfoCallback(this, audioItem);

                    // Asset tracks are opened from the app's assets, with the playlist's audio
                    // folder as prefix when set.
                    if (audioItem.isAsset())
                    {
                        // Read the metadata from the bundled asset
                        AssetMetadataTask assetTask = new AssetMetadataTask(audioItem, resultCallback);
                        trackInfoTask = assetTask;

                        try
                        {
                            // Check for a resource prefix and concatenate
                            String assetFileName = audioItem.uri;
                            // Example: folder "music" and address "a.mp3" open "music/a.mp3"; a
                            // null or empty folder opens the address as is.
                            String assetFolder = (playlist != null) ? playlist.audioFolder : null;
                            if ((assetFolder != null) && !"".equals(assetFolder))
                                assetFileName = assetFolder + "/" + assetFileName;

                            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(assetFileName);
                            assetTask.execute(assetFileDescriptor);
                            return;
                        }
                        catch (IOException ioException)
                        {
                            // Fall back to the AudioItem data
                            ioException.printStackTrace();
                            // When the asset cannot be opened, both markers are cleared and the
                            // dialog falls back to the item's own data.
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            // Posted so the progress dialog is removed after onPrepareDialog
                            // returns, not while it is being prepared.
                            if (handler != null)
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public final void run()
                                    {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        prepareTrackInfo(audioItem, TrackMetadata.empty());
                                    }
                                });
                            return;
                        }
                    }

                    // Read the metadata from the track address
                    FileMetadataTask fileTask = new FileMetadataTask(audioItem, resultCallback);
                    // The task is stored before it starts, so cancelling the progress dialog can
                    // reach it.
                    trackInfoTask = fileTask;
                    fileTask.execute(audioItem.uri);
                    return;
                }

                // Without a pending item there is nothing to fetch, so the progress dialog removes
                // itself after this call returns.
                if (handler != null)
                    handler.post(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                break;
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Builds the two managed dialogs; other ids go to the superclass.
        switch (id)
        {
            default:
                return super.onCreateDialog(id);

            case DIALOG_TRACK_INFO:
            {
                // Show a dialog with the track info
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field because onPrepareDialog fills it on every showing and
                // onSaveInstanceState reads its scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                return new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).
                                setView(trackInfoView).setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        // Both OK and cancel mark the dialog as closed, so it is
                                        // not reopened after recreation.
                                        showingTrackInfo = false;
                                    }
                                }).
                                setOnCancelListener(new DialogInterface.OnCancelListener()
                                {
                                    @Override
                                    public final void onCancel(DialogInterface dialog)
                                    {
                                        showingTrackInfo = false;
                                    }
                                }).create();
            }

            case DIALOG_GETTING_TRACK_INFO:
            {
                // Indeterminate progress while metadata is fetched. Cancelling it cancels the
                // fetch, clears the pending item and removes the dialog so it is built anew next
                // time.
                ProgressDialog trackInfoProgress = new ProgressDialog(this);
                trackInfoProgress.setMessage(getString(R.string.getting_track_info));
                trackInfoProgress.setIndeterminate(true);
                trackInfoProgress.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface)
                    {
                        // Stop fetching the track info
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                return trackInfoProgress;
            }
        }
    }

    private SharedPreferences getAppPreferences()
    {
        // One private preferences file shared under a fixed name; it holds the REPEAT_MODE and
        // PLAYLIST_MODE keys.
        SharedPreferences pref = this.getSharedPreferences(
                "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioActivity", Context.MODE_PRIVATE);
        return pref;
    }

    /**
     * Handle a selection from the track context menu.
     *
     * @param menuItem
     * @return
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        // The item id carries the track index and the group id selects the action, as
        // populateContextMenu sets them; an id of -1 goes to the superclass.
        int trackIndex = menuItem.getItemId();
        if (trackIndex == -1)
            return super.onContextItemSelected(menuItem);

        int groupId = menuItem.getGroupId();
        // Group 6 shows track info: the pending item is set before showDialog, because
        // onPrepareDialog starts the fetch from it.
        if (groupId == 6)
        {
            // Track info
            if (playlist != null)
            {
                AudioItem audioItem = playlist.getItem(trackIndex);
                if (audioItem != null)
                {
                    audioItem.trackType.isLiveStream();
                    pendingTrackInfoItem = audioItem;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            return true;
        }

        switch (groupId)
        {
            // Groups 1 to 3 set the track as ringtone, notification or alarm sound. Without
            // write-settings access the settings step comes first; onActivityResult then continues
            // with the storage permission step.
            case 1:
            {
                if (ringtoneEnabled)
                {
                    if (canWriteSettings())
                        requestRingtonePermission(1, trackIndex);
                    else
                        requestWriteSettingsPermission(1, trackIndex);
                }
                break;
            }

            case 2:
            {
                if (notificationSoundEnabled)
                {
                    if (canWriteSettings())
                        requestRingtonePermission(2, trackIndex);
                    else
                        requestWriteSettingsPermission(2, trackIndex);
                }
                break;
            }

            case 3:
            {
                if (alarmSoundEnabled)
                {
                    if (canWriteSettings())
                        requestRingtonePermission(3, trackIndex);
                    else
                        requestWriteSettingsPermission(3, trackIndex);
                }
                break;
            }

            case 4:
            {
                if (shareEnabled)
                {
                    Intent shareIntent = null;
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null)
                        {
                            String shareTitle = buildTrackLabel(audioItem);
                            // The app name fallback is used when the label has no characters.
                            if (shareTitle.length() == 0)
                            {
                                shareTitle = getString(R.string.listening_to,
                                        AppInfo.getAppName(this, accentColor));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null)
                    {
                        // Launch the share activity for this intent
                        startActivity(shareIntent);
                    }
                }
                break;
            }

            case 11:
            {
                // Download the track and play it when the download is done
                if (playlist != null)
                {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if ((trackItem != null) && trackItem.isCacheable() && (!trackItem.trackType.isLiveStream()))
                    {
                        // Download then play. The play intent is wrapped in a PendingIntent and
                        // given to the cache service, or sent with a DOWNLOAD intent when it is
                        // not bound, so playback of the index can be started for the download.
                        int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = playlist;
                        String trackTitle = trackItem.title;
                        Intent playIntent = new Intent(
                                "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.audio.action.PLAY", null,
                                this, AudioService.class);
                        playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
                        // The play intent carries the playlist id, the manager's action prefix and
                        // a pending load intent for the saved playlist file.
                        if (currentPlaylist != null)
                            playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_ID", currentPlaylist.id);
                        playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_MANAGER_PREFIX",
                                Audio473928_PlaylistManager.getActionPrefix());
                        if ((trackTitle != null) && !trackTitle.isEmpty())
                            playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TITLE", trackTitle);
                        // Each PendingIntent gets its own request code from IdGenerator.next, so
                        // the load and play tokens do not replace each other or earlier ones.
                        Intent loadIntent = Audio473928_PlaylistManager.createLoadIntent(this,
                                "Audio473928_playlist.json");
                        playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent playToken = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (playToken != null)
                        {
                            // With the cache service bound the download is requested directly;
                            // otherwise an intent carries the address, auto-play and the play
                            // token.
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(trackItem.uri, false, true, playToken);
                            }
                            else
                            {
                                Intent cacheIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", trackItem.uri);
                                cacheIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY_INTENT", playToken);
                                startService(cacheIntent);
                            }

                            // Analytics event
                            getEventName();
                            getActivityTitleForAnalytics();
                        }
                        else
                        {
                            Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }

            case 12:
            {
                // Download the track into the cache
                if (playlist != null)
                {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if ((trackItem != null) && trackItem.isCacheable() && (!trackItem.trackType.isLiveStream()))
                    {
                        // Same request as above without the play token; auto-play is set to false
                        // for the intent path.
                        if (audioCacheService != null)
                        {
                            audioCacheService.download(trackItem.uri);
                        }
                        else
                        {
                            Intent cacheIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", trackItem.uri);
                            cacheIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            }

            case 13:
            {
                // Cancelling needs a bound cache service; with none the request is ignored.
                if ((playlist != null) && (audioCacheService != null))
                {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null)
                        audioCacheService.cancelDownload(trackItem.uri);
                }
                break;
            }

            case 14:
            case 15:
            {
                // Groups 14 and 15 both play the selected track.
                playTrack(trackIndex);

                // Analytics event
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }

            case 16:
            {
                // Pause the track if it is the current track of this playlist
                if ((audioService != null) && (playlist != null) &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                {
                    // Pause and stop act only when the selected row is the current track of the
                    // list the service is playing, so another list's playback is never touched.
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                    Intent audioIntent = new Intent(
                            audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(audioIntent);
                }
                break;
            }

            case 17:
            {
                // Stop the track if it is the current track of this playlist
                if ((audioService != null) && (playlist != null) &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                    Intent audioIntent = new Intent(
                            audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(audioIntent);
                }
                break;
            }

            case 18:
            {
                if ((audioService != null) && (playlist != null))
                {
                    boolean processed = false;
                    // For the playing track the service seeks to 0 and the stored progress resets;
                    // for any other track only the stored progress resets, which needs the cache
                    // service.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                    {
                        // Rewind the playing track
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                            audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                        processed = true;
                    }
                    else if (audioCacheService != null)
                    {
                        // Without a cache service this case sets nothing and the list is not
                        // redrawn.
                        audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                        processed = true;
                    }

                    if (processed)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            }

            case 19:
            {
                // Delete the cached file
                if (playlist != null)
                {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null)
                    {
                        // With the cache service bound the file is deleted directly; otherwise a
                        // DELETE intent carries the address.
                        if (audioCacheService != null)
                        {
                            audioCacheService.deleteCachedFile(trackItem.uri);
                        }
                        else
                        {
                            Intent cacheIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", trackItem.uri);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            }

            default:
            {
                return super.onContextItemSelected(menuItem);
            }
        }

        // Every group listed above reports the item as handled, even when its conditions stopped
        // the action.
        return true;
    }

    /**
     * Save the instance state so it can be restored when the activity restarts.
     *
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // A fetch in progress is saved so onCreate treats the recreated activity as restoring
        // track info.
        if (pendingTrackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        outState.putString("LastBad7Html", lastHtmlSource);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // Preserve the current track information
        if (showingTrackInfo)
        {
            if (trackInfoView != null)
            {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null)
                {
                    // The scroll offset is read only while the dialog shows; otherwise nothing is
                    // stored and onCreate falls back to 0.
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Preserve the progress state
        outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);

        // Preserve the refresh menu item state
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        // Preserve the expandable state
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Preserve the status text
        outState.putString("StatusText", statusText);
    }

    /**
     * Restore the information from the saved instance.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Restoring happens in onCreate, so nothing extra is read here.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Check the state for the playlist mode
        MenuItem playlistSubMenuitem = menu.findItem(R.id.shuffle_mode);
        // Checks the submenu items that match the stored modes: SEQUENTIAL checks shuffle off and
        // anything else checks shuffle on.
        if (playlistSubMenuitem != null)
        {
            SubMenu playlistMenu = playlistSubMenuitem.getSubMenu();
            if (playlistMenu != null)
            {
                Playlist.ShuffleMode playlistMode = getPlaylistModeSetting();
                int checkId = (playlistMode == Playlist.ShuffleMode.SEQUENTIAL) ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem selectedMenuItem = playlistMenu.findItem(checkId);
                if (selectedMenuItem != null)
                    selectedMenuItem.setChecked(true);
            }
        }

        // Check the state for the repeat mode
        MenuItem repeatSubMenuitem = menu.findItem(R.id.repeat_mode);
        if (repeatSubMenuitem != null)
        {
            SubMenu repeatMenu = repeatSubMenuitem.getSubMenu();
            if (repeatMenu != null)
            {
                Playlist.RepeatMode repeatMode = getRepeatModeSetting();
                // Repeat starts from off and switches to single or all for those stored modes.
                int checkId = R.id.repeat_mode_off;
                switch (repeatMode)
                {
                    case ONE_TRACK:
                        checkId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem selectedMenuItem = repeatMenu.findItem(checkId);
                if (selectedMenuItem != null)
                    selectedMenuItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    private void showToast(String message)
    {
        // Empty or null messages are ignored.
        if ((message != null) && (0 < message.length()))
        {
            // One Toast is created lazily and reused, its text replaced for each message.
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
     * Check if the permission is now granted and perform the operation that requires the permission
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // The request code is the ringtone type used when asking, and the index comes from the
        // pending field, so a grant sets the track stored before the request.
        switch (requestCode)
        {
            case 1:
            {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2:
            {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3:
            {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        // The pending request is cleared after any result, granted or not, including codes handled
        // by the superclass.
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Handle the results from the permissions screen.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request 50 is the return from the write-settings screen; the grant is checked again
        // since the screen returns no result of its own.
        if (requestCode == 50)
        {
            // Check if the write settings permission is granted
            boolean granted = canWriteSettings();
            if (granted)
            {
                // A grant continues the saved request through the storage permission step; without
                // a pending request nothing more happens.
                if ((pendingRingtoneType != -1) && (pendingTrackIndex != -1))
                {
                    requestRingtonePermission(pendingRingtoneType, pendingTrackIndex);
                }
            }
            else
            {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Starting icon colors used until applyThemeColors replaces them.
     */
    private int activeIconColor = 0xDFFFFFFF;
    private int inactiveIconColor = 0xDFFFFFFF;
    private Toast toast = null;
    /**
     * Feature switches, each true here, that gate the context menu entries and their handlers.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Checks that external storage is mounted, the index is valid and the track is not a live
     * stream, then starts SetRingtoneService with the item, audio folder and type. A TYPE_RINGTONE
     * request also needs telephony; each failed check shows a toast.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType)
    {
        // Check that the external storage device can be written to
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState))
        {
            // Get the selected AudioItem description
            if (playlist != null)
            {
                AudioItem selectedAudioItem = null;
                if (playlist.isValidIndex(trackIndex))
                    selectedAudioItem = playlist.getItem(trackIndex);
                if (selectedAudioItem != null)
                {
                    // Live streams cannot be set as a ringtone
                    if (selectedAudioItem.trackType.isLiveStream())
                    {
                        // Explain why this did not work
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Notification and alarm sounds are allowed on any device; a ringtone
                        // needs telephony.
                        if (hasTelephony() || (ringtoneType != RingtoneManager.TYPE_RINGTONE))
                        {
                            Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                            ringtoneIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.AUDIO_ITEM", selectedAudioItem);
                            ringtoneIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                            ringtoneIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(ringtoneIntent);
                        }
                        else
                        {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else
                {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private boolean hasTelephony()
    {
        // Check if the device can have a ringtone
        TelephonyManager telephonyManager =
                (TelephonyManager)
                        getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony manager counts as having telephony; only an explicit PHONE_TYPE_NONE
        // counts as none.
        boolean hasTelephony = ((telephonyManager == null) ||
                (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
        return hasTelephony;
    }

    private String getRingtoneTypeName(int ringtoneType)
    {
        int resourceId;
        // Only the three RingtoneManager types have names; any other value throws, and the callers
        // here pass only these three.
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
            {
                resourceId = R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION:
            {
                resourceId = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_ALARM:
            {
                resourceId = R.string.alarm_sound;
                break;
            }
            default:
            {
                // Report an error instead of silently failing
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
        String ringtoneString = getString(resourceId);
        return ringtoneString;
    }

    /**
     * Load the delayed ads into the content layout
     */
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        // Loads the content ad into the same container onCreate uses.
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Display rotation recorded in onCreate; -1 until then.
     */
    private int initialRotation = -1;

    private void showPermissionDialog(
            String message, DialogInterface.OnClickListener clickListener,
            DialogInterface.OnCancelListener cancelListener)
    {
        // The same click listener serves both buttons and tells them apart by the which argument;
        // back or outside taps reach the cancel listener.
        new AlertDialog.Builder(this).
                setMessage(message).setPositiveButton(android.R.string.ok, clickListener).
                setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).
                create().show();
    }

    /**
     * Track index from the launching intent; -1 means none, and it is reset after the first
     * auto-play attempt.
     */
    private int autoPlayTrack = -1;
    /**
     * Read from PodcastPreferences on each start.
     */
    private PlayerType playerType = PlayerType.STREAM;
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int viewId = view.getId();
            switch (viewId)
            {
                case R.id.play:
                {
                    if (audioService != null)
                    {
                        // Play gives the service this playlist first, so pressing play takes over
                        // from any other list the service was playing.
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                        // Starts the playlist's current index.
                        int trackIndex = 0;
                        if (playlist != null)
                            trackIndex = playlist.getCurrentIndex();
                        Intent audioIntent = new Intent(
                                audioService.getPlayAction(), null,
                                this, audioService.getClass());
                        audioIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX", trackIndex);
                        audioIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
                        startService(audioIntent);

                        // Analytics event
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                }
                case R.id.pause:
                {
                    if (audioService != null)
                    {
                        Intent audioIntent = new Intent(
                                audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(audioIntent);
                    }

                    break;
                }
                case R.id.stop:
                {
                    if (audioService != null)
                    {
                        Intent audioIntent = new Intent(
                                audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(audioIntent);
                    }

                    break;
                }
                case R.id.prev:
                {
                    // Don't affect another player if it is playing
                    if (isPlayingThisPlaylist())
                    {
                        // With this playlist playing, prev and next go to the service; otherwise
                        // only the list's selection moves and the rows are redrawn.
                        Intent audioIntent = new Intent(
                                audioService.getPrevAction(), null,
                                this, audioService.getClass());
                        startService(audioIntent);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            playlist.previous();

                            // Show the currently selected track
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                case R.id.next:
                {
                    // Don't affect another player if it is playing
                    if (isPlayingThisPlaylist())
                    {
                        Intent audioIntent = new Intent(
                                audioService.getNextAction(), null,
                                this, audioService.getClass());
                        startService(audioIntent);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            playlist.next(Playlist.AdvanceReason.MANUAL);

                            // Show the currently selected track
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                case R.id.indicator_shuffle:
                {
                    // Anything other than SEQUENTIAL counts as on, so the toggle turns it off.
                    Playlist.ShuffleMode shuffleMode = getPlaylistModeSetting();
                    if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
                    else
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
                    break;
                }
                case R.id.indicator_repeat:
                {
                    // Cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS to OFF, with
                    // a toast for each step.
                    Playlist.RepeatMode repeatMode = getRepeatModeSetting();
                    switch (repeatMode)
                    {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                    getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                    getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF,
                                    getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public final void onItemClick(int adapterPosition)
    {
        // Play the selected track
        if (adapterPosition < 0)
            return;

        // Negative positions, such as RecyclerView.NO_POSITION, return earlier without playing.
        playTrack(adapterPosition);

        // Analytics event
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void populateContextMenu(ContextMenu menu, int position)
    {
        // The menu item id is the row position and the group id names the action, which
        // onContextItemSelected decodes.
        if ((playlist != null) && playlist.isValidIndex(position))
        {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null)
            {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry appears only on devices with telephony; the others depend only on
            // their switches.
            if (ringtoneEnabled && hasTelephony())
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            if (notificationSoundEnabled)
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmSoundEnabled)
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that a non-configuration instance was retained; onPause sets the flag back to
        // false.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    private void playTrack(int trackIndex)
    {
        // The selection changes even when nothing plays, so the row is still marked current
        // without a service.
        if (playlist != null)
        {
            // Make the selected track the current track
            playlist.setCurrentIndex(trackIndex);
        }
        // The adapter must hold an item at this index or playback does not start.
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem selectedItem;
        if (adapter != null)
            selectedItem = adapter.getItem(trackIndex);
        else
            selectedItem = null;

        // Hands this playlist to the service and sends a play intent for the index; the title view
        // is cleared so the next setTrackTitle looks it up again.
        if ((selectedItem != null) && (audioService != null))
        {
            // Start playback of the new track
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);

            Intent audioIntent = new Intent(
                    audioService.getPlayAction(), null,
                    this, audioService.getClass());
            audioIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX", trackIndex);
            startService(audioIntent);
            trackTitleView = null;

            // If the service is not yet bound, the same intent is used to bind; the connection
            // callback refreshes the controls, so this call returns early.
            if (!serviceBound)
            {
                // Bind to pick up the subsequent broadcasts
                serviceBindRequested = true;
                bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackUi();
        }
    }

    private void setTrackTitle(String title)
    {
        // The status is recorded even when the view is missing, so onSaveInstanceState and the
        // title checks see the latest text.
        statusText = title;

        // Update the text view
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    private void updateModeIcons()
    {
        // Both icons follow the stored preferences rather than the playlist fields.
        updateShuffleIcon(getPlaylistModeSetting());
        updateRepeatIcon(getRepeatModeSetting());
    }

    private boolean cachedFileExists(String cachePath)
    {
        // False without a cache service or with a null or empty name; otherwise the service turns
        // the name into a path and the file must exist there.
        return (audioCacheService != null) && (cachePath != null) && (cachePath.length() > 0) &&
                new File(audioCacheService.getPath(cachePath)).exists();
    }
}
