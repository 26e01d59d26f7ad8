/*
 * Shows one audio playlist as a list with play, pause, seek, skip, shuffle and repeat controls,
 * and drives playback through a bound AudioService while an AudioCacheService tracks downloaded
 * copies. onCreate either builds the playlist from resource arrays or asks the playlist manager
 * service to load or expand it, and PlaylistManagerReceiver adopts that service's result. onStart
 * binds both services and registers three local receivers, and onStop saves, unbinds and
 * unregisters, so the two calls stay paired. The local playlist and the service's playlist are
 * compared with isSamePlaylist to decide whether the controls show real playback. Ringtone
 * requests keep a request code and a track index in two fields across dialogs and permission
 * prompts.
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
 * Receives button clicks through onClick, and row taps and row context menus through onItemClick
 * and populateContextMenu. PlaylistAdapter calls the last two, and refreshPlaylistAdapter creates
 * it with this activity passed for three of its arguments.
 */
public class Audio473924 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
   /**
    * Created once in the static initializer and shared by every instance of this activity;
    * isParentReachable asks it about the material style.
    */
   private static AndromoActivity.ParentChecker parentChecker;
   private static boolean enabled = true;
   /**
    * Request code 1, 2 or 3 of a ringtone action in progress, or -1 when none; it selects the
    * ringtone type once permission arrives.
    */
   private int pendingPermissionRequest;
   /**
    * Playlist row that the pending ringtone action applies to, or -1; onActivityResult resumes
    * only when both this and the request code are set.
    */
   private int pendingTrackIndex;
   /**
    * The activity's own list. It is swapped for the service's instance when both hold the same
    * playlist, or for the playlist manager's result on a load or expand broadcast, so other code
    * should not keep an older reference.
    */
   private Playlist playlist;
   private Playlist.PlaylistLoader serviceHelper;
   private PlaylistManagerReceiver playlistReceiver;
   private LocalBroadcastManager localBroadcastManager;
   /**
    * Set from the binder in onServiceConnected and set back to null in onDestroy; nearly every use
    * checks it for null first.
    */
   private AudioService playerService;
   private AudioServiceReceiver serviceReceiver;
   /**
    * True from onServiceConnected until onServiceDisconnected or onStop clears it.
    */
   private boolean serviceBound;
   /**
    * True from the moment bindService is called until onStop unbinds. onStart skips binding while
    * either this flag or serviceBound is set, which keeps a second connection from being opened.
    */
   private boolean serviceBinding;
   private SetRingtoneReceiver ringtoneReceiver;
   /**
    * These three flags gate both the context menu entries added in populateContextMenu and their
    * handling in onContextItemSelected.
    */
   private boolean ringtoneEnabled;
   private boolean notificationEnabled;
   private boolean alarmEnabled;
   protected RecyclerView recyclerView;
   protected LinearLayoutManager layoutManager;
   /**
    * True while the info dialog should be on screen. It is saved in the bundle, cleared by the
    * dialog's OK button or by cancel, and checked by onPrepareDialog before it fills the rows.
    */
   boolean showingTrackInfo;
   private View trackInfoView;
   /**
    * Scroll offset of the info dialog's scroll view. onSaveInstanceState reads it and
    * onPrepareDialog reapplies it after layout; it is zero for each newly loaded track.
    */
   int trackInfoScrollY;
   /**
    * Text for the info dialog rows. Each row is hidden when its string is null or empty, and all
    * six strings survive rotation through the bundle.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Row whose info is being fetched. It is set from context menu group 6, read when dialog 3 is
    * prepared, and cleared when results arrive, on cancel and in onDestroy.
    */
   AudioItem pendingTrackItem;
   /**
    * The running metadata task, kept so that the progress dialog's cancel and onDestroy can stop
    * it.
    */
   MetadataTask infoTask;
   /**
    * The info for a live stream is fetched again only when its URI differs from this value; it is
    * restored from the bundle.
    */
   volatile String lastInfoHtml;
   private AudioCacheService cacheService;
   private boolean cacheBound;
   /**
    * One Toast reused by showToast, so a new message replaces the text of the one already shown
    * instead of queuing another.
    */
   private Toast toast;
   private boolean shareEnabled;
   private boolean shareIconEnabled;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private TextView trackTitleView;
   private TextView currentTimeView;
   private TextView totalTimeView;
   private CacheSyncTask cacheSyncTask;
   /**
    * Both colors start at the same constant and are recomputed by applyTheme. The active color
    * tints the transport controls and texts, and the inactive color tints mode icons that are off.
    */
   private int activeColor;
   private int inactiveColor;
   private SeekBar seekBar;
   /**
    * True when a refresh animation was requested before the options menu had created its refresh
    * item; onCreateOptionsMenu starts the animation then.
    */
   private boolean refreshAnimating;
   private MenuItem refreshMenuItem;
   /**
    * Whether the refresh menu item is kept; onCreateOptionsMenu removes it when this is false.
    */
   private boolean needRefresh;
   /**
    * Whether the track resources are expandable; it decides between asking the manager service to
    * load or expand and building directly from resources.
    */
   private boolean playlistExpandable;
   /**
    * Holds -1 until onCreate fills it from AppInfo.getAppNameResId; it is passed to
    * AppInfo.getAppName for the share fallback text.
    */
   int appColorScheme;
   private int toolbarColor;
   /**
    * When true and no autoPlayTrack is set, track 0 is played once both a playlist and the service
    * are present, and the flag is then cleared.
    */
   private boolean autoPlayPending;
   private boolean retainingInstance;
   private int rotation;
   /**
    * Last text given to setTrackTitle. It is kept even when the view is missing, so it can be
    * saved and compared with the no_track string.
    */
   private String statusText;
   /**
    * Track index from the launching intent's AutoPlayTrack extra, or -1; it is played once and
    * then reset.
    */
   private int autoPlayTrack;
   /**
    * Next visibility the blink runnable applies; it flips on every tick.
    */
   private boolean titleBlinkVisible;
   private PlayerType playerType;
   /**
    * Created with the no-argument constructor, so it posts to the looper of the thread that
    * constructs the activity; dialog work from metadata callbacks is posted through it.
    */
   private final Handler handler;
   private ServiceConnection playerConnection;
   private ServiceConnection cacheConnection;
   /**
    * Runs the toggle runnable built in the constructor; startTitleBlink and resetTitleBlink start
    * and stop it.
    */
   private BlinkController blinkHelper;
   /**
    * Updates the seek bar and elapsed time, then posts itself again after one second while the
    * service reports playing.
    */
   private Runnable progressRunnable;
   
   /**
    * Sets every index field to the -1 sentinel and builds the two service connections and two
    * runnables as inner objects, so they can reach the activity's fields.
    */
   public Audio473924() {
      this.appColorScheme = -1;
      this.pendingPermissionRequest = -1;
      this.pendingTrackIndex = -1;
      this.playerType = PlayerType.STREAM;
      this.toast = null;
      // activeColor and inactiveColor begin equal; applyTheme later recomputes them from the
      // toolbar theme or a swatch color.
      this.activeColor = -536870913;
      this.inactiveColor = -536870913;
      this.serviceBound = false;
      this.serviceBinding = false;
      this.ringtoneEnabled = true;
      this.notificationEnabled = true;
      this.alarmEnabled = true;
      this.shareEnabled = true;
      this.shareIconEnabled = true;
      this.titleBlinkVisible = false;
      this.handler = new Handler();
      this.rotation = -1;
      this.autoPlayTrack = -1;

      this.playerConnection = new ServiceConnection() {
         @Override
         public void onServiceConnected(final ComponentName name, final IBinder binder) {
            // The binder must be a ServiceBinder, or the cast throws ClassCastException; the
            // service object is read from its serviceReference.
            Audio473924.this.playerService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            Audio473924.this.serviceBound = true;
            // Refreshing first lets the seek bar, times and buttons reflect the service before the
            // playlists are reconciled below.
            Audio473924.this.refreshPlayerUi();
            // A service paused on this playlist gets the blinking time display straight after
            // connecting, as the Paused broadcast would give it.
            if (Audio473924.this.playerService != null && Audio473924.this.isPlayingThisPlaylist()
                  && Audio473924.this.playerService.getPlaybackState() == AudioService.PlaybackState.Paused) {
               Audio473924.this.startTitleBlink();
            }
            // Reconciles the two playlists. When the service already holds this playlist, the
            // activity and adapter switch to the service's instance, so the current index and
            // state are shared. When the service holds a different non-empty playlist, that
            // playlist is left alone.
            if (Audio473924.this.playlist != null && Audio473924.this.playerService != null) {
               final Playlist servicePlaylist = Audio473924.this.playerService.getPlaylist();
               if (servicePlaylist != null && servicePlaylist.size() != 0) {
                  if (Audio473924.this.playlist.isSamePlaylist(servicePlaylist)) {
                     Audio473924.this.playlist = servicePlaylist;
                     // retryCount is reset and auto-play turned off whenever the service is given
                     // or confirmed a playlist, as elsewhere in this class.
                     Audio473924.this.playerService.retryCount = 0;
                     Audio473924.this.playerService.setAutoPlay(false);
                     final PlaylistAdapter adapter = (PlaylistAdapter) Audio473924.this.recyclerView.getAdapter();
                     if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                     }
                  }
               }
               else {
                  // The service has no playlist, or an empty one, so it gets this one.
                  // setAutoPlay(false) keeps it from starting on its own.
                  Audio473924.this.playerService.setPlaylist(Audio473924.this.playlist);
                  Audio473924.this.playerService.retryCount = 0;
                  Audio473924.this.playerService.setAutoPlay(false);
               }
               // An explicit AutoPlayTrack from the intent wins over autoPlayPending, and each
               // request is consumed once here, so a reconnect does not replay it. Unlike
               // refreshPlaylistAdapter, this path does not check the service's current state.
               if (Audio473924.this.autoPlayTrack >= 0) {
                  Audio473924.this.playTrack(Audio473924.this.autoPlayTrack);
                  Audio473924.this.autoPlayTrack = -1;
                  Audio473924.this.autoPlayPending = false;
               }
               else if (Audio473924.this.autoPlayPending) {
                  Audio473924.this.playTrack(0);
                  Audio473924.this.autoPlayPending = false;
               }
            }
            // Mode icons are updated after reconciliation, since getShuffleMode and getRepeatMode
            // can fall back to the playlist or the service.
            Audio473924.this.updateModeIcons();
         }

         @Override
         public void onServiceDisconnected(final ComponentName name) {
            // Only the flag is cleared; playerService keeps its last reference until onDestroy.
            Audio473924.this.serviceBound = false;
         }
      };

      // Every time the cache service connects, a new CacheSyncTask starts.
      this.cacheConnection = new ServiceConnection() {
         @Override
         public void onServiceConnected(final ComponentName name, final IBinder binder) {
            Audio473924.this.cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            Audio473924.this.cacheBound = true;
            // The current file is set before the activity's own cache file is loaded, and both
            // happen before the sync task reads cache entries.
            Audio473924.this.cacheService.setCurrentFile("audio_cache.dat");
            Audio473924.this.cacheService.loadCache("Audio473924_cache.dat");
            // Brings the playlist's cache entries into line with the files and playback.
            Audio473924.this.cacheSyncTask = new CacheSyncTask();
            // The activity reference is assigned before execute because doInBackground reads all
            // its state through it.
            Audio473924.this.cacheSyncTask.activity = Audio473924.this;
            Audio473924.this.cacheSyncTask.execute();
         }

         @Override
         public void onServiceDisconnected(final ComponentName name) {
            Audio473924.this.cacheBound = false;
            Audio473924.this.serviceHelper = null;
         }
      };
      
      // Toggles the elapsed time view, not the title. With titleBlinkVisible starting false, the
      // first tick hides the view and sets the flag, the second tick shows it again, and so on.
      this.blinkHelper = new BlinkController(new Runnable() {
         @Override
         public void run() {
            if (Audio473924.this.currentTimeView != null) {
               Audio473924.this.currentTimeView.setVisibility(Audio473924.this.titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
               Audio473924.this.titleBlinkVisible = !Audio473924.this.titleBlinkVisible;
            }
         }
      });

      // A position of -1 from the service sets progress to -1 and shows 0:00. The repost happens
      // only while isPlaying is true, so pausing or stopping ends the loop until refreshPlayerUi
      // posts it again.
      this.progressRunnable = new Runnable() {
         @Override
         public void run() {
            if (Audio473924.this.playerService != null && Audio473924.this.seekBar != null) {
               final int position = Audio473924.this.playerService.getCurrentPosition();
               if (position != -1) {
                  Audio473924.this.seekBar.setProgress(position);
                  Audio473924.this.setCurrentTime(TimeFormatter.format(position));
               }
               else {
                  Audio473924.this.seekBar.setProgress(position);
                  Audio473924.this.setCurrentTime("0:00");
               }
               if (Audio473924.this.playerService.isPlaying()) {
                  Audio473924.this.seekBar.postDelayed(Audio473924.this.progressRunnable, 1000L);
               }
            }
         }
      };
   }
   
   static {
      // Runs once when the class loads, before any instance exists.
      Audio473924.parentChecker = new AndromoActivity.ParentChecker();
   }

   /**
    * Builds share text for a row. A title with details becomes "title (artist, album, year)" with
    * missing parts left out: title Song, album A and year 1999 give "Song (A, 1999)". With no
    * title the URI alone is used, and a null item gives an empty string. Every result is wrapped
    * in the listening_to format.
    */
   private String buildNowPlayingText(final AudioItem audioItem) {
      String text = "";
      if (audioItem != null) {
         if (audioItem.title != null && audioItem.title.length() > 0) {
            final String artist = audioItem.artist;
            final String album = audioItem.album;
            final String year = audioItem.year;
            final boolean hasArtist = artist != null && artist.length() > 0;
            final boolean hasAlbum = album != null && album.length() > 0;
            final boolean hasYear = year != null && year.length() > 0;
            if (hasArtist || hasAlbum || hasYear) {
               String titleWithDetails = audioItem.title + " (";
               if (hasArtist) {
                  titleWithDetails += artist;
                  if (hasAlbum) {
                     titleWithDetails += ", " + album;
                  }
                  if (hasYear) {
                     titleWithDetails = titleWithDetails + ", " + year;
                  }
               }
               else if (hasAlbum) {
                  titleWithDetails += album;
                  if (hasYear) {
                     titleWithDetails = titleWithDetails + ", " + year;
                  }
               }
               else if (hasYear) {
                  titleWithDetails += year;
               }
               text = titleWithDetails + ")";
            }
            else {
               text = audioItem.title;
            }
            // Only titled items reach this append; an untitled item already uses its URI as the
            // whole text.
            if (audioItem.isWebUrl()) {
               if (text.length() > 0) {
                  text += " ";
               }
               text += audioItem.uri;
            }
         }
         else if (audioItem.uri != null && audioItem.uri.length() > 0) {
            text = audioItem.uri;
         }
      }
      // The format string is applied even when text is empty.
      return this.getString(R.string.listening_to, text);
   }
   
   /**
    * Request codes 1, 2 and 3 pick ringtone, notification sound or alarm sound. The second
    * argument is the track index from the context menu. Both fields hold these values until the
    * permission flow ends, and every exit path resets them to -1.
    */
   private void setRingtoneWithPermission(final int pendingPermissionRequest, final int pendingTrackIndex) {
      this.pendingPermissionRequest = pendingPermissionRequest;
      this.pendingTrackIndex = pendingTrackIndex;
      // WRITE_EXTERNAL_STORAGE is checked in addition to the write-settings check the caller has
      // already passed.
      if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
         // When a rationale is due, the user confirms first. The positive button issues the same
         // request code, so the result still arrives in onRequestPermissionsResult under 1, 2 or
         // 3.
         if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(final DialogInterface dialogInterface, final int which) {
                  // Any other button falls through to the negative branch and drops the pending
                  // request.
                  switch (which) {
                     case DialogInterface.BUTTON_POSITIVE: {
                        ActivityCompat.requestPermissions(Audio473924.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Audio473924.this.pendingPermissionRequest);
                        break;
                     }
                     default:
                     case DialogInterface.BUTTON_NEGATIVE: {
                        Audio473924.this.pendingPermissionRequest = -1;
                        Audio473924.this.pendingTrackIndex = -1;
                        break;
                     }
                  }
               }
            }, new DialogInterface.OnCancelListener() {
               @Override
               public void onCancel(final DialogInterface dialogInterface) {
                  Audio473924.this.pendingPermissionRequest = -1;
                  Audio473924.this.pendingTrackIndex = -1;
               }
            });
         }
         else {
            // The request code doubles as the ringtone choice; onRequestPermissionsResult maps it
            // back and clears both pending fields.
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingPermissionRequest);
         }
      }
      else {
         // WRITE_EXTERNAL_STORAGE is already granted, so the ringtone is
         // set straight away. The request code is translated here into the RingtoneManager type,
         // which uses 1, 2 and 4 rather than 1, 2 and 3.
         switch (pendingPermissionRequest) {
            case 1: {
               this.setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
               break;
            }
            case 2: {
               this.setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
               break;
            }
            case 3: {
               this.setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
               break;
            }
         }
         // Cleared here because no permission callback follows on this path.
         this.pendingPermissionRequest = -1;
         this.pendingTrackIndex = -1;
      }
   }
   
   /**
    * Asks the playlist manager service to load the saved JSON, with maxAgeMillis sent as an extra.
    * onCreate passes one day normally and 0 while the info dialog is being restored, and onRestart
    * passes one day. The outcome arrives at PlaylistManagerReceiver as PLAYLIST_LOADED or
    * PLAYLIST_NOT_LOADED.
    */
   private void loadPlaylistFromFile(final long maxAgeMillis) {
      final Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.action.LOAD", null, this, Audio473924_PlaylistManager.class);
      intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME", "Audio473924_playlist.json");
      intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      this.startService(intent);
   }

   /**
    * Fills the info dialog strings for a track. With real metadata, the stream's song title
    * follows the item title after two line separators: "Radio" and "Live Set" give "Radio", a
    * blank line, then "Live Set". The shoutcast block then lists status, listeners, peak, maximum
    * and bitrate on separate lines.
    */
   private void fillTrackInfo(final AudioItem item, final TrackMetadata trackMetadata) {
      String shoutcast;
      // The empty marker is compared by identity, so only the instance returned by
      // TrackMetadata.empty() counts as no metadata.
      if (trackMetadata != null && trackMetadata != TrackMetadata.empty()) {
         final String separator = System.getProperty("line.separator");
         this.trackInfoTitle = trackMetadata.getSongTitle().length() > 0 ? item.title + separator + separator + trackMetadata.getSongTitle() : item.title;
         shoutcast = new StringBuilder()
               .append(this.getString(trackMetadata.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(separator)
               .append(this.getString(R.string.metadata_current_listeners, trackMetadata.currentListeners, trackMetadata.uniqueListeners)).append(separator)
               .append(this.getString(R.string.metadata_peak_listeners, trackMetadata.peakListeners)).append(separator)
               .append(this.getString(R.string.metadata_max_listeners, trackMetadata.maxListeners)).append(separator)
               .append(this.getString(R.string.metadata_bitrate, trackMetadata.bitrate)).toString();
      }
      else {
         this.trackInfoTitle = item.title;
         shoutcast = "";
      }
      this.trackInfoShoutcast = shoutcast;
      // Artist, album and year are always cleared, so onPrepareDialog hides those rows for every
      // track filled here.
      this.trackInfoArtist = "";
      this.trackInfoAlbum = "";
      this.trackInfoYear = "";
      this.trackInfoDescription = item.description;
   }
   
   /**
    * Clears the task state first. The dialog work is then posted to the handler created with the
    * activity, which runs it on that thread. Dialog 3
    * is removed before dialog 2 is shown, and the scroll position is reset to the top for the new
    * track.
    */
   void onTrackInfoLoaded(final AudioItem item, final TrackMetadata trackMetadata) {
      this.infoTask = null;
      this.pendingTrackItem = null;
      if (this.handler != null) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               Audio473924.this.removeDialog(3);
               Audio473924.this.fillTrackInfo(item, trackMetadata);
               Audio473924.this.trackInfoScrollY = 0;
               Audio473924.this.showingTrackInfo = true;
               Audio473924.this.showDialog(2);
               Audio473924.this.isNewHtml(item.uri);
            }
         });
      }
   }
   
   /**
    * SHUFFLE keeps the current drawable and tints it active. SEQUENTIAL and any other mode reset
    * the shuffle drawable and tint it inactive; the default branch does both itself and returns
    * early.
    */
   private void updateShuffleIcon(final Playlist.ShuffleMode shuffleMode) {
      final ImageButton imageButton = (ImageButton)this.findViewById(R.id.indicator_shuffle);
      if (imageButton != null) {
         int color;
         switch (shuffleMode) {
            case SEQUENTIAL: {
               imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
               color = this.inactiveColor;
               break;
            }
            case SHUFFLE: {
               color = this.activeColor;
               break;
            }
            default: {
               imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
               imageButton.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
               return;
            }
         }
         imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
      }
   }
   
   /**
    * Applies a shuffle mode to the local playlist and then to the service's, updates the icon,
    * stores the mode name and may show a toast. A null or empty message, as the options menu
    * passes, shows no toast.
    */
   private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, final String message) {
      if (this.playlist != null) {
         this.playlist.shuffleMode = shuffleMode;
         if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
            this.playlist.shuffle();
         }
      }
      Playlist playlist = null;
      if (this.playerService != null) {
         playlist = this.playerService.getPlaylist();
      }
      if (playlist != null) {
         playlist.shuffleMode = shuffleMode;
         // The service's playlist is shuffled separately only when it does not already have the
         // local list's order, so a shared or identically ordered list is not reshuffled into a
         // different order.
         if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (this.playlist == null || !playlist.hasSameOrder(this.playlist))) {
            playlist.shuffle();
         }
      }
      this.updateShuffleIcon(shuffleMode);
      final SharedPreferences prefs = this.getPrefs();
      if (prefs != null) {
         final SharedPreferences.Editor edit = prefs.edit();
         if (edit != null) {
            edit.putString("PLAYLIST_MODE", shuffleMode.name());
            // commit writes synchronously, so a getShuffleMode call right after this one reads the
            // new value.
            edit.commit();
         }
      }
      if (message != null && message.length() > 0) {
         this.showToast(message);
      }
   }
   
   /**
    * OFF shows the plain repeat drawable tinted inactive. ONE_TRACK shows the repeat-one drawable
    * and ALL_TRACKS the plain drawable, and both end with the active tint.
    */
   private void updateRepeatIcon(final Playlist.RepeatMode repeatMode) {
      final ImageView imageView = (ImageView)this.findViewById(R.id.indicator_repeat);
      if (imageView != null) {
         int active;
         switch (repeatMode) {
            case OFF: {
               imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
               active = 0;
               break;
            }
            case ONE_TRACK: {
               imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
               active = 1;
               break;
            }
            case ALL_TRACKS: {
               imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
               imageView.setColorFilter(ThemeUtils.getAttributeColor(this, R.attr.colorPrimary));
               active = 1;
               break;
            }
            default: {
               imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
               imageView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
               return;
            }
         }
         if (active != 0) {
            imageView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
         }
         else {
            imageView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
         }
      }
   }
   
   /**
    * Sets the repeat mode on the service first and then on the local playlist, updates the icon,
    * and stores the mode name under REPEAT_MODE for getRepeatMode.
    */
   private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message) {
      if (this.playerService != null) {
         this.playerService.setRepeatMode(repeatMode);
      }
      if (this.playlist != null) {
         this.playlist.repeatMode = repeatMode;
      }
      this.updateRepeatIcon(repeatMode);
      final SharedPreferences prefs = this.getPrefs();
      if (prefs != null) {
         final SharedPreferences.Editor edit = prefs.edit();
         if (edit != null) {
            edit.putString("REPEAT_MODE", repeatMode.name());
            edit.commit();
         }
      }
      if (message != null && message.length() > 0) {
         this.showToast(message);
      }
   }
   
   /**
    * Both buttons share one listener, which tells them apart by its which argument; back presses
    * and outside touches go to the cancel listener.
    */
   private void showConfirmDialog(final String message, final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener) {
      new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
   }
   
   /**
    * The pause button shows only when playing is true and the service is on this playlist;
    * otherwise the play button shows. When both views exist, exactly one of them is visible after
    * each call, and the views are looked up lazily.
    */
   private void updatePlayPauseButtons(final boolean playing) {
      final int showPause = (playing && this.isPlayingThisPlaylist()) ? 1 : 0;
      if (this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }
      if (this.playButton != null) {
         if (showPause != 0) {
            this.playButton.setVisibility(View.GONE);
         }
         else {
            this.playButton.setVisibility(View.VISIBLE);
         }
      }
      if (this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }
      if (this.pauseButton != null) {
         if (showPause != 0) {
            this.pauseButton.setVisibility(View.VISIBLE);
         }
         else {
            this.pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * False when the cache service is not bound or the path is null or empty. Otherwise the cache
    * service maps the name to a full path, and that path is checked on disk.
    */
   private boolean isCachedFileAvailable(final String path) {
      return this.cacheService != null && path != null && path.length() > 0 && new File(this.cacheService.getPath(path)).exists();
   }
   
   /**
    * A null uri is never new, and a null lastInfoHtml makes any non-null uri new.
    */
   private boolean isNewHtml(final String uri) {
      return uri != null && !uri.equals(this.lastInfoHtml);
   }
   
   /**
    * Used when Settings.System.canWrite is false. The positive button opens the system
    * write-settings screen for this package with request code 50, and onActivityResult resumes
    * through setRingtoneWithPermission. Declining or cancelling clears both pending fields.
    */
   private void requestWriteSettingsAndRingtone(final int pendingPermissionRequest, final int pendingTrackIndex) {
      this.pendingPermissionRequest = pendingPermissionRequest;
      this.pendingTrackIndex = pendingTrackIndex;
      this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(final DialogInterface dialogInterface, final int which) {
            switch (which) {
               case DialogInterface.BUTTON_POSITIVE: {
                  final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                  intent.setData(Uri.parse("package:com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019"));
                  Audio473924.this.startActivityForResult(intent, 50);
                  break;
               }
               default:
               case DialogInterface.BUTTON_NEGATIVE: {
                  Audio473924.this.pendingPermissionRequest = -1;
                  Audio473924.this.pendingTrackIndex = -1;
                  break;
               }
            }
         }
      }, new DialogInterface.OnCancelListener() {
         @Override
         public void onCancel(final DialogInterface dialogInterface) {
            Audio473924.this.pendingPermissionRequest = -1;
            Audio473924.this.pendingTrackIndex = -1;
         }
      });
   }

   /**
    * Hands a freshly loaded playlist to the service while keeping the service's position. When the
    * service's list matches the local one, only the playback state is copied. When it is a
    * different playlist from newPlaylist, nothing changes and the service keeps its own list.
    */
   private void mergeServicePlaylist(final Playlist newPlaylist) {
      if (this.playerService != null && newPlaylist != null) {
         final Playlist servicePlaylist = this.playerService.getPlaylist();
         if (servicePlaylist != null) {
            if (!servicePlaylist.matches(this.playlist)) {
               if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                  return;
               }
               // The service's own index is trusted only while it points at the item the service
               // is playing in the new list. Otherwise the item is looked up in the new list, first as an
               // item and then by its URI. An index of -1, or one out of range, leaves
               // newPlaylist's current index unchanged.
               int currentIndex = servicePlaylist.getCurrentIndex();
               if (currentIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(currentIndex), this.playerService.getCurrentItem())) {
                  final AudioItem currentItem = this.playerService.getCurrentItem();
                  if (currentItem != null) {
                     // Worked case: the service plays index 3, but the reloaded list moved that
                     // item to 5. areSame fails at 3, indexOf finds 5, and index 5 becomes
                     // current.
                     currentIndex = newPlaylist.indexOf(currentItem);
                     if (currentIndex == -1) {
                        currentIndex = newPlaylist.indexOfUri(currentItem.uri);
                     }
                  }
                  else {
                     currentIndex = -1;
                  }
               }
               if (newPlaylist.isValidIndex(currentIndex)) {
                  newPlaylist.setCurrentIndex(currentIndex);
               }
            }
            // Copying the playback state lets the new list carry the Playing or Paused state the
            // old one had; this happens only when the service already had a playlist.
            newPlaylist.playbackState = this.playerService.getPlaybackState();
         }
         // The service gets newPlaylist even when it had no playlist before, and its retry count
         // restarts.
         this.playerService.setPlaylist(newPlaylist);
         this.playerService.retryCount = 0;
      }
   }
   
   /**
    * Null or empty text is ignored. The single Toast is created on first use, and only its text is
    * replaced afterwards.
    */
   private void showToast(final String text) {
      if (text != null && text.length() > 0) {
         if (this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (this.toast != null) {
            this.toast.setText(text);
            this.toast.show();
         }
      }
   }
   
   /**
    * A color of -1 means the active color comes from the toolbar theme's text color; without a
    * toolbar theme attribute, activeColor keeps its previous value. The transport controls and
    * texts take the active tint. The shuffle and repeat icons take the inactive tint until their
    * update methods choose otherwise.
    */
   private void applyTheme(final int color) {
      if (color == -1) {
         final int toolbarThemeRes = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
         if (toolbarThemeRes != 0) {
            this.activeColor = ThemeUtils.getTextColor(ThemeUtils.getStyledTheme(this, toolbarThemeRes));
         }
      }
      else {
         this.activeColor = color;
      }
      // inactiveColor starts equal to the active color so it has a value when the toolbar theme
      // lookup returns 0; otherwise it becomes the theme's secondary color for that active color.
      this.inactiveColor = this.activeColor;
      final int toolbarThemeRes = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
      if (toolbarThemeRes != 0) {
         this.inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getStyledTheme(this, toolbarThemeRes), this.activeColor);
      }
      final ImageView playIcon = (ImageView)this.findViewById(R.id.play);
      if (playIcon != null) {
         playIcon.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
      }
      final ImageView pauseIcon = (ImageView)this.findViewById(R.id.pause);
      if (pauseIcon != null) {
         pauseIcon.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
      }
      final TextView titleText = (TextView)this.findViewById(R.id.track_title);
      if (titleText != null) {
         titleText.setTextColor(this.activeColor);
      }
      final TextView currentTimeText = (TextView)this.findViewById(R.id.time_current);
      if (currentTimeText != null) {
         currentTimeText.setTextColor(this.activeColor);
      }
      final ImageView prevIcon = (ImageView)this.findViewById(R.id.prev);
      if (prevIcon != null) {
         prevIcon.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
      }
      final ImageView nextIcon = (ImageView)this.findViewById(R.id.next);
      if (nextIcon != null) {
         nextIcon.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
      }
      final ImageView shuffleIcon = (ImageView)this.findViewById(R.id.indicator_shuffle);
      if (shuffleIcon != null) {
         shuffleIcon.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
      }
      final ImageView repeatIcon = (ImageView)this.findViewById(R.id.indicator_repeat);
      if (repeatIcon != null) {
         repeatIcon.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
      }
      final TextView totalTimeText = (TextView)this.findViewById(R.id.time_total);
      if (totalTimeText != null) {
         totalTimeText.setTextColor(this.activeColor);
      }
   }
   
   /**
    * Checks each precondition in turn and shows a long toast and returns on the first failure:
    * storage mounted, playlist present, valid index, not a live stream, and telephony for
    * ringtones. On success, SetRingtoneService gets the item, the playlist's audio folder and the
    * RingtoneManager type.
    */
   private void setRingtone(final int index, final int type) {
      // "mounted" is the value of Environment.MEDIA_MOUNTED.
      if (!"mounted".equals(Environment.getExternalStorageState())) {
         Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
         return;
      }
      if (this.playlist == null) {
         Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         return;
      }
      AudioItem item;
      if (this.playlist.isValidIndex(index)) {
         item = this.playlist.getItem(index);
      }
      else {
         item = null;
      }
      if (item == null) {
         Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
         return;
      }
      if (item.trackType.isLiveStream()) {
         Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
         return;
      }
      // Only the ringtone type needs a phone radio; notification and alarm sounds pass on devices
      // without one.
      if (!this.hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
         Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
         return;
      }
      final Intent intent = new Intent(this, SetRingtoneService.class);
      intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.AUDIO_ITEM", item);
      intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.AUDIO_FOLDER", this.playlist.audioFolder);
      intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_TYPE", type);
      this.startService(intent);
   }
   
   /**
    * The view is cached on first lookup, and onStop does not clear this cache.
    */
   private void setTotalTime(final String text) {
      if (this.totalTimeView == null) {
         this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
      }
      if (this.totalTimeView != null) {
         this.totalTimeView.setText(text);
      }
   }
   
   /**
    * Makes index current in the local playlist, hands the playlist to the service and sends the
    * play action with TRACK_INDEX. If playerService is null or the adapter has no item at index,
    * only the local index changes.
    */
   private void playTrack(final int index) {
      if (this.playlist != null) {
         this.playlist.setCurrentIndex(index);
      }
      // recyclerView must already have been set by onCreate; the row item is read from the adapter
      // at the same index.
      final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
      final AudioItem audioItem = playlistAdapter != null ? playlistAdapter.getItem(index) : null;
      if (audioItem != null && this.playerService != null) {
         this.playerService.setPlaylist(this.playlist);
         this.playerService.retryCount = 0;
         this.playerService.setAutoPlay(false);
         final Intent intent = new Intent(this.playerService.getPlayAction(), null, this, this.playerService.getClass());
         intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX", index);
         this.startService(intent);
         // Dropping the cached title view makes refreshPlayerUi treat the title as unset and
         // rewrite it from the service's now-playing text.
         this.trackTitleView = null;
         // When not yet bound, binding triggers onServiceConnected, which refreshes the UI;
         // otherwise the UI is refreshed right away.
         if (!this.serviceBound) {
            this.serviceBinding = true;
            this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
         }
         else {
            this.refreshPlayerUi();
         }
      }
   }
   
   private void setCurrentTime(final String text) {
      if (this.currentTimeView == null) {
         this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
      }
      if (this.currentTimeView != null) {
         this.currentTimeView.setText(text);
      }
   }
   
   /**
    * Returns "audio_event".
    */
   private static String getEventName() {
      return "Audio".toLowerCase() + "_event";
   }
   
   /**
    * Maps RingtoneManager types to display names: 1 is ringtone, 2 notification sound, 4 alarm
    * sound. Any other value throws IllegalArgumentException, so callers must pass the translated
    * type, not the request code; request code 3 would throw.
    */
   private String getRingtoneTypeName(final int type) {
      int resId = 0;
      switch (type) {
         default: {
            throw new IllegalArgumentException("Invalid type: " + type);
         }
         case 1: {
            resId = R.string.ringtone;
            break;
         }
         case 2: {
            resId = R.string.notification_sound;
            break;
         }
         case 4: {
            resId = R.string.alarm_sound;
            break;
         }
      }
      return this.getString(resId);
   }
   
   /**
    * statusText is updated even when no title view exists, so it is still saved and compared
    * later.
    */
   private void setTrackTitle(final String statusText) {
      this.statusText = statusText;
      if (this.trackTitleView == null) {
         this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
      }
      if (this.trackTitleView != null) {
         this.trackTitleView.setText(statusText);
      }
   }
   
   /**
    * Stages a playlist built from the path and the current modes in the manager's static slot. It
    * then asks the manager service to expand the four resource arrays and save the result to the
    * JSON file. The refresh animation runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
    * arrives.
    */
   private void expandPlaylist() {
      final Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio473924_PlaylistManager.class);
      final Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
      playlistBuilder.path = "Audio473924/playlist_904227_417767_473924";
      playlistBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
      playlistBuilder.shuffleMode = this.getShuffleMode();
      playlistBuilder.repeatMode = this.getRepeatMode();
      playlistBuilder.ownerClassName = this.getClass().getName();
      // The playlist goes through a static setter rather than the intent; the receiver reads it
      // back with getCurrentPlaylist.
      Audio473924_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
      intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILES_RES_ID", R.array.Audio473924_track_files);
      intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio473924_track_titles);
      intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio473924_track_descriptions);
      intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio473924_track_types);
      intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME", "Audio473924_playlist.json");
      intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      this.startService(intent);
      this.startRefreshAnimation();
   }
   
   /**
    * Creates the adapter on the first call and swaps its playlist on later calls. It then restores
    * the list position saved by savePlaybackState and handles a pending auto-play request.
    */
   private void refreshPlaylistAdapter() {
      if (this.recyclerView == null) {
         return;
      }
      if (this.recyclerView.getAdapter() == null) {
         this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audio473924));
      }
      else {
         final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
         if (playlistAdapter != null) {
            playlistAdapter.setPlaylist(this.playlist);
         }
      }
      // listIndex lives in the activity's own getPreferences(0) store, separate from the named
      // file getPrefs uses for modes; a missing key scrolls to row 0.
      final SharedPreferences preferences = this.getPreferences(0);
      if (preferences != null) {
         final int listIndex = preferences.getInt("listIndex", 0);
         if (this.layoutManager != null) {
            this.layoutManager.scrollToPosition(listIndex);
         }
      }
      // Auto-play runs only when the service is stopped, or is paused on a different
      // playlist. If the service is busy with this playlist, the request is dropped. autoPlayTrack
      // is cleared either way. autoPlayPending is cleared whenever it was the branch taken.
      if (this.playlist != null && this.playerService != null) {
         if (this.autoPlayTrack >= 0) {
            final boolean samePlaylist = this.playlist.isSamePlaylist(this.playerService.getPlaylist());
            if (this.playerService.isStopped() || (this.playerService.isPaused() && !samePlaylist)) {
               this.playTrack(this.autoPlayTrack);
            }
            this.autoPlayTrack = -1;
         }
         else if (this.autoPlayPending) {
            final boolean samePlaylist = this.playlist.isSamePlaylist(this.playerService.getPlaylist());
            if (this.playerService.isStopped() || (this.playerService.isPaused() && !samePlaylist)) {
               this.playTrack(0);
            }
         }
         else {
            // With nothing to auto-play, the method returns here and leaves autoPlayPending
            // untouched.
            return;
         }
         this.autoPlayPending = false;
      }
   }
   
   /**
    * Named preferences file holding PLAYLIST_MODE and REPEAT_MODE, separate from the
    * activity-level store that holds list position and playback state.
    */
   private SharedPreferences getPrefs() {
      return this.getSharedPreferences("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioActivity", MODE_PRIVATE);
   }
   
   /**
    * A stored name wins, and when the key is missing the default name OFF is parsed. An unknown
    * stored name makes valueOf throw IllegalArgumentException. Only when no preferences object is
    * returned does the method fall back to the playlist, then the service, then OFF.
    */
   private Playlist.RepeatMode getRepeatMode() {
      final SharedPreferences prefs = this.getPrefs();
      Playlist.RepeatMode repeatMode;
      if (prefs != null) {
         repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
      }
      else {
         repeatMode = null;
      }
      if (repeatMode == null) {
         if (this.playlist != null) {
            return this.playlist.repeatMode;
         }
         if (this.playerService != null) {
            return this.playerService.getRepeatMode();
         }
         return Playlist.RepeatMode.OFF;
      }
      else {
         return repeatMode;
      }
   }
   
   /**
    * Follows the same rules as getRepeatMode, with PLAYLIST_MODE as the key and SEQUENTIAL as the
    * default.
    */
   private Playlist.ShuffleMode getShuffleMode() {
      final SharedPreferences prefs = this.getPrefs();
      Playlist.ShuffleMode shuffleMode;
      if (prefs != null) {
         shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
      }
      else {
         shuffleMode = null;
      }
      if (shuffleMode == null) {
         if (this.playlist != null) {
            return this.playlist.shuffleMode;
         }
         if (this.playerService != null) {
            return this.playerService.getShuffleMode();
         }
         return Playlist.ShuffleMode.SEQUENTIAL;
      }
      else {
         return shuffleMode;
      }
   }
   
   /**
    * Saves the first fully visible row, for example 5 when row 4 is only partly shown, or 0 when
    * no row is fully visible. It also saves the playlist's state name and current index. Nothing
    * is saved before layoutManager exists.
    */
   private void savePlaybackState() {
      if (this.layoutManager == null) {
         return;
      }
      int findFirstCompletelyVisibleItemPosition = this.layoutManager.findFirstCompletelyVisibleItemPosition();
      if (findFirstCompletelyVisibleItemPosition == -1) {
         findFirstCompletelyVisibleItemPosition = 0;
      }
      final SharedPreferences preferences = this.getPreferences(0);
      if (preferences != null) {
         final SharedPreferences.Editor edit = preferences.edit();
         if (edit != null) {
            edit.putInt("listIndex", findFirstCompletelyVisibleItemPosition);
            if (this.playlist != null) {
               edit.putString("playerState", this.playlist.playbackState.name());
               edit.putInt("currentTrack", this.playlist.getCurrentIndex());
            }
            edit.commit();
         }
      }
   }
   
   /**
    * True only when the service is bound, a local playlist exists, and isSamePlaylist says the
    * service holds this playlist.
    */
   private boolean isPlayingThisPlaylist() {
      return this.playerService != null && this.playlist != null && this.playlist.isSamePlaylist(this.playerService.getPlaylist());
   }
   
   /**
    * Below API 23 there is no runtime write-settings permission, so this check always passes
    * there.
    */
   private boolean canWriteSettings() {
      return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
   }
   
   /**
    * A missing TelephonyManager counts as having telephony. PHONE_TYPE_NONE marks a
    * device with no phone radio.
    */
   private boolean hasTelephony() {
      // "phone" is the value of Context.TELEPHONY_SERVICE.
      final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
      return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }
   
   /**
    * Expands the refresh item's action view if the item exists. Otherwise it sets
    * refreshAnimating, and onCreateOptionsMenu calls this method again once it finds the item.
    */
   private void startRefreshAnimation() {
      // Without a refresh item yet, remember to start once the menu creates it
      boolean pending;
      if (this.refreshMenuItem != null) {
         android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
         pending = false;
      }
      else {
         pending = true;
      }
      this.refreshAnimating = pending;
   }

   /**
    * Zeroes the seek bar, looking it up again if onStop dropped it, and shows 0:00.
    */
   private void resetSeekBar() {
      if (this.seekBar == null) {
         this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
      }
      if (this.seekBar != null) {
         this.seekBar.setProgress(0);
      }
      this.setCurrentTime("0:00");
   }
   
   /**
    * Clearing refreshAnimating keeps a later onCreateOptionsMenu from restarting the animation.
    */
   private void stopRefreshAnimation() {
      if (this.refreshMenuItem != null) {
         android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
      }
      this.refreshAnimating = false;
   }
   
   /**
    * Brings all player widgets in line with the service. On this playlist, the seek bar is enabled
    * and set from duration and position, times and buttons update, a seek listener is installed,
    * and the progress loop starts while playing. Otherwise everything resets to 0:00, no_track,
    * the play button and no blinking, and the rows are redrawn.
    */
   private void refreshPlayerUi() {
      // The seek bar is looked up on every call because onStop sets it to null; a layout without
      // one skips the whole update.
      this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
      if (this.seekBar == null) {
         return;
      }
      if (this.playerService != null && this.isPlayingThisPlaylist()) {
         this.seekBar.setEnabled(true);
         // Before the player is prepared, only the progress is zeroed; duration and position are
         // not read.
         if (this.playerService.isPrepared()) {
            this.seekBar.setMax(this.playerService.getDuration());
            // The title is taken from the service only when no view is cached, no status is set,
            // or the title still shows no_track, so text set by broadcasts stays.
            if (this.trackTitleView == null || this.statusText == null || this.statusText.equals(this.getString(R.string.no_track))) {
               this.setTrackTitle(this.playerService.getNowPlayingText());
            }
            final int position = this.playerService.getCurrentPosition();
            String currentTime;
            if (position != -1) {
               this.seekBar.setProgress(position);
               currentTime = TimeFormatter.format(position);
            }
            else {
               this.seekBar.setProgress(0);
               currentTime = "0:00";
            }
            this.setCurrentTime(currentTime);
            final int duration = this.playerService.getDuration();
            String totalTime;
            if (duration != -1) {
               totalTime = TimeFormatter.format(duration);
            }
            else {
               totalTime = "0:00";
            }
            this.setTotalTime(totalTime);
            if (this.playerService.isPlaying()) {
               this.seekBar.postDelayed(this.progressRunnable, 1000L);
            }
         }
         else {
            this.seekBar.setProgress(0);
         }
         this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
               // Only user drags seek; setProgress calls from the runnable and from broadcasts
               // also fire this listener, but with fromUser false. A drag while another playlist
               // plays updates only the time text.
               if (fromUser && Audio473924.this.playerService != null) {
                  if (Audio473924.this.isPlayingThisPlaylist()) {
                     Audio473924.this.playerService.seekTo(progress);
                  }
                  Audio473924.this.setCurrentTime(TimeFormatter.format(progress));
               }
            }
            
            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }
            
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
            }
         });
         this.updatePlayPauseButtons(this.playerService.isPlaying());
      }
      else {
         this.seekBar.setEnabled(false);
         this.seekBar.setProgress(0);
         this.updatePlayPauseButtons(false);
         this.setCurrentTime("0:00");
         this.setTotalTime("0:00");
         this.setTrackTitle(this.getString(R.string.no_track));
         this.resetTitleBlink();
         // recyclerView must be non-null here; the rows are redrawn so they reflect the stopped
         // state.
         final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }
   }
   
   /**
    * Stages the local playlist in the manager's static slot and asks the manager to save it to the
    * JSON file; the receiver takes no action on PLAYLIST_SAVED.
    */
   private void savePlaylist() {
      final Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.action.SAVE", null, this, Audio473924_PlaylistManager.class);
      intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME", "Audio473924_playlist.json");
      Audio473924_PlaylistManager.setCurrentPlaylist(this.playlist);
      this.startService(intent);
   }

   private void startTitleBlink() {
      if (this.blinkHelper != null) {
         this.blinkHelper.start();
      }
   }
   
   /**
    * Acts only when the time view is known. It stops the blink and forces the view visible, so a
    * stop in mid-blink never leaves it hidden.
    */
   private void resetTitleBlink() {
      if (this.blinkHelper != null && this.currentTimeView != null) {
         this.blinkHelper.stop();
         this.currentTimeView.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Reads both modes through the preference-first getters, so the icons show the stored choice.
    */
   private void updateModeIcons() {
      this.updateShuffleIcon(this.getShuffleMode());
      this.updateRepeatIcon(this.getRepeatMode());
   }
   
   /**
    * Negative positions such as -1 are ignored; any other tap plays that row.
    */
   @Override
   public void onItemClick(final int position) {
      if (position < 0) {
         return;
      }
      this.playTrack(position);
      getEventName();
      this.getActivityTitleForAnalytics();
   }
   
   /**
    * Adds entries whose group id names the action and whose item id is the row position: 6 is
    * track info, 1 ringtone, 2 notification, 3 alarm, 4 share. onContextItemSelected decodes the
    * same pair. The info entry needs a non-null item, and the ringtone entry needs a phone radio.
    */
   @Override
   public void populateContextMenu(final ContextMenu contextMenu, final int position) {
      if (this.playlist == null) {
         return;
      }
      if (!this.playlist.isValidIndex(position)) {
         return;
      }
      final AudioItem item = this.playlist.getItem(position);
      if (item != null) {
         contextMenu.setHeaderTitle(item.title);
         contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
      }
      else {
         contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (this.ringtoneEnabled && this.hasTelephony()) {
         contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
      }
      if (this.notificationEnabled) {
         contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (this.alarmEnabled) {
         contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (this.shareEnabled) {
         contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
      }
   }
   
   @Override
   protected String getActivityTitleForAnalytics() {
      return this.getString(R.string.Audio473924_activity_title);
   }
   
   @Override
   protected String getActivityTypeForAnalytics() {
      return "Audio";
   }
   
   @Override
   protected boolean getHandleCustomWindowColor() {
      return false;
   }
   
   @Override
   public String[] getParentClassNamesArray() {
      return this.getResources().getStringArray(R.array.activity_000_classes);
   }
   
   @Override
   protected boolean isDetailActivity() {
      return false;
   }
   
   /**
    * Reachability is decided by the shared static checker for the material style.
    */
   @Override
   protected boolean isParentReachable() {
      return Audio473924.parentChecker.isReachable(this, "material");
   }
   
   @Override
   protected boolean isToolbarEnabled() {
      return true;
   }
   
   /**
    * Request code 50 returns from the write-settings screen. resultCode is not read;
    * canWriteSettings checks the permission again. A grant continues to the storage permission
    * step with the saved code and row, a refusal clears them, and every result also reaches the
    * superclass.
    */
   @Override
   protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
      if (requestCode == 50) {
         if (this.canWriteSettings()) {
            if (this.pendingPermissionRequest != -1 && this.pendingTrackIndex != -1) {
               this.setRingtoneWithPermission(this.pendingPermissionRequest, this.pendingTrackIndex);
            }
         }
         else {
            this.pendingPermissionRequest = -1;
            this.pendingTrackIndex = -1;
         }
      }
      super.onActivityResult(requestCode, resultCode, intent);
   }
   
   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }
   
   /**
    * Dispatches control taps by view id; a null view is ignored.
    */
   @Override
   public void onClick(final View view) {
      if (view == null) {
         return;
      }
      final int id = view.getId();
      if (id == R.id.play) {
         // Play hands the local playlist to the service and starts its current track, or track 0
         // without a playlist, with player type 0.
         if (this.playerService != null) {
            this.playerService.setPlaylist(this.playlist);
            this.playerService.retryCount = 0;
            final Intent intent = new Intent(this.playerService.getPlayAction(), null, this, this.playerService.getClass());
            int currentIndex;
            if (this.playlist != null) {
               currentIndex = this.playlist.getCurrentIndex();
            }
            else {
               currentIndex = 0;
            }
            intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX", currentIndex);
            intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
            this.startService(intent);
            getEventName();
            this.getActivityTitleForAnalytics();
         }
      }
      else if (id == R.id.pause) {
         if (this.playerService != null) {
            this.startService(new Intent(this.playerService.getPauseAction(), null, this, this.playerService.getClass()));
         }
      }
      else if (id == R.id.stop) {
         if (this.playerService != null) {
            this.startService(new Intent(this.playerService.getStopAction(), null, this, this.playerService.getClass()));
         }
      }
      else if (id == R.id.prev) {
         // When the service is on this playlist, the service moves to the previous track.
         // Otherwise only the local index moves and the rows are redrawn, and no playback starts.
         if (this.isPlayingThisPlaylist()) {
            this.startService(new Intent(this.playerService.getPrevAction(), null, this, this.playerService.getClass()));
         }
         else if (this.playlist != null) {
            this.playlist.previous();
            final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
         else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      }
      else if (id == R.id.next) {
         if (this.isPlayingThisPlaylist()) {
            this.startService(new Intent(this.playerService.getNextAction(), null, this, this.playerService.getClass()));
         }
         else if (this.playlist != null) {
            this.playlist.next(Playlist.AdvanceReason.MANUAL);
            final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
         else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      }
      else if (id == R.id.indicator_shuffle) {
         // Any mode other than SEQUENTIAL counts as on, so a tap on it turns shuffle off.
         if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
            this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
         }
         else {
            this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
         }
      }
      else if (id == R.id.indicator_repeat) {
         // Cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for each
         // step.
         switch (this.getRepeatMode()) {
            case OFF: {
               this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
               return;
            }
            case ONE_TRACK: {
               this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
               return;
            }
            case ALL_TRACKS: {
               this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
               return;
            }
            default: {}
         }
      }
   }
   
   /**
    * Decodes the group id as the action and the item id as the row. Groups 1 to 3 go through the
    * write-settings step first when needed, then the storage permission. Most groups return true
    * right away; the group 11 autoplay download and groups 14 and 15 break out instead.
    */
   @Override
   public boolean onContextItemSelected(final MenuItem menuItem) {
      final int itemId = menuItem.getItemId();
      // Item id -1 means no row, so the superclass handles it.
      if (itemId == -1) {
         return super.onContextItemSelected(menuItem);
      }
      final int groupId = menuItem.getGroupId();
      Intent intent = null;
      switch (groupId) {
         default: {
            return super.onContextItemSelected(menuItem);
         }
         case 1: {
            if (this.ringtoneEnabled) {
               if (this.canWriteSettings()) {
                  this.setRingtoneWithPermission(1, itemId);
               }
               else {
                  this.requestWriteSettingsAndRingtone(1, itemId);
               }
            }
            return true;
         }
         case 2: {
            if (this.notificationEnabled) {
               if (this.canWriteSettings()) {
                  this.setRingtoneWithPermission(2, itemId);
               }
               else {
                  this.requestWriteSettingsAndRingtone(2, itemId);
               }
            }
            return true;
         }
         case 3: {
            if (this.alarmEnabled) {
               if (this.canWriteSettings()) {
                  this.setRingtoneWithPermission(3, itemId);
               }
               else {
                  this.requestWriteSettingsAndRingtone(3, itemId);
               }
            }
            return true;
         }
         case 4: {
            if (this.shareEnabled) {
               if (this.playlist != null) {
                  final AudioItem item = this.playlist.getItem(itemId);
                  if (item != null) {
                     // buildNowPlayingText applies the listening_to format, and an empty result
                     // falls back to the app name.
                     String text = this.buildNowPlayingText(item);
                     if (text.length() == 0) {
                        text = this.getString(R.string.listening_to, AppInfo.getAppName(this, this.appColorScheme));
                     }
                     intent = new Intent("android.intent.action.SEND");
                     intent.setType("text/plain");
                     intent.putExtra("android.intent.extra.TEXT", text);
                  }
                  else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                  }
               }
               else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
               if (intent != null) {
                  this.startActivity(intent);
               }
            }
            return true;
         }
         case 6: {
            if (this.playlist != null) {
               final AudioItem item = this.playlist.getItem(itemId);
               if (item != null) {
                  item.trackType.isLiveStream();
                  // onPrepareDialog for the progress dialog starts the actual fetch, using
                  // pendingTrackItem.
                  this.pendingTrackItem = item;
                  this.showDialog(3);
               }
            }
            return true;
         }
         // Downloads a cacheable, non-live track and arranges for it to play. A PLAY intent for
         // AudioService carries the row, player type 0, playlist id, manager prefix and title,
         // plus a PendingIntent that reloads the playlist JSON. Two IdGenerator values give the
         // two PendingIntents different request codes, so neither replaces the other.
         case 11: {
            if (this.playlist != null) {
               final AudioItem item = this.playlist.getItem(itemId);
               if (item == null || !item.isCacheable() || item.trackType.isLiveStream()) {
                  return true;
               }
               final int requestCode = IdGenerator.next();
               final Playlist playlist = this.playlist;
               final String title = item.title;
               final Intent playIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.audio.action.PLAY", null, this, AudioService.class);
               playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX", itemId);
               playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
               if (playlist != null) {
                  playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_ID", playlist.id);
               }
               playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_MANAGER_PREFIX", Audio473924_PlaylistManager.getActionPrefix());
               if (title != null && !title.isEmpty()) {
                  playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TITLE", title);
               }
               final Intent loadIntent = Audio473924_PlaylistManager.buildLoadIntent(this, "Audio473924_playlist.json");
               playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
               final PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
               if (autoplayIntent != null) {
                  // The bound cache service takes the request directly; without it, the same
                  // request goes out as a DOWNLOAD intent with AUTOPLAY set to true.
                  if (this.cacheService != null) {
                     this.cacheService.download(item.uri, false, true, autoplayIntent);
                  }
                  else {
                     final Intent downloadIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                     downloadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", item.uri);
                     downloadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY", true);
                     downloadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY_INTENT", autoplayIntent);
                     this.startService(downloadIntent);
                  }
                  break;
               }
               Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
               return true;
            }
            return true;
         }
         // A plain download without autoplay, sent through the bound service or through a DOWNLOAD
         // intent.
         case 12: {
            if (this.playlist != null) {
               final AudioItem item = this.playlist.getItem(itemId);
               if (item == null || !item.isCacheable() || item.trackType.isLiveStream()) {
                  return true;
               }
               if (this.cacheService != null) {
                  this.cacheService.download(item.uri);
               }
               else {
                  final Intent downloadIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                  downloadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", item.uri);
                  downloadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY", false);
                  this.startService(downloadIntent);
               }
            }
            return true;
         }
         // Cancelling needs the bound cache service; without it nothing happens.
         case 13: {
            if (this.playlist != null && this.cacheService != null) {
               final AudioItem item = this.playlist.getItem(itemId);
               if (item != null) {
                  this.cacheService.cancelDownload(item.uri);
               }
            }
            return true;
         }
         // Both groups just play the row.
         case 14:
         case 15: {
            this.playTrack(itemId);
            break;
         }
         case 16: {
            // Acts only when the service is on this playlist and the chosen track is its current one.
            // Otherwise the tap does nothing.
            if (this.playerService != null && this.playlist != null && this.playlist.isSamePlaylist(this.playerService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
               this.playerService.retryCount = 0;
               this.playerService.setAutoPlay(false);
               this.startService(new Intent(this.playerService.getPauseAction(), null, this, this.playerService.getClass()));
            }
            return true;
         }
         // Stop works like pause: only the current row of the playlist the service holds is
         // stopped.
         case 17: {
            if (this.playerService != null && this.playlist != null && this.playlist.isSamePlaylist(this.playerService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
               this.playerService.retryCount = 0;
               this.playerService.setAutoPlay(false);
               this.startService(new Intent(this.playerService.getStopAction(), null, this, this.playerService.getClass()));
            }
            return true;
         }
         // Resets a row's saved position. For the current row of this playlist, the service also
         // seeks to 0. The rows are redrawn only when something was reset, and for a row that is
         // not current that needs the cache service.
         case 18: {
            if (this.playerService != null && this.playlist != null) {
               int progressReset = 0;
               if (this.playlist.isSamePlaylist(this.playerService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                  this.playerService.retryCount = 0;
                  this.playerService.setAutoPlay(false);
                  this.playerService.seekTo(0);
                  if (this.cacheService != null) {
                     this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
                  }
                  progressReset = 1;
               }
               else if (this.cacheService != null) {
                  this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
                  progressReset = 1;
               }
               if (progressReset != 0) {
                  final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            return true;
         }
         // Deletes the row's cached copy through the bound service or through a DELETE intent.
         case 19: {
            if (this.playlist != null) {
               final AudioItem item = this.playlist.getItem(itemId);
               if (item != null) {
                  if (this.cacheService != null) {
                     this.cacheService.deleteCachedFile(item.uri);
                  }
                  else {
                     final Intent deleteIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                     deleteIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", item.uri);
                     this.startService(deleteIntent);
                  }
               }
            }
            return true;
         }
      }
      // Reached only through the break statements.
      getEventName();
      this.getActivityTitleForAnalytics();
      return true;
   }
   
   /**
    * Wires the controls and the list, restores the saved dialog and refresh state, reads the
    * auto-play extra, then gets the playlist. When the manager is idle, an expandable playlist is
    * loaded from JSON asynchronously, and any other playlist is built from resources at once. When
    * the manager is busy, only the flags are restored, and the animation resumes if it is
    * expanding.
    */
   @Override
   public void onCreate(final Bundle bundle) {
      super.onCreate(bundle);
      this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
      this.setToolbarTitle(R.string.Audio473924_activity_title);
      final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
      if (viewStub != null) {
         viewStub.setLayoutResource(R.layout.music_controls);
         // With View.NO_ID the inflated controls keep the ids from the music_controls layout.
         // All later lookups of play, pause, prev and so on go through those ids.
         viewStub.setInflatedId(View.NO_ID);
         // A failed inflate hides the stub.
         if (viewStub.inflate() == null) {
            viewStub.setVisibility(View.GONE);
         }
      }
      if (this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }
      if (this.playButton != null) {
         this.playButton.setOnClickListener(this);
      }
      if (this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }
      if (this.pauseButton != null) {
         this.pauseButton.setOnClickListener(this);
      }
      final ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
      if (prevButton != null) {
         prevButton.setOnClickListener(this);
      }
      final ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
      if (nextButton != null) {
         nextButton.setOnClickListener(this);
      }
      final ImageButton shuffleButton = (ImageButton)this.findViewById(R.id.indicator_shuffle);
      if (shuffleButton != null) {
         shuffleButton.setOnClickListener(this);
      }
      final ImageButton repeatButton = (ImageButton)this.findViewById(R.id.indicator_repeat);
      if (repeatButton != null) {
         repeatButton.setOnClickListener(this);
      }
      this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
      this.recyclerView.setHasFixedSize(true);
      this.layoutManager = new LinearLayoutManager(this);
      this.recyclerView.setLayoutManager(this.layoutManager);
      if (this.appColorScheme == -1) {
         this.appColorScheme = AppInfo.getAppNameResId(this);
      }
      // True when the bundle says the info dialog was open or a fetch was under way; it selects
      // the load age below.
      boolean restoringTrackInfo;
      if (bundle != null) {
         restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
         this.showingTrackInfo = restoringTrackInfo;
         this.lastInfoHtml = bundle.getString("LastBad7Html");
         this.pendingTrackItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
         if (this.pendingTrackItem != null) {
            restoringTrackInfo = true;
         }
         this.trackInfoTitle = bundle.getString("TrackInfoTitle");
         this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
         this.trackInfoArtist = bundle.getString("TrackInfoArtist");
         this.trackInfoYear = bundle.getString("TrackInfoYear");
         this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
         this.trackInfoDescription = bundle.getString("TrackInfoDescription");
         this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
         this.statusText = bundle.getString("StatusText");
         if (this.statusText != null) {
            this.setTrackTitle(this.statusText);
         }
         this.refreshAnimating = bundle.getBoolean("StartProgressWhenActionReady");
         this.needRefresh = bundle.getBoolean("NeedRefreshAction");
         this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
      }
      else {
         restoringTrackInfo = false;
      }
      final Intent intent = this.getIntent();
      if (intent != null) {
         this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
         intent.getBooleanExtra("fromNotification", false);
      }
      this.autoPlayPending = false;
      // Skipped while the manager is already loading or expanding, so a rotation does not start a
      // second job; the receiver handles the broadcast from the running job.
      if (!Audio473924_PlaylistManager.isLoadingOrExpanding(this)) {
         this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio473924_track_types, R.array.Audio473924_track_files);
         if (this.playlistExpandable) {
            this.needRefresh = true;
            long maxAgeMillis;
            if (!this.showingTrackInfo && !restoringTrackInfo) {
               // A saved playlist up to one day old is accepted.
               maxAgeMillis = DateUtils.DAY_IN_MILLIS;
            }
            else {
               // While the info dialog is being restored, 0 is passed instead of one day.
               maxAgeMillis = 0L;
            }
            this.loadPlaylistFromFile(maxAgeMillis);
         }
         else {
            final Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
            playlistBuilder.path = "Audio473924/playlist_904227_417767_473924";
            final Playlist.PlaylistBuilder resourceBuilder = playlistBuilder.fromResources(this, R.array.Audio473924_track_files, R.array.Audio473924_track_titles, R.array.Audio473924_track_descriptions, R.array.Audio473924_track_types);
            resourceBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
            resourceBuilder.shuffleMode = this.getShuffleMode();
            resourceBuilder.repeatMode = this.getRepeatMode();
            resourceBuilder.ownerClassName = this.getClass().getName();
            this.playlist = resourceBuilder.build();
            // Built synchronously, so the adapter has the list before onStart binds the service.
            this.refreshPlaylistAdapter();
         }
      }
      else {
         // Without a bundle the flags are computed from the resources; with a bundle they were
         // restored above.
         if (bundle == null) {
            this.needRefresh = (this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio473924_track_types, R.array.Audio473924_track_files));
         }
         if (Audio473924_PlaylistManager.isExpanding(this)) {
            this.startRefreshAnimation();
         }
      }
      // With STREAM_MUSIC the volume keys control media volume on this screen.
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      AdHelper.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
      final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
      if (defaultDisplay != null) {
         this.rotation = defaultDisplay.getRotation();
      }
      // Sets the initial tint from the toolbar theme; onToolbarSwatchReady may later repaint with
      // a swatch color.
      this.applyTheme(-1);
   }
   
   /**
    * Id 2 builds the info dialog around an inflated view, kept in trackInfoView for filling and
    * for saving the scroll offset. Id 3 builds an indeterminate progress dialog, and other ids go
    * to the superclass.
    */
   @Override
   protected Dialog onCreateDialog(final int id) {
      Dialog dialog = null;
      switch (id) {
         default: {
            dialog = super.onCreateDialog(id);
            break;
         }
         case 2: {
            this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(final DialogInterface dialogInterface, final int which) {
                  // Closing the dialog either way clears showingTrackInfo, so it is not shown
                  // again after rotation.
                  Audio473924.this.showingTrackInfo = false;
               }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public void onCancel(final DialogInterface dialogInterface) {
                  Audio473924.this.showingTrackInfo = false;
               }
            }).create();
            break;
         }
         case 3: {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(this.getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public void onCancel(final DialogInterface dialogInterface) {
                  // Cancelling the progress dialog cancels a running fetch and forgets both the
                  // item and the dialog.
                  if (Audio473924.this.infoTask != null) {
                     Audio473924.this.infoTask.cancel(true);
                     Audio473924.this.infoTask = null;
                     Audio473924.this.pendingTrackItem = null;
                     Audio473924.this.removeDialog(3);
                  }
               }
            });
            return progressDialog;
         }
      }
      return dialog;
   }
   
   /**
    * When shareIconEnabled is set, the share item is forced onto the toolbar as an icon; otherwise
    * it is removed. The refresh item is kept only when needRefresh is set, and a deferred
    * animation starts once that item exists.
    */
   @Override
   public boolean onCreateOptionsMenu(final Menu menu) {
      final MenuInflater menuInflater = this.getMenuInflater();
      menuInflater.inflate(R.menu.audio_list_options_menu, menu);
      if (this.shareIconEnabled) {
         final MenuItem item = menu.findItem(R.id.share);
         if (item != null) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (item != null) {
               item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
               item.setIcon(R.drawable.ic_share_black_24dp);
            }
         }
      }
      else {
         menu.removeItem(R.id.share);
      }
      if (this.needRefresh) {
         this.refreshMenuItem = menu.findItem(R.id.refresh);
         if (this.refreshAnimating) {
            this.startRefreshAnimation();
         }
      }
      else {
         this.refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(menuInflater, menu, false);
   }
   
   /**
    * Loads the content ad into the same layout again after the superclass's delayed ad work.
    */
   @Override
   public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
      AdHelper.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
   }
   
   /**
    * Cancels any running metadata task and drops references before the superclass tears down.
    */
   @Override
   protected void onDestroy() {
      if (this.infoTask != null) {
         this.infoTask.cancel(true);
         this.infoTask = null;
      }
      this.pendingTrackItem = null;
      this.playerService = null;
      super.onDestroy();
   }
   
   @Override
   public boolean onOptionsItemSelected(final MenuItem menuItem) {
      boolean handled = true;
      switch (menuItem.getItemId()) {
         default: {
            handled = false;
            break;
         }
         // Always shows no_current_track.
         case R.id.goto_current_track: {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
         }
         case R.id.refresh: {
            // The list position is saved before expanding, so the refreshed list can scroll back
            // to it.
            this.savePlaybackState();
            this.expandPlaylist();
            getEventName();
            this.getActivityTitleForAnalytics();
            break;
         }
         case R.id.stop: {
            if (this.playerService != null) {
               this.startService(new Intent(this.playerService.getStopAction(), null, this, this.playerService.getClass()));
            }
            break;
         }
         case R.id.shuffle_mode_off: {
            this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            handled = false;
            break;
         }
         case R.id.shuffle_mode_on: {
            this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            handled = false;
            break;
         }
         case R.id.repeat_mode_off:
         case R.id.repeat_mode_single:
         case R.id.repeat_mode_all: {
            final int itemId = menuItem.getItemId();
            Playlist.RepeatMode repeatMode;
            if (itemId == R.id.repeat_mode_off) {
               repeatMode = Playlist.RepeatMode.OFF;
            }
            else if (itemId == R.id.repeat_mode_all) {
               repeatMode = Playlist.RepeatMode.ALL_TRACKS;
            }
            else {
               repeatMode = Playlist.RepeatMode.ONE_TRACK;
            }
            // Without a local playlist the mode is not applied, and the superclass gets the item.
            if (this.playlist != null) {
               this.setRepeatMode(repeatMode, null);
               break;
            }
            handled = false;
            break;
         }
         // Uses the service's now-playing text when its player is prepared, skipping text equal to
         // no_track and appending the URI of a web item. Otherwise the text is built from the
         // local current item. With no text at all, it falls back to the app name.
         case R.id.share: {
            String text = "";
            if (this.playerService != null && this.playerService.isPrepared()) {
               final String currentTitle = this.playerService.getNowPlayingText();
               if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(this.getString(R.string.no_track))) {
                  text = this.getString(R.string.listening_to, currentTitle);
               }
               final AudioItem currentItem = this.playerService.getCurrentItem();
               if (currentItem != null && currentItem.isWebUrl()) {
                  if (text.length() > 0) {
                     text += " ";
                  }
                  text += currentItem.uri;
               }
            }
            else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
               text = this.buildNowPlayingText(this.playlist.getCurrentItem());
            }
            String shareText;
            if (text.length() == 0) {
               shareText = this.getString(R.string.listening_to, AppInfo.getAppName(this, this.appColorScheme));
            }
            else {
               shareText = text;
            }
            final Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", shareText);
            this.startActivity(intent);
            break;
         }
      }
      if (!handled) {
         return super.onOptionsItemSelected(menuItem);
      }
      return true;
   }
   
   /**
    * List position and playback state are saved on every pause.
    */
   @Override
   protected void onPause() {
      super.onPause();
      this.savePlaybackState();
      this.retainingInstance = false;
   }
   
   /**
    * For dialog 2, fills each row from the trackInfo strings and hides the heading, line and text
    * together when a string is null or empty. For dialog 3, starts the fetch for pendingTrackItem,
    * or posts removal of the progress dialog when there is no item.
    */
   @Override
   protected void onPrepareDialog(final int id, final Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if (id == 2) {
         // Rows are filled only while showingTrackInfo is set and the view exists.
         if (this.showingTrackInfo && this.trackInfoView != null) {
            final TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
               if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                  titleText.setText(this.trackInfoTitle);
               }
               else {
                  titleText.setText(this.getString(R.string.track_has_no_title));
               }
            }
            final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
            final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
            final TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
               if (artistHeading != null) {
                  artistHeading.setVisibility(View.VISIBLE);
               }
               if (artistLine != null) {
                  artistLine.setVisibility(View.VISIBLE);
               }
               if (artistText != null) {
                  artistText.setText(this.trackInfoArtist);
                  artistText.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (artistHeading != null) {
                  artistHeading.setVisibility(View.GONE);
               }
               if (artistLine != null) {
                  artistLine.setVisibility(View.GONE);
               }
               if (artistText != null) {
                  artistText.setVisibility(View.GONE);
               }
            }
            final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
            final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
            final TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
               if (albumHeading != null) {
                  albumHeading.setVisibility(View.VISIBLE);
               }
               if (albumLine != null) {
                  albumLine.setVisibility(View.VISIBLE);
               }
               if (albumText != null) {
                  albumText.setText(this.trackInfoAlbum);
                  albumText.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (albumHeading != null) {
                  albumHeading.setVisibility(View.GONE);
               }
               if (albumLine != null) {
                  albumLine.setVisibility(View.GONE);
               }
               if (albumText != null) {
                  albumText.setVisibility(View.GONE);
               }
            }
            final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
            final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
            final TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
               if (yearHeading != null) {
                  yearHeading.setVisibility(View.VISIBLE);
               }
               if (yearLine != null) {
                  yearLine.setVisibility(View.VISIBLE);
               }
               if (yearText != null) {
                  yearText.setText(this.trackInfoYear);
                  yearText.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (yearHeading != null) {
                  yearHeading.setVisibility(View.GONE);
               }
               if (yearLine != null) {
                  yearLine.setVisibility(View.GONE);
               }
               if (yearText != null) {
                  yearText.setVisibility(View.GONE);
               }
            }
            final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
            final TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
               if (shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }
               if (shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }
               if (shoutcastText != null) {
                  shoutcastText.setText(this.trackInfoShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.GONE);
               }
               if (shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.GONE);
               }
               if (shoutcastText != null) {
                  shoutcastText.setVisibility(View.GONE);
               }
            }
            final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
            final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
            final TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
               if (descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }
               if (descriptionLine != null) {
                  descriptionLine.setVisibility(View.VISIBLE);
               }
               if (descriptionText != null) {
                  descriptionText.setText(this.trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     // The scroll is posted so it runs after the dialog lays out the description,
                     // when the content it scrolls within has its size.
                     scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                           scrollView.scrollTo(0, Audio473924.this.trackInfoScrollY);
                        }
                     });
                  }
               }
            }
            else {
               if (descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.GONE);
               }
               if (descriptionLine != null) {
                  descriptionLine.setVisibility(View.GONE);
               }
               if (descriptionText != null) {
                  descriptionText.setVisibility(View.GONE);
               }
            }
         }
      }
      else if (id == 3) {
         final AudioItem item = this.pendingTrackItem;
         if (item != null) {
            // A live stream is fetched as HTML only when its URI differs from lastInfoHtml;
            // otherwise the dialog shows at once with empty metadata.
            if (item.trackType.isLiveStream()) {
               if (this.isNewHtml(item.uri)) {
                  this.pendingTrackItem = item;
                  final HtmlFetchTask shoutcastTask = new HtmlFetchTask(new Audio473924TrackCallback(this, item));
                  this.infoTask = shoutcastTask;
                  shoutcastTask.execute(new String[] { item.uri });
                  return;
               }
               this.onTrackInfoLoaded(item, TrackMetadata.empty());
               return;
            }
            this.pendingTrackItem = item;
            final TrackInfoCallback callback = new Audio473924TrackInfoCallback(this, item);
            // Assets are read through a file descriptor from the asset manager; other items go to
            // FileMetadataTask with their URI.
            if (item.isAsset()) {
               final AssetMetadataTask assetTask = new AssetMetadataTask(item, callback);
               this.infoTask = assetTask;
               try {
                  final String uri = item.uri;
                  final String folder = this.playlist != null ? this.playlist.audioFolder : null;
                  // With audio folder "music" and uri "a.mp3", the asset "music/a.mp3" is opened;
                  // with a null or empty folder, "a.mp3" is opened.
                  final String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                  assetTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
                  return;
               }
               catch (IOException ex) {
                  // A missing asset still shows the info dialog, built from the item alone, after
                  // the progress dialog is removed on the handler.
                  ex.printStackTrace();
                  this.infoTask = null;
                  this.pendingTrackItem = null;
                  if (this.handler != null) {
                     this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                           Audio473924.this.removeDialog(3);
                           Audio473924.this.fillTrackInfo(item, null);
                           Audio473924.this.trackInfoScrollY = 0;
                           Audio473924.this.showingTrackInfo = true;
                           Audio473924.this.showDialog(2);
                        }
                     });
                  }
                  return;
               }
            }
            final FileMetadataTask urlTask = new FileMetadataTask(item, callback);
            this.infoTask = urlTask;
            urlTask.execute(new String[] { item.uri });
            return;
         }
         // With no pending item, the progress dialog is only removed.
         if (this.handler != null) {
            this.handler.post(new Runnable() {
               @Override
               public void run() {
                  Audio473924.this.removeDialog(3);
               }
            });
         }
      }
   }
   
   /**
    * Checks the submenu entries that match the stored shuffle and repeat modes; any repeat mode
    * other than ALL_TRACKS or ONE_TRACK checks the off entry.
    */
   @Override
   public boolean onPrepareOptionsMenu(final Menu menu) {
      int shuffleItemId = 0;
      final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
      if (shuffleItem != null) {
         final SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
         if (shuffleSubMenu != null) {
            if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
               shuffleItemId = R.id.shuffle_mode_off;
            }
            else {
               shuffleItemId = R.id.shuffle_mode_on;
            }
            final MenuItem checkedItem = shuffleSubMenu.findItem(shuffleItemId);
            if (checkedItem != null) {
               checkedItem.setChecked(true);
            }
         }
      }
      final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
      if (repeatItem != null) {
         final SubMenu repeatSubMenu = repeatItem.getSubMenu();
         if (repeatSubMenu != null) {
            final Playlist.RepeatMode repeatMode = this.getRepeatMode();
            int repeatItemId = R.id.repeat_mode_off;
            switch (repeatMode) {
               default: {
                  break;
               }
               case ALL_TRACKS: {
                  repeatItemId = R.id.repeat_mode_all;
                  break;
               }
               case ONE_TRACK: {
                  repeatItemId = R.id.repeat_mode_single;
                  break;
               }
            }
            final MenuItem checkedItem = repeatSubMenu.findItem(repeatItemId);
            if (checkedItem != null) {
               checkedItem.setChecked(true);
            }
         }
      }
      return super.onPrepareOptionsMenu(menu);
   }
   
   /**
    * Request codes 1, 2 and 3 map to the ringtone, notification and alarm types; code 3 granted
    * calls setRingtone with TYPE_ALARM for the pending row. A denial does nothing, and both
    * pending fields are cleared after every result, including codes passed to the superclass.
    */
   @Override
   public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
      switch (requestCode) {
         default: {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
         }
         case 1: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
               break;
            }
            break;
         }
         case 2: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
               break;
            }
            break;
         }
         case 3: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
               break;
            }
            break;
         }
      }
      this.pendingPermissionRequest = -1;
      this.pendingTrackIndex = -1;
   }
   
   /**
    * Only expandable playlists are refreshed. Status EXPANDED expands again from resources, SAVED
    * reloads the JSON with a one-day maximum age, and other statuses do nothing.
    */
   @Override
   protected void onRestart() {
      super.onRestart();
      if (this.playlistExpandable) {
         AdHelper.reset();
         final LoadStatus status = Audio473924_PlaylistManager.getStatus(this);
         if (status == LoadStatus.EXPANDED) {
            this.expandPlaylist();
            return;
         }
         if (status == LoadStatus.SAVED) {
            this.loadPlaylistFromFile(DateUtils.DAY_IN_MILLIS);
         }
      }
   }
   
   @Override
   protected void onRestoreInstanceState(final Bundle bundle) {
      super.onRestoreInstanceState(bundle);
   }
   
   @Override
   protected void onResume() {
      super.onResume();
   }
   
   /**
    * Marks that the instance is being retained across a configuration change; onPause clears the
    * flag.
    */
   @Override
   public Object onRetainCustomNonConfigurationInstance() {
      this.retainingInstance = true;
      return super.onRetainCustomNonConfigurationInstance();
   }
   
   /**
    * Saves dialog, fetch, refresh and title state. The pending item is written only when present,
    * and the scroll offset only while the info dialog is showing; otherwise a restore reads 0.
    */
   @Override
   public void onSaveInstanceState(final Bundle bundle) {
      super.onSaveInstanceState(bundle);
      if (this.pendingTrackItem != null) {
         bundle.putParcelable("GettingTrackInfo", this.pendingTrackItem);
      }
      bundle.putString("LastBad7Html", this.lastInfoHtml);
      bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
      if (this.showingTrackInfo && this.trackInfoView != null) {
         final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null) {
            this.trackInfoScrollY = scrollView.getScrollY();
            bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
         }
      }
      bundle.putString("TrackInfoTitle", this.trackInfoTitle);
      bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
      bundle.putString("TrackInfoArtist", this.trackInfoArtist);
      bundle.putString("TrackInfoYear", this.trackInfoYear);
      bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
      bundle.putString("TrackInfoDescription", this.trackInfoDescription);
      bundle.putBoolean("StartProgressWhenActionReady", this.refreshAnimating);
      bundle.putBoolean("NeedRefreshAction", this.needRefresh);
      bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
      bundle.putString("StatusText", this.statusText);
   }
   
   /**
    * Binds the player service once with a START action, always binds the cache service, registers
    * the three receivers that are not yet registered, and refreshes the player UI.
    */
   @Override
   protected void onStart() {
      super.onStart();
      this.playerType = PodcastPreferences.getPlayerType(this);
      if (!this.serviceBound && !this.serviceBinding) {
         this.serviceBinding = true;
         final Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
         this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
      }
      // Flag 1 is Context.BIND_AUTO_CREATE; onStop unbinds this connection every time.
      this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, 1);
      // Receivers are created only when null, and onStop unregisters and nulls them, so each start
      // registers each receiver once.
      if (this.serviceReceiver == null) {
         final IntentFilter serviceFilter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.STATE_CHANGED");
         serviceFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED");
         serviceFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.POSITION_CHANGED");
         serviceFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.TRACK_CHANGED");
         serviceFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.ERROR");
         serviceFilter.addCategory("android.intent.category.DEFAULT");
         this.serviceReceiver = new AudioServiceReceiver();
         if (this.serviceReceiver != null) {
            this.localBroadcastManager.registerReceiver(this.serviceReceiver, serviceFilter);
         }
      }
      if (this.ringtoneReceiver == null) {
         final IntentFilter ringtoneFilter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_SET");
         ringtoneFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.ERROR");
         ringtoneFilter.addCategory("android.intent.category.DEFAULT");
         this.ringtoneReceiver = new SetRingtoneReceiver();
         if (this.ringtoneReceiver != null) {
            this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
         }
      }
      if (this.playlistReceiver == null) {
         final IntentFilter playlistFilter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.broadcast.PLAYLIST_LOADED");
         playlistFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         playlistFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.broadcast.PLAYLIST_SAVED");
         playlistFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         playlistFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.broadcast.ERROR");
         playlistFilter.addCategory("android.intent.category.DEFAULT");
         this.playlistReceiver = new PlaylistManagerReceiver();
         if (this.playlistReceiver != null) {
            this.localBroadcastManager.registerReceiver(this.playlistReceiver, playlistFilter);
         }
      }
      this.refreshPlayerUi();
   }
   
   /**
    * Saves an expandable playlist unless the manager is already saving or expanding. It then
    * cancels the cache sync, unbinds, unregisters the receivers, drops cached views and stops the
    * refresh animation.
    */
   @Override
   protected void onStop() {
      super.onStop();
      if (this.playlistExpandable && !Audio473924_PlaylistManager.isSavingOrExpanding(this)) {
         this.savePlaylist();
      }
      if (this.cacheSyncTask != null) {
         this.cacheSyncTask.cancel(true);
         this.cacheSyncTask = null;
      }
      // Unbinding happens only when a bind was started, matching the guard in onStart.
      if (this.serviceBinding) {
         this.unbindService(this.playerConnection);
         this.serviceBound = false;
         this.serviceBinding = false;
      }
      this.unbindService(this.cacheConnection);
      this.cacheBound = false;
      if (this.serviceReceiver != null) {
         this.localBroadcastManager.unregisterReceiver(this.serviceReceiver);
         this.serviceReceiver = null;
      }
      if (this.ringtoneReceiver != null) {
         this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
         this.ringtoneReceiver = null;
      }
      if (this.playlistReceiver != null) {
         this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
         this.playlistReceiver = null;
      }
      // Dropped views are looked up again later, and a null trackTitleView lets refreshPlayerUi
      // rewrite the title.
      this.trackTitleView = null;
      this.seekBar = null;
      this.stopRefreshAnimation();
   }
   
   /**
    * A background of -1 means no swatch, so only the action color is applied; otherwise the
    * controls container takes the toolbar color first.
    */
   @Override
   protected void onToolbarSwatchReady(final int backgroundSwatchColor, final int actionSwatchColor) {
      if (backgroundSwatchColor != -1) {
         this.toolbarColor = backgroundSwatchColor;
         final LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.music_controls);
         if (linearLayout != null) {
            linearLayout.setBackgroundColor(this.toolbarColor);
         }
      }
      // An action color of -1 makes applyTheme fall back to the toolbar theme.
      this.applyTheme(actionSwatchColor);
   }
   
   @Override
   protected void onUserLeaveHint() {
   }
   
   /**
    * Supplies the audio_main layout for the superclass to set.
    */
   @Override
   protected void setContentView() {
      this.setContentView(R.layout.audio_main);
   }
   
   /**
    * Receives player broadcasts and ignores all of them unless the service is playing this
    * playlist.
    */
   public class AudioServiceReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(final Context context, final Intent intent) {
         final String action = intent.getAction();
         if (!Audio473924.this.isPlayingThisPlaylist()) {
            return;
         }
         if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.STATE_CHANGED".equals(action)) {
            final String state = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.STATE");
            intent.getIntExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
            // The state extra is parsed by name, so it must be the name of a PlaybackState
            // constant.
            switch (AudioService.PlaybackState.valueOf(state)) {
               default: {
                  break;
               }
               // Preparing shows the new title and the pause button, stops the blink and zeroes
               // the progress.
               case Preparing: {
                  if (Audio473924.this.playerService != null) {
                     Audio473924.this.setTrackTitle(Audio473924.this.playerService.getNowPlayingText());
                  }
                  Audio473924.this.updatePlayPauseButtons(true);
                  Audio473924.this.resetTitleBlink();
                  if (Audio473924.this.seekBar != null) {
                     Audio473924.this.seekBar.setProgress(0);
                  }
                  Audio473924.this.setCurrentTime("0:00");
                  break;
               }
               // Stopped resets the seek bar and shows the play button; the title is blanked
               // unless it already shows no_track.
               case Stopped: {
                  Audio473924.this.resetSeekBar();
                  Audio473924.this.updatePlayPauseButtons(false);
                  Audio473924.this.resetTitleBlink();
                  if (Audio473924.this.statusText != null && !Audio473924.this.statusText.equals(Audio473924.this.getString(R.string.no_track))) {
                     Audio473924.this.setTrackTitle("");
                  }
                  break;
               }
               // Playing does a full refresh, which also restarts the one-second progress loop.
               case Playing: {
                  Audio473924.this.refreshPlayerUi();
                  Audio473924.this.updatePlayPauseButtons(true);
                  Audio473924.this.resetTitleBlink();
                  break;
               }
               // Paused shows the play button and starts blinking the time display.
               case Paused: {
                  Audio473924.this.updatePlayPauseButtons(false);
                  Audio473924.this.startTitleBlink();
                  break;
               }
            }
            // The rows are redrawn after every state change.
            final RecyclerView.Adapter adapter = Audio473924.this.recyclerView.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
         else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.POSITION_CHANGED".equals(action)) {
            // Position updates set the seek bar and the time directly, using 0 when the extra is
            // missing.
            if (Audio473924.this.seekBar != null) {
               final int position = intent.getIntExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.SEEK_POSITION", 0);
               Audio473924.this.seekBar.setProgress(position);
               Audio473924.this.setCurrentTime(TimeFormatter.format(position));
            }
         }
         else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Empty text becomes no_track. While the service is stopped and the title is not
            // no_track, incoming text blanks the title instead.
            String text = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.NOW_PLAYING_TEXT");
            if (text == null || text.length() == 0) {
               text = Audio473924.this.getString(R.string.no_track);
            }
            else if (Audio473924.this.playerService != null && Audio473924.this.playerService.getPlaybackState() == AudioService.PlaybackState.Stopped && Audio473924.this.statusText != null && !Audio473924.this.statusText.equals(Audio473924.this.getString(R.string.no_track))) {
               text = "";
            }
            Audio473924.this.setTrackTitle(text);
         }
         else if (!"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.TRACK_CHANGED".equals(action) && "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.ERROR".equals(action)) {
            // TRACK_CHANGED falls through without action; an ERROR broadcast that carries a
            // message puts it in the title.
            final String errorMessage = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
               Audio473924.this.setTrackTitle(errorMessage);
            }
         }
      }
   }
   
   public class AudioCacheServiceReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(final Context context, final Intent intent) {
      }
   }
   
   /**
    * Off the main thread, reconciles the cache entry of every playlist row with the files on disk
    * and with playback. It returns Boolean true when any entry changed, so onPostExecute redraws
    * the rows. It reads the activity's fields through the activity reference.
    */
   final class CacheSyncTask extends AsyncTask
   {
      Audio473924 activity;
      
      @Override
      protected final void onCancelled() {
      }
      
      @Override
      protected final Object doInBackground(final Object[] array) {
         final Playlist playlist = this.activity.playlist;
         boolean changed = false;
         if (playlist != null && this.activity.cacheService != null) {
            // The two flags come from NetworkUtils.isCacheOnWifiOnly and
            // NetworkUtils.shouldRestartDownloads, whatever their variable names say.
            final boolean wifiConnected = NetworkUtils.isCacheOnWifiOnly();
            final boolean networkAvailable = NetworkUtils.shouldRestartDownloads();
            if (this.activity.playerService != null) {
               final boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.playerService.getPlaylist());
               // When the service is on another playlist, the current item is AudioItem.empty(),
               // so each row is compared with an empty item.
               final AudioItem currentItem = samePlaylist ? this.activity.playerService.getCurrentItem() : AudioItem.empty();
               final int size = this.activity.playlist.size();
               changed = false;
               // isCancelled is checked for each row, so the cancel in onStop stops the loop
               // between rows.
               for (int i = 0; i < size && !this.isCancelled(); i++) {
                  final AudioItem item = this.activity.playlist.getItem(i);
                  if (item != null) {
                     final String uri = item.uri;
                     final boolean sameItem = item.matches(currentItem);
                     if (this.activity.cacheService.contains(uri)) {
                        final CacheItem cacheItem = this.activity.cacheService.getItem(uri);
                        // A pinned entry stays pinned only while copies are kept on Wi-Fi only and its
                        // cached file exists on disk.
                        if (cacheItem.cached) {
                           if (!(wifiConnected && this.activity.isCachedFileAvailable(cacheItem.fileName))) {
                              this.activity.cacheService.setDownloaded(uri, false);
                              changed = true;
                           }
                        }
                        else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                           // An unpinned DOWNLOADED entry is pinned when the same flag and file
                           // check pass, and reset to NONE otherwise; both outcomes count as a
                           // change.
                           if (wifiConnected && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                              this.activity.cacheService.setDownloaded(uri, true);
                           }
                           else {
                              this.activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                           }
                           changed = true;
                        }
                        // The state is read from cacheItem as it was fetched above.
                        final CacheItem.CacheState state = cacheItem.state;
                        // Queued downloads start again only when the settings ask it, and only for
                        // cacheable, non-live items.
                        if (networkAvailable && state == CacheItem.CacheState.QUEUED) {
                           if (item.isCacheable() && !item.trackType.isLiveStream()) {
                              this.activity.cacheService.download(item.uri);
                           }
                        }
                        else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!samePlaylist || !sameItem)) {
                           // A PLAYING or STREAMING entry that is not the service's current row on
                           // this playlist is set to STOPPED.
                           this.activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                           changed = true;
                        }
                     }
                     // The service's current row gets STREAMING or PLAYING while playing and
                     // PAUSED while paused, and is left alone otherwise.
                     if (samePlaylist && sameItem) {
                        CacheItem.CacheState newState;
                        if (this.activity.playerService.isPlaying()) {
                           if (this.activity.playerService.isStreaming()) {
                              newState = CacheItem.CacheState.STREAMING;
                           }
                           else {
                              newState = CacheItem.CacheState.PLAYING;
                           }
                        }
                        else {
                           if (!this.activity.playerService.isPaused()) {
                              continue;
                           }
                           newState = CacheItem.CacheState.PAUSED;
                        }
                        this.activity.cacheService.setState(uri, newState);
                        changed = true;
                     }
                  }
               }
            }
            else {
               // Without the service only the pinned and DOWNLOADED checks run; the continue
               // statements skip rows that need no change, so changed is set only by real updates.
               final int size = this.activity.playlist.size();
               changed = false;
               for (int i = 0; i < size && !this.isCancelled(); i++) {
                  final AudioItem item = this.activity.playlist.getItem(i);
                  if (item != null) {
                     final String uri = item.uri;
                     if (this.activity.cacheService.contains(uri)) {
                        final CacheItem cacheItem = this.activity.cacheService.getItem(uri);
                        if (cacheItem.cached) {
                           if (wifiConnected && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                              continue;
                           }
                           this.activity.cacheService.setDownloaded(uri, false);
                        }
                        else {
                           if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                              continue;
                           }
                           if (wifiConnected && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                              this.activity.cacheService.setDownloaded(uri, true);
                           }
                           else {
                              this.activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                           }
                        }
                        changed = true;
                     }
                  }
               }
            }
         }
         return new Boolean(changed);
      }
      
      @Override
      protected final void onPostExecute(final Object result) {
         final Boolean changed = (Boolean)result;
         if (!this.isCancelled() && changed && this.activity.recyclerView != null) {
            final RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
      }
   }
   
   /**
    * Receives playlist manager broadcasts and installs the loaded or expanded playlist.
    */
   public class PlaylistManagerReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(final Context context, final Intent intent) {
         final String action = intent.getAction();
         if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean updateService = true;
            // Decided before the local playlist is replaced: the service is updated only when it
            // is bound and holds either no playlist or the same playlist as the old local one.
            if (Audio473924.this.playerService == null || Audio473924.this.playerService.getPlaylist() != null && !Audio473924.this.playerService.getPlaylist().isSamePlaylist(Audio473924.this.playlist)) {
               updateService = false;
            }
            final Playlist.RepeatMode repeatMode = Audio473924.this.getRepeatMode();
            final Playlist.ShuffleMode shuffleMode = Audio473924.this.getShuffleMode();
            final Playlist currentPlaylist = Audio473924_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
               // The stored modes override whatever modes were saved with the list.
               Audio473924.this.playlist = currentPlaylist;
               Audio473924.this.playlist.repeatMode = repeatMode;
               Audio473924.this.playlist.shuffleMode = shuffleMode;
               // Merging keeps the service's position; the adapter, the icons and the saved file
               // then follow the new list.
               Audio473924.this.mergeServicePlaylist(Audio473924.this.playlist);
               Audio473924.this.refreshPlaylistAdapter();
               Audio473924.this.updateModeIcons();
               Audio473924.this.savePlaylist();
               if (updateService) {
                  Audio473924.this.playerService.setPlaylist(Audio473924.this.playlist);
                  Audio473924.this.playerService.retryCount = 0;
               }
               Audio473924.this.refreshPlayerUi();
               if (Audio473924.this.playerService != null && Audio473924.this.isPlayingThisPlaylist() && Audio473924.this.playerService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                  Audio473924.this.startTitleBlink();
               }
            }
         }
         else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to expanding from resources.
            Audio473924.this.expandPlaylist();
         }
         else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Handled like PLAYLIST_LOADED but without saving, since expandPlaylist sent
            // SAVE_AFTER_EXPANDING. The animation stops even when no playlist was staged.
            boolean updateService = true;
            if (Audio473924.this.playerService == null || Audio473924.this.playerService.getPlaylist() != null && !Audio473924.this.playerService.getPlaylist().isSamePlaylist(Audio473924.this.playlist)) {
               updateService = false;
            }
            final Playlist.RepeatMode repeatMode = Audio473924.this.getRepeatMode();
            final Playlist.ShuffleMode shuffleMode = Audio473924.this.getShuffleMode();
            final Playlist currentPlaylist = Audio473924_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
               Audio473924.this.playlist = currentPlaylist;
               Audio473924.this.playlist.repeatMode = repeatMode;
               Audio473924.this.playlist.shuffleMode = shuffleMode;
               Audio473924.this.mergeServicePlaylist(Audio473924.this.playlist);
               Audio473924.this.refreshPlaylistAdapter();
               Audio473924.this.updateModeIcons();
               if (updateService) {
                  Audio473924.this.playerService.setPlaylist(Audio473924.this.playlist);
                  Audio473924.this.playerService.retryCount = 0;
               }
            }
            Audio473924.this.stopRefreshAnimation();
         }
         else if (!"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473924.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED gets no action. For ERROR, only ERROR_EXPANDING stops the animation,
            // and other statuses return.
            final String status = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.STATUS");
            if (status != null) {
               // valueOf throws IllegalArgumentException for a status name that LoadStatus does
               // not define.
               final LoadStatus value = LoadStatus.valueOf(status);
               switch (value) {
                  case ERROR_SAVING:
                  case ERROR_LOADING:
                  default: {
                     return;
                  }
                  case ERROR_EXPANDING: {
                     Audio473924.this.stopRefreshAnimation();
                  }
               }
            }
         }
      }
   }
   
   public class SetRingtoneReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(final Context context, final Intent intent) {
         final String action = intent.getAction();
         if (!"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.ERROR".equals(action);
         }
      }
   }
}
