/*
 * Shows one playlist of audio tracks with transport controls and keeps the screen in step with a
 * bound playback service and a bound cache service. The playlist comes straight from resource
 * arrays, or, when the tracks can be expanded, from a playlist manager service that answers load,
 * expand and save requests with local broadcasts. onStart binds both services and registers the
 * local receivers, and onStop saves, cancels the cache sync, unbinds and unregisters, so the two
 * must stay paired. The adapter, the service and the menus all read the shared playlist field, and
 * most actions touch the service only when its playlist is the same one. Context menu and dialog
 * paths add track info, ringtone setting, sharing and cache downloads.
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
 * Activity that owns the playlist screen; it listens to its own buttons and to row clicks and
 * long-press menus from PlaylistAdapter.
 */
public class Audio473915 extends AndromoActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    private static boolean enabled = true;

    /**
     * Shared by every instance of this activity; isParentReachable asks it whether the parent
     * screen can be reached.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Applies playback broadcasts from the audio service to the controls; it is registered in
     * onStart and unregistered in onStop through the local broadcast manager.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Every broadcast is dropped when there is no service or playlist, or when the service
            // plays some other playlist, so the controls only ever reflect the list shown here.
            if (!isPlayingCurrentPlaylist())
                return;

            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.STATE");
                intent.getIntExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
                // The state extra must hold the exact name of a PlaybackState constant; valueOf
                // throws on any other string and on a missing extra.
                switch (AudioService.PlaybackState.valueOf(state))
                {
                // A new track is starting: the title comes from the service, the pause button
                // shows, and time and seek bar go back to zero before any position broadcast
                // arrives.
                case Preparing:
                    if (audioService != null)
                        setTrackTitle(audioService.getNowPlayingText());
                    updatePlayPauseButtons(true);
                    stopBlinking();
                    if (seekBar != null)
                        seekBar.setProgress(0);
                    setCurrentTime("0:00");
                    break;

                // The title is blanked only when it is not already the no-track text, so a stopped
                // player that showed no track keeps that text.
                case Stopped:
                    resetProgress();
                    updatePlayPauseButtons(false);
                    stopBlinking();
                    if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                        setTrackTitle("");
                    break;

                // refreshPlaybackUi sets the seek bar range from the duration and schedules
                // progressUpdater, which keeps ticking while the service plays.
                case Playing:
                    refreshPlaybackUi();
                    updatePlayPauseButtons(true);
                    stopBlinking();
                    break;

                // While paused the current time blinks; each of the other handled states calls
                // stopBlinking to make it steady again.
                case Paused:
                    updatePlayPauseButtons(false);
                    startBlinking();
                    break;

                default:
                    break;
                }
                // Rows are redrawn after any state change so the adapter can show the new state of
                // the current track.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else
            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    // The position becomes seek bar progress, in the same unit as the duration
                    // that refreshPlaybackUi set as the bar's maximum, and TimeFormatter turns it
                    // into the label.
                    int position = intent.getIntExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else
            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no-track string. Non-empty text is blanked
                // when the service is stopped and the title currently shows something other than
                // no-track, matching the Stopped case above.
                if (nowPlayingText != null && nowPlayingText.length() != 0)
                {
                    if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track)))
                        nowPlayingText = "";
                } else
                {
                    nowPlayingText = getString(R.string.no_track);
                }
                setTrackTitle(nowPlayingText);
            } else
            if (!"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.TRACK_CHANGED".equals(action)
                    && "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.ERROR".equals(action))
            {
                // TRACK_CHANGED passes the filter but takes no branch; only an ERROR broadcast
                // with a message reaches here and replaces the title with that message.
                String errorMessage = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    setTrackTitle(errorMessage);
            }
        }
    }

    /**
     * Returns the fixed event key "audio_event", built by lowering "Audio".
     */
    private static String getEventName()
    {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Background pass over the shown playlist that brings each cache entry's state into line with
     * whether its file exists and with what the service is playing. It returns whether any entry
     * changed, and onPostExecute redraws the list in that case. The cache connection starts it
     * after loading the cache file, and onStop cancels it.
     */
    final class CacheSyncTask extends AsyncTask
    {
        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            // Becomes true as soon as any entry is changed; it decides whether the list is
            // redrawn.
            boolean updated = false;

            // Both the playlist and the cache service are needed; with either missing nothing is
            // synced and false is returned.
            if (activity.playlist != null && activity.audioCacheService != null)
            {
                // Both network settings are read once per pass, so a change while the loop runs
                // takes effect on the next pass.
                boolean cacheOnWifiOnly = NetworkUtils.isCacheOnWifiOnly();
                boolean restartDownloadsOnNetworkReconnected = NetworkUtils.shouldRestartDownloads();

                if (activity.audioService != null)
                {
                    // When the service plays another list, each item is matched against
                    // AudioItem.empty() instead of the service's current item, so only an item of
                    // the shown list can take the playing marks below.
                    boolean playingList = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentItem = playingList ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int count = activity.playlist.size();
                    // isCancelled is checked before each item, so the cancel in onStop ends the
                    // pass between items.
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null)
                        {
                            // Cache entries are keyed by the item's uri.
                            String contentId = item.uri;
                            boolean itemIsCurrent = item.matches(currentItem);

                            if (activity.audioCacheService.contains(contentId))
                            {
                                CacheItem cacheItem = activity.audioCacheService.getItem(contentId);
                                // A cached entry keeps its downloaded mark only when caching is
                                // wifi-only and its file is on disk; in any other case
                                // setDownloaded(false) is called. For example with wifi-only off,
                                // every cached entry is marked not downloaded.
                                if (cacheItem.cached)
                                {
                                    if (!(cacheOnWifiOnly && activity.cacheFileExists(cacheItem.fileName)))
                                    {
                                        activity.audioCacheService.setDownloaded(contentId, false);
                                        updated = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    // An entry in DOWNLOADED state that is not cached is marked
                                    // downloaded again when wifi-only is on and the file exists,
                                    // and otherwise reset to NONE; either way the list is redrawn.
                                    if (cacheOnWifiOnly && activity.cacheFileExists(cacheItem.fileName))
                                        activity.audioCacheService.setDownloaded(contentId, true);
                                    else
                                        activity.audioCacheService.setState(contentId, CacheItem.CacheState.NONE);
                                    updated = true;
                                }

                                // The state read here comes from the CacheItem fetched before the
                                // changes above.
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued downloads are started again only when the restart
                                // preference is on and the item can be cached and is not a live
                                // stream.
                                if (restartDownloadsOnNetworkReconnected && cacheState == CacheItem.CacheState.QUEUED)
                                {
                                    if (item.isCacheable() && !item.trackType.isLiveStream())
                                        activity.audioCacheService.download(item.uri);
                                } else if ((cacheState == CacheItem.CacheState.PLAYING ||
                                         cacheState == CacheItem.CacheState.STREAMING) &&
                                         (!playingList || !itemIsCurrent))
                                {
                                    // An entry still in PLAYING or STREAMING state is set to
                                    // STOPPED when its item is not the one the service is on.
                                    activity.audioCacheService.setState(contentId, CacheItem.CacheState.STOPPED);
                                    updated = true;
                                }
                            }

                            // The current item of the playing list takes its state from the
                            // service: STREAMING or PLAYING while it plays, PAUSED while paused,
                            // and unchanged otherwise.
                            if (playingList && itemIsCurrent)
                            {
                                if (activity.audioService.isPlaying())
                                {
                                    if (activity.audioService.isStreaming())
                                        activity.audioCacheService.setState(contentId, CacheItem.CacheState.STREAMING);
                                    else
                                        activity.audioCacheService.setState(contentId, CacheItem.CacheState.PLAYING);
                                    updated = true;
                                } else if (activity.audioService.isPaused())
                                {
                                    activity.audioCacheService.setState(contentId, CacheItem.CacheState.PAUSED);
                                    updated = true;
                                }
                            }
                        }
                    }
                } else
                {
                    // Without a playback service only the cached and downloaded checks run; no
                    // playing marks are changed and no downloads restarted.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null)
                        {
                            String contentId = item.uri;

                            if (activity.audioCacheService.contains(contentId))
                            {
                                CacheItem cacheItem = activity.audioCacheService.getItem(contentId);
                                if (cacheItem.cached)
                                {
                                    if (!(cacheOnWifiOnly && activity.cacheFileExists(cacheItem.fileName)))
                                    {
                                        activity.audioCacheService.setDownloaded(contentId, false);
                                        updated = true;
                                    }
                                } else
                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if (cacheOnWifiOnly && activity.cacheFileExists(cacheItem.fileName))
                                        activity.audioCacheService.setDownloaded(contentId, true);
                                    else
                                        activity.audioCacheService.setState(contentId, CacheItem.CacheState.NONE);
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null)
            {
                AudioCacheService service = activity.audioCacheService;
            }
            // The result reaches onPostExecute as an Object, since the task is declared without
            // type arguments.
            return new Boolean(updated);
        }

        /**
         * Runs on the main thread after doInBackground; the list is redrawn only when the task was
         * not cancelled, something changed and the list view exists.
         */
        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean updated = (Boolean)result;
            if (!isCancelled() && updated && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

        /**
         * Set by the cache connection before execute; doInBackground reads the activity's playlist
         * and services through it.
         */
        Audio473915 activity;
    }

    /**
     * Handles the playlist manager's replies; registered and unregistered together with the other
     * receivers in onStart and onStop.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // True when a service exists and either has no playlist yet or already plays the
                // shown list, worked out before the field is replaced. For example, a service
                // playing another list gives false, so the new playlist is not pushed into it
                // below.
                boolean audioServiceWasUsingCurrentPlaylist = true;
                if (audioService == null ||
                    audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))
                    audioServiceWasUsingCurrentPlaylist = false;

                // Get modes from preferences, since new playlist will not have one unless
                // it's being replaced in the audio service right away
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // The manager leaves the loaded playlist in a static holder; a null there means
                // nothing replaces the current list.
                Playlist loadedPlaylist = Audio473915_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;

                    // set repeat and shuffle
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Hands the new list to the service with its current index and state carried
                    // over when it is the same list, before the adapter is pointed at it.
                    mirrorServicePlaylist(playlist);
                    refreshList();
                    updateModeIndicators();

                    // Save loaded playlist
                    savePlaylist();

                    // When the service was on the shown list before the swap, it is given the new
                    // list and its retry count is reset.
                    if (audioServiceWasUsingCurrentPlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }

                    refreshPlaybackUi();

                    // Service may already be running, so resume blinking if necessary
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
                        startBlinking();
                }
            } else
                if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
                {
                    // No saved playlist could be used, so the list is rebuilt from the resource
                    // arrays through the manager.
                    expandPlaylist();
                } else
                    if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
                    {
                        // Handles PLAYLIST_EXPANDED. The flag is computed the same way as for a
                        // loaded list, before the field is replaced.
                        boolean audioServiceWasUsingCurrentPlaylist = true;
                        if (audioService == null ||
                            audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))
                            audioServiceWasUsingCurrentPlaylist = false;

                        // Get modes from preferences, since new playlist will not have one unless
                        // it's being replaced in the audio service right away
                        Playlist.RepeatMode repeatMode = getRepeatMode();
                        Playlist.ShuffleMode shuffleMode = getShuffleMode();

                        Playlist loadedPlaylist = Audio473915_PlaylistManager.getLoadedPlaylist();
                        if (loadedPlaylist != null)
                        {
                            playlist = loadedPlaylist;
                            playlist.repeatMode = repeatMode;
                            playlist.shuffleMode = shuffleMode;

                            // Unlike the loaded case the list is not saved here, since
                            // expandPlaylist asks the manager to save after expanding, and the
                            // playback controls are not refreshed.
                            mirrorServicePlaylist(playlist);
                            refreshList();
                            updateModeIndicators();

                            if (audioServiceWasUsingCurrentPlaylist)
                            {
                                audioService.setPlaylist(playlist);
                                audioService.retryCount = 0;
                            }
                        }
                        // The refresh animation stops whether or not an expanded playlist was
                        // available.
                        stopRefreshAnimation();
                    } else
                        if (!"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) &&
                                "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.broadcast.ERROR".equals(action))
                        {
                            // Reached only for ERROR; PLAYLIST_SAVED takes no branch.
                            String statusStr = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.STATUS");
                            if (statusStr != null)
                            {
                                // The status extra must name a LoadStatus constant or valueOf
                                // throws.
                                LoadStatus status = LoadStatus.valueOf(statusStr);
                                switch (status)
                                {
                                case ERROR_SAVING:
                                case ERROR_LOADING:
                                    break;

                                // Only an expand failure matters here, because the refresh
                                // animation runs only while expanding.
                                case ERROR_EXPANDING:
                                    stopRefreshAnimation();
                                    break;

                                default:
                                    break;
                                }
                            }
                        }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_SET".equals(action))
                "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.ERROR".equals(action);
        }
    }


    /**
     * Sets every field to its starting value and builds the two service connections, the blink
     * timer and the progress updater, all of which close over this activity.
     */
    public Audio473915()
    {
        lastBad7Html = null;

        playlistExpandable = false;
        retainedForConfig = false;
        showingTrackInfo = false;
        trackInfoTitle = null;
        trackInfoAlbum = null;
        trackInfoArtist = null;
        trackInfoYear = null;
        trackInfoDescription = null;
        trackInfoScrollY = 0;
        refreshNeeded = false;
        refreshItem = null;
        progressPending = false;
        // -1 means the app name resource has not been looked up; onCreate fills it in.
        appIndex = -1;
        trackTitleView = null;
        currentTimeView = null;
        totalTimeView = null;
        statusText = null;
        seekBar = null;
        playFirstPending = false;
        // -1 means no track was requested through the launching intent; onCreate reads the real
        // value.
        autoPlayTrack = -1;
        recyclerView = null;
        layoutManager = null;
        playlist = null;
        // Both pending values are -1 while no ringtone request is waiting for a permission.
        pendingRequestType = -1;
        pendingTrackIndex = -1;
        lastRotation = -1;
        playerType = PlayerType.STREAM;
        toast = null;
        // Both colours start at this fixed value and are replaced when applyThemeColors runs in
        // onCreate and again when toolbar colours arrive.
        primaryColor = -536870913;
        secondaryColor = -536870913;
        serviceBound = false;
        bindRequested = false;
        cacheBound = false;
        localBroadcast = null;
        audioServiceReceiver = null;
        ringtoneReceiver = null;
        ringtoneEnabled = true;
        notificationEnabled = true;
        alarmEnabled = true;
        shareEnabled = true;
        shareMenuEnabled = true;
        blinkVisible = false;
        playbackConnection = new ServiceConnection() {

            // Runs when the playback service is bound. The controls are refreshed first, then the
            // service and activity agree on one playlist object, then any track requested at
            // launch is played.
            @Override
            public final void onServiceConnected(ComponentName name, IBinder binder)
            {
                // The binder carries a reference to the service; audioService is checked for null
                // before it is used further.
                audioService = (AudioService)((ServiceBinder)binder).serviceReference.get();
                serviceBound = true;
                refreshPlaybackUi();
                // A service that is already paused on this list sends no new Paused broadcast, so
                // blinking is started here.
                if (audioService != null && isPlayingCurrentPlaylist()
                        && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
                    startBlinking();
                if (playlist != null && audioService != null)
                {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // A service with a non-empty list of the same id keeps its own list, and the
                    // activity switches to it so index and order match what is playing; a service
                    // with a different non-empty list is left alone.
                    if (servicePlaylist != null && servicePlaylist.size() != 0)
                    {
                        if (playlist.isSamePlaylist(servicePlaylist))
                        {
                            playlist = servicePlaylist;
                            audioService.retryCount = 0;
                            audioService.setAutoPlay(false);
                            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.setPlaylist(servicePlaylist);
                        }
                    } else
                    {
                        // A service with no list or an empty one receives the shown list without
                        // starting playback.
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                    }
                    // A launch track index wins over the play-first request; both are cleared so
                    // they run at most once.
                    if (autoPlayTrack >= 0)
                    {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        playFirstPending = false;
                    } else if (playFirstPending)
                    {
                        playTrack(0);
                        playFirstPending = false;
                    }
                }
                // Runs even without a playlist so the indicators reflect the saved preferences.
                updateModeIndicators();
            }

            @Override
            public final void onServiceDisconnected(ComponentName name)
            {
                // Only the bound flag is cleared; audioService keeps its last reference.
                serviceBound = false;
            }
        };
        cacheConnection = new ServiceConnection() {

            @Override
            public final void onServiceConnected(ComponentName name, IBinder binder)
            {
                // Once bound, the cache service is pointed at its working file and loads this
                // screen's own cache file before the sync pass runs.
                audioCacheService = (AudioCacheService)((ServiceBinder)binder).serviceReference.get();
                cacheBound = true;
                audioCacheService.setCurrentFile("audio_cache.dat");
                audioCacheService.loadCache("Audio473915_cache.dat");
                // Brings the playlist's cache entries into line with the files and playback.
                cacheSyncTask = new CacheSyncTask();
                cacheSyncTask.activity = Audio473915.this;
                cacheSyncTask.execute();
            }

            @Override
            public final void onServiceDisconnected(ComponentName name)
            {
                cacheBound = false;
                // The listener is dropped together with the binding.
                cacheListener = null;
            }
        };
        // Toggles the current time between visible and invisible while paused
        blinkTimer = new BlinkController(new Runnable() {

            @Override
            public final void run()
            {
                if (currentTimeView != null)
                {
                    // Each tick flips the current time between visible and invisible; stopBlinking
                    // leaves it visible.
                    if (blinkVisible)
                        currentTimeView.setVisibility(View.VISIBLE);
                    else
                        currentTimeView.setVisibility(View.INVISIBLE);
                    blinkVisible = !blinkVisible;
                }
            }
        });
        // Updates seek bar and current time from the service once per second while playing.
        progressUpdater = new Runnable() {

            @Override
            public final void run()
            {
                // onStop sets seekBar to null, which ends the loop on the next tick.
                if (audioService == null || seekBar == null)
                    return;
                int position = audioService.getCurrentPosition();
                // -1 means the service has no position; the bar then gets -1 as progress and the
                // label shows zero.
                if (position != -1)
                {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else
                {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }
                // Reposts itself only while playing, so pause or stop ends the loop until
                // refreshPlaybackUi posts it again.
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000L);
            }
        };
    }

    /**
     * Preferences shared under APP_PREFERENCES_NAME, holding the shuffle and repeat modes.
     */
    private SharedPreferences getAppPreferences()
    {
        return getSharedPreferences(APP_PREFERENCES_NAME, MODE_PRIVATE);
    }

    /**
     * Per-activity preferences holding the list scroll index, the playlist's playback state and
     * its current track.
     */
    private SharedPreferences getActivityPreferences()
    {
        return getPreferences(MODE_PRIVATE);
    }

    /**
     * The repeat mode saved in the shared preferences, OFF when none is saved. The playlist and
     * service are consulted only if the preferences object is null.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null)
        {
            String repeatModeStr = prefs.getString(REPEAT_MODE_PREFERENCE_KEY, Playlist.RepeatMode.OFF.name());
            // A saved string that is not a RepeatMode constant name makes valueOf throw.
            repeatMode = Playlist.RepeatMode.valueOf(repeatModeStr);
        }
        if (repeatMode == null)
        {
            if (playlist != null)
                repeatMode = playlist.repeatMode;
            else
            if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = Playlist.RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * Same lookup for the shuffle mode, SEQUENTIAL when none is saved.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null)
        {
            String shuffleModeStr = prefs.getString(SHUFFLE_MODE_PREFERENCE_KEY, Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(shuffleModeStr);
        }
        if (shuffleMode == null)
        {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else
            if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * Saves the list position and playback details so refreshList can scroll back; called from
     * onPause and before a refresh.
     */
    private void savePosition()
    {
        if (layoutManager != null)
        {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no row is fully visible, for example while the list is empty, and is stored
            // as 0.
            if (index == -1)
                index = 0;
            SharedPreferences prefs = getActivityPreferences();
            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", index);
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.playbackState.name());

                        int playlistIndex = playlist.getCurrentIndex();
                        editor.putInt("currentTrack", playlistIndex);
                    }
                    // commit writes synchronously, so the values are on disk before the method
                    // returns.
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when service and playlist exist and the service's list has the same identity as
     * the shown one; most playback actions depend on it.
     */
    private boolean isPlayingCurrentPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before Android M apps could write system settings without asking, so the check only runs
     * from M on.
     */
    private boolean canWriteSettings()
    {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            result = Settings.System.canWrite(this);
        return result;
    }

    /**
     * Only a phone type of NONE counts as no telephony; a missing manager counts as having it.
     */
    private boolean hasTelephony()
    {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
            return false;
        else
            return true;
    }

    /**
     * Sets the ringtone, notification or alarm sound once storage can be written. The request type
     * and track are kept in fields, since the permission answer arrives later in
     * onRequestPermissionsResult, where the request type is the request code. With the permission
     * already held the sound is set at once.
     */
    private void requestRingtoneWithPermission(final int requestType, int trackIndex)
    {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;

        boolean doRequest = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // When the system says a rationale is due, a confirmation dialog comes first and the
            // request goes out only after OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                            // The stored request type serves as the request code, so
                            // onRequestPermissionsResult knows which sound to set.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(
                                    Audio473915.this,
                                    new String[] {
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    }, pendingRequestType);
                                break;

                            // Declining or cancelling clears the pending request so no later
                            // result acts on it.
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;

                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }

                    },
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public final void onCancel(DialogInterface dialog)
                        {
                            pendingRequestType = -1;
                            pendingTrackIndex = -1;
                        }

                    });
            } else
                ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, requestType);
        } else
        {
            doRequest = true;
        }

        if (doRequest)
        {
            // Request types 1, 2 and 3 map to the ringtone, notification and alarm types, the only
            // values getRingtoneTypeName accepts. Any other request type sets nothing and is simply
            // cleared.
            switch (requestType)
            {
            case REQUEST_SET_RINGTONE:
                setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case REQUEST_SET_NOTIFICATION:
                setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case REQUEST_SET_ALARM:
                setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the user to allow writing system settings by opening the system screen for this app.
     * The answer arrives in onActivityResult under REQUEST_WRITE_SETTINGS, which then goes on to
     * the storage permission step with the stored request.
     */
    private void requestWriteSettingsPermission(final int requestType, int trackIndex)
    {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(
            getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent grantIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        grantIntent.setData(Uri.parse("package:com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019"));
                        startActivityForResult(grantIntent, REQUEST_WRITE_SETTINGS);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;

                    default:
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
                }

            },
            new DialogInterface.OnCancelListener() {

                @Override
                public final void onCancel(DialogInterface dialog)
                {
                    pendingRequestType = -1;
                    pendingTrackIndex = -1;
                }

            });
    }

    /**
     * One listener serves both buttons and branches on the button constant it is given; the cancel
     * listener covers back presses and touches outside.
     */
    private void showConfirmDialog(String message, android.content.DialogInterface.OnClickListener listener, android.content.DialogInterface.OnCancelListener cancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Asks the manager to load the saved JSON, no older than maxAgeMillis. onCreate and onRestart
     * pass DateUtils.DAY_IN_MILLIS, one day; onCreate passes 0 when track info is shown
     * or being restored. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        // The manager replies through the PlaylistManagerReceiver registered in onStart.
        Intent loadIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.action.LOAD", null, this, Audio473915_PlaylistManager.class);
        loadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME", "Audio473915_playlist.json");
        loadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Asks the manager to write the current playlist to the JSON file; the playlist is handed over
     * through the static setter before the request starts.
     */
    private void savePlaylist()
    {
        Intent saveIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.action.SAVE", null, this, Audio473915_PlaylistManager.class);
        saveIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME", "Audio473915_playlist.json");
        Audio473915_PlaylistManager.setLoadedPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Shows exactly one of play and pause: pause only when isPlaying is true and the service plays
     * the shown list, play in every other case. The buttons are looked up on first use.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        boolean showPlayButton = true;
        if (isPlaying && isPlayingCurrentPlaylist())
            showPlayButton = false;
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
        {
            if (!showPlayButton)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            if (showPlayButton)
                pauseButton.setVisibility(View.GONE);
            else
                pauseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Puts seek bar and current time back to zero, looking the seek bar up again if onStop cleared
     * it.
     */
    private void resetProgress()
    {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    private void startBlinking()
    {
        if (blinkTimer != null)
            blinkTimer.start();
    }

    /**
     * Leaves the time visible when blinking stops, whichever phase the blink was in. Nothing
     * happens while the time view has not been found.
     */
    private void stopBlinking()
    {
        if (blinkTimer != null && currentTimeView != null)
        {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both indicators take their modes from getShuffleMode and getRepeatMode, that is from
     * preferences.
     */
    private void updateModeIndicators()
    {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * False when there is no cache service or the name is null or empty; otherwise whether the
     * cache service's path for that name exists on disk.
     */
    private boolean cacheFileExists(String fileName)
    {
        return audioCacheService != null &&
            fileName != null && fileName.length() > 0 &&
            new File(audioCacheService.getPath(fileName)).exists();
    }

    /**
     * Hands newPlaylist to the service, carrying over the service's current track and playback
     * state when it is the same list. A service without a list simply gets the new one.
     */
    private void mirrorServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null)
            {
                // When the service's list matches the shown playlist field, the index step is
                // skipped and only the state is copied.
                if (!audioPlaylist.matches(playlist))
                {
                    // A service playing a different list keeps it; nothing is handed over.
                    if (!audioPlaylist.isSamePlaylist(newPlaylist))
                        return;
                    int trackIndex = audioPlaylist.getCurrentIndex();
                    // The service's stored index is used only while it points at the service's
                    // current item in newPlaylist. Otherwise that item is looked up in
                    // newPlaylist, first as an item and then by URI.
                    if (trackIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(trackIndex), audioService.getCurrentItem()))
                    {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null)
                        {
                            trackIndex = newPlaylist.indexOf(audioItem);
                            if (trackIndex == -1)
                                trackIndex = newPlaylist.indexOfUri(audioItem.uri);
                        } else
                        {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves newPlaylist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex))
                        newPlaylist.setCurrentIndex(trackIndex);
                }
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * Collapses the refresh action view and clears the pending flag, so the animation does not
     * start again when the menu is rebuilt.
     */
    private void stopRefreshAnimation()
    {
        if (refreshItem != null)
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        progressPending = false;
    }

    /**
     * Starts the refresh animation by expanding the action view. While the menu item does not
     * exist yet, progressPending is set so onCreateOptionsMenu starts it later.
     */
    private void updateRefreshItem()
    {
        boolean animationStopped = true;
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            animationStopped = false;
        }
        progressPending = animationStopped;
    }

    /**
     * Asks the manager to rebuild the playlist from the resource arrays. An empty playlist with
     * path, modes and owner goes into the static holder first; the manager reports back with
     * PLAYLIST_EXPANDED or ERROR and is told to save the result to the JSON file.
     */
    private void expandPlaylist()
    {
        Intent expand = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio473915_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.path = "Audio473915/playlist_904227_417767_473915";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audio473915_PlaylistManager.setLoadedPlaylist(builder.build());
        expand.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILES_RES_ID", R.array.Audio473915_track_files);
        expand.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio473915_track_titles);
        expand.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio473915_track_descriptions);
        expand.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio473915_track_types);
        expand.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME", "Audio473915_playlist.json");
        expand.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expand);
        updateRefreshItem();
    }

    /**
     * Points the list at the current playlist, restores the saved scroll position and plays a
     * requested track once the service is there.
     */
    private void refreshList()
    {
        if (recyclerView == null)
            return;

        // The adapter is created once and later only given the new playlist, so its views and
        // listeners are kept.
        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(
                new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio473915));
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        SharedPreferences preferences = getActivityPreferences();
        if (preferences != null)
        {
            // Scrolls to the row savePosition stored, 0 when none was stored.
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(index);
        }

        if (playlist != null && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                // A requested track plays only when the service is stopped, or paused on some
                // other list. For example, a service paused on the shown list keeps its paused
                // track and the request is dropped.
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean playCurrent = audioService.isStopped() || (audioService.isPaused() && !sameList);
                if (playCurrent)
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            } else
            {
                // Without a play-first request nothing more happens and the flag stays as it is.
                if (!playFirstPending)
                    return;

                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean playCurrent = audioService.isStopped() || (audioService.isPaused() && !sameList);
                if (playCurrent)
                    playTrack(0);
            }
            playFirstPending = false;
        }
    }

    /**
     * Brings seek bar, times, title and buttons into line with the service, or resets them when
     * the service plays nothing from the shown list. The seek bar is looked up again on each call,
     * since onStop clears it.
     */
    private void refreshPlaybackUi()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService == null || !isPlayingCurrentPlaylist())
            {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));

                stopBlinking();

                // Requires the list view set up in onCreate.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else
            {
                seekBar.setEnabled(true);
                // Duration and position are only read from a prepared player; otherwise the bar
                // stays at zero with the range it had.
                if (audioService.isPrepared())
                {
                    seekBar.setMax(audioService.getDuration());
                    // The service's text replaces the title only when no title view exists yet or
                    // the title shows the no-track text, so a message set earlier by a broadcast
                    // is kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(audioService.getNowPlayingText());

                    int position = audioService.getCurrentPosition();
                    String positionText = "0:00";
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        positionText = TimeFormatter.format(position);
                    } else
                    {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime(positionText);

                    int duration = audioService.getDuration();
                    String durationText = "0:00";
                    if (duration != -1)
                        durationText = TimeFormatter.format(duration);
                    setTotalTime(durationText);

                    // Starts the once-per-second progressUpdater; it stops itself when playback
                    // ends.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                } else
                {
                    seekBar.setProgress(0);
                }
                // The listener is set again on each call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        // Only user drags seek, and only on the shown list; the label follows the
                        // thumb in either case.
                        if (fromUser && audioService != null)
                        {
                            if (isPlayingCurrentPlaylist())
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
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Fills the track info fields for a live stream and shows the info dialog. The dialog work is
     * posted to the handler so it runs on the main thread whichever thread calls this.
     */
    private void showTrackInfo(final AudioItem item, final TrackMetadata metadata)
    {
        currentTask = null;
        pendingItem = null;

        if (handler != null)
            handler.post(new Runnable() {

                @Override
                public final void run()
                {
                    removeDialog(3);

                    // Both null and the shared empty metadata object, compared by reference, mean
                    // no stream details: the dialog shows only the item title.
                    if (metadata == null || metadata == TrackMetadata.empty())
                    {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else
                    {
                        String lineSeparator = System.getProperty("line.separator");
                        // With a song title the text is the item title, a blank line and then the
                        // song, for example "Radio", two line separators and then "Song".
                        if (metadata.getSongTitle().length() > 0)
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + metadata.getSongTitle();
                        else
                            trackInfoTitle = item.title;
                        // Online status, listener counts, peak, maximum and bitrate each go on
                        // their own line in the stream section.
                        trackInfoShoutcast = getString(metadata.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator
                            + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + lineSeparator
                            + getString(R.string.metadata_peak_listeners, metadata.peakListeners) + lineSeparator
                            + getString(R.string.metadata_max_listeners, metadata.maxListeners) + lineSeparator
                            + getString(R.string.metadata_bitrate, metadata.bitrate);
                    }
                    // Streams have no tag fields, so artist, album and year are cleared and their
                    // sections hide.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewUrl(item.uri);
                }
            });
    }

    /**
     * Called by the tag tasks: the item's title and description with the track's artist, album and
     * year, or the item alone when its tags could not be read.
     */
    private void showTrackInfo(final AudioItem item, final TrackInfo trackInfo)
    {
        currentTask = null;
        pendingItem = null;

        handler.post(new Runnable() {

            @Override
            public final void run()
            {
                removeDialog(3);
                trackInfoTitle = item.title;
                trackInfoArtist = trackInfo != null ? trackInfo.artist : "";
                trackInfoAlbum = trackInfo != null ? trackInfo.album : "";
                trackInfoYear = trackInfo != null ? trackInfo.year : "";
                trackInfoShoutcast = "";
                trackInfoDescription = item.description;
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(2);
            }
        });
    }

    /**
     * Reuses one Toast so a new message replaces the one on screen rather than queuing; null or
     * empty messages are ignored.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * SEQUENTIAL and any other mode show the shuffle icon in the secondary colour. SHUFFLE only
     * switches the tint to the primary colour and keeps the current image.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode)
    {
        ImageButton imageButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (imageButton != null)
            switch (mode)
            {
            case SEQUENTIAL:
                imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                imageButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;

            case SHUFFLE:
                imageButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;

            default:
                imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                imageButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
    }

    /**
     * Sets the mode on both the activity's list and the service's list. The service's list is
     * reshuffled only when the activity has no list or hasSameOrder reports false. The mode is
     * then saved to preferences and the message is toasted.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String showMessage)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = mode;
            // The shown list is reshuffled every time SHUFFLE is set, even when it was already on.
            if (mode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist audioPlaylist = null;
        if (audioService != null)
            audioPlaylist = audioService.getPlaylist();

        if (audioPlaylist != null)
        {
            audioPlaylist.shuffleMode = mode;
            // The service's list is reshuffled when there is no shown list, or when hasSameOrder
            // says its order differs from the shown list.
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !audioPlaylist.hasSameOrder(playlist) : true))
                audioPlaylist.shuffle();
        }
        updateShuffleIndicator(mode);

        SharedPreferences prefs = getAppPreferences();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                // Saved in the shared preferences so getShuffleMode returns it on every later
                // read.
                editor.putString(SHUFFLE_MODE_PREFERENCE_KEY, mode.name());
                editor.commit();
            }
        }
        if (showMessage != null && showMessage.length() > 0)
            showToast(showMessage);
    }

    /**
     * OFF and other modes show the repeat icon in the secondary colour; ONE_TRACK shows the
     * repeat-one icon and ALL_TRACKS the repeat icon, both in the primary colour.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode)
    {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null)
            switch (mode)
            {
            case OFF:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;

            case ONE_TRACK:
                indicator.
                    setImageDrawable(
                        getResources().
                            getDrawable(
                                R.drawable.ic_repeat_one_black_24dp));
                indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;

            case ALL_TRACKS:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                indicator.setColorFilter(ThemeUtils.getAttributeColor(this, R.attr.colorPrimary));
                indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;

            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
    }

    /**
     * Sets the mode on the service and on the shown playlist, updates the indicator, saves it for
     * getRepeatMode and shows the message if there is one.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String showMessage)
    {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.repeatMode = mode;
        updateRepeatIndicator(mode);

        SharedPreferences prefs = getAppPreferences();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(REPEAT_MODE_PREFERENCE_KEY, mode.name());
                editor.commit();
            }
        }
        if (showMessage != null && showMessage.length() > 0)
            showToast(showMessage);
    }

    /**
     * Sets primaryColor and secondaryColor and tints the controls with them. A toolbarColor of -1
     * means take the text colour of the toolbar theme; when the theme attribute is missing,
     * primaryColor keeps its earlier value.
     */
    private void applyThemeColors(int toolbarColor)
    {
        int attrTheme;

        if (toolbarColor == -1)
        {
            attrTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (attrTheme != 0)
            {
                toolbarColor = ThemeUtils.getTextColor(ThemeUtils.getStyledTheme(this, attrTheme));
                primaryColor = toolbarColor;
            }
        } else
        {
            primaryColor = toolbarColor;
        }
        // The secondary colour defaults to the primary and is derived from it through the toolbar
        // theme when one is set.
        secondaryColor = primaryColor;
        attrTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (attrTheme != 0)
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getStyledTheme(this, attrTheme), primaryColor);

        ImageView view;
        view = (ImageView)findViewById(R.id.play);
        if (view != null)
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        view = (ImageView)findViewById(R.id.pause);
        if (view != null)
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        TextView textView;
        textView = (TextView)findViewById(R.id.track_title);
        if (textView != null)
            textView.setTextColor(primaryColor);
        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null)
            textView.setTextColor(primaryColor);

        view = (ImageView)findViewById(R.id.prev);
        if (view != null)
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        view = (ImageView)findViewById(R.id.next);
        if (view != null)
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        view = (ImageView)findViewById(R.id.indicator_shuffle);
        if (view != null)
            view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        view = (ImageView)findViewById(R.id.indicator_repeat);
        if (view != null)
            view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null)
            textView.setTextColor(primaryColor);
    }

    /**
     * Builds the share text for an item: its title with album, artist and year in parentheses
     * where present, plus the link for web items, wrapped in the listening_to string.
     */
    private String describeItem(AudioItem item)
    {
        String itemText = "";
        if (item != null)
        {
            String artist;

            String title = item.title;
            if (title != null && title.length() > 0)
            {
                String album = item.album;
                artist = item.artist;
                String year = item.year;

                boolean hasAlbum;
                boolean hasArtist;
                boolean hasYear;

                hasAlbum = album != null && album.length() > 0;
                hasArtist = artist != null && artist.length() > 0;
                hasYear = year != null && year.length() > 0;

                // For example title "Song", album "A" and year "2001" give "Song (A, 2001)", and
                // title "Song" with only artist "B" gives "Song (B)"; with none of the three the
                // title stands alone.
                if (hasAlbum || hasArtist || hasYear)
                {
                    itemText = title + " (";
                    if (hasAlbum)
                    {
                        itemText += album;
                        if (hasArtist)
                            itemText += ", " + artist;
                        if (hasYear)
                            itemText += ", " + year;
                    } else
                    if (hasArtist)
                    {
                        itemText += artist;
                        if (hasYear)
                            itemText += ", " + year;
                    } else
                    if (hasYear)
                        itemText += year;
                    itemText += ")";
                } else
                {
                    itemText = title;
                }

                // Web items get their uri appended after a space.
                if (item.isWebUrl())
                {
                    if (itemText.length() > 0)
                        itemText = itemText + " ";
                    itemText = itemText + item.uri;
                }
            } else
            {
                // Without a title the uri is the text; with neither, the string is formatted with
                // an empty value.
                String contentId = item.uri;
                if (contentId != null && contentId.length() > 0)
                    itemText = item.uri;
            }
        }

        return getString(R.string.listening_to, itemText);
    }

    /**
     * The view is looked up once and kept.
     */
    private void setCurrentTime(String currentTime)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(currentTime);
    }

    private void setTotalTime(String totalTime)
    {
        if (totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(totalTime);
    }

    /**
     * False for null and for the uri whose last fetch failed, so that uri is not fetched again.
     */
    private boolean isNewUrl(String url)
    {
        return url != null && !url.equals(lastBad7Html);
    }

    /**
     * Accepts only RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM; any other
     * value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        int resourceId = 0;
        switch (ringtoneType)
        {
        case RingtoneManager.TYPE_RINGTONE:
            resourceId = R.string.ringtone;
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            resourceId = R.string.notification_sound;
            break;

        case RingtoneManager.TYPE_ALARM:
            resourceId = R.string.alarm_sound;
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(resourceId);
    }

    /**
     * Checks in this order: external storage mounted, a playlist, a valid index, not a live
     * stream, and for TYPE_RINGTONE a phone radio. Each failure shows a long toast. On success the item,
     * its audio folder and the type go to SetRingtoneService.
     */
    private void setRingtone(int trackIndex, int ringtoneType)
    {
        String sdcardState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(sdcardState))
        {
            Toast.makeText(
                this,
                getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG)
                .show();
        } else
        {
            AudioItem item = null;
            if (playlist != null)
            {
                // An out-of-range index leaves item null and gives the could-not-get-item toast.
                if (playlist.isValidIndex(trackIndex))
                    item = playlist.getItem(trackIndex);
                if (item != null)
                {
                    if (item.trackType.isLiveStream())
                    {
                        Toast.makeText(
                            this,
                            getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG)
                            .show();
                    } else
                    {
                        // Only ringtones need a phone radio; notification and alarm sounds are set
                        // without one.
                        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else
                        {
                            // The item, the playlist's audio folder and the type go to the
                            // service, which reports with RINGTONE_SET or ERROR broadcasts.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                            intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                        .show();
                }
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * statusText keeps the shown title even when the view is missing; other methods compare it
     * with the no-track string, and onSaveInstanceState stores it.
     */
    private void setTrackTitle(String titleText)
    {
        statusText = titleText;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(titleText);
    }

    /**
     * Plays a track of the shown list through the service and binds to the service if that has not
     * happened. The index is set on the playlist before anything else, so the list marks the track
     * even when nothing can play.
     */
    private void playTrack(int trackIndex)
    {
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);
        AudioItem item;
        // The item comes from the adapter, so the list view must exist; with no adapter nothing
        // plays.
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        if (adapter == null)
            item = null;
        else
            item = adapter.getItem(trackIndex);
        if (item != null && audioService != null)
        {
            // The service gets the shown list before the play request, so the index refers to this
            // list.
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX", trackIndex);
            startService(serviceIntent);
            // Cleared so the next setTrackTitle looks the view up again.
            trackTitleView = null;

            // When not yet bound, the same play intent is used for binding, and onServiceConnected
            // refreshes the controls; otherwise they are refreshed now.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(serviceIntent, playbackConnection, BIND_AUTO_CREATE);
            } else
            {
                refreshPlaybackUi();
            }
        }
    }

    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audio473915_activity_title);
    }

    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
    }

    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity()
    {
        return false;
    }

    protected boolean isParentReachable()
    {
        // Asks the shared checker with the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled()
    {
        return true;
    }

    /**
     * Handles the return from the write-settings screen: with the permission now held and a
     * request waiting, it goes on to the storage permission step; otherwise the waiting request is
     * dropped.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
        case REQUEST_WRITE_SETTINGS:
            if (canWriteSettings())
            {
                if (pendingRequestType != -1 && pendingTrackIndex != -1)
                    requestRingtoneWithPermission(pendingRequestType, pendingTrackIndex);
            } else
            {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play, pause and stop go to the service as intents; previous and
     * next go to the service only when it plays the shown list and otherwise just move the shown
     * list's current track.
     */
    public void onClick(View view)
    {
        if (view == null)
            return;

        int id = view.getId();
        if (id == R.id.play)
        {
            // Play pushes the shown list into the service first and starts from its current index,
            // 0 when there is no playlist.
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;
                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex = 0;
                if (playlist != null)
                    trackIndex = playlist.getCurrentIndex();
                serviceIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX", trackIndex);
                serviceIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
                startService(serviceIntent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else
            if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else
                if (id == R.id.stop)
                {
                    if (audioService != null)
                    {
                        Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                } else
                    if (id == R.id.prev)
                    {
                        if (isPlayingCurrentPlaylist())
                        {
                            Intent serviceIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        } else
                        if (playlist != null)
                        {
                            // Without playback of this list, previous and next only move the
                            // list's current index, and the rows are redrawn to mark it.
                            playlist.previous();
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        } else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    } else
                        if (id == R.id.next)
                        {
                            if (isPlayingCurrentPlaylist())
                            {
                                Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                                startService(serviceIntent);
                            } else
                            if (playlist != null)
                            {
                                playlist.next(Playlist.AdvanceReason.MANUAL);
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                            } else
                            {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }
                        } else
                            if (id == R.id.indicator_shuffle)
                            {
                                // Toggles between SEQUENTIAL and SHUFFLE based on the saved mode.
                                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                                    setShuffleMode(
                                        Playlist.ShuffleMode.SHUFFLE,
                                        getString(R.string.audio_shuffle_is_on));
                                else
                                    setShuffleMode(
                                        Playlist.ShuffleMode.SEQUENTIAL,
                                        getString(R.string.audio_shuffle_is_off));
                            } else
                                if (id == R.id.indicator_repeat)
                                {
                                    // Each press cycles OFF to ONE_TRACK to ALL_TRACKS and back to
                                    // OFF.
                                    Playlist.RepeatMode mode = getRepeatMode();
                                    switch (mode)
                                    {
                                    case OFF:
                                        setRepeatMode(
                                            Playlist.RepeatMode.ONE_TRACK,
                                            getString(R.string.repeating_current_song));
                                        break;

                                    case ONE_TRACK:
                                        setRepeatMode(
                                            Playlist.RepeatMode.ALL_TRACKS,
                                            getString(R.string.repeating_all_songs));
                                        break;

                                    case ALL_TRACKS:
                                        setRepeatMode(
                                            Playlist.RepeatMode.OFF,
                                            getString(R.string.repeat_is_off));
                                        break;

                                    default:
                                        break;
                                    }
                                }
    }

    /**
     * The menu item id is the track index and the group id says which action to run. An id of -1
     * and unknown groups go to the base class; every handled group returns true.
     */
    public boolean onContextItemSelected(MenuItem item)
    {
        int trackIndex = item.getItemId();
        if (trackIndex == -1)
            return super.onContextItemSelected(item);

        int groupId = item.getGroupId();
        switch (groupId)
        {
        // Keeps the item and shows the progress dialog; onPrepareDialog for dialog 3 starts the
        // fetch for pendingItem.
        case AUDIO_MENU_GROUP_TRACK_INFO:
            if (playlist != null)
            {
                AudioItem audioItem = playlist.getItem(trackIndex);
                if (audioItem != null)
                {
                    boolean isStream = audioItem.trackType.isLiveStream();
                    pendingItem = audioItem;
                    showDialog(3);
                }
            }
            break;

        case AUDIO_MENU_GROUP_SET_RINGTONE:
            // Each sound type first needs the write-settings permission, then the storage
            // permission, before setRingtone runs.
            if (ringtoneEnabled)
                if (!canWriteSettings())
                    requestWriteSettingsPermission(REQUEST_SET_RINGTONE, trackIndex);
                else
                    requestRingtoneWithPermission(REQUEST_SET_RINGTONE, trackIndex);
            break;

        case AUDIO_MENU_GROUP_SET_NOTIFICATION:
            if (notificationEnabled)
                if (!canWriteSettings())
                    requestWriteSettingsPermission(REQUEST_SET_NOTIFICATION, trackIndex);
                else
                    requestRingtoneWithPermission(REQUEST_SET_NOTIFICATION, trackIndex);
            break;

        case AUDIO_MENU_GROUP_SET_ALARM:
            if (alarmEnabled)
                if (!canWriteSettings())
                    requestWriteSettingsPermission(REQUEST_SET_ALARM, trackIndex);
                else
                    requestRingtoneWithPermission(REQUEST_SET_ALARM, trackIndex);
            break;

        case AUDIO_MENU_GROUP_SHARE:
            if (shareEnabled)
            {
                Intent intent = null;
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null)
                    {
                        String playingText = describeItem(audioItem);
                        if (playingText.length() == 0)
                            playingText = getString(R.string.listening_to, AppInfo.getAppName(this, appIndex));
                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", playingText);
                    } else
                    {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (intent != null)
                    startActivity(intent);
            }
            break;

        // Downloads a cacheable, non-live item and has it played when the download is done. The
        // play request and a load request for the saved playlist travel as pending intents, each
        // with its own request code from IdGenerator, since the system tells pending intents apart
        // by intent and request code but not by extras.
        case 11:
            if (playlist != null)
            {
                AudioItem audioItem = playlist.getItem(trackIndex);
                if (audioItem != null && audioItem.isCacheable() && !audioItem.trackType.isLiveStream())
                {
                    int requestCode = IdGenerator.next();
                    Playlist currentPlaylist = playlist;
                    String title = audioItem.title;
                    Intent playIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.audio.action.PLAY", null, this, AudioService.class);
                    playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
                    if (currentPlaylist != null)
                        playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_ID", currentPlaylist.id);
                    playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_MANAGER_PREFIX",
                        Audio473915_PlaylistManager.getActionPrefix());
                    if (title != null && !title.isEmpty())
                        playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TITLE", title);
                    Intent loadIntent = Audio473915_PlaylistManager.createLoadIntent(this, "Audio473915_playlist.json");
                    playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_LOAD_INTENT",
                        PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                    PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                    if (playPendingIntent == null)
                    {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        return true;
                    }
                    // With the cache service bound the download is queued directly; otherwise the
                    // request goes out as a start intent with the same uri and play-when-done
                    // pending intent.
                    if (audioCacheService != null)
                    {
                        audioCacheService.download(audioItem.uri, false, true, playPendingIntent);
                    } else
                    {
                        Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", audioItem.uri);
                        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY", true);
                        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY_INTENT", playPendingIntent);
                        startService(intent);
                    }
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            }
            break;

        // Downloads a cacheable, non-live item without playing it, directly or through a start
        // intent when the cache service is not bound.
        case 12:
            if (playlist != null)
            {
                AudioItem audioItem = playlist.getItem(trackIndex);
                if (audioItem != null && audioItem.isCacheable() && !audioItem.trackType.isLiveStream())
                {
                    if (audioCacheService != null)
                    {
                        audioCacheService.download(audioItem.uri);
                    } else
                    {
                        Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", audioItem.uri);
                        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
            }
            break;

        // Cancelling needs the bound cache service; without it nothing happens.
        case 13:
            if (playlist != null && audioCacheService != null)
            {
                AudioItem audioItem = playlist.getItem(trackIndex);
                if (audioItem != null)
                    audioCacheService.cancelDownload(audioItem.uri);
            }
            break;

        // Both groups play the chosen track.
        case 14:
        case 15:
            playTrack(trackIndex);
            getEventName();
            getActivityTitleForAnalytics();
            break;

        // Pause and stop only act when the service plays the shown list and the chosen track is
        // its current one.
        case 16:
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
            {
                audioService.retryCount = 0;
                audioService.setAutoPlay(false);
                Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
            break;

        case 17:
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
            {
                audioService.retryCount = 0;
                audioService.setAutoPlay(false);
                Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
            break;

        // Restarting from zero seeks the playing track and resets its saved progress; for any
        // other track only the saved progress in the cache service is reset.
        case 18:
            if (audioService != null && playlist != null)
            {
                boolean refresh = false;
                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                    audioService.seekTo(0);
                    if (audioCacheService != null)
                        audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                    refresh = true;
                } else
                if (audioCacheService != null)
                {
                    audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                    refresh = true;
                }
                if (refresh)
                {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
            break;

        // Deletes the item's cached file, directly or through a start intent when the cache
        // service is not bound.
        case 19:
            if (playlist != null)
            {
                AudioItem audioItem = playlist.getItem(trackIndex);
                if (audioItem != null)
                {
                    if (audioCacheService != null)
                    {
                        audioCacheService.deleteCachedFile(audioItem.uri);
                    } else
                    {
                        Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", audioItem.uri);
                        startService(intent);
                    }
                }
            }
            break;

        default:
            return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Builds the screen: inflates the music controls, wires the buttons, sets up the list,
     * restores saved state and then either asks the manager for the playlist or builds it from
     * resources. Services and receivers are attached later in onStart.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        localBroadcast = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audio473915_activity_title);

        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null)
        {
            viewStub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated controls keep their own root id.
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null)
                viewStub.setVisibility(View.GONE);
        }

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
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

        // use a linear layout manager
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // The layout must contain the recycler view; later methods use recyclerView without
        // checks.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appIndex == -1)
            appIndex = AppInfo.getAppNameResId(this);

        boolean restoringTrackInfo;
        // Restores what onSaveInstanceState stored; a track info request that was in progress
        // counts as restoring track info.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            restoringTrackInfo = showingTrackInfo;
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
                restoringTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else
        {
            restoringTrackInfo = false;
        }
        Intent intent = getIntent();
        if (intent != null)
        {
            // A track index passed by the launcher is played once the service and list are ready,
            // in onServiceConnected or refreshList.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        playFirstPending = false;

        // While the manager is already loading or expanding, no new request is sent; its broadcast
        // will deliver the list.
        if (Audio473915_PlaylistManager.isLoadingOrExpanding(this))
        {
            if (savedInstanceState == null)
            {
                // On a fresh start the expandable flag is worked out from the resources, and the
                // refresh menu item is wanted only when expandable; after a restore both come from
                // the bundle.
                playlistExpandable =
                    Playlist.isExpandable(
                        this,
                        R.array.Audio473915_track_types,
                        R.array.Audio473915_track_files);
                refreshNeeded = playlistExpandable;
            }
            // An expansion already running gets its refresh animation started, or marked pending
            // until the menu exists.
            if (Audio473915_PlaylistManager.isExpanding(this))
                updateRefreshItem();
        } else
        {
            playlistExpandable =
                Playlist.isExpandable(
                    this,
                    R.array.Audio473915_track_types,
                    R.array.Audio473915_track_files);

            if (playlistExpandable)
            {
                refreshNeeded = true;
                // The saved JSON is reused only while younger than one day,
                // unless track info forces 0.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
            } else
            {
                // Resource types/files must be same length
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.path = "Audio473915/playlist_904227_417767_473915";
                Playlist.PlaylistBuilder resourceBuilder =
                    builder.fromResources(
                        this,
                        R.array.Audio473915_track_files,
                        R.array.Audio473915_track_titles,
                        R.array.Audio473915_track_descriptions,
                        R.array.Audio473915_track_types);
                resourceBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();
                // A list built from resources is shown at once, without waiting for any broadcast.
                playlist = resourceBuilder.build();

                refreshList();
            }
        }

        // The hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // Keeps the display rotation at creation.
        if (display != null)
            lastRotation = display.getRotation();

        // -1 makes applyThemeColors use the toolbar theme's text colour.
        applyThemeColors(-1);
    }

    /**
     * Dialog 2 shows track info from the trackInfo fields, dialog 3 is the progress shown while
     * they are fetched. Content is filled in onPrepareDialog each time a dialog is shown.
     */
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {

        case 2:
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        // Either way of closing clears the flag that onSaveInstanceState stores.
                        showingTrackInfo = false;
                    }

                }).setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        showingTrackInfo = false;
                    }

                });
            dialog = builder.create();
            break;

        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

                @Override
                public final void onCancel(DialogInterface dialog)
                {
                    // Cancelling the progress dialog cancels the fetch task and clears the pending
                    // item, so onSaveInstanceState no longer stores it.
                    if (currentTask != null)
                    {
                        currentTask.cancel(true);
                        currentTask = null;
                        pendingItem = null;
                        removeDialog(3);
                    }
                }

                });
            dialog = progressDialog;
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Inflates the options menu, keeps share only when enabled and keeps refresh only when the
     * playlist can be refreshed. A refresh animation requested before the menu existed is started
     * here.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled)
        {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null)
            {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null)
                {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }

        if (refreshNeeded)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending)
                updateRefreshItem();
        } else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels a running metadata fetch and drops the pending item and the service reference before
     * the base class tears down.
     */
    protected void onDestroy()
    {
        if (currentTask != null)
        {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the options menu. The shuffle items leave itemHandled false, so after setting the
     * mode the base class's result is returned.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean itemHandled = false;

        int itemId = item.getItemId();
        switch (itemId)
        {
        case R.id.stop:
            itemHandled = true;
            if (audioService != null)
            {
                Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
            break;

        case R.id.shuffle_mode_on:
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            break;

        // The repeat items act only when there is a playlist.
        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                setRepeatMode(mode, null);
                itemHandled = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
                setRepeatMode(mode, null);
                itemHandled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
                setRepeatMode(mode, null);
                itemHandled = true;
            }
            break;

        case R.id.goto_current_track:
            itemHandled = true;
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;

        case R.id.refresh:
            itemHandled = true;
            // The scroll position is saved before expansion, so refreshList can return to it when
            // the new list arrives.
            savePosition();
            expandPlaylist();
            getEventName();
            getActivityTitleForAnalytics();
            break;

        case R.id.share:
        {
            itemHandled = true;
            String playingText = "";
            // A prepared player supplies the now-playing text and, for web items, the link;
            // otherwise the shown list's current track is described.
            boolean isPlaying = audioService != null && audioService.isPrepared();
            if (isPlaying)
            {
                String currentLink;

                String currentTitle = audioService.getNowPlayingText();
                if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(getString(R.string.no_track)))
                    playingText = getString(R.string.listening_to, currentTitle);
                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null && currentItem.isWebUrl())
                {
                    currentLink = currentItem.uri;
                    if (playingText.length() > 0)
                        playingText = playingText + " ";
                    playingText = playingText + currentLink;
                }
            } else
            if (playlist != null)
            {
                int currentTrack = playlist.getCurrentIndex();
                if (currentTrack != -1)
                {
                    AudioItem currentItem = playlist.getCurrentItem();
                    playingText = describeItem(currentItem);
                }
            }
            // With nothing to describe, the text names the app instead.
            if (playingText.length() == 0)
                playingText = getString(R.string.listening_to, AppInfo.getAppName(this, appIndex));
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", playingText);
            startActivity(intent);
            break;
        }
        }
        if (!itemHandled)
            return super.onOptionsItemSelected(item);
        else
            return true;
    }

    protected void onPause()
    {
        super.onPause();
        // Saving here keeps the list position even if the activity is later killed.
        savePosition();
        retainedForConfig = false;
    }

    /**
     * Starts the work behind a dialog each time it is shown. For dialog 3 it fetches info for
     * pendingItem; for dialog 2 it fills and hides the sections of the track info view.
     */
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id)
        {
        default:
            break;

        case 3:
        {
            final AudioItem item = pendingItem;
            if (item != null)
            {
                // Live streams get their details by fetching the stream's uri, unless that uri
                // failed last time, in which case the dialog opens with only the title.
                if (item.trackType.isLiveStream())
                {
                    if (isNewUrl(item.uri))
                    {
                        pendingItem = item;
                        HtmlFetchTask.ResultListener listener = new HtmlFetchTask.ResultListener() {

                            @Override
                            public void onResult(TrackMetadata metadata)
                            {
                                showTrackInfo(item, metadata);
                            }

                            // The failed URL is remembered, so isNewUrl skips the fetch next time.
                            @Override
                            public void onError(String uri, int code)
                            {
                                lastBad7Html = uri;
                                Toast.makeText(Audio473915.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
                            }
                        };
                        HtmlFetchTask htmlTask = new HtmlFetchTask(listener);
                        currentTask = htmlTask;
                        htmlTask.execute(new String[] {
                            item.uri
                        });
                    } else
                    {
                        showTrackInfo(item, TrackMetadata.empty());
                    }
                } else
                {
                    pendingItem = item;
                    TrackInfoCallback listener = new TrackInfoCallback() {

                        @Override
                        public void onTrackInfo(TrackInfo trackInfo)
                        {
                            showTrackInfo(item, trackInfo);
                        }
                    };
                    // Tracks packaged as assets are opened under the playlist's audio folder when
                    // one is set, for example folder "a" and uri "b.mp3" give "a/b.mp3"; other
                    // tracks are read from their uri.
                    if (item.isAsset())
                    {
                        AssetMetadataTask assetTask = new AssetMetadataTask(item, listener);
                        currentTask = assetTask;
                        try
                        {
                            String contentId = item.uri;
                            String audioFolder = (playlist != null) ? playlist.audioFolder : null;
                            if (audioFolder != null && !"".equals(audioFolder))
                                contentId = audioFolder + "/" + contentId;
                            assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(contentId)});
                        } catch (IOException e)
                        {
                            // When the asset cannot be opened, the progress dialog is closed and
                            // the info dialog opens with the item's own title and description.
                            e.printStackTrace();
                            currentTask = null;
                            pendingItem = null;
                            if (handler != null)
                                handler.post(new Runnable() {

                                    @Override
                                    public final void run()
                                    {
                                        removeDialog(3);
                                        showTrackInfo(item, (TrackInfo)null);
                                    }
                                });
                        }
                    } else
                    {
                        FileMetadataTask fileTask = new FileMetadataTask(item, listener);
                        currentTask = fileTask;
                        fileTask.execute(new String[] {
                            item.uri
                        });
                    }
                }
            } else
            if (handler != null)
                handler.post(new Runnable() {

                    @Override
                    public final void run()
                    {
                        // Reached when pendingItem is null, for example after a cancel; the
                        // progress dialog is simply removed.
                        removeDialog(3);
                    }
                });
            break;
        }

        case 2:
        {
            TextView textView;
            View headingView;
            View lineView;
            // Each optional section (artist, album, year, stream, description) has a heading, a
            // line and a text view. All three are hidden together when the value is null or empty.
            if (showingTrackInfo && trackInfoView != null)
            {
                textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null)
                {
                    // An empty or null title is shown as the no-title string.
                    String title;
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        title = trackInfoTitle;
                    else
                        title = getString(R.string.track_has_no_title);
                    textView.setText(title);
                }
                View artistFrameHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistFrameLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0)
                {
                    if (artistFrameHeading != null)
                        artistFrameHeading.setVisibility(View.GONE);
                    if (artistFrameLine != null)
                        artistFrameLine.setVisibility(View.GONE);
                    if (artistTextView != null)
                        artistTextView.setVisibility(View.GONE);
                } else
                {
                    if (artistFrameHeading != null)
                        artistFrameHeading.setVisibility(View.VISIBLE);
                    if (artistFrameLine != null)
                        artistFrameLine.setVisibility(View.VISIBLE);
                    if (artistTextView != null)
                    {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                View albumFrameHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumFrameLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0)
                {
                    if (albumFrameHeading != null)
                        albumFrameHeading.setVisibility(View.GONE);
                    if (albumFrameLine != null)
                        albumFrameLine.setVisibility(View.GONE);
                    if (albumTextView != null)
                        albumTextView.setVisibility(View.GONE);
                } else
                {
                    if (albumFrameHeading != null)
                        albumFrameHeading.setVisibility(View.VISIBLE);
                    if (albumFrameLine != null)
                        albumFrameLine.setVisibility(View.VISIBLE);
                    if (albumTextView != null)
                    {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                View yearFrameHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearFrameLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0)
                {
                    if (yearFrameHeading != null)
                        yearFrameHeading.setVisibility(View.GONE);
                    if (yearFrameLine != null)
                        yearFrameLine.setVisibility(View.GONE);
                    if (yearTextView != null)
                        yearTextView.setVisibility(View.GONE);
                } else
                {
                    if (yearFrameHeading != null)
                        yearFrameHeading.setVisibility(View.VISIBLE);
                    if (yearFrameLine != null)
                        yearFrameLine.setVisibility(View.VISIBLE);
                    if (yearTextView != null)
                    {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0)
                {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (shoutcastTextView != null)
                        shoutcastTextView.setVisibility(View.GONE);
                } else
                {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (shoutcastTextView != null)
                    {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0)
                {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (descriptionTextView != null)
                        descriptionTextView.setVisibility(View.GONE);
                } else
                {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (descriptionTextView != null)
                    {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after layout, restoring the position
                        // saved in onSaveInstanceState.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new Runnable() {

                                @Override
                                public final void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                    }
                }
            }
            break;
        }
        }
    }

    /**
     * Checks the submenu items that match the saved shuffle and repeat modes each time the menu
     * opens.
     */
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem modeMenu = menu.findItem(R.id.shuffle_mode);
        if (modeMenu != null)
        {
            SubMenu modeSubMenu = modeMenu.getSubMenu();
            if (modeSubMenu != null)
            {
                Playlist.ShuffleMode mode = getShuffleMode();
                int checkedItemId;
                if (mode == Playlist.ShuffleMode.SEQUENTIAL)
                    checkedItemId = R.id.shuffle_mode_off;
                else
                    checkedItemId = R.id.shuffle_mode_on;
                MenuItem item = modeSubMenu.findItem(checkedItemId);
                if (item != null)
                    item.setChecked(true);
            }
        }
        modeMenu = menu.findItem(R.id.repeat_mode);
        if (modeMenu != null)
        {
            SubMenu modeSubMenu = modeMenu.getSubMenu();
            if (modeSubMenu != null)
            {
                Playlist.RepeatMode mode = getRepeatMode();
                int checkedItemId = R.id.repeat_mode_off;
                switch (mode)
                {
                case ONE_TRACK:
                    checkedItemId = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    checkedItemId = R.id.repeat_mode_all;
                    break;

                default:
                    break;
                }
                MenuItem item = modeSubMenu.findItem(checkedItemId);
                if (item != null)
                    item.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the storage permission answer for the three sound requests, using the track stored
     * when asking. The pending request is cleared whatever the answer.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[])
    {
        switch (requestCode)
        {
        case REQUEST_SET_RINGTONE:
            // The track index is the one stored before the request was made.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
            break;

        case REQUEST_SET_NOTIFICATION:
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
            break;

        case REQUEST_SET_ALARM:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
            break;

        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Returning to the screen reloads an expandable playlist: a status of EXPANDED starts a new
     * expansion, SAVED loads the JSON if younger than a day, and any other status does nothing.
     */
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            AdHelper.reset();
            LoadStatus statusCode = Audio473915_PlaylistManager.readStatus(this);
            if (statusCode == LoadStatus.EXPANDED)
            {
                expandPlaylist();
            } else
            if (statusCode == LoadStatus.SAVED)
            {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume()
    {
        super.onResume();
    }

    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that the activity is being kept across a configuration change; onPause clears it.
        retainedForConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the track info dialog fields, the fetch in progress and the flags that onCreate reads
     * back under the same keys.
     */
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                // The scroll is read from the view, so a reopened dialog lands where it was.
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback service once, binds the cache service, registers the three local
     * receivers and refreshes the controls. onStop undoes each of these.
     */
    protected void onStart()
    {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested prevents a second bind while the first is still pending or bound;
        // playTrack may also set it.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent startIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
            bindService(startIntent, playbackConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound on each start; its connection loads the cache and starts the
        // sync pass.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.STATE_CHANGED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.POSITION_CHANGED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.TRACK_CHANGED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcast.registerReceiver(audioServiceReceiver, filter);
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcast.registerReceiver(ringtoneReceiver, filter);
        }
        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473915.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                localBroadcast.registerReceiver(playlistReceiver, filter);
        }
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds both services, unregisters the receivers and drops the looked-up views.
     */
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable && !Audio473915_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // The playback connection is unbound only when a bind was requested, since unbinding a
        // connection that was never bound throws.
        if (bindRequested)
        {
            unbindService(playbackConnection);
            serviceBound = false;
            bindRequested = false;
        }
        unbindService(cacheConnection);
        cacheBound = false;
        if (audioServiceReceiver != null)
        {
            localBroadcast.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            localBroadcast.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            localBroadcast.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // With seekBar null, progressUpdater stops on its next tick.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    /**
     * Tints the controls bar with the toolbar background swatch when one is known, then recolours
     * the controls from the action swatch, where -1 means use the theme.
     */
    protected void onToolbarSwatchReady(int backgroundSwatchColor, int actionSwatchColor)
    {
        if (backgroundSwatchColor != -1)
        {
            controlsColor = backgroundSwatchColor;
            LinearLayout musicControlsLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControlsLayout != null)
                musicControlsLayout.setBackgroundColor(controlsColor);
        }
        applyThemeColors(actionSwatchColor);
    }

    protected void onUserLeaveHint()
    {
    }

    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void onItemClick(int index)
    {
        // Negative positions are ignored.
        if (index < 0)
            return;

        playTrack(index);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds a row's long-press menu. Each entry uses the row position as its item id and the
     * action as its group, which onContextItemSelected reads back. Invalid positions get no
     * entries.
     */
    @Override
    public final void populateContextMenu(ContextMenu menu, int position)
    {
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null)
            {
                String trackTitle = audioItem.title;
                menu.setHeaderTitle(trackTitle);

                menu.add(AUDIO_MENU_GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry appears only on devices with a phone radio, matching the check in
            // setRingtone.
            if (ringtoneEnabled && hasTelephony())
                menu.add(AUDIO_MENU_GROUP_SET_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(AUDIO_MENU_GROUP_SET_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(AUDIO_MENU_GROUP_SET_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(AUDIO_MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Shared preferences file that holds the shuffle and repeat modes.
     */
    private static final String APP_PREFERENCES_NAME = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioActivity";
    private static final String SHUFFLE_MODE_PREFERENCE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_PREFERENCE_KEY = "REPEAT_MODE";
    /**
     * Request codes for the storage permission; they double as the request type kept in
     * pendingRequestType.
     */
    private static final int REQUEST_SET_RINGTONE = 1;
    private static final int REQUEST_SET_NOTIFICATION = 2;
    private static final int REQUEST_SET_ALARM = 3;
    /**
     * Request code for the write-settings screen, checked in onActivityResult.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * Menu group ids that tell onContextItemSelected which action a long-press entry stands for.
     */
    private static final int AUDIO_MENU_GROUP_SET_RINGTONE = 1;
    private static final int AUDIO_MENU_GROUP_SET_NOTIFICATION = 2;
    private static final int AUDIO_MENU_GROUP_SET_ALARM = 3;
    private static final int AUDIO_MENU_GROUP_SHARE = 4;
    private static final int AUDIO_MENU_GROUP_TRACK_INFO = 6;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last title passed to setTrackTitle, compared against the no-track string elsewhere.
     */
    private String statusText;
    /**
     * The list shown on screen; after onServiceConnected it may be the same object as the
     * service's list.
     */
    private Playlist playlist;
    private CacheStatusListener cacheListener;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private PlayerType playerType;
    private Toast toast;
    private AudioService audioService;
    private ServiceConnection playbackConnection;
    /**
     * serviceBound is true between onServiceConnected and unbinding; bindRequested is true from
     * the bind call until onStop unbinds.
     */
    private boolean serviceBound;
    private boolean bindRequested;
    private AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection;
    private boolean cacheBound;
    private LocalBroadcastManager localBroadcast;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareMenuEnabled;
    private int primaryColor;
    private int secondaryColor;
    private int controlsColor;
    private BlinkController blinkTimer;
    private boolean blinkVisible;
    private final Handler handler = new Handler();
    /**
     * True while the track info dialog should be shown; saved and restored with the instance
     * state.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched; non-null while the progress dialog is up.
     */
    AudioItem pendingItem;
    /**
     * The running metadata fetch, cancelled by the progress dialog's cancel and by onDestroy.
     */
    MetadataTask currentTask;
    /**
     * Uri of the last failed stream fetch, written by the fetch listener and read by isNewUrl.
     */
    volatile String lastBad7Html;
    private boolean playlistExpandable;
    private boolean retainedForConfig;
    int appIndex;
    private int lastRotation;
    /**
     * Ringtone request waiting for a permission answer; both are -1 when none waits.
     */
    private int pendingRequestType;
    private int pendingTrackIndex;
    /**
     * Launch requests: play the first track, or the given index; onServiceConnected or refreshList
     * consumes each once.
     */
    private boolean playFirstPending;
    private int autoPlayTrack;
    private CacheSyncTask cacheSyncTask;
    /**
     * Whether the refresh menu item is shown, the item itself, and whether its animation should
     * start once the item exists.
     */
    private boolean refreshNeeded;
    private MenuItem refreshItem;
    private boolean progressPending;
    private Runnable progressUpdater;
}
