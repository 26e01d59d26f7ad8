/*
 * Runs a playlist screen. It builds or loads a playlist, shows it in a RecyclerView, and controls
 * playback through a bound AudioService, while a bound AudioCacheService tracks downloads and
 * cached files. Button taps and list actions become intents started on the audio service. The
 * service answers with local broadcasts, which AudioServiceReceiver turns into seek bar, time,
 * title and play/pause updates. Loading and expanding the playlist runs in
 * Audio473916_PlaylistManager, which hands its result back through its static current playlist
 * plus a broadcast to PlaylistManagerReceiver. Bindings and receivers are set up in onStart and
 * undone in onStop, and shuffle and repeat modes are kept in shared preferences and copied into
 * both the activity's playlist and the service's.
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

import com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Playlist.PlaylistLoader;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click, item-click and context-menu listener, so refreshAdapter passes
 * this instance to the PlaylistAdapter for each role and the adapter's callbacks land in
 * onItemClick and populateContextMenu below.
 */
public class Audio473916 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

  /**
   * Context menu group ids. populateContextMenu adds each entry with the action as its group and
   * the row position as its item id, and onContextItemSelected switches on the group and reads the
   * row back from the item id.
   */
  private static final int CONTEXT_MENU_RINGTONE = 1;
  private static final int CONTEXT_MENU_NOTIFICATION = 2;
  private static final int CONTEXT_MENU_ALARM = 3;
  private static final int CONTEXT_MENU_SHARE = 4;
  private static final int CONTEXT_MENU_TRACK_INFO = 6;

  /**
   * Lower-cases the type name and appends the suffix, giving "audio_event" on every call.
   */
  private static String getEventName() {
    return "Audio".toLowerCase() + "_event";
  }

  /**
   * Builds the share text for one playlist item: the title plus any album, artist and year in
   * parentheses, then the uri for web items, all passed through the listening_to format string.
   * With no title, the uri alone is used. A null item or an item with no title and no uri formats
   * an empty description.
   */
  private String buildTrackDescription(AudioItem item) {
    String desc = "";
    if (item != null) {
      String title = item.title;
      if ((title != null) && (title.length() > 0)) {
        String album = item.album;
        String artist = item.artist;
        String year = item.year;
        boolean hasAlbum = ((album != null) && (album.length() > 0));
        boolean hasArtist = ((artist != null) && (artist.length() > 0));
        boolean hasYear = ((year != null) && (year.length() > 0));
        // Only the parts that are present go inside the parentheses, comma-separated in the order
        // album, artist, year. For example, title "Intro", album "Live" and artist "Band" with no
        // year give "Intro (Live, Band)", and title "Intro" with only artist "Band" gives "Intro
        // (Band)".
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
          } else {
            if (hasArtist) {
              title += artist;
              if (hasYear) {
                title += ", " + year;
              }
            } else if (hasYear) {
              title += year;
            }
          }
          title += ")";
        }
        desc = title;
        // For web items the uri follows the title after one space, so the shared text carries a
        // link that can be opened.
        if (item.isWebUrl()) {
          if (desc.length() > 0) {
            desc += " ";
          }
          desc += item.uri;
        }
      } else {
        // With no title, the description is the uri alone, or stays empty when the uri is null or
        // empty.
        String link = item.uri;
        if ((link != null) && (link.length() > 0)) {
          desc = item.uri;
        }
      }
    }
    return getString(R.string.listening_to, desc);
  }

  /**
   * Dialog ids for the showDialog/onCreateDialog/onPrepareDialog path. They share values with the
   * context menu group ids, but the two sets are only compared in separate switch statements.
   */
  private static final int DIALOG_TRACK_INFO = 2;

  private static final int DIALOG_WAITING = 3;

  /**
   * Cache and playback group ids, handled in onContextItemSelected alongside the ringtone, share
   * and track-info groups.
   */
  private static final int CONTEXT_MENU_CACHE = 11;

  private static final int CONTEXT_MENU_DOWNLOAD = 12;

  private static final int CONTEXT_MENU_STOP_DOWNLOAD = 13;

  private static final int CONTEXT_MENU_PLAY = 14;

  private static final int CONTEXT_MENU_PLAY_TRACK = 15;

  private static final int CONTEXT_MENU_PAUSE = 16;

  private static final int CONTEXT_MENU_STOP = 17;

  private static final int CONTEXT_MENU_RESET = 18;

  private static final int CONTEXT_MENU_UNCACHE = 19;

  /**
   * Shared by every instance of this activity and consulted by isParentReachable.
   */
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

  private static boolean enabled = true;

  /**
   * -1 means not yet set. onCreate fills it from AppInfo.getAppNameResId, and the share paths
   * later pass it to AppInfo.getAppName when they need fallback text.
   */
  int accentColor = -1;

  /**
   * Background color of the music control bar, set only when onToolbarSwatchReady receives a value
   * other than -1.
   */
  int swatchColor;

  /**
   * These codes do two jobs. They are stored in pendingRequestCode and passed as the request code
   * to ActivityCompat.requestPermissions, so onRequestPermissionsResult can map a grant back to
   * ringtone, notification or alarm.
   */
  private static final int PERMISSION_RINGTONE = 1;

  private static final int PERMISSION_NOTIFICATION = 2;

  private static final int PERMISSION_ALARM = 3;

  /**
   * Request code for the system write-settings screen, checked in onActivityResult before the
   * storage step continues.
   */
  private static final int REQUEST_WRITE_SETTINGS = 50;

  /**
   * Together with pendingTrackIndex, this holds the ringtone-type action and row index across the
   * permission round trips. -1 means nothing is pending. Both are reset when a dialog is declined
   * or cancelled, when write-settings access is refused, and after any permission result.
   */
  private int pendingRequestCode = -1;

  private int pendingTrackIndex = -1;

  /**
   * Last text put in the title view. It is saved across recreation and compared with the no_track
   * string to decide whether now-playing text may replace it or whether a stop should blank it.
   */
  private String statusText;

  /**
   * Read from PodcastPreferences in each onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;

  /**
   * One Toast is reused, so a new message replaces the text of the one on screen instead of
   * queueing behind it.
   */
  private Toast toast = null;

  /**
   * Ignores null or empty messages. The Toast is created on first use with empty text and only has
   * its text swapped afterwards.
   */
  private void showToast(String message) {
    if ((message != null) && (message.length() > 0)) {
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
   * Set from the binder's serviceReference in onServiceConnected. It may still be null there, so
   * every use checks it. onDestroy clears it, but onServiceDisconnected does not.
   */
  private AudioService audioService;

  /**
   * Carries all broadcasts between this activity and the audio, ringtone and playlist manager
   * services. The receivers are registered in onStart and unregistered in onStop.
   */
  private LocalBroadcastManager localBroadcastManager;

  /**
   * Available only while the cache service is bound. Menu actions that need it fall back to
   * starting AudioCacheService with an intent when it is null.
   */
  private AudioCacheService audioCacheService;

  /**
   * Bundle keys for the track info dialog contents, written in onSaveInstanceState and read back
   * in onCreate.
   */
  private static final String TAG_TRACK_INFO_TITLE = "TrackInfoTitle";

  private static final String TAG_TRACK_INFO_ARTIST = "TrackInfoArtist";

  private static final String TAG_TRACK_INFO_ALBUM = "TrackInfoAlbum";

  private static final String TAG_TRACK_INFO_YEAR = "TrackInfoYear";

  private static final String TAG_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

  private static final String TAG_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

  private static final String TAG_SHOWING_TRACK_INFO = "ShowingTrackInfo";

  private static final String TAG_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

  /**
   * Contents of the track info dialog. showTrackInfo fills them, onPrepareDialog displays them,
   * and they survive recreation through the instance state bundle. trackInfoScrollY restores the
   * scroll position of the description.
   */
  int trackInfoScrollY;

  String trackInfoTitle;

  String trackInfoAlbum;

  String trackInfoArtist;

  String trackInfoYear;

  String trackInfoShoutcast;

  String trackInfoDescription;

  /**
   * Item whose metadata is being fetched. A non-null value means the waiting dialog flow is in
   * progress. It is saved under GETTING_META_TAG so a recreated activity can restart the fetch.
   */
  AudioItem pendingTrack;

  /**
   * The running metadata task. It is cancelled when the waiting dialog is cancelled or the
   * activity is destroyed, and cleared by showTrackInfo once a result arrives.
   */
  MetadataTask pendingTask;

  /**
   * Inflated in onCreateDialog for DIALOG_TRACK_INFO. It stays null until that dialog has been
   * created once, and onPrepareDialog and onSaveInstanceState skip their work while it is null.
   */
  private View trackInfoView;

  private static final String TAG_LAST_BAD_HTML = "LastBad7Html";

  /**
   * A live-stream uri equal to this value is not fetched again: isNewBadHtml returns false for it,
   * and the waiting dialog then shows empty metadata. It is volatile so a write from another
   * thread is seen by the UI thread.
   */
  volatile String lastBadHtml;

  /**
   * True while the track info dialog should be shown. The dialog's OK button and cancel clear it,
   * and onCreate uses it to choose how fresh a loaded playlist must be.
   */
  boolean showingTrackInfo;

  private static final String TAG_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

  /**
   * Whether the track resources need expanding by the playlist manager. It decides whether the
   * refresh menu is kept, whether onStop saves the playlist and whether onRestart reloads it.
   */
  private boolean playlistExpandable;

  /**
   * When set, track 0 starts once both the playlist and the service exist. onServiceConnected or
   * refreshAdapter consumes it, whichever sees both first.
   */
  private boolean autoPlayPending;

  /**
   * Set while the instance is being retained for a configuration change and cleared again in
   * onPause.
   */
  private boolean retainingInstance;

  /**
   * Intent extra keys. The audio service and playlist manager read them, so their string values
   * must match on both sides.
   */
  private static final String EXTRA_TRACK_INDEX = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX";

  private static final String EXTRA_PLAYER_TYPE = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE";

  private static final String EXTRA_PLAYLIST_ID = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_ID";

  private static final String EXTRA_PLAYLIST_MANAGER_PREFIX = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_MANAGER_PREFIX";

  private static final String EXTRA_TITLE = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TITLE";

  private static final String EXTRA_LOAD_INTENT = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_LOAD_INTENT";

  private static final String EXTRA_AUTOPLAY_INTENT = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY_INTENT";

  /**
   * Keys in the activity's private preferences. savePlaybackState writes them, and refreshAdapter
   * reads the list index to restore the scroll position.
   */
  private static final String LISTINDEX_KEY = "listIndex";

  private static final String STATE_KEY = "playerState";

  private static final String TRACK_KEY = "currentTrack";

  protected RecyclerView recyclerView;

  protected LinearLayoutManager layoutManager;

  private MenuItem refreshMenuItem;

  /**
   * Records that refresh progress was requested before the refresh menu item existed.
   * onCreateOptionsMenu checks it and expands the item once the menu is built.
   */
  private boolean progressWhenReady;

  /**
   * Whether the refresh menu item is kept. onCreateOptionsMenu removes the item when this is
   * false.
   */
  private boolean needRefresh;

  /**
   * The playlist shown in the list. After onServiceConnected adopts the service's matching
   * playlist, this field and the service hold the same object, so index and state changes are seen
   * by both.
   */
  private Playlist playlist;

  private PlaylistLoader cacheCallback;

  private static final String EXTRA_AUTOPLAY = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY";

  private SeekBar seekBar;

  private TextView currentTimeView;

  private TextView totalTimeView;

  private TextView trackTitleView;

  private ImageButton playButton;

  private ImageButton pauseButton;

  /**
   * Both tint colors start from this fixed value until applyToolbarColors, run at the end of
   * onCreate, replaces them with theme-derived colors.
   */
  private int normalColor = -536870913;

  private int activeColor = -536870913;

  /**
   * serviceBound is true only between onServiceConnected and onStop or a disconnect.
   * serviceBindRequested records that bindService was already called, so onStart and playTrackAt
   * do not bind twice.
   */
  private boolean serviceBound;

  /**
   * Receives the audio service binding. On connect it reconciles the two playlists and runs any
   * pending autoplay.
   */
  private ServiceConnection audioServiceConnection = new ServiceConnection() {

    // The UI is refreshed first so the seek bar and buttons reflect the service before any
    // autoplay starts a track.
    public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
      audioService = ((AudioService) ((ServiceBinder) serviceBinder).serviceReference.get());
      serviceBound = true;
      updateUi();
      if (audioService != null) {
        // A session of this playlist that was already paused when the activity bound resumes the
        // blinking time display.
        if (isCurrentPlaylistPlaying())
          if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
            if (blinkTask != null) {
              blinkTask.start();
            }
          }
      }
      // Playlist reconciliation. An empty service gets this playlist, and a service already on the
      // same playlist keeps its instance, which this activity and its adapter then adopt so the
      // current index and playback state are not lost. A service on a different playlist is left
      // alone.
      if ((playlist != null) && (audioService != null)) {
        Playlist existingPlaylist = audioService.getPlaylist();
        if ((existingPlaylist == null) || (existingPlaylist.size() == 0)) {
          audioService.setPlaylist(playlist);
          audioService.retryCount = 0;
          audioService.setAutoPlay(false);
        } else if (playlist.isSamePlaylist(existingPlaylist)) {
          // Sharing the service's instance keeps the current track and playback state as the
          // service has them, instead of the copy built or loaded here.
          playlist = existingPlaylist;
          audioService.retryCount = 0;
          audioService.setAutoPlay(false);
          PlaylistAdapter adapter = ((PlaylistAdapter) (recyclerView.getAdapter()));
          if (adapter != null) {
            adapter.setPlaylist(existingPlaylist);
          }
        }
        // A track index from the launching intent wins over autoPlayPending. Each is consumed once
        // here, so a later reconnect does not replay it.
        if (autoPlayTrack >= 0) {
          playTrackAt(autoPlayTrack);
          autoPlayTrack = -1;
          autoPlayPending = false;
        } else if (autoPlayPending) {
          playTrackAt(0);
          autoPlayPending = false;
        }
      }
      // Icons are drawn from the saved preferences, not from either playlist.
      updateShuffleIcon(getShuffleMode());
      updateRepeatIcon(getRepeatMode());
    }

    // Only the flag changes. The stale audioService reference stays until onDestroy, and onStop
    // still unbinds because serviceBindRequested is unchanged.
    public final void onServiceDisconnected(ComponentName className) {
      serviceBound = false;
    }
  };

  /**
   * Set by the first bindService call and cleared in onStop, so each started period binds at most
   * once.
   */
  private boolean serviceBindRequested;

  private boolean cacheBound;

  private ServiceConnection cacheServiceConnection = new ServiceConnection() {

    // Cache binding. The service is pointed at its working file and this activity's cache file is
    // loaded before the sync task reads cache entries.
    public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
      audioCacheService = ((AudioCacheService) ((ServiceBinder) serviceBinder).serviceReference.get());
      cacheBound = true;
      audioCacheService.setCurrentFile("audio_cache.dat");
      audioCacheService.loadCache("Audio473916_cache.dat");
      // Brings the playlist's cache entries into line with the files and playback.
      cacheSyncTask = new CacheSyncTask();
      // The task reads the playlist and both services through this reference on its background
      // thread, so it must be set before execute.
      cacheSyncTask.activity = Audio473916.this;
      cacheSyncTask.execute();
    }

    // Dropping cacheCallback here keeps it from outliving the binding.
    public final void onServiceDisconnected(ComponentName className) {
      cacheBound = false;
      cacheCallback = null;
    }
  };

  /**
   * Feature switches, all on. They decide which context menu entries populateContextMenu adds,
   * whether onContextItemSelected acts on them and whether the share action stays in the options
   * menu.
   */
  private boolean ringtoneEnabled = true;

  private boolean notificationEnabled = true;

  private boolean alarmEnabled = true;

  private boolean shareEnabled = true;

  private boolean shareMenuEnabled = true;

  private static final String TAG_START_PROGRESS = "StartProgressWhenActionReady";

  private static final String TAG_NEED_REFRESH = "NeedRefreshAction";

  private static final String TAG_STATUS_STRING = "StatusText";

  private static final String EXTRA_FROM_NOTIFICATION = "fromNotification";

  /**
   * Flips on each blink step. Visible and invisible alternate, starting from whichever value it
   * holds when the blink starts.
   */
  private boolean blinking = false;

  /**
   * Created with the activity and bound to the UI thread's looper. It is used to move metadata
   * results and dialog removal onto that thread.
   */
  private final Handler handler = new Handler();

  /**
   * Each run toggles the current-time view's visibility. The Paused broadcast and a paused session
   * found on connect or load call start(), and hideTitleBlink calls stop() and leaves the view
   * visible.
   */
  private BlinkController blinkTask = new BlinkController(new Runnable() {

    public final void run() {
      if (currentTimeView != null) {
        if (blinking) {
          currentTimeView.setVisibility(View.VISIBLE);
        } else {
          currentTimeView.setVisibility(View.INVISIBLE);
        }
        blinking = !blinking;
      }
    }
  });

  /**
   * The text is recorded in statusText even when the view is missing, so onSaveInstanceState and
   * the no_track comparisons still see it. The view is looked up again whenever the cached
   * reference was cleared.
   */
  private void setTrackTitle(String title) {
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = ((TextView) findViewById(R.id.track_title));
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  /**
   * Looks the view up lazily, as setTrackTitle does. currentTimeView is never cleared, so the
   * first lookup is kept.
   */
  private void setCurrentTime(String time) {
    if (currentTimeView == null) {
      currentTimeView = ((TextView) findViewById(R.id.time_current));
    }
    if (currentTimeView != null) {
      currentTimeView.setText(time);
    }
  }

  private void setTotalTime(String time) {
    if (totalTimeView == null) {
      totalTimeView = ((TextView) findViewById(R.id.time_total));
    }
    if (totalTimeView != null) {
      totalTimeView.setText(time);
    }
  }

  /**
   * Polls the service once a second while it plays. It moves the seek bar and time label and
   * reschedules itself only while isPlaying() is true, so the updates stop after a pause or stop
   * until updateUi posts it again.
   */
  private Runnable progressRunnable = new Runnable() {

    public final void run() {
      if ((audioService != null) && (seekBar != null)) {
        int position = audioService.getCurrentPosition();
        // -1 from the service means no position is known, so the label shows 0:00 instead of a
        // formatted time.
        if (position != -1) {
          seekBar.setProgress(position);
          setCurrentTime(TimeFormatter.format(position));
        } else {
          seekBar.setProgress(position);
          setCurrentTime("0:00");
        }
        if (audioService.isPlaying()) {
          seekBar.postDelayed(progressRunnable, 1000);
        }
      }
    }
  };

  /**
   * Asks SetRingtoneService to apply one playlist track as a ringtone, notification or alarm
   * sound. The checks run in order: external storage mounted, a playlist present, a valid row, not
   * a live stream, and for ringtones a phone radio. Each failure shows its own toast and stops.
   * The service reports back through the RINGTONE_SET or ERROR broadcasts.
   */
  private void setRingtone(int rowIndex, int type) {
    if ("mounted".equals(Environment.getExternalStorageState())) {
      AudioItem selectedItem = null;
      if (playlist != null) {
        if (playlist.isValidIndex(rowIndex)) {
          selectedItem = playlist.getItem(rowIndex);
        }
        if (selectedItem != null) {
          // A live stream has no fixed file to use as a sound, so it is refused for all three
          // types.
          if (selectedItem.trackType.isLiveStream()) {
            Toast
                .makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                .show();
          } else {
            // Only the ringtone type needs telephony. Notification and alarm sounds are still
            // allowed on devices without a phone radio.
            if (!isPhoneAvailable() && (type == RingtoneManager.TYPE_RINGTONE)) {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
              // The item, the playlist's audio folder and the type travel as extras, so the
              // service needs no access to this activity.
              Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
              ringtoneIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.AUDIO_ITEM", selectedItem);
              ringtoneIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
              ringtoneIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_TYPE", type);
              startService(ringtoneIntent);
            }
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast
          .makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG)
          .show();
    }
  }

  /**
   * Makes the row the current index, hands this playlist to the service and starts playback of
   * that index. Nothing is sent when the adapter has no item at the index or the service is not
   * connected, though the playlist's index has already moved.
   */
  private void playTrackAt(int index) {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    // The item comes from the adapter, not the playlist, so the index is checked against what the
    // list currently shows.
    PlaylistAdapter adapter = ((PlaylistAdapter) (recyclerView.getAdapter()));
    AudioItem item = (adapter != null ? adapter.getItem(index) : null);
    if ((item != null) && (audioService != null)) {
      audioService.setPlaylist(playlist);
      audioService.retryCount = 0;
      audioService.setAutoPlay(false);
      Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      playIntent.putExtra(EXTRA_TRACK_INDEX, index);
      startService(playIntent);
      // Clearing the cached title view makes the next setTrackTitle look it up again.
      trackTitleView = null;
      // If the service was started but not yet bound, binding with the same intent leads to
      // onServiceConnected, which refreshes the UI. Otherwise the UI is refreshed right away.
      if (!serviceBound) {
        serviceBindRequested = true;
        bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
      } else {
        updateUi();
      }
    }
  }

  /**
   * Maps a RingtoneManager type to its display name for error toasts. Any other value throws
   * IllegalArgumentException, so callers must pass one of the three types.
   */
  private String getRingtoneTypeName(int type) {
    int ringtoneResId;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        ringtoneResId = R.string.ringtone;
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        ringtoneResId = R.string.notification_sound;
        break;
      case RingtoneManager.TYPE_ALARM:
        ringtoneResId = R.string.alarm_sound;
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return getString(ringtoneResId);
  }

  /**
   * Reports no phone only when a TelephonyManager exists and says PHONE_TYPE_NONE. A missing
   * TelephonyManager counts as available.
   */
  private boolean isPhoneAvailable() {
    boolean available = true;
    TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
    if (telephonyManager != null) {
      int phoneType = telephonyManager.getPhoneType();
      if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
        available = false;
      }
    }
    return available;
  }

  /**
   * Stores the pending action, then asks the user to open the system write-settings screen for
   * this package. onActivityResult picks up the result under REQUEST_WRITE_SETTINGS. Declining or
   * cancelling clears the pending action.
   */
  private void requestWriteSettingsPermission(int permissionCode, int rowIndex) {
    pendingRequestCode = permissionCode;
    pendingTrackIndex = rowIndex;
    String message = getString(R.string.write_settings_permission_request);
    // The same listener serves both buttons, so anything other than the positive button counts as
    // a refusal.
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

      public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            permissionIntent.setData(Uri.parse("package:com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019"));
            startActivityForResult(permissionIntent, REQUEST_WRITE_SETTINGS);
            break;
          default:
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
            break;
        }
      }
    };
    // Back or tapping outside the dialog counts as a refusal too, so nothing is left pending.
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

      public final void onCancel(DialogInterface dialog) {
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
      }
    };
    showConfirmDialog(message, listener, cancelListener);
  }

  /**
   * Shows an OK/Cancel dialog in which both buttons call the same listener, which has to check the
   * button id.
   */
  private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                 DialogInterface.OnCancelListener cancelListener) {
    new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
      .setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
  }

  /**
   * Before Android M, apps need no runtime grant to write system settings, so the check always
   * passes there.
   */
  private boolean canWriteSettings() {
    boolean canWrite = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      canWrite = Settings.System.canWrite(this);
    }
    return canWrite;
  }

  /**
   * Second step of setting a sound: gets WRITE_EXTERNAL_STORAGE, then calls setRingtone. With the
   * permission already granted it acts at once and clears the pending state. Otherwise the system
   * request, or a rationale dialog before it, leads to onRequestPermissionsResult, which uses the
   * stored row index.
   */
  private void requestStoragePermission(int permissionCode, int rowIndex) {
    pendingRequestCode = permissionCode;
    pendingTrackIndex = rowIndex;
    // A missing grant leads to a system request, preceded by a rationale dialog when the platform
    // says one should be shown.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      // The rationale dialog's OK uses pendingRequestCode rather than the argument, so the value
      // it carries is the one stored on entry.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        String message = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

          public final void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(Audio473916.this,
                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                break;
              default:
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
                break;
            }
          }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

          public final void onCancel(DialogInterface dialog) {
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
          }
        };
        showConfirmDialog(message, listener, cancelListener);
      } else {
        // Without a rationale the request goes out at once, using the permission code as the
        // request code.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCode);
      }
    } else {
      // Already granted: the permission code picks the sound type directly, with no callback round
      // trip.
      switch (permissionCode) {
        case PERMISSION_RINGTONE:
          setRingtone(rowIndex, RingtoneManager.TYPE_RINGTONE);
          break;
        case PERMISSION_NOTIFICATION:
          setRingtone(rowIndex, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case PERMISSION_ALARM:
          setRingtone(rowIndex, RingtoneManager.TYPE_ALARM);
          break;
        default:
          break;
      }
      // The action is done, so nothing is left for onRequestPermissionsResult to act on.
      pendingRequestCode = -1;
      pendingTrackIndex = -1;
    }
  }

  /**
   * Private preferences shared by every instance of this screen. They hold the PLAYLIST_MODE and
   * REPEAT_MODE names.
   */
  private SharedPreferences getAudioPreferences() {
    return getSharedPreferences("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioActivity", MODE_PRIVATE);
  }

  /**
   * Collapses the refresh item's action view to end the progress display, and drops a deferred
   * request so onCreateOptionsMenu does not restart it.
   */
  private void hideRefreshMenu() {
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    progressWhenReady = false;
  }

  /**
   * Asks the playlist manager to write this playlist to its JSON file. The playlist is published
   * through the manager's static setter before the service starts, so the save works on this exact
   * instance.
   */
  void savePlaylist() {
    Intent saveIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473916.PlaylistManager.action.SAVE", null, this, Audio473916_PlaylistManager.class);
    saveIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME", "Audio473916_playlist.json");
    Audio473916_PlaylistManager.setCurrentPlaylist(playlist);
    startService(saveIntent);
  }

  /**
   * True when the service holds this same playlist, whether it is playing, paused or stopped. Most
   * UI updates and broadcasts are ignored when it is false.
   */
  private boolean isCurrentPlaylistPlaying() {
    return (audioService != null) &&
      (playlist != null) &&
      (playlist.isSamePlaylist(audioService.getPlaylist()));
  }

  /**
   * Shows exactly one of the play and pause buttons. Pause appears only when the caller asks for
   * it and the service is on this playlist, so another playlist's playback never shows pause here.
   */
  private void updatePlayPauseButtons(boolean showPause) {
    boolean showPauseButton = (showPause && isCurrentPlaylistPlaying());
    if (playButton == null) {
      playButton = ((ImageButton) findViewById(R.id.play));
    }
    if (playButton != null) {
      if (showPauseButton) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = ((ImageButton) findViewById(R.id.pause));
    }
    if (pauseButton != null) {
      if (showPauseButton) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Stops the blink and forces the time visible, so a stop that lands on an invisible step does
   * not leave the time hidden.
   */
  private void hideTitleBlink() {
    if (blinkTask != null) {
      if (currentTimeView != null) {
        blinkTask.stop();
        currentTimeView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Rebuilds the control bar from the service. With this playlist in the service it enables
   * seeking and shows position, duration and title. Otherwise it resets everything to zero and the
   * no_track title.
   */
  private void updateUi() {
    // The seek bar is looked up on every call because onStop clears the field.
    seekBar = ((SeekBar) findViewById(R.id.seekbar));
    if (seekBar != null) {
      if ((audioService != null) && isCurrentPlaylistPlaying()) {
        seekBar.setEnabled(true);
        if (audioService.isPrepared()) {
          seekBar.setMax(audioService.getDuration());
          // Now-playing text replaces the title only when no title view is cached, no text was
          // set, or the placeholder is shown. An error message or blanked title stays.
          if ((trackTitleView == null) ||
            (statusText == null) ||
            statusText.equals(getString(R.string.no_track))) {
            String nowPlaying = audioService.getNowPlayingText();
            setTrackTitle(nowPlaying);
          }
          // -1 for position or duration shows as progress 0 and "0:00" instead of a formatted
          // time.
          int seekPosition = audioService.getCurrentPosition();
          if (seekPosition != -1) {
            seekBar.setProgress(seekPosition);
            setCurrentTime(TimeFormatter.format(seekPosition));
          } else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
          int totalTime = audioService.getDuration();
          if (totalTime != -1) {
            setTotalTime(TimeFormatter.format(totalTime));
          } else {
            setTotalTime("0:00");
          }
          // Restarts the one-second polling. progressRunnable stops itself once playback stops.
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressRunnable, 1000);
          }
        } else {
          seekBar.setProgress(0);
        }
        // A new listener is installed on every call. Only user drags seek, and only while this
        // playlist is in the service. Programmatic progress updates are ignored.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
              if (audioService != null) {
                if (isCurrentPlaylistPlaying()) {
                  audioService.seekTo(progress);
                }
                setCurrentTime(TimeFormatter.format(progress));
              }
            }
          }

          public void onStartTrackingTouch(SeekBar seekBar) {

          }

          public void onStopTrackingTouch(SeekBar seekBar) {

          }
        });
        // Play/pause follow the service's current playing state.
        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        // Reset state: seeking disabled, times zeroed, placeholder title, blinking stopped, and
        // the list redrawn so no row keeps a playing marker.
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        updatePlayPauseButtons(false);
        setCurrentTime("0:00");
        setTotalTime("0:00");
        setTrackTitle(getString(R.string.no_track));
        hideTitleBlink();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Reads the shuffle mode from preferences, defaulting to SEQUENTIAL. The playlist, service and
   * SEQUENTIAL fallbacks apply only when no preferences object is returned.
   */
  private Playlist.ShuffleMode getShuffleMode() {
    Playlist.ShuffleMode shuffleMode = null;
    SharedPreferences prefs = getAudioPreferences();
    if (prefs != null) {
      String shuffleModeString = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
      // valueOf throws for a stored name that is not a ShuffleMode constant.
      shuffleMode = Playlist.ShuffleMode.valueOf(shuffleModeString);
    }
    if (shuffleMode == null) {
      if (playlist != null) {
        shuffleMode = playlist.shuffleMode;
      } else if (audioService != null) {
        shuffleMode = audioService.getShuffleMode();
      } else {
        shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return shuffleMode;
  }

  /**
   * Applies the mode to this playlist and the service's, redraws the icon, saves the name
   * synchronously with commit, and toasts the message if there is one.
   */
  private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
    if (playlist != null) {
      playlist.shuffleMode = shuffleMode;
      if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist svcPlaylist = null;
    if (audioService != null) {
      svcPlaylist = audioService.getPlaylist();
    }
    // When both hold the same object, the first shuffle already reordered it. hasSameOrder is then
    // true, so it is not shuffled a second time. A separate service playlist is shuffled only when
    // its order differs from this one.
    if (svcPlaylist != null) {
      svcPlaylist.shuffleMode = shuffleMode;
      if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
        if ((playlist == null) || (!svcPlaylist.hasSameOrder(playlist))) {
          svcPlaylist.shuffle();
        }
      }
    }
    updateShuffleIcon(shuffleMode);
    SharedPreferences prefs = getAudioPreferences();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", shuffleMode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }

  /**
   * Same lookup as getShuffleMode, for the repeat mode, with OFF as the stored default and final
   * fallback.
   */
  private Playlist.RepeatMode getRepeatMode() {
    Playlist.RepeatMode repeatMode = null;
    SharedPreferences prefs = getAudioPreferences();
    if (prefs != null) {
      String repeatModeString = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
      repeatMode = Playlist.RepeatMode.valueOf(repeatModeString);
    }
    if (repeatMode == null) {
      if (playlist != null) {
        repeatMode = playlist.repeatMode;
      } else if (audioService != null) {
        repeatMode = audioService.getRepeatMode();
      } else {
        repeatMode = Playlist.RepeatMode.OFF;
      }
    }
    return repeatMode;
  }

  /**
   * Tints the shuffle indicator: SEQUENTIAL reloads the shuffle drawable and uses activeColor,
   * SHUFFLE keeps the current drawable and uses normalColor. Nothing happens when the button is
   * missing from the layout.
   */
  private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
    int color;
    ImageButton shuffleButton = ((ImageButton) findViewById(R.id.indicator_shuffle));
    if (shuffleButton != null) {
      switch (shuffleMode) {
        case SEQUENTIAL:
          shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          color = activeColor;
          break;
        case SHUFFLE:
          color = normalColor;
          break;
        default:
          shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          shuffleButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
          return;
      }
      shuffleButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Chooses the repeat drawable and tint: OFF shows the plain repeat icon in activeColor,
   * ONE_TRACK shows the repeat-one icon in normalColor, and ALL_TRACKS shows the plain repeat
   * icon. The tint at the end of the switch is applied last.
   */
  private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
    int color;
    ImageView repeatButton = ((ImageView) findViewById(R.id.indicator_repeat));
    if (repeatButton != null) {
      switch (repeatMode) {
        case OFF:
          repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          color = activeColor;
          break;
        case ONE_TRACK:
          repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
          color = normalColor;
          break;
        case ALL_TRACKS:
          repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          repeatButton.setColorFilter(ThemeUtils.getAttributeColor(this, R.attr.colorPrimary));
          color = normalColor;
          break;
        default:
          repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          repeatButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
          return;
      }
      repeatButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * The service is updated first, then this playlist, then the icon and preferences, so a later
   * getRepeatMode reads the new value from preferences.
   */
  private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.repeatMode = repeatMode;
    }
    updateRepeatIcon(repeatMode);
    SharedPreferences prefs = getAudioPreferences();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }

  /**
   * Saves the first fully visible row (0 when none is fully visible), the playback state and the
   * current index in the activity's private preferences. Nothing is saved when no layout manager
   * exists.
   */
  private void savePlaybackState() {
    if (layoutManager != null) {
      int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (listIndex == RecyclerView.NO_POSITION) {
        listIndex = 0;
      }
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
          editor.putInt(LISTINDEX_KEY, listIndex);
          if (playlist != null) {
            AudioService.PlaybackState prevState = playlist.playbackState;
            editor.putString(STATE_KEY, prevState.name());
            int currentTrack = playlist.getCurrentIndex();
            editor.putInt(TRACK_KEY, currentTrack);
          }
          editor.commit();
        }
      }
    }
  }

  /**
   * Sets normalColor and activeColor, then tints the controls with them. -1 means the color comes
   * from the toolbar theme's text color, kept as is when no toolbar_theme attribute resolves.
   * activeColor is the theme's secondary color derived from normalColor, or normalColor itself
   * without that attribute. For example, with colorInt -1 and no toolbar_theme attribute, both
   * colors keep the previous normalColor.
   */
  private void applyToolbarColors(int colorInt) {
    int resolvedColor;
    if (colorInt == -1) {
      resolvedColor = normalColor;
      int themeAttrId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
      if (themeAttrId != 0) {
        resolvedColor = ThemeUtils.getTextColor(ThemeUtils.getStyledTheme(this, themeAttrId));
      }
    } else {
      resolvedColor = colorInt;
    }
    normalColor = resolvedColor;
    resolvedColor = normalColor;
    int themeAttrId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
    if (themeAttrId != 0) {
      resolvedColor = ThemeUtils.getSecondaryColor(ThemeUtils.getStyledTheme(this, themeAttrId), normalColor);
    }
    activeColor = resolvedColor;
    // Play, pause, prev, next, title and times use normalColor, and the shuffle and repeat
    // indicators use activeColor. Each view is skipped when missing from the layout.
    ImageView playButton = ((ImageView) findViewById(R.id.play));
    if (playButton != null) {
      playButton.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pauseButton = ((ImageView) findViewById(R.id.pause));
    if (pauseButton != null) {
      pauseButton.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
    }
    TextView infoTitleView = ((TextView) findViewById(R.id.track_title));
    if (infoTitleView != null) {
      infoTitleView.setTextColor(normalColor);
    }
    TextView infoTimeView = ((TextView) findViewById(R.id.time_current));
    if (infoTimeView != null) {
      infoTimeView.setTextColor(normalColor);
    }
    ImageView infoPrevView = ((ImageView) findViewById(R.id.prev));
    if (infoPrevView != null) {
      infoPrevView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView infoNextView = ((ImageView) findViewById(R.id.next));
    if (infoNextView != null) {
      infoNextView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView infoShuffleView = ((ImageView) findViewById(R.id.indicator_shuffle));
    if (infoShuffleView != null) {
      infoShuffleView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView infoRepeatView = ((ImageView) findViewById(R.id.indicator_repeat));
    if (infoRepeatView != null) {
      infoRepeatView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }
    TextView controlsTimeView = ((TextView) findViewById(R.id.time_total));
    if (controlsTimeView != null) {
      controlsTimeView.setTextColor(normalColor);
    }
  }

  /**
   * maxAge goes to the manager in milliseconds. Callers pass 0 or DateUtils.DAY_IN_MILLIS, one
   * day.
   */
  private void startPlaylistLoad(long maxAge) {
    Intent loadIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473916.PlaylistManager.action.LOAD", null, this, Audio473916_PlaylistManager.class);
    loadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME", "Audio473916_playlist.json");
    loadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(loadIntent);
  }

  /**
   * Shows refresh progress by expanding the refresh item's action view. If the options menu is not
   * built yet, the request is recorded for onCreateOptionsMenu.
   */
  private void updateRefreshMenu() {
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
      progressWhenReady = false;
    } else {
      progressWhenReady = true;
    }
  }

  public class SetRingtoneReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.ERROR".equals(action);
      }
    }
  }

  /**
   * Turns audio service broadcasts into UI updates. Every broadcast is dropped unless the service
   * holds this playlist, so another screen's playback never changes this control bar.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!isCurrentPlaylistPlaying()) {
        return;
      }
      if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.STATE");
        int playerTypeOrdinal = intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
        // The STATE extra must name a PlaybackState constant. A missing or unknown name makes
        // valueOf throw.
        AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
        switch (state) {
          // Preparing shows the pause button and a zeroed time right away, before playback starts.
          case Preparing:
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }
            updatePlayPauseButtons(true);
            hideTitleBlink();
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTime("0:00");
            break;
          // The seek bar may have been cleared by onStop, so it is looked up again before being
          // reset.
          case Stopped:
            if (seekBar == null) {
              seekBar = ((SeekBar) findViewById(R.id.seekbar));
            }
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTime("0:00");
            updatePlayPauseButtons(false);
            hideTitleBlink();
            // After a stop the title is blanked unless it already shows the no_track placeholder.
            if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }
            break;
          // Playing does a full updateUi, so duration and polling start for the new track.
          case Playing:
            updateUi();
            updatePlayPauseButtons(true);
            hideTitleBlink();
            break;
          // Paused shows play and starts the blinking time. Playing, Preparing and Stopped each
          // stop it.
          case Paused:
            updatePlayPauseButtons(false);
            if (blinkTask != null) {
              blinkTask.start();
            }
            break;
          default:
            break;
        }
        // Every state change redraws the list so the rows' playing markers follow the service.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.POSITION_CHANGED".equals(action)) {
        // Position updates move the seek bar only when it is cached. The label is set either way.
        if (seekBar != null) {
          int seekPosition = intent.getIntExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.SEEK_POSITION", 0);
          seekBar.setProgress(seekPosition);
          setCurrentTime(TimeFormatter.format(seekPosition));
        }
      } else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        // An empty text shows the placeholder. While the service is stopped, non-empty text blanks
        // the title unless the placeholder is already shown, matching the Stopped branch above.
        String nowPlaying = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.NOW_PLAYING_TEXT");
        if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
          nowPlaying = getString(R.string.no_track);
        } else {
          if ((audioService != null) && (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped)) {
            if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
              nowPlaying = "";
            }
          }
        }
        setTrackTitle(nowPlaying);
      } else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.ERROR".equals(action)) {
        // A service error message replaces the title. A broadcast without a message changes
        // nothing.
        String errorMessage = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          setTrackTitle(errorMessage);
        }
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
    }
  }

  /**
   * Created and registered in onStart, unregistered and cleared in onStop, so each start has a
   * fresh receiver.
   */
  private PlaylistManagerReceiver playlistManagerReceiver;

  private SetRingtoneReceiver setRingtoneReceiver;

  private AudioServiceReceiver audioServiceReceiver;

  private static final String GETTING_META_TAG = "GettingTrackInfo";

  private CacheSyncTask cacheSyncTask;

  /**
   * True for a non-null uri other than lastBadHtml. The waiting dialog only starts an HTML fetch
   * for a live stream when this is true.
   */
  private boolean isNewBadHtml(String newHtml) {
    return ((newHtml != null) && (!newHtml.equals(lastBadHtml)));
  }

  // Hands the new playlist to the service, keeping the service's current track selected when it is in it.
  private void syncServicePlaylist(Playlist newPlaylist) {
    if ((audioService != null) && (newPlaylist != null)) {
      Playlist svcPlaylist = audioService.getPlaylist();
      if (svcPlaylist != null) {
        // Callers pass the activity's own playlist field, which already holds the new playlist.
        // This test therefore compares the service's playlist with the new one, and when matches
        // holds the index search below is skipped.
        if (!svcPlaylist.matches(playlist)) {
          // A playlist that is neither matching nor the same playlist is never handed to the
          // service. The service keeps playing what it has.
          if (!svcPlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          // The service's own index is used as is when the item at it in the new playlist is the
          // service's current track. For example, if index 3 holds that track, the new playlist gets index
          // 3. If index 3 holds another item and the track sits at 5 in the new list, the index
          // becomes 5. The lookup tries the item first, then its uri.
          int svcTrackIndex = svcPlaylist.getCurrentIndex();
          if ((svcTrackIndex == -1) || !AudioItem.areSame(newPlaylist.getItem(svcTrackIndex), audioService.getCurrentItem())) {
            AudioItem currentTrack = audioService.getCurrentItem();
            if (currentTrack != null) {
              svcTrackIndex = newPlaylist.indexOf(currentTrack);
              if (svcTrackIndex == -1) {
                svcTrackIndex = newPlaylist.indexOfUri(currentTrack.uri);
              }
            } else {
              svcTrackIndex = -1;
            }
          }
          if (newPlaylist.isValidIndex(svcTrackIndex)) {
            newPlaylist.setCurrentIndex(svcTrackIndex);
          }
        }
        // The new playlist takes the service's playback state, so list rows show it as playing or
        // paused at once.
        newPlaylist.playbackState = audioService.getPlaybackState();
      }
      // The retry count is reset to 0 on every hand-over, as at each other setPlaylist call in
      // this class.
      audioService.setPlaylist(newPlaylist);
      audioService.retryCount = 0;
    }
  }

  /**
   * Handles the playlist manager's results: a loaded or expanded playlist replaces this one and is
   * synchronized with the service, a failed load starts an expansion, and expansion errors end the
   * refresh progress.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473916.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Computed before the playlist is replaced. It is true when the service has no playlist or
        // holds the same playlist as the old one here.
        boolean wasPlaying = ((audioService != null) &&
          ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist)));
        // Modes are read before the swap, so the saved preferences override whatever the loaded
        // file holds.
        Playlist.RepeatMode currentRepeatMode = getRepeatMode();
        Playlist.ShuffleMode currentShuffleMode = getShuffleMode();
        // The loaded playlist is read from the manager's static holder, not from the broadcast.
        // Nothing changes when it is null.
        Playlist loadedPlaylist = Audio473916_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = currentRepeatMode;
          playlist.shuffleMode = currentShuffleMode;
          syncServicePlaylist(playlist);
          refreshAdapter();
          updateShuffleIcon(getShuffleMode());
          updateRepeatIcon(getRepeatMode());
          // A freshly loaded playlist is saved back at once through the manager.
          savePlaylist();
          if (wasPlaying) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
          }
          updateUi();
          if (audioService != null) {
            if (isCurrentPlaylistPlaying()) {
              if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (blinkTask != null) {
                  blinkTask.start();
                }
              }
            }
          }
        }
      } else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473916.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // When no saved playlist loads, one is built by expanding the track resources, and its
        // EXPANDED broadcast comes back here.
        startPlaylistExpand();
      } else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473916.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        // Same steps as a load, without saving here, since startPlaylistExpand asks the manager to
        // save after expanding. The refresh progress ends whether or not a playlist came back.
        boolean wasPlaying = ((audioService != null) &&
          ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist)));
        Playlist.RepeatMode currentRepeatMode = getRepeatMode();
        Playlist.ShuffleMode currentShuffleMode = getShuffleMode();
        Playlist expandedPlaylist = Audio473916_PlaylistManager.getCurrentPlaylist();
        if (expandedPlaylist != null) {
          playlist = expandedPlaylist;
          playlist.repeatMode = currentRepeatMode;
          playlist.shuffleMode = currentShuffleMode;
          syncServicePlaylist(playlist);
          refreshAdapter();
          updateShuffleIcon(getShuffleMode());
          updateRepeatIcon(getRepeatMode());
          if (wasPlaying) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
          }
        }
        hideRefreshMenu();
      } else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473916.PlaylistManager.broadcast.ERROR".equals(action)) {
        String statusString = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.STATUS");
        if (statusString != null) {
          // The STATUS extra must name a LoadStatus constant. Only an expanding error ends the
          // refresh progress; loading and saving errors change nothing here.
          LoadStatus status = LoadStatus.valueOf(statusString);
          switch (status) {
            case ERROR_LOADING:
            case ERROR_SAVING:
              break;
            case ERROR_EXPANDING:
              hideRefreshMenu();
              break;
            default:
              break;
          }
        }
      }
    }
  }

  /**
   * False with no cache service or an empty path. Otherwise it asks the cache service to resolve
   * the stored file name and checks that the file exists on disk.
   */
  private boolean cachedFileExists(String localPath) {
    return (audioCacheService != null) &&
      (localPath != null) &&
      (localPath.length() > 0) &&
      new File(audioCacheService.getPath(localPath)).exists();
  }

  /**
   * Brings the cache service's entries for this playlist into line with the files on disk and,
   * when the audio service is connected, with what is playing. doInBackground returns whether
   * anything changed, and onPostExecute then redraws the list. onStop cancels the task.
   */
  final class CacheSyncTask extends AsyncTask {

    /**
     * Set before execute. The background thread reads the playlist and both services through this
     * reference.
     */
    Audio473916 activity;

    /**
     * Redraws only for a task that was not cancelled and reported changes.
     */
    protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean) result;
      if ((!isCancelled()) && changed) {
        if (activity.recyclerView != null) {
          RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
    }

    protected final void onCancelled() {
    }

    /**
     * Both loops below stop early once the task is cancelled.
     */
    protected final Object doInBackground(Object[] params) {
      Playlist localPlaylist = activity.playlist;
      boolean changed = false;
      if ((localPlaylist != null) && (activity.audioCacheService != null)) {
        boolean cacheOnWifiOnly = NetworkUtils.isCacheOnWifiOnly();
        boolean restartDownloads = NetworkUtils.shouldRestartDownloads();
        // With the audio service present, playing states are reconciled as well as cached and
        // downloaded states.
        if (activity.audioService != null) {
          boolean playlistPlaying = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
          // When this playlist is not in the service, AudioItem.empty() is what each track is
          // matched against.
          AudioItem currentTrack = playlistPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
          int size = activity.playlist.size();
          for (int i = 0; i < size && !isCancelled(); i++) {
            AudioItem track = activity.playlist.getItem(i);
            if (track != null) {
              String uri = track.uri;
              boolean isCurrent = track.matches(currentTrack);
              if (activity.audioCacheService.contains(uri)) {
                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                // A track marked cached keeps that mark only with Wi-Fi-only caching on and its local
                // file exists; otherwise the mark is removed. A DOWNLOADED track not yet marked
                // becomes cached under the same condition, or drops back to NONE.
                if (cacheItem.cached) {
                  if (!(cacheOnWifiOnly && activity.cachedFileExists(cacheItem.fileName))) {
                    activity.audioCacheService.setDownloaded(uri, false);
                    changed = true;
                  }
                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  if (cacheOnWifiOnly && activity.cachedFileExists(cacheItem.fileName)) {
                    activity.audioCacheService.setDownloaded(uri, true);
                  } else {
                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                  }
                  changed = true;
                }
                CacheItem.CacheState cacheState = cacheItem.state;
                // With download restarts allowed, a QUEUED track starts downloading here, but only if it
                // is cacheable and not a live source.
                if (restartDownloads && (cacheState == CacheItem.CacheState.QUEUED)) {
                  if (track.isCacheable() && !track.trackType.isLiveStream()) {
                    activity.audioCacheService.download(track.uri);
                  }
                } else if (((cacheState == CacheItem.CacheState.PLAYING) || (cacheState == CacheItem.CacheState.STREAMING))
                        && (!playlistPlaying || !isCurrent)) {
                  // A PLAYING or STREAMING mark left on a track that is not the current track of
                  // the playing playlist becomes STOPPED.
                  activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                  changed = true;
                }
              }
              // The current track's entry mirrors the service: STREAMING or PLAYING while playing,
              // PAUSED while paused. In any other state its entry is left as it was.
              if (playlistPlaying && isCurrent) {
                CacheItem.CacheState playState;
                if (activity.audioService.isPlaying()) {
                  if (activity.audioService.isStreaming()) {
                    playState = CacheItem.CacheState.STREAMING;
                  } else {
                    playState = CacheItem.CacheState.PLAYING;
                  }
                } else {
                  // Stopped or preparing: skips to the next track, so the current entry keeps its
                  // mark.
                  if (!activity.audioService.isPaused()) {
                    continue;
                  }
                  playState = CacheItem.CacheState.PAUSED;
                }
                activity.audioCacheService.setState(uri, playState);
                changed = true;
              }
            }
          }
        } else {
          // Without the audio service only cached and downloaded marks are reconciled.
          int size = activity.playlist.size();
          for (int i = 0; i < size && !isCancelled(); i++) {
            AudioItem track = activity.playlist.getItem(i);
            if (track != null) {
              String uri = track.uri;
              if (activity.audioCacheService.contains(uri)) {
                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                // A cached entry whose file is still present under Wi-Fi-only caching is skipped.
                // Otherwise its cached mark is removed.
                if (cacheItem.cached) {
                  if (cacheOnWifiOnly && activity.cachedFileExists(cacheItem.fileName)) {
                    continue;
                  }
                  activity.audioCacheService.setDownloaded(uri, false);
                } else {
                  if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  if (cacheOnWifiOnly && activity.cachedFileExists(cacheItem.fileName)) {
                    activity.audioCacheService.setDownloaded(uri, true);
                  } else {
                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                  }
                }
                // Reached only when an entry was updated, so every track that got here counts as a
                // change.
                changed = true;
              }
            }
          }
        }
      } else if (activity.playlist != null) {
        AudioCacheService localAudioCacheService = activity.audioCacheService;
      }
      return new Boolean(changed);
    }
  }

  /**
   * Display rotation read in onCreate. It stays -1 when no display is returned.
   */
  private int rotation = -1;

  private static final String EXTRA_AUTOPLAY_TRACK = "AutoPlayTrack";

  /**
   * Track index from the launching intent's AutoPlayTrack extra, -1 for none. Reset to -1 once
   * used.
   */
  private int autoPlayTrack = -1;

  /**
   * Marks this as a list screen, not a detail screen.
   */
  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  /**
   * Asks the shared checker whether the parent screen can be reached under the "material" key.
   */
  @Override
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

  /**
   * Always asks for the toolbar layout, which onToolbarSwatchReady and applyToolbarColors style.
   */
  protected boolean isToolbarEnabled() {
    return true;
  }

  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Audio473916_activity_title);
  }

  protected String getActivityTypeForAnalytics() {
    return "Audio";
  }

  /**
   * Dispatches the control bar buttons. Play, pause and stop go to the audio service as intents.
   * Prev and next go to the service only while it holds this playlist, and otherwise just move the
   * playlist's index. Shuffle toggles and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to
   * OFF.
   */
  public void onClick(View view) {
    if (view != null) {
      switch (view.getId()) {
        case R.id.play:
          // Play hands this playlist to the service and starts its current index, or index 0 when
          // there is no playlist. Without a connected service the button does nothing.
          if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            int index = (playlist != null ? playlist.getCurrentIndex() : 0);
            intent.putExtra(EXTRA_TRACK_INDEX, index);
            intent.putExtra(EXTRA_PLAYER_TYPE, 0);
            startService(intent);
            String event = getEventName();
            String label = getActivityTitleForAnalytics();
          }
          break;
        case R.id.pause:
          if (audioService != null) {
            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(intent);
          }
          break;
        case R.id.stop:
          if (audioService != null) {
            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(intent);
          }
          break;
        // Prev moves the playing service back a track. With no session of this playlist, only the
        // highlighted row moves.
        case R.id.prev:
          if (isCurrentPlaylistPlaying()) {
            Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
            startService(intent);
          } else {
            // No playback starts here. The list is redrawn so the new current row shows.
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
          break;
        case R.id.next:
          if (isCurrentPlaylistPlaying()) {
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
          break;
        // Toggles between the two modes, using the saved mode as the current one and toasting the
        // new state.
        case R.id.indicator_shuffle:
          if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
          } else {
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
          }
          break;
        // Each press moves to the next repeat mode in the cycle and shows its toast.
        case R.id.indicator_repeat:
          Playlist.RepeatMode repeatMode = getRepeatMode();
          switch (repeatMode) {
            case OFF:
              setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
              break;
            case ONE_TRACK:
              setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
              break;
            case ALL_TRACKS:
              setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
              break;
          }
          break;
      }
    }
  }

  /**
   * Negative positions such as RecyclerView.NO_POSITION are ignored. Any other row starts playing
   * at once.
   */
  @Override
  public final void onItemClick(int position) {
    if (position < 0) {
      return;
    }
    playTrackAt(position);
    String event = getEventName();
    String label = getActivityTitleForAnalytics();
  }

  /**
   * Builds the long-press menu for one row. Each entry uses the action as its group id and the row
   * position as its item id. An invalid row or a missing playlist leaves the menu empty.
   */
  @Override
  public final void populateContextMenu(ContextMenu menu, int position) {
    if ((playlist != null) && playlist.isValidIndex(position)) {
      AudioItem trackItem = playlist.getItem(position);
      if (trackItem != null) {
        menu.setHeaderTitle(trackItem.title);
        // Track info is offered only when the row has an item, and the header then shows its
        // title.
        menu.add(CONTEXT_MENU_TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry appears only on devices with telephony, since setRingtone refuses the
      // ringtone type without it.
      if (ringtoneEnabled) {
        if (isPhoneAvailable()) {
          menu.add(CONTEXT_MENU_RINGTONE, position, Menu.NONE, R.string.audio_context_menu_ringtone);
        }
      }
      if (notificationEnabled) {
        menu.add(CONTEXT_MENU_NOTIFICATION, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(CONTEXT_MENU_ALARM, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(CONTEXT_MENU_SHARE, position, Menu.NONE, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Parent screen class names come from the activity_000_classes array resource.
   */
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  /**
   * A swatch of -1 leaves the control bar background unchanged. The accent color, -1 included,
   * always goes on to applyToolbarColors.
   */
  protected void onToolbarSwatchReady(final int swatchColor, final int accentColor) {
    if (swatchColor != -1) {
      this.swatchColor = swatchColor;
      LinearLayout controls = ((LinearLayout) findViewById(R.id.music_controls));
      if (controls != null) {
        controls.setBackgroundColor(this.swatchColor);
      }
    }
    applyToolbarColors(accentColor);
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  /**
   * Builds the screen: inflates the controls, wires listeners and the list, restores saved state,
   * then gets a playlist by starting a load, waiting for a running manager job, or building one
   * from the resource arrays.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Audio473916_activity_title);
    // The control bar is a ViewStub inflated from the music_controls layout. If inflation returns
    // no view, the stub is hidden.
    ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
    if (musicControls != null) {
      musicControls.setLayoutResource(R.layout.music_controls);
      // With NO_ID the inflated root keeps the id from its own layout instead of taking the
      // stub's.
      musicControls.setInflatedId(View.NO_ID);
      View controlsView = musicControls.inflate();
      if (controlsView == null) {
        musicControls.setVisibility(View.GONE);
      }
    }
    // Every control routes to onClick. Buttons missing from the layout are skipped.
    if (playButton == null) {
      playButton = ((ImageButton) findViewById(R.id.play));
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = ((ImageButton) findViewById(R.id.pause));
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    ImageButton prevButton = ((ImageButton) findViewById(R.id.prev));
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }
    ImageButton nextButton = ((ImageButton) findViewById(R.id.next));
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }
    ImageButton shuffleIndicator = ((ImageButton) findViewById(R.id.indicator_shuffle));
    if (shuffleIndicator != null) {
      shuffleIndicator.setOnClickListener(this);
    }
    ImageButton repeatIndicator = ((ImageButton) findViewById(R.id.indicator_repeat));
    if (repeatIndicator != null) {
      repeatIndicator.setOnClickListener(this);
    }
    // Fixed size lets the RecyclerView skip relayout when only item contents change. The adapter
    // is attached later by refreshAdapter.
    recyclerView = ((RecyclerView) findViewById(R.id.recycler));
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    // Set only the first time, since the field starts at -1.
    if (accentColor == -1) {
      accentColor = AppInfo.getAppNameResId(this);
    }
    boolean restoringTrackInfo;
    // Restores the track info dialog's state and contents, the title, and the refresh and
    // expandable flags.
    if (savedInstanceState != null) {
      restoringTrackInfo = savedInstanceState.getBoolean(TAG_SHOWING_TRACK_INFO);
      showingTrackInfo = restoringTrackInfo;
      lastBadHtml = savedInstanceState.getString(TAG_LAST_BAD_HTML);
      pendingTrack = (AudioItem) savedInstanceState.getParcelable(GETTING_META_TAG);
      // A metadata fetch in progress counts as showing track info, so the playlist load below uses
      // a max age of 0.
      if (pendingTrack != null) {
        restoringTrackInfo = true;
      }
      trackInfoTitle = savedInstanceState.getString(TAG_TRACK_INFO_TITLE);
      trackInfoAlbum = savedInstanceState.getString(TAG_TRACK_INFO_ALBUM);
      trackInfoArtist = savedInstanceState.getString(TAG_TRACK_INFO_ARTIST);
      trackInfoYear = savedInstanceState.getString(TAG_TRACK_INFO_YEAR);
      trackInfoShoutcast = savedInstanceState.getString(TAG_TRACK_INFO_SHOUTCAST);
      trackInfoDescription = savedInstanceState.getString(TAG_TRACK_INFO_DESCRIPTION);
      trackInfoScrollY = savedInstanceState.getInt(TAG_TRACK_INFO_SCROLL_Y, 0);
      statusText = savedInstanceState.getString(TAG_STATUS_STRING);
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      progressWhenReady = savedInstanceState.getBoolean(TAG_START_PROGRESS);
      needRefresh = savedInstanceState.getBoolean(TAG_NEED_REFRESH);
      playlistExpandable = savedInstanceState.getBoolean(TAG_PLAYLIST_EXPANDABLE);
    } else {
      restoringTrackInfo = false;
    }
    // A track index in the launch intent starts that track once the playlist and service are
    // ready.
    Intent intent = getIntent();
    if (intent != null) {
      autoPlayTrack = intent.getIntExtra(EXTRA_AUTOPLAY_TRACK, -1);
      boolean fromNotification = intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
    }
    autoPlayPending = false;
    if (Audio473916_PlaylistManager.isLoadingOrExpanding(this)) {
      // On a fresh start the expandable flag is computed here, and the refresh menu is kept
      // whenever the playlist is expandable.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this, R.array.Audio473916_track_types, R.array.Audio473916_track_files);
        needRefresh = playlistExpandable;
      }
      // Refresh progress is shown only while the manager is expanding, not while it is loading.
      if (Audio473916_PlaylistManager.isExpanding(this)) {
        updateRefreshMenu();
      }
    } else {
      // Expandable resources start a load of the saved file. A max age of 0 is used while track
      // info is shown or being restored, and one day otherwise.
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio473916_track_types, R.array.Audio473916_track_files);
      if (playlistExpandable) {
        needRefresh = true;
        if (showingTrackInfo || restoringTrackInfo) {
          startPlaylistLoad(0);
        } else {
          long maxAge = DateUtils.DAY_IN_MILLIS;
          startPlaylistLoad(maxAge);
        }
      } else {
        // Resources that need no expansion are built into a playlist right here, with the saved
        // shuffle and repeat modes, and handed to the adapter.
        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        // The same path and owner class name are set in startPlaylistExpand, so built and
        // expanded playlists carry the same identifiers.
        playlistBuilder.path = "Audio473916/playlist_904227_417767_473916";
        playlistBuilder = playlistBuilder.fromResources(this, R.array.Audio473916_track_files, R.array.Audio473916_track_titles, R.array.Audio473916_track_descriptions, R.array.Audio473916_track_types);
        Playlist.LoadMode loadMode = Playlist.LoadMode.AUTOMATIC;
        playlistBuilder.loadMode = loadMode;
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        playlistBuilder.shuffleMode = shuffleMode;
        Playlist.RepeatMode repeatMode = getRepeatMode();
        playlistBuilder.repeatMode = repeatMode;
        String classname = getClass().getName();
        playlistBuilder.ownerClassName = classname;
        playlist = playlistBuilder.build();
        refreshAdapter();
      }
    }
    // The hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdHelper.loadContentAd(this, contentAdLayout);
    // The display rotation is recorded only when a default display is returned.
    WindowManager windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
    Display display = windowManager.getDefaultDisplay();
    if (display != null) {
      rotation = display.getRotation();
    }
    // -1 asks applyToolbarColors to take its colors from the toolbar theme.
    applyToolbarColors(-1);
  }

  /**
   * Binds the audio service once per started period and the cache service on every start,
   * registers the three broadcast receivers, and refreshes the controls.
   */
  @Override
  protected void onStart() {
    super.onStart();
    playerType = PodcastPreferences.getPlayerType(this);
    // Binding with a START action intent and auto-create creates the service if needed.
    // onServiceConnected then finishes setup.
    if (!serviceBound) {
      if (!serviceBindRequested) {
        serviceBindRequested = true;
        Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.audio.action.START", null, this, AudioService.class);
        intent.putExtra(EXTRA_PLAYER_TYPE, 0);
        bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
      }
    }
    // The cache binding is made on each start and undone unconditionally in onStop.
    bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
    // The null checks mean each receiver is registered at most once until onStop unregisters it.
    if (audioServiceReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.STATE_CHANGED");
      intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
      }
    }
    if (setRingtoneReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null) {
        localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473916.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473916.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473916.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473916.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473916.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null) {
        localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
      }
    }
    // Shows the reset state until the service connects and calls updateUi again.
    updateUi();
  }

  /**
   * A delayed load fills the same contentAdLayout container that onCreate used.
   */
  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdHelper.loadContentAd(this, contentAdLayout);
  }

  /**
   * Attaches the playlist to the list, creating the adapter on first use, scrolls to the saved
   * row, and runs a pending autoplay when the service is already connected.
   */
  private void refreshAdapter() {
    if (recyclerView == null) {
      return;
    }
    // Later calls only swap the playlist into the existing adapter.
    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio473916));
    } else {
      PlaylistAdapter adapter = ((PlaylistAdapter) recyclerView.getAdapter());
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }
    // Scrolls to the row saved by savePlaybackState, or row 0 when none was saved.
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      int listIndex = prefs.getInt(LISTINDEX_KEY, 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(listIndex);
      }
    }
    // Autoplay waits until both the playlist and the service exist; if either is missing, the
    // flags are kept for onServiceConnected. Playback starts only when the service isStopped, or
    // is paused on another playlist, so a paused session of this same playlist is not restarted.
    if (playlist != null && audioService != null) {
      if (autoPlayTrack >= 0) {
        boolean samePlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()));
        if (audioService.isStopped() ||
          (audioService.isPaused() && !samePlaylist)) {
          playTrackAt(autoPlayTrack);
        }
        autoPlayTrack = -1;
      } else if (autoPlayPending) {
        boolean samePlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()));
        if (audioService.isStopped() ||
          (audioService.isPaused() && !samePlaylist)) {
          playTrackAt(0);
        }
      } else {
        // Nothing was pending, so the autoplay flags are left as they are.
        return;
      }
      autoPlayPending = false;
    }
  }

  /**
   * Asks the playlist manager to expand the track resources into a playlist and save it. The
   * manager starts from an empty playlist that carries this screen's path, owner class and saved
   * modes, and replies with a PLAYLIST_EXPANDED broadcast.
   */
  private void startPlaylistExpand() {
    Intent expandIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473916.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio473916_PlaylistManager.class);
    // The seed has the same path and owner as a playlist built in onCreate, so both compare as the
    // same playlist.
    Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
    playlistBuilder.path = "Audio473916/playlist_904227_417767_473916";
    Playlist.LoadMode loadMode = Playlist.LoadMode.AUTOMATIC;
    playlistBuilder.loadMode = loadMode;
    Playlist.ShuffleMode shuffleMode = getShuffleMode();
    playlistBuilder.shuffleMode = shuffleMode;
    Playlist.RepeatMode repeatMode = getRepeatMode();
    playlistBuilder.repeatMode = repeatMode;
    String classname = getClass().getName();
    playlistBuilder.ownerClassName = classname;
    Playlist newPlaylist = playlistBuilder.build();
    // The manager reads the seed from its static holder, so it is set before the service starts.
    Audio473916_PlaylistManager.setCurrentPlaylist(newPlaylist);
    expandIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILES_RES_ID", R.array.Audio473916_track_files);
    expandIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio473916_track_titles);
    expandIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio473916_track_descriptions);
    expandIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio473916_track_types);
    expandIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME", "Audio473916_playlist.json");
    // The manager saves after expanding, so the EXPANDED handler does not save again.
    expandIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(expandIntent);
    // Refresh progress shows until the EXPANDED broadcast or an expanding error arrives.
    updateRefreshMenu();
  }

  protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
  }

  /**
   * Records that the instance is being retained for a configuration change. onPause clears it
   * again.
   */
  public Object onRetainCustomNonConfigurationInstance() {
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  protected void onUserLeaveHint() {
  }

  protected void onResume() {
    super.onResume();
  }

  /**
   * For expandable playlists, a return to this screen re-expands when the manager's status is
   * EXPANDED and reloads with a one-day max age when it is SAVED. Other statuses start nothing.
   */
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      AdHelper.reset();
      LoadStatus status = Audio473916_PlaylistManager.getStatus(this);
      if (status == LoadStatus.EXPANDED) {
        startPlaylistExpand();
        return;
      }
      if (status == LoadStatus.SAVED) {
        long maxAge = DateUtils.DAY_IN_MILLIS;
        startPlaylistLoad(maxAge);
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // The playlist is saved on stop unless the manager is already saving or expanding it.
    if (playlistExpandable) {
      if (!(Audio473916_PlaylistManager.isSavingOrExpanding(this))) {
        savePlaylist();
      }
    }
    // Cancelling stops the loop at the next track and suppresses its list redraw.
    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }
    // A requested binding is undone even before it connects. Both flags are reset so the next
    // onStart binds again.
    if (serviceBindRequested) {
      unbindService(audioServiceConnection);
      serviceBound = false;
      serviceBindRequested = false;
    }
    // The cache binding made in each onStart is undone here.
    unbindService(cacheServiceConnection);
    cacheBound = false;
    if (audioServiceReceiver != null) {
      localBroadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (setRingtoneReceiver != null) {
      localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }
    if (playlistManagerReceiver != null) {
      localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    // Cached views are dropped so the next use looks them up again.
    trackTitleView = null;
    seekBar = null;
    hideRefreshMenu();
  }

  /**
   * A metadata task still running is cancelled so it cannot deliver a result after destruction.
   */
  protected void onDestroy() {
    if (pendingTask != null) {
      pendingTask.cancel(true);
      pendingTask = null;
    }
    pendingTrack = null;
    audioService = null;
    super.onDestroy();
  }

  /**
   * Creates the track info dialog and the metadata waiting dialog. onPrepareDialog fills the track
   * info dialog and starts the fetch for the waiting one.
   */
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      case DIALOG_TRACK_INFO:
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        int layoutResId = R.layout.audio_track_info;
        // The inflated view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
        // can reach its fields and scroll view.
        trackInfoView = layoutInflater.inflate(layoutResId, null);
        return new android.support.v7.app.AlertDialog.Builder(this)
          .setTitle(R.string.track_info_dialog_title)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
              showingTrackInfo = false;
            }
          })
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialog) {
              showingTrackInfo = false;
            }
          })
          .create();
      // An indeterminate progress dialog. Cancelling it stops the fetch and discards the dialog so
      // a new one is built next time.
      case DIALOG_WAITING:
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.getting_track_info));
        dialog.setIndeterminate(true);
        // The dialog is removed only when a task was running. Otherwise it is simply dismissed.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          public final void onCancel(DialogInterface dialog) {
            if (pendingTask != null) {
              pendingTask.cancel(true);
              pendingTask = null;
              pendingTrack = null;
              removeDialog(DIALOG_WAITING);
            }
          }
        });
        return dialog;
      default:
        return super.onCreateDialog(id);
    }
  }

  /**
   * Turns a metadata result into the track info dialog contents and shows it. The pending state is
   * cleared at once so it is not saved, and the dialog work is posted to the handler so results
   * from other threads still touch views on the UI thread.
   */
  void showTrackInfo(final AudioItem currentItem, final TrackMetadata currentResult) {
    pendingTask = null;
    pendingTrack = null;
    if (handler != null) {
      handler.post(new Runnable() {
        public void run() {
          removeDialog(DIALOG_WAITING);
          // A null result or TrackMetadata.empty() gives just the item title and no stream
          // section.
          if ((currentResult != null) && (currentResult != TrackMetadata.empty())) {
            String newline = System.getProperty("line.separator");
            // A song title in the result goes under the item title after a blank line.
            if (currentResult.getSongTitle().length() > 0) {
              trackInfoTitle = currentItem.title + newline + newline + currentResult.getSongTitle();
            } else {
              trackInfoTitle = currentItem.title;
            }
            // The stream section holds one line each for status, current and unique listeners,
            // peak, maximum and bitrate.
            trackInfoShoutcast = getString(currentResult.online != 0 ?
              R.string.metadata_status_online : R.string.metadata_status_offline) + newline +
              getString(R.string.metadata_current_listeners, currentResult.currentListeners, currentResult.uniqueListeners) + newline +
              getString(R.string.metadata_peak_listeners, currentResult.peakListeners) + newline +
              getString(R.string.metadata_max_listeners, currentResult.maxListeners) + newline +
              getString(R.string.metadata_bitrate, currentResult.bitrate);
          } else {
            trackInfoTitle = currentItem.title;
            trackInfoShoutcast = "";
          }
          // Artist, album and year are always empty here, so onPrepareDialog hides those sections.
          trackInfoArtist = "";
          trackInfoAlbum = "";
          trackInfoYear = "";
          trackInfoDescription = currentItem.description;
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(DIALOG_TRACK_INFO);
          isNewBadHtml(currentItem.uri);
        }
      });
    }
  }


  /**
   * For track info, fills each section and hides any whose text is empty. For the waiting dialog,
   * starts the metadata fetch for pendingTrack.
   */
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch (id) {
      case DIALOG_TRACK_INFO:
        // Nothing is filled unless the dialog is flagged as showing and its view exists.
        if (showingTrackInfo && (trackInfoView != null)) {
          TextView titleView = ((TextView) trackInfoView.findViewById(R.id.title_text));
          if (titleView != null) {
            String title;
            // An empty title falls back to the track_has_no_title string.
            if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
              title = trackInfoTitle;
            } else {
              title = getString(R.string.track_has_no_title);
            }
            titleView.setText(title);
          }
          View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
          View artistView = trackInfoView.findViewById(R.id.artist_line);
          TextView artistTextView = ((TextView) trackInfoView.findViewById(R.id.artist_text));
          // Each section's heading, divider line and text are shown or hidden together.
          if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
            if (artistHeadingView != null) {
              artistHeadingView.setVisibility(View.VISIBLE);
            }
            if (artistView != null) {
              artistView.setVisibility(View.VISIBLE);
            }
            if (artistTextView != null) {
              artistTextView.setText(trackInfoArtist);
              artistTextView.setVisibility(View.VISIBLE);
            }
          } else {
            if (artistHeadingView != null) {
              artistHeadingView.setVisibility(View.GONE);
            }
            if (artistView != null) {
              artistView.setVisibility(View.GONE);
            }
            if (artistTextView != null) {
              artistTextView.setVisibility(View.GONE);
            }
          }
          View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
          View albumView = trackInfoView.findViewById(R.id.album_line);
          TextView albumTextView = ((TextView) trackInfoView.findViewById(R.id.album_text));
          if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
            if (albumHeadingView != null) {
              albumHeadingView.setVisibility(View.VISIBLE);
            }
            if (albumView != null) {
              albumView.setVisibility(View.VISIBLE);
            }
            if (albumTextView != null) {
              albumTextView.setText(trackInfoAlbum);
              albumTextView.setVisibility(View.VISIBLE);
            }
          } else {
            if (albumHeadingView != null) {
              albumHeadingView.setVisibility(View.GONE);
            }
            if (albumView != null) {
              albumView.setVisibility(View.GONE);
            }
            if (albumTextView != null) {
              albumTextView.setVisibility(View.GONE);
            }
          }
          View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
          View yearView = trackInfoView.findViewById(R.id.year_line);
          TextView yearTextView = ((TextView) trackInfoView.findViewById(R.id.year_text));
          if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
            if (yearHeadingView != null) {
              yearHeadingView.setVisibility(View.VISIBLE);
            }
            if (yearView != null) {
              yearView.setVisibility(View.VISIBLE);
            }
            if (yearTextView != null) {
              yearTextView.setText(trackInfoYear);
              yearTextView.setVisibility(View.VISIBLE);
            }
          } else {
            if (yearHeadingView != null) {
              yearHeadingView.setVisibility(View.GONE);
            }
            if (yearView != null) {
              yearView.setVisibility(View.GONE);
            }
            if (yearTextView != null) {
              yearTextView.setVisibility(View.GONE);
            }
          }
          View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
          View shoutcastView = trackInfoView.findViewById(R.id.shoutcast_line);
          TextView shoutcastTextView = ((TextView) trackInfoView.findViewById(R.id.shoutcast_text));
          if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
            if (shoutcastHeadingView != null) {
              shoutcastHeadingView.setVisibility(View.VISIBLE);
            }
            if (shoutcastView != null) {
              shoutcastView.setVisibility(View.VISIBLE);
            }
            if (shoutcastTextView != null) {
              shoutcastTextView.setText(trackInfoShoutcast);
              shoutcastTextView.setVisibility(View.VISIBLE);
            }
          } else {
            if (shoutcastHeadingView != null) {
              shoutcastHeadingView.setVisibility(View.GONE);
            }
            if (shoutcastView != null) {
              shoutcastView.setVisibility(View.GONE);
            }
            if (shoutcastTextView != null) {
              shoutcastTextView.setVisibility(View.GONE);
            }
          }
          View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
          View descriptionView = trackInfoView.findViewById(R.id.description_line);
          TextView descriptionTextView = ((TextView) trackInfoView.findViewById(R.id.description_text));
          if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
            if (descriptionHeadingView != null) {
              descriptionHeadingView.setVisibility(View.VISIBLE);
            }
            if (descriptionView != null) {
              descriptionView.setVisibility(View.VISIBLE);
            }
            if (descriptionTextView != null) {
              descriptionTextView.setText(trackInfoDescription);
              descriptionTextView.setVisibility(View.VISIBLE);
              // The scroll is posted so it runs after the dialog lays out the new text. Otherwise
              // the saved offset could exceed the current height.
              final ScrollView scrollView = ((ScrollView) trackInfoView.findViewById(R.id.scrollview));
              if (scrollView != null) {
                scrollView.post(new Runnable() {

                  public void run() {
                    scrollView.scrollTo(0, trackInfoScrollY);
                  }
                });
              }
            }
          } else {
            if (descriptionHeadingView != null) {
              descriptionHeadingView.setVisibility(View.GONE);
            }
            if (descriptionView != null) {
              descriptionView.setVisibility(View.GONE);
            }
            if (descriptionTextView != null) {
              descriptionTextView.setVisibility(View.GONE);
            }
          }
        }
        break;
      // Preparing the waiting dialog starts the fetch. The three paths are an HTML fetch for live
      // streams, an asset fetch through a file descriptor, and a file fetch by uri. Each one
      // reports back through a listener that leads to showTrackInfo.
      case DIALOG_WAITING:
        final AudioItem currentItem = pendingTrack;
        if (currentItem != null) {
          if (currentItem.trackType.isLiveStream()) {
            // A live uri matching lastBadHtml shows empty metadata instead of being fetched again.
            if (isNewBadHtml(currentItem.uri)) {
              pendingTrack = currentItem;
              TrackResultListener callback = new TrackResultListener(this, currentItem);
              HtmlFetchTask htmlFetchTask = new HtmlFetchTask(callback);
              pendingTask = htmlFetchTask;
              htmlFetchTask.execute(currentItem.uri);
            } else {
              showTrackInfo(currentItem, TrackMetadata.empty());
            }
          } else {
            // Non-live items use TrackInfoLoadedListener, which receives the asset or file task's
            // result.
            pendingTrack = currentItem;
            TrackInfoLoadedListener callback = new TrackInfoLoadedListener(this, currentItem);
            if (currentItem.isAsset()) {
              AssetMetadataTask assetMetadataTask = new AssetMetadataTask(currentItem, callback);
              pendingTask = assetMetadataTask;
              try {
                // Asset names get the playlist's audio folder in front. For example, folder
                // "music" and uri "a.mp3" open "music/a.mp3", while an empty or missing folder
                // opens "a.mp3".
                String assetName = currentItem.uri;
                String basePath = (playlist != null) ? playlist.audioFolder : null;
                if (basePath != null && !"".equals(basePath)) {
                  assetName = basePath + "/" + assetName;
                }
                AssetFileDescriptor assetDescriptor = getAssets().openFd(assetName);
                assetMetadataTask.execute(assetDescriptor);
              } catch (IOException e) {
                e.printStackTrace();
                pendingTask = null;
                pendingTrack = null;
                if (handler != null) {
                  handler.post(new TrackInfoFallback(this, currentItem));
                }
              }
            } else {
              FileMetadataTask fileMetadataTask = new FileMetadataTask(currentItem, callback);
              pendingTask = fileMetadataTask;
              fileMetadataTask.execute(currentItem.uri);
            }
          }
        } else {
          // With no pending track there is nothing to fetch. Removal is posted so it runs after
          // this prepare step.
          if (handler != null) {
            handler.post(new Runnable() {
              public void run() {
                removeDialog(DIALOG_WAITING);
              }
            });
          }
        }
        break;
    }
  }

  /**
   * Handles the toolbar menu. Share, stop, refresh, the go-to-track item and the repeat items with
   * a playlist count as handled here. The shuffle items and any unhandled item are also passed to
   * the superclass.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      case R.id.share:
        String sharedItem = "";
        // Share prefers the service's now-playing text, wrapped in listening_to unless it is the
        // placeholder, plus the uri for web tracks.
        if ((audioService != null) && audioService.isPrepared()) {
          String nowPlaying = audioService.getNowPlayingText();
          if ((nowPlaying != null) && (nowPlaying.length() > 0) &&
            !nowPlaying.equals(getString(R.string.no_track))) {
            sharedItem = getString(R.string.listening_to, nowPlaying);
          }
          AudioItem currentTrack = audioService.getCurrentItem();
          if ((currentTrack != null) && currentTrack.isWebUrl()) {
            if (sharedItem.length() > 0) {
              sharedItem += " ";
            }
            sharedItem += currentTrack.uri;
          }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
          AudioItem currentItem = playlist.getCurrentItem();
          sharedItem = buildTrackDescription(currentItem);
        }
        // With nothing to share, the text names the app through listening_to.
        if (sharedItem.length() == 0) {
          sharedItem = getString(R.string.listening_to, AppInfo.getAppName(this, accentColor));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharedItem);
        startActivity(shareIntent);
        handled = true;
        break;
      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      // The shuffle items leave handled false, so the superclass also sees them after the mode
      // changes.
      case R.id.shuffle_mode_on:
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        handled = false;
        break;
      case R.id.shuffle_mode_off:
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        handled = false;
        break;
      // The repeat items act only when a playlist exists. Otherwise they fall through to the
      // superclass.
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          handled = true;
        } else {
          handled = false;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
        } else {
          handled = false;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
        } else {
          handled = false;
        }
        break;
      case R.id.stop:
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        handled = true;
        break;
      // Refresh saves the list position first, so refreshAdapter can scroll back after the
      // expanded playlist arrives.
      case R.id.refresh:
        savePlaybackState();
        startPlaylistExpand();
        String event = getEventName();
        String label = getActivityTitleForAnalytics();
        handled = true;
        break;
      default:
        break;
    }
    if (!handled) {
      if (super.onOptionsItemSelected(item)) {
        return true;
      } else {
        return false;
      }
    } else {
      return true;
    }
  }

  /**
   * Checks the submenu items that match the saved shuffle and repeat modes before the menu opens.
   */
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleModeItem != null) {
      SubMenu subMenu = shuffleModeItem.getSubMenu();
      if (subMenu != null) {
        int subMenuItemId;
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        // Only SEQUENTIAL checks the off item. Any other mode checks the on item.
        if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
          subMenuItemId = R.id.shuffle_mode_off;
        } else {
          subMenuItemId = R.id.shuffle_mode_on;
        }
        MenuItem checkedItem = subMenu.findItem(subMenuItemId);
        if (checkedItem != null) {
          checkedItem.setChecked(true);
        }
      }
    }
    MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
    if (repeatModeItem != null) {
      SubMenu subMenu = repeatModeItem.getSubMenu();
      if (subMenu != null) {
        int subMenuItemId;
        Playlist.RepeatMode repeatMode = getRepeatMode();
        // Modes other than ONE_TRACK and ALL_TRACKS check the off item.
        switch (repeatMode) {
          case ONE_TRACK:
            subMenuItemId = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            subMenuItemId = R.id.repeat_mode_all;
            break;
          default:
            subMenuItemId = R.id.repeat_mode_off;
            break;
        }
        MenuItem checkedItem = subMenu.findItem(subMenuItemId);
        if (checkedItem != null) {
          checkedItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Saves the metadata fetch, the track info dialog contents and scroll position, the refresh
   * flags and the title, so onCreate can rebuild them.
   */
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (pendingTrack != null) {
      outState.putParcelable(GETTING_META_TAG, pendingTrack);
    }
    outState.putString(TAG_LAST_BAD_HTML, lastBadHtml);
    outState.putBoolean(TAG_SHOWING_TRACK_INFO, showingTrackInfo);
    // The scroll offset is read from the live view only while the dialog shows. Otherwise the key
    // is not written and onCreate restores 0.
    if (showingTrackInfo && (trackInfoView != null)) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt(TAG_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
      }
    }
    outState.putString(TAG_TRACK_INFO_TITLE, trackInfoTitle);
    outState.putString(TAG_TRACK_INFO_ALBUM, trackInfoAlbum);
    outState.putString(TAG_TRACK_INFO_ARTIST, trackInfoArtist);
    outState.putString(TAG_TRACK_INFO_YEAR, trackInfoYear);
    outState.putString(TAG_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    outState.putString(TAG_TRACK_INFO_DESCRIPTION, trackInfoDescription);
    outState.putBoolean(TAG_START_PROGRESS, progressWhenReady);
    outState.putBoolean(TAG_NEED_REFRESH, needRefresh);
    outState.putBoolean(TAG_PLAYLIST_EXPANDABLE, playlistExpandable);
    outState.putString(TAG_STATUS_STRING, statusText);
  }

  /**
   * Saves the list position and playback state each time the screen leaves the foreground.
   */
  protected void onPause() {
    super.onPause();
    savePlaybackState();
    retainingInstance = false;
  }

  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Inflates the options menu, pins share as an always-visible action, and keeps the refresh item
   * only when refreshing is possible.
   */
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    int menuRes = R.menu.audio_list_options_menu;
    menuInflater.inflate(menuRes, menu);
    boolean addShareAction = false;
    if (shareMenuEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    // refreshMenuItem is set here, so a progress request deferred by updateRefreshMenu can now
    // expand it.
    if (needRefresh) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressWhenReady) {
        updateRefreshMenu();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menuInflater, menu, addShareAction);
  }

  /**
   * Returning from the write-settings screen: with access granted, the stored action moves on to
   * the storage permission step, and without it the pending action is dropped.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    switch (requestCode) {
      case REQUEST_WRITE_SETTINGS:
        if (canWriteSettings()) {
          // Continuing needs both the action and the row, so a state that was already cleared goes
          // no further.
          if ((pendingRequestCode != -1) && (pendingTrackIndex != -1)) {
            requestStoragePermission(pendingRequestCode, pendingTrackIndex);
          }
        } else {
          pendingRequestCode = -1;
          pendingTrackIndex = -1;
        }
        break;
    }
    super.onActivityResult(requestCode, resultCode, intent);
  }

  /**
   * Runs a context menu action for the row whose index is the item id. Handled groups return true,
   * and unknown groups or a -1 id go to the superclass.
   */
  public boolean onContextItemSelected(MenuItem item) {
    int index = item.getItemId();
    if (index != -1) {
      switch (item.getGroupId()) {
        // Each sound type first needs write-settings access, then the storage permission, and only
        // then calls setRingtone.
        case CONTEXT_MENU_RINGTONE:
          if (ringtoneEnabled) {
            if (canWriteSettings()) {
              requestStoragePermission(PERMISSION_RINGTONE, index);
            } else {
              requestWriteSettingsPermission(PERMISSION_RINGTONE, index);
            }
          }
          break;
        case CONTEXT_MENU_NOTIFICATION:
          if (notificationEnabled) {
            if (canWriteSettings()) {
              requestStoragePermission(PERMISSION_NOTIFICATION, index);
            } else {
              requestWriteSettingsPermission(PERMISSION_NOTIFICATION, index);
            }
          }
          break;
        case CONTEXT_MENU_ALARM:
          if (alarmEnabled) {
            if (canWriteSettings()) {
              requestStoragePermission(PERMISSION_ALARM, index);
            } else {
              requestWriteSettingsPermission(PERMISSION_ALARM, index);
            }
          }
          break;
        case CONTEXT_MENU_SHARE:
          if (shareEnabled) {
            Intent shareIntent = null;
            if (playlist != null) {
              AudioItem selectedItem = playlist.getItem(index);
              if (selectedItem != null) {
                String sharedItem = buildTrackDescription(selectedItem);
                if (sharedItem.length() == 0) {
                  sharedItem = getString(R.string.listening_to, AppInfo.getAppName(this, accentColor));
                }
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, sharedItem);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;
        // Setting pendingTrack before showDialog matters, because onPrepareDialog for the waiting
        // dialog starts the fetch for that track.
        case CONTEXT_MENU_TRACK_INFO:
          if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(index);
            if (selectedItem != null) {
              boolean isLive = selectedItem.trackType.isLiveStream();
              pendingTrack = selectedItem;
              showDialog(DIALOG_WAITING);
            }
          }
          break;
        case CONTEXT_MENU_CACHE:
          if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(index);
            if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.trackType.isLiveStream()) {
              // start the download now with a pending intent that plays the track once it is cached
              int requestCode = IdGenerator.next();
              // The play intent carries the row, the playlist id, the manager prefix and the
              // title, so the audio service can find and load this playlist when the download
              // finishes.
              Playlist currentPlaylist = playlist;
              String title = selectedItem.title;
              Intent playTrackIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.audio.action.PLAY", null, this, AudioService.class);
              playTrackIntent.putExtra(EXTRA_TRACK_INDEX, index);
              playTrackIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
              if (currentPlaylist != null) {
                playTrackIntent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);
              }
              // The prefix is read from the manager, which keeps the audio service's broadcasts
              // for this playlist in step with its manager.
              String playlistManagerPrefix = Audio473916_PlaylistManager.getActionPrefix();
              playTrackIntent.putExtra(EXTRA_PLAYLIST_MANAGER_PREFIX, playlistManagerPrefix);
              if (title != null) {
                if (!title.isEmpty()) {
                  playTrackIntent.putExtra(EXTRA_TITLE, title);
                }
              }
              // A pending load intent for the saved playlist file travels inside the play intent.
              Intent loadIntent = Audio473916_PlaylistManager.createLoadIntent(this, "Audio473916_playlist.json");
              // Separate request codes from IdGenerator keep these pending intents from replacing
              // one another, since PendingIntent treats intents that differ only in extras as the
              // same.
              playTrackIntent.putExtra(EXTRA_LOAD_INTENT, PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
              PendingIntent playTrackPendingIntent = PendingIntent.getService(this, requestCode, playTrackIntent, 0);
              if (playTrackPendingIntent != null) {
                String uri = selectedItem.uri;
                // With the cache service bound, the download starts directly. Otherwise
                // AudioCacheService is started with a DOWNLOAD intent carrying the uri and the
                // play intent.
                if (audioCacheService != null) {
                  audioCacheService.download(uri, false, true, playTrackPendingIntent);
                } else {
                  Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", uri);
                  intent.putExtra(EXTRA_AUTOPLAY, true);
                  intent.putExtra(EXTRA_AUTOPLAY_INTENT, playTrackPendingIntent);
                  startService(intent);
                }
                getEventName();
                getActivityTitleForAnalytics();
              } else {
                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
              }
            }
          }
          break;
        // A plain download with no autoplay. Live and non-cacheable items are ignored.
        case CONTEXT_MENU_DOWNLOAD:
          if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(index);
            if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.trackType.isLiveStream()) {
              String uri = selectedItem.uri;
              if (audioCacheService != null) {
                audioCacheService.download(uri);
              } else {
                Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", uri);
                intent.putExtra(EXTRA_AUTOPLAY, false);
                startService(intent);
              }
            }
          }
          break;
        // Cancelling needs the bound cache service. There is no fallback intent for it.
        case CONTEXT_MENU_STOP_DOWNLOAD:
          if (playlist != null && audioCacheService != null) {
            AudioItem selectedItem = playlist.getItem(index);
            if (selectedItem != null) {
              String uri = selectedItem.uri;
              audioCacheService.cancelDownload(uri);
            }
          }
          break;
        // Both play entries start the row the same way a tap does.
        case CONTEXT_MENU_PLAY:
        case CONTEXT_MENU_PLAY_TRACK:
          playTrackAt(index);
          getEventName();
          getActivityTitleForAnalytics();
          break;
        // Pause and stop act only on the row the service is playing from this playlist. Retries
        // and autoplay are turned off first.
        case CONTEXT_MENU_PAUSE:
          if ((audioService != null) && (playlist != null)
                  && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(intent);
          }
          break;
        case CONTEXT_MENU_STOP:
          if ((audioService != null) && (playlist != null)
                  && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(intent);
          }
          break;
        // Reset rewinds the playing row to 0 and clears the saved progress in the cache. For other
        // rows only the cache progress is cleared, which needs the cache service.
        case CONTEXT_MENU_RESET:
          if ((audioService != null) && (playlist != null)) {
            boolean updateCache = false;
            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
              audioService.retryCount = 0;
              audioService.setAutoPlay(false);
              audioService.seekTo(0);
              if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getUri(index), 0);
              }
              updateCache = true;
            } else if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUri(index), 0);
              updateCache = true;
            }
            if (updateCache) {
              RecyclerView.Adapter adapter = recyclerView.getAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        // Removes the cached file, directly when the cache service is bound, otherwise through a
        // DELETE intent.
        case CONTEXT_MENU_UNCACHE:
          if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(index);
            if (selectedItem != null) {
              String uri = selectedItem.uri;
              if (audioCacheService != null) {
                audioCacheService.deleteCachedFile(uri);
              } else {
                Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", uri);
                startService(intent);
              }
            }
          }
          break;
        default:
          return super.onContextItemSelected(item);
      }
      return true;
    } else {
      return super.onContextItemSelected(item);
    }
  }

  /**
   * Finishes a sound change after the storage permission prompt, using the row stored in
   * pendingTrackIndex. A denial or an empty result array does nothing.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case PERMISSION_RINGTONE:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case PERMISSION_NOTIFICATION:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case PERMISSION_ALARM:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    // The pending action is cleared after every result, granted or not, and also for codes this
    // activity did not request.
    pendingRequestCode = -1;
    pendingTrackIndex = -1;
  }
}
