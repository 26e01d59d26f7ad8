/*
 * A playlist player screen that shows audio tracks in a RecyclerView and drives playback by
 * binding to AudioService and sending it intents, while a bound AudioCacheService records which
 * tracks are downloaded or playing. Playback, playlist-manager and ringtone results come back as
 * local broadcasts, and inner receivers turn them into updates of the seek bar, times, title,
 * play/pause buttons and list rows. onStart binds both services and registers the receivers, and
 * onStop unbinds and unregisters them, so service-driven UI updates happen only between those two
 * calls. Expandable playlists are loaded or rebuilt by Audio473921_PlaylistManager through service
 * intents whose results arrive as broadcasts, while fixed playlists are built straight from
 * resource arrays in onCreate. Shuffle and repeat modes live in a shared preferences file and are
 * pushed to both this screen's playlist and the service's playlist.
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
 * Implements the adapter's click and context-menu callbacks, so a row tap goes to onItemClick and
 * a long press fills its menu through populateContextMenu.
 */
public class Audio473921 extends AndromoActivity
		implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	/**
	 * Registered in onStart for the playback service's broadcasts; it dispatches on the action and
	 * updates the controls, but drops every message while the service holds a playlist other than
	 * this screen's.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Ignore the message if this track is not part of the playing playlist
			if (!isPlaylistPlaying()) return;

			if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.STATE_CHANGED".equals(action))
			{
				AudioService.PlaybackState state;
				String stateName = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.STATE");
				intent.getIntExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
				// The state extra must be a PlaybackState constant name, because valueOf throws on
				// a null or unknown name and nothing here catches it.
				state = AudioService.PlaybackState.valueOf(stateName);
				switch (state)
				{
					// While a track prepares, the pause button is already shown and the position
					// is reset to zero, so the previous track's time is not left on screen.
					case Preparing:
						if (audioService != null)
							setTrackTitle(audioService.getNowPlayingText());
						updatePlayPauseButtons(true);
						stopBlinking();
						if (seekBar != null)
							seekBar.setProgress(0);
						setCurrentTimeText("0:00");
						break;
					case Stopped:
						// The seek bar field is released in onStop, so it is looked up again here
						// before being reset.
						if (seekBar == null)
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						if (seekBar != null)
							seekBar.setProgress(0);
						setCurrentTimeText("0:00");
						updatePlayPauseButtons(false);
						stopBlinking();
						// The title is cleared only when it holds real text; if it already shows
						// the no-track string, that placeholder is kept rather than blanked.
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
							setTrackTitle("");
						break;
					case Playing:
						// refreshPlaybackUi reloads duration, position and title and schedules the
						// one-second progress updater; blinking then stops so the time stays
						// visible.
						refreshPlaybackUi();
						updatePlayPauseButtons(true);
						stopBlinking();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						// While paused the current time flashes; the blinker toggles its
						// visibility on each tick until stopBlinking restores it.
						if (blinker != null)
							blinker.start();
						break;
					default:
						break;
				}

				// Every state change rebinds all rows so they are drawn against the new service
				// state; recyclerView is used without a null check and is set in onCreate.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.POSITION_CHANGED".equals(action))
			{
				// Position updates are applied only while the seek bar is held; after onStop the
				// field is null and these broadcasts change nothing.
				if (seekBar != null)
				{
					int position = intent.getIntExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track string; when the service
				// reports Stopped, any real title is replaced with an empty one instead, matching
				// the Stopped state handling above.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
					nowPlayingText = getString(R.string.no_track);
				else if ((audioService != null) && (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped))
				{
					if ((statusText != null) && !statusText.equals(getString(R.string.no_track)))
						nowPlayingText = "";
				}
				setTrackTitle(nowPlayingText);
			}
			else if (!"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.TRACK_CHANGED".equals(action)
					&& "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.ERROR".equals(action))
			{
				String message = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.ERROR_MESSAGE");
				if (message != null)
					setTrackTitle(message);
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
	 * Receives the playlist manager's results: LOADED and EXPANDED swap in the manager's current
	 * list, NOT_LOADED starts a rebuild through expandPlaylist, and ERROR may end the refresh
	 * action.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// resumePlaylist is worked out against the old list before playlist is replaced;
				// it is true when the service has no list or already holds this screen's, so a
				// different list the service is playing is not taken over.
				boolean resumePlaylist = (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist));

				// The modes are read before the swap, from preferences first, and copied onto the
				// new list so the user's choices carry over to the manager's list.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist source = Audio473921_PlaylistManager.getCurrentPlaylist();
				if (source != null)
				{
					playlist = source;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// syncServicePlaylist runs after playlist points at the new list, carrying the
					// service's current track and playback state over to it before it is handed to
					// the service.
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					// Only the LOADED path saves here; the expand request already asks the manager
					// to save after expanding.
					savePlaylist();

					if (resumePlaylist)
					{
						// Each hand-over of a playlist to the service in this class is followed by
						// zeroing retryCount.
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}

					refreshPlaybackUi();
					// If the service is paused on this list, the time starts blinking here as
					// well, since the Paused broadcast may have come before this list existed.
					if ((audioService != null) && isPlaylistPlaying() && (audioService.getPlaybackState() == AudioService.PlaybackState.Paused))
					{
						if (blinker != null)
							blinker.start();
					}
				}
			}
			else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// No saved list could be loaded, so the list is rebuilt from the resource arrays
				// through the manager.
				expandPlaylist();
			}
			else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean resumePlaylist = (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist));

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist source = Audio473921_PlaylistManager.getCurrentPlaylist();
				if (source != null)
				{
					playlist = source;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);
					refreshPlaylistView();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					if (resumePlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}
				}

				// The refresh action is collapsed whether or not the manager supplied a list.
				stopRefreshAction();
			}
			else if (!"com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.broadcast.ERROR".equals(action))
			{
				// The status extra is a LoadStatus name parsed with valueOf, which throws on an
				// unknown name; only ERROR_EXPANDING changes the UI, by ending the refresh action
				// that expandPlaylist started.
				String statusValue = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.STATUS");
				if (statusValue != null)
				{
					LoadStatus status = LoadStatus.valueOf(statusValue);
					switch (status)
					{
						case ERROR_LOADING:
						case ERROR_SAVING:
							break;
						case ERROR_EXPANDING:
							stopRefreshAction();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Synchronizes the cache states of the playlist items with the audio service.
	 */
	final class CacheSyncTask extends AsyncTask
	{
		/**
		 * Must be assigned before execute; every field the task reads or writes is reached through
		 * it, and the cache connection callback sets it to the activity.
		 */
		Audio473921 host;

		@Override
		protected final void onPostExecute(Object taskResult)
		{
			// The list is redrawn on the UI thread only when doInBackground reported a change and
			// the task was not cancelled, as it is in onStop.
			Boolean result = (Boolean)taskResult;
			if (!isCancelled())
			{
				if (result && host.recyclerView != null)
				{
					RecyclerView.Adapter adapter = host.recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final Object doInBackground(Object[] params)
		{
			// Walks every playlist item, reconciling each cache entry's downloaded flag and state,
			// and returns whether any entry was modified; one loop also fixes play states against
			// the bound audio service, the other runs without it and touches only the download
			// flags.
			boolean changed = false;
			if ((host.playlist != null) && (host.audioCacheService != null))
			{
				boolean cacheOnWifiOnly = NetworkUtils.isCacheOnWifiOnly();
				boolean restartDownloads = NetworkUtils.shouldRestartDownloads();
				if (host.audioService != null)
				{
					// Get the current item when it is valid for the current playlist
					boolean isCurrentPlaylist = host.playlist.isSamePlaylist(host.audioService.getPlaylist());
					// When the service holds another list, an empty item is used so no entry here
					// is treated as the current track.
					AudioItem currentItem = (isCurrentPlaylist) ? host.audioService.getCurrentItem() : AudioItem.empty();

					// Examine the cache items for this playlist
					int count = host.playlist.size();
					for (int i=0; i<count; i++)
					{
						// Cancellation is checked per item so onStop can end the walk early; the
						// changed flag gathered so far is still returned.
						if (isCancelled()) break;

						AudioItem audioItem = host.playlist.getItem(i);
						if (audioItem != null)
						{
							// Get cache information about this item, cleaning up missing files
							String uri = audioItem.uri;
							boolean isCurrentTrack = audioItem.matches(currentItem);
							if (host.audioCacheService.contains(uri))
							{
								CacheItem cacheItem = host.audioCacheService.getItem(uri);
								// An entry flagged as cached loses that flag when fileExists comes
								// out false, and the walk records a change.
								if (cacheItem.cached)
								{
									boolean fileExists = cacheOnWifiOnly && host.isCachedFilePresent(cacheItem.fileName);
									if (!fileExists)
									{
										host.audioCacheService.setDownloaded(uri, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									boolean fileExists = cacheOnWifiOnly && host.isCachedFilePresent(cacheItem.fileName);
									if (fileExists)
										host.audioCacheService.setDownloaded(uri, true);
									else
										host.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
									changed = true;
								}

								// Start queued downloads when the network is available
								CacheItem.CacheState state = cacheItem.state;
								// Queued downloads restart only when NetworkUtils allows it and
								// the item is cacheable and not a live stream.
								if (restartDownloads && (state == CacheItem.CacheState.QUEUED))
								{
									if ((audioItem.isCacheable()) && (!audioItem.trackType.isLiveStream()))
										host.audioCacheService.download(audioItem.uri);
								}

								// If the item is not the current track, set it to stopped
								else if ((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING))
								{
									// A PLAYING or STREAMING entry that is not the service's
									// current item in this list is set to STOPPED, for example
									// after the service has moved on to another track.
									if (!isCurrentPlaylist || !isCurrentTrack)
									{
										host.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
										changed = true;
									}
								}
							}

							// Update the cache for the current track
							if (isCurrentPlaylist && isCurrentTrack)
							{
								// Determine the correct state of the current track
								if (host.audioService.isPlaying())
								{
									if (host.audioService.isStreaming())
										host.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
									else
										host.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
									changed = true;
								}
								else if (host.audioService.isPaused())
								{
									host.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
				else
				{
					// Examine the cache items for this playlist
					int count = host.playlist.size();
					// Without the audio service only the download flags are reconciled; play
					// states are left untouched.
					for (int i=0; i<count; i++)
					{
						if (isCancelled()) break;

						AudioItem audioItem = host.playlist.getItem(i);
						if (audioItem != null)
						{
							// Get cache information about this item, cleaning up missing files
							String uri = audioItem.uri;
							if (host.audioCacheService.contains(uri))
							{
								CacheItem cacheItem = host.audioCacheService.getItem(uri);
								if (cacheItem.cached)
								{
									boolean fileExists = cacheOnWifiOnly && host.isCachedFilePresent(cacheItem.fileName);
									// A cached entry whose file is present needs nothing more, so
									// the loop moves on to the next item.
									if (fileExists)
										continue;
									host.audioCacheService.setDownloaded(uri, false);
									changed = true;
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									boolean fileExists = cacheOnWifiOnly && host.isCachedFilePresent(cacheItem.fileName);
									if (fileExists)
										host.audioCacheService.setDownloaded(uri, true);
									else
										host.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
									changed = true;
								}
							}
						}
					}
				}
			}
			return new Boolean(changed);
		}
	}

	//------------------------------------------------------------------------------
	// Attributes (Private)
	//------------------------------------------------------------------------------

	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * Dialog ids for the managed-dialog calls showDialog, removeDialog, onCreateDialog and
	 * onPrepareDialog.
	 */
	private static final int DIALOG_GETTING_METADATA = 3;

	/**
	 * The three sound codes serve as permission request codes and as pendingRequestCode values;
	 * onRequestPermissionsResult maps each back to a RingtoneManager type.
	 */
	private static final int REQUEST_CODE_RINGTONE_PERMISSION = 1;
	private static final int REQUEST_CODE_NOTIFICATION_SOUND_PERMISSION = 2;
	private static final int REQUEST_CODE_ALARM_SOUND_PERMISSION = 3;
	/**
	 * Activity result code for the system write-settings screen, checked in onActivityResult.
	 */
	private static final int REQUEST_CODE_WRITE_SETTINGS_PERMISSION = 50;

	/**
	 * Context-menu group ids select the action; populateContextMenu stores the track index as each
	 * entry's item id.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int MENU_GROUP_ALARM_SOUND = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_PLAY_FROM_START = 14;
	private static final int MENU_GROUP_PLAY_FROM_PAUSE = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_RESTART = 18;
	private static final int MENU_GROUP_DELETE = 19;

	private static boolean enabled = true;
	/**
	 * Shared by every instance; isParentReachable asks it whether the parent screen can be
	 * reached.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	private int toolbarColor;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing; it is saved
	 * across recreation and compared with the no-track string to decide when to overwrite the
	 * title.
	 */
	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * True between the cache service's onServiceConnected and onServiceDisconnected, and reset in
	 * onStop.
	 */
	private boolean cacheBound;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;
	private CacheSyncTask cacheTask;
	/**
	 * Inflated when DIALOG_TRACK_INFO is created; onPrepareDialog fills it and onSaveInstanceState
	 * reads its scroll position.
	 */
	private View trackInfoView;
	/**
	 * Values shown in the track info dialog, set by showTrackInfo and carried through the
	 * instance-state bundle so a recreated dialog shows the same text and scroll position.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose metadata is being fetched; it is set before the progress dialog opens and cleared
	 * when the info is shown or the fetch is cancelled, and a non-null value is saved across
	 * recreation.
	 */
	AudioItem pendingItem;
	MetadataTask metadataTask;
	/**
	 * hasNewHtml compares a live stream's uri with this value and skips the HTML fetch on a match;
	 * the value is saved and restored with the instance state.
	 */
	volatile String lastBadHtml;
	private boolean playlistExpandable;
	/**
	 * Asks for track 0 to be played once both the playlist and the service are available;
	 * onServiceConnected and refreshPlaylistView clear it after use.
	 */
	private boolean autoPlayPending;
	private boolean retainingInstance;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * Records a refresh that started before the options menu existed; onCreateOptionsMenu replays
	 * it once the refresh item has been found.
	 */
	private boolean refreshProgressPending;
	/**
	 * True only for expandable playlists, which are the only ones that keep the refresh item in
	 * the options menu.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is up; it is saved so a recreated activity passes a max age
	 * of 0 to the playlist load.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	private Playlist.PlaylistLoader playlistLoader;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * -1 means the fallback app-name resource has not been resolved yet; onCreate resolves it
	 * once.
	 */
	int fallbackTitleRes = -1;
	/**
	 * Request code and track index of a ringtone, notification or alarm request awaiting a
	 * permission or settings result; -1 in either means nothing is pending.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * iconTint is always overwritten by applyToolbarTheme; accentColor keeps this initial value
	 * only when no toolbar text color is given and the theme has no toolbar_theme attribute.
	 */
	private int accentColor = -536870913;
	private int iconTint = -536870913;
	/**
	 * serviceBindRequested goes true when bindService is called and serviceBound when the
	 * connection arrives; onStart binds only when both are false, and onStop unbinds whenever a
	 * bind was requested.
	 */
	private boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	private boolean contextMenuRingtone = true;
	private boolean contextMenuNotification = true;
	private boolean contextMenuAlarm = true;
	private boolean contextMenuShare = true;
	private boolean showShareAction = true;
	/**
	 * Holds what the next blinker tick shows.
	 */
	private boolean timeVisible = false;
	/**
	 * Created with the activity on the UI thread; dialog changes are posted through it so they run
	 * there after the current call returns.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra, -1 for none; it is played once,
	 * when the service connects or the list view is refreshed, and then reset.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Handles binding with {@link AudioService}.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// Save a reference to the audio service when connected
			audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
			serviceBound = true;

			// Update the UI for the new service state (in case we missed a broadcast)
			refreshPlaybackUi();
			if ((audioService != null) && isPlaylistPlaying() && (audioService.getPlaybackState() == AudioService.PlaybackState.Paused))
			{
				if (blinker != null)
					blinker.start();
			}
			if ((playlist != null) && (audioService != null))
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				// An empty service playlist counts as none, so this screen's list is handed to the
				// service instead.
				if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
				{
					// If the same playlist, use the service's instance
					if (playlist.isSamePlaylist(servicePlaylist))
					{
						// Adopting the service's instance means both sides hold one object, so
						// later index changes by either side apply to the same list.
						playlist = servicePlaylist;
						audioService.retryCount = 0;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
						if (adapter != null)
							adapter.setPlaylist(servicePlaylist);
					}
				}
				else
				{
					// The service has no playlist, copy this one to the service
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					audioService.setAutoPlay(false);
				}

				// A requested track is started now that the service exists, and both flags are
				// reset so a later reconnect does not play it again.
				if (autoPlayTrack >= 0)
				{
					playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else if (autoPlayPending)
				{
					playTrackAt(0);
					autoPlayPending = false;
				}
			}
			// The indicators are refreshed from preferences even when no playlist exists yet.
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// Cannot communicate with the service anymore
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// Save a reference to the cache service when connected
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
			cacheBound = true;
			// The cache files are set and loaded on every connection; the sync task below is
			// started after these two calls.
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.loadCache("Audio473921_cache.dat");
			// Brings the playlist's cache entries into line with the files and playback.
			cacheTask = new CacheSyncTask();
			cacheTask.host = Audio473921.this;
			// execute runs doInBackground off the UI thread; onStop cancels the task and drops the
			// reference.
			cacheTask.execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// Cannot communicate with the service anymore
			cacheBound = false;
			playlistLoader = null;
		}
	};

	// Blinks the current time while paused
	private BlinkController blinker = new BlinkController(new Runnable()
	{
		@Override
		public void run()
		{
			if (currentTimeView != null)
			{
				// Each tick flips the visibility. timeVisible records what the next tick shows.
				if (timeVisible)
					currentTimeView.setVisibility(View.VISIBLE);
				else
					currentTimeView.setVisibility(View.INVISIBLE);
				timeVisible = !timeVisible;
			}
		}
	});

	/**
	 * Reschedules itself every second through the seek bar's message queue while the service
	 * reports playing; the chain ends when playback stops, the service reference is cleared, or
	 * the seek bar is released in onStop.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					int position = audioService.getCurrentPosition();
					// -1 means the service has no position, so the text shows 0:00 instead of a
					// formatted time.
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}

					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000L);		// 1 sec delay
				}
			}
		}
	};

	//------------------------------------------------------------------------------
	// Event Handlers (Public)
	//------------------------------------------------------------------------------

	@Override
	public void onItemClick(int index)
	{
		// A negative index, such as RecyclerView.NO_POSITION (-1), is ignored.
		if (index < 0)
			return;

		playTrackAt(index);

		getEventName();
		getActivityTitleForAnalytics();
	}

	@Override
	public void populateContextMenu(ContextMenu menu, int index)
	{
		// Entries are added only for a valid index; each one carries the index as its item id so
		// onContextItemSelected can find the track again.
		if ((playlist != null) && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
			if (item != null)
			{
				// Track info is offered only when the item exists; otherwise the header falls back
				// to a generic title.
				menu.setHeaderTitle(item.title);
				menu.add(MENU_GROUP_TRACK_INFO, index, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry appears only when isPhoneCapable() returns true.
			if (contextMenuRingtone && isPhoneCapable())
				menu.add(MENU_GROUP_RINGTONE, index, 0, R.string.audio_context_menu_ringtone);
			if (contextMenuNotification)
				menu.add(MENU_GROUP_NOTIFICATION_SOUND, index, 0, R.string.audio_context_menu_notification_sound);
			if (contextMenuAlarm)
				menu.add(MENU_GROUP_ALARM_SOUND, index, 0, R.string.audio_context_menu_alarm_sound);
			if (contextMenuShare)
				menu.add(MENU_GROUP_SHARE, index, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Audio473921_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		// Asks the shared checker, under the "material" key, whether the parent screen can be
		// reached.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// On return from the write-settings screen, a granted permission retries the stored
		// request through setRingtoneOrPermission, which then checks storage permission; without
		// the grant the stored request is dropped.
		if (requestCode == REQUEST_CODE_WRITE_SETTINGS_PERMISSION)
		{
			if (canWriteSettings())
			{
				if ((this.pendingRequestCode != -1) && (this.pendingTrackIndex != -1))
					setRingtoneOrPermission(this.pendingRequestCode, this.pendingTrackIndex);
			}
			else
			{
				this.pendingRequestCode = -1;
				this.pendingTrackIndex = -1;
			}
		}

		// The base class receives every result, including the write-settings one handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		// Respond to a button click
		if (v != null)
		{
			int viewId = v.getId();

			if (viewId == R.id.play)
			{
				// Play does nothing until the service is bound; it hands this list to the service
				// and starts it at the list's current index, or 0 when there is no list.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
					startService(intent);
					getEventName();
					getActivityTitleForAnalytics();
				}
				return;
			}

			else if (viewId == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				return;
			}

			else if (viewId == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				return;
			}

			else if (viewId == R.id.prev)
			{
				// While the service holds this list, prev and next are sent to the service;
				// otherwise only the local current index moves and the rows are redrawn, without
				// starting playback.
				if (isPlaylistPlaying())
				{
					Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return;
			}

			else if (viewId == R.id.next)
			{
				if (isPlaylistPlaying())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return;
			}

			else if (viewId == R.id.indicator_shuffle)
			{
				// The shuffle button toggles between SEQUENTIAL and SHUFFLE and shows a toast
				// naming the new state.
				Playlist.ShuffleMode mode = getShuffleMode();
				if (mode == Playlist.ShuffleMode.SEQUENTIAL)
					applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				return;
			}

			else if (viewId == R.id.indicator_repeat)
			{
				// The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
				// toast for each step.
				Playlist.RepeatMode mode = getRepeatMode();
				switch (mode)
				{
					case OFF:
						applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						applyRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
				return;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		// An item id of -1 is not a track index, so the base class handles the item.
		if (itemId == -1)
			return super.onContextItemSelected(item);

		int groupId = item.getGroupId();
		// Track info stores the item and opens the progress dialog; onPrepareDialog for that
		// dialog starts the metadata fetch.
		if (groupId == MENU_GROUP_TRACK_INFO)
		{
			if (playlist != null)
			{
				AudioItem audioItem = playlist.getItem(itemId);
				if (audioItem != null)
				{
					audioItem.trackType.isLiveStream();
					pendingItem = audioItem;
					showDialog(DIALOG_GETTING_METADATA);
				}
			}
			return true;
		}

		// Process the selected menu item
		switch (groupId)
		{
			// A sound first needs permission to write system settings on API 23 and later; both
			// paths store the request code and index so the later result can finish the job.
			case MENU_GROUP_RINGTONE:
				if (contextMenuRingtone)
				{
					if (canWriteSettings())
						setRingtoneOrPermission(REQUEST_CODE_RINGTONE_PERMISSION, itemId);
					else
						requestWriteSettingsPermission(REQUEST_CODE_RINGTONE_PERMISSION, itemId);
				}
				return true;
			case MENU_GROUP_NOTIFICATION_SOUND:
				if (contextMenuNotification)
				{
					if (canWriteSettings())
						setRingtoneOrPermission(REQUEST_CODE_NOTIFICATION_SOUND_PERMISSION, itemId);
					else
						requestWriteSettingsPermission(REQUEST_CODE_NOTIFICATION_SOUND_PERMISSION, itemId);
				}
				return true;
			case MENU_GROUP_ALARM_SOUND:
				if (contextMenuAlarm)
				{
					if (canWriteSettings())
						setRingtoneOrPermission(REQUEST_CODE_ALARM_SOUND_PERMISSION, itemId);
					else
						requestWriteSettingsPermission(REQUEST_CODE_ALARM_SOUND_PERMISSION, itemId);
				}
				return true;

			case MENU_GROUP_SHARE:
				if (contextMenuShare)
				{
					Intent intent = null;
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null)
						{
							// The message is the track description, falling back to the
							// listening_to text with the app name; it is sent as plain text
							// through ACTION_SEND.
							String message = buildTrackDescription(audioItem);
							if (message.length() == 0)
								message = getString(R.string.listening_to, AppInfo.getAppName(this, fallbackTitleRes));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);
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
						startActivity(intent);
				}
				return true;

			// The play intent for this track is wrapped in a PendingIntent, with a second
			// PendingIntent inside it that runs the playlist manager's load of the saved list
			// file; the cache service receives it with the download so playback can follow the
			// download.
			case MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(itemId);
					if ((audioItem != null) && audioItem.isCacheable() && !audioItem.trackType.isLiveStream())
					{
						// IdGenerator supplies a separate request code for each PendingIntent.
						int requestCode = IdGenerator.next();
						String title = audioItem.title;
						Intent playIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX", itemId);
						playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
						if (playlist != null)
							playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_ID", playlist.id);
						playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_MANAGER_PREFIX", Audio473921_PlaylistManager.getActionPrefix());
						if ((title != null) && !title.isEmpty())
							playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TITLE", title);
						Intent loadIntent = Audio473921_PlaylistManager.createLoadIntent(this, "Audio473921_playlist.json");
						playIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
						PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
						if (pendingIntent == null)
						{
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							return true;
						}

						// When the cache service is not bound, the same download is requested
						// through a startService intent with AUTOPLAY set.
						if (audioCacheService != null)
						{
							audioCacheService.download(audioItem.uri, false, true, pendingIntent);
						}
						else
						{
							Intent downloadIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", audioItem.uri);
							downloadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY_INTENT", pendingIntent);
							startService(downloadIntent);
						}
						// break leads to the shared tail at the end of the method; every other
						// outcome in this switch returns true directly.
						break;
					}
				}
				return true;

			case MENU_GROUP_DOWNLOAD:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(itemId);
					if ((audioItem != null) && audioItem.isCacheable() && !audioItem.trackType.isLiveStream())
					{
						// Without a bound cache service the download is requested through a
						// startService intent, with AUTOPLAY false.
						if (audioCacheService != null)
						{
							audioCacheService.download(audioItem.uri);
							return true;
						}
						Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", audioItem.uri);
						intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
				return true;

			case MENU_GROUP_CANCEL_DOWNLOAD:
				// Cancelling needs a bound cache service; without one the selection does nothing.
				if ((playlist != null) && (audioCacheService != null))
				{
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null)
						audioCacheService.cancelDownload(audioItem.uri);
				}
				return true;

			case MENU_GROUP_PLAY_FROM_START:
			case MENU_GROUP_PLAY_FROM_PAUSE:
				// Both play entries start the track at this index through playTrackAt.
				playTrackAt(itemId);
				break;

			case MENU_GROUP_PAUSE:
				// Pause and stop act only when the service holds this list and the index is its
				// current track.
				if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
				{
					audioService.retryCount = 0;
					audioService.setAutoPlay(false);

					// Yes it is, so pause it
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				return true;

			case MENU_GROUP_STOP:
				if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
				{
					audioService.retryCount = 0;
					audioService.setAutoPlay(false);

					// Yes it is, so stop it
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				return true;

			// For the service's current track the service seeks to 0 and the cached progress is
			// reset; for any other track only the cached progress is reset, and rows are redrawn
			// only when something was reset.
			case MENU_GROUP_RESTART:
				if ((audioService != null) && (playlist != null))
				{
					boolean updated = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
					{
						audioService.retryCount = 0;
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getUri(itemId), 0);
						updated = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getUri(itemId), 0);
						updated = true;
					}

					// Update the display
					if (updated)
					{
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				return true;

			case MENU_GROUP_DELETE:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null)
					{
						// A bound cache service deletes the file directly; otherwise a DELETE
						// intent asks the service to do it.
						if (audioCacheService != null)
						{
							audioCacheService.deleteCachedFile(audioItem.uri);
							return true;
						}
						Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", audioItem.uri);
						startService(intent);
					}
				}
				return true;

			default:
				return super.onContextItemSelected(item);
		}

		// Only the download-and-play and play entries reach this shared tail.
		getEventName();
		getActivityTitleForAnalytics();
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		// Set the title
		setToolbarTitle(R.string.Audio473921_activity_title);

		// Initialize the audio controls
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null)
				stub.setVisibility(View.GONE);
		}

		// Buttons are cached in fields so updatePlayPauseButtons can toggle them; the control
		// views all use this activity as click listener.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton prev = (ImageButton) findViewById(R.id.prev);
		if (prev != null)
			prev.setOnClickListener(this);

		ImageButton next = (ImageButton) findViewById(R.id.next);
		if (next != null)
			next.setOnClickListener(this);

		ImageButton currentShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (currentShuffle != null)
			currentShuffle.setOnClickListener(this);

		ImageButton currentRepeat = (ImageButton) findViewById(R.id.indicator_repeat);
		if (currentRepeat != null)
			currentRepeat.setOnClickListener(this);

		// Initialize the UI elements
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		// use a linear layout manager
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Make sure the default app title is set
		if (fallbackTitleRes == -1)
			fallbackTitleRes = AppInfo.getAppNameResId(this);

		// Restore state variables if there is a saved instance
		boolean restoringTrackInfo;
		// Bundle keys must match those written in onSaveInstanceState; a parcelled pendingItem
		// means a metadata fetch was under way, which also counts as restoring track info.
		if (savedInstanceState != null)
		{
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;

			lastBadHtml = savedInstanceState.getString("LastBad7Html");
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
			// Restoring the title through setTrackTitle writes it both to the view and back into
			// statusText.
			if (statusText != null)
				setTrackTitle(statusText);

			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			restoringTrackInfo = false;
		}

		// Get next track, if specified
		Intent intent = getIntent();
		if (intent != null)
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;

		// Load the playlist
		if (!Audio473921_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio473921_track_types, R.array.Audio473921_track_files);
			if (playlistExpandable)
			{
				// Expandable lists load from the saved file. The max age is one day
				// on a normal start and 0 while track info is shown or being restored.
				needRefreshAction = true;

				// Load the playlist, clearing caches only when needed
				long maxAgeMillis = (!showingTrackInfo && !restoringTrackInfo) ? DateUtils.DAY_IN_MILLIS : 0L;
				startPlaylistLoad(maxAgeMillis);
			}
			else
			{
				// Fixed lists are built straight from the resource arrays. The path and owner
				// class name must match those in expandPlaylist.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.path = "Audio473921/playlist_904227_417767_473921";
				Playlist.PlaylistBuilder trackBuilder = builder.fromResources(this, R.array.Audio473921_track_files, R.array.Audio473921_track_titles, R.array.Audio473921_track_descriptions, R.array.Audio473921_track_types);
				trackBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
				trackBuilder.shuffleMode = getShuffleMode();
				trackBuilder.repeatMode = getRepeatMode();
				trackBuilder.ownerClassName = this.getClass().getName();

				// The fixed list is ready at once, so the adapter is attached without waiting for
				// a broadcast.
				playlist = trackBuilder.build();
				refreshPlaylistView();
			}
		}
		else
		{
			// Only a fresh start recomputes the flags here; a recreated activity keeps the values
			// read from the bundle.
			if (savedInstanceState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio473921_track_types, R.array.Audio473921_track_files);

			// An expansion already running shows the refresh progress; updateRefreshAction marks
			// it pending if the menu does not exist yet.
			if (Audio473921_PlaylistManager.isExpanding(this))
				updateRefreshAction();
		}

		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Display ads
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdHelper.loadContentAd(this, adLayout);

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();

		// -1 means no toolbar text color is known yet, so applyToolbarTheme takes the colors from
		// the theme attribute.
		applyToolbarTheme(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Managed dialogs: showDialog creates each id once through this method, and
		// onPrepareDialog refreshes it each time it is shown.
		switch (id)
		{
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// OK and cancel both clear showingTrackInfo, so a later save does
								// not record the dialog as open.
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								showingTrackInfo = false;
							}
						})
						.create();

			case DIALOG_GETTING_METADATA:
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Cancelling the progress dialog cancels a running fetch and removes the
						// dialog, so the next showDialog builds a fresh one.
						if (metadataTask != null)
						{
							metadataTask.cancel(true);
							metadataTask = null;
							pendingItem = null;
							removeDialog(DIALOG_GETTING_METADATA);
						}
					}
				});

				return progress;

			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate our menu from the resources
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

			if (showShareAction)
			{
				// Make the share action more prominent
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
				menu.removeItem(R.id.share);

			// The refresh item exists only for expandable playlists; a refresh that started before
			// the menu existed is shown now that refreshMenuItem is set.
			if (needRefreshAction)
			{
				refreshMenuItem = menu.findItem(R.id.refresh);
				if (refreshProgressPending)
					updateRefreshAction();
			}
			else
			{
				refreshMenuItem = null;
				menu.removeItem(R.id.refresh);
			}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdHelper.loadContentAd(this, adLayout);
	}

	@Override
	protected void onDestroy()
	{
		// Remove any pending tasks
		if (metadataTask != null)
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingItem = null;

		// Release references
		audioService = null;

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		int itemId = item.getItemId();
		// handled false lets the base class try the item; the shuffle entries apply their mode but
		// leave handled false.
		boolean handled = false;

		switch (itemId)
		{
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;

			case R.id.shuffle_mode_off:
				applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;

			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					applyRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.goto_current_track:
				handled = true;
				// This entry always shows the no-current-track toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;

			case R.id.refresh:
				// Save the current state and refresh the playlist
				savePlaybackState();
				expandPlaylist();

				getEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;

			case R.id.share:
			{
				// The message prefers the service's now-playing text, followed by a space and the
				// item's uri when it is a web url; otherwise the list's current item is described,
				// and failing both the app name is used.
				String message = "";

				// If a track is playing, show that
				if ((audioService != null) && audioService.isPrepared())
				{
					// Build the message describing the track
					String title = audioService.getNowPlayingText();
					if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track)))
						message = getString(R.string.listening_to, title);

					// Append a link to the track url
					AudioItem currentItem = audioService.getCurrentItem();
					if ((currentItem != null) && (currentItem.isWebUrl()))
					{
						if (message.length() > 0)
							message += " ";
						message += currentItem.uri;
					}
				}
				else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
				{
					message = buildTrackDescription(playlist.getCurrentItem());
				}

				// If no message, use the activity title
				if (message.length() == 0)
					message = getString(R.string.listening_to, AppInfo.getAppName(this, fallbackTitleRes));

				// Create and start the chooser
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, message);
				startActivity(sendIntent);
			}
			handled = true;
			break;

			default:
				break;
		}

		if (!handled)
			if (!super.onOptionsItemSelected(item))
				return false;

		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Save the playlist position and other state information
		savePlaybackState();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		// Each section (artist, album, year, stream status, description) is shown with its heading
		// and divider only when its text is non-empty, and all three views are hidden otherwise.
		if (id == DIALOG_TRACK_INFO)
		{
			// Update the status message
			if (showingTrackInfo && (trackInfoView != null))
			{
				// Update the title
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null)
					titleView.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));

				// Update the artist
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
				{
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistView != null)
					{
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistView != null) artistView.setVisibility(View.GONE);
				}

				// Update the album
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
				{
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (albumView != null)
					{
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (albumView != null) albumView.setVisibility(View.GONE);
				}

				// Update the year
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
				{
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (yearView != null)
					{
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (yearView != null) yearView.setVisibility(View.GONE);
				}

				// Update the shoutcast status
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
				{
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastView != null)
					{
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (shoutcastView != null) shoutcastView.setVisibility(View.GONE);
				}

				// Update the description
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
				{
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionView != null)
					{
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// The scroll is posted so it runs after layout, restoring the position
							// saved in onSaveInstanceState.
							scrollView.post(new Runnable()
							{
								@Override
								public void run()
								{
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else
				{
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (descriptionView != null) descriptionView.setVisibility(View.GONE);
				}
			}
		}
		else if (id == DIALOG_GETTING_METADATA)
		{
			// With no pending item, for example after recreation without a fetch, the dialog is
			// removed through a post so the removal runs after this prepare call returns.
			final AudioItem audioItem = pendingItem;
			if (audioItem == null)
			{
				if (handler != null)
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							removeDialog(DIALOG_GETTING_METADATA);
						}
					});
				return;
			}

			// Live streams fetch status HTML only when their uri differs from lastBadHtml;
			// otherwise empty metadata is shown straight away.
			if (audioItem.trackType.isLiveStream())
			{
				if (hasNewHtml(audioItem.uri))
				{
					pendingItem = audioItem;

					HtmlFetchTask fetchTask = new HtmlFetchTask(new Audio473921TrackCallback(this, audioItem));
					metadataTask = fetchTask;
					fetchTask.execute(audioItem.uri);
					return;
				}

				showTrackInfo(audioItem, TrackMetadata.empty());
				return;
			}

			pendingItem = audioItem;
			TrackInfoCallback listener = new Audio473921TrackInfoCallback(this, audioItem);

			// Assets are opened relative to the playlist's audioFolder when it is non-empty:
			// folder "audio" and uri "a.mp3" give "audio/a.mp3"; if openFd fails, the dialog shows
			// empty metadata instead.
			if (audioItem.isAsset())
			{
				AssetMetadataTask assetTask = new AssetMetadataTask(audioItem, listener);
				metadataTask = assetTask;
				try
				{
					String path = audioItem.uri;
					String folder = (playlist != null) ? playlist.audioFolder : null;
					if ((folder != null) && !"".equals(folder))
						path = folder + "/" + path;
					assetTask.execute(getAssets().openFd(path));
				}
				catch (IOException e)
				{
					e.printStackTrace();
					metadataTask = null;
					pendingItem = null;

					if (handler != null)
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								showTrackInfo(audioItem, TrackMetadata.empty());
							}
						});
				}
				return;
			}

			// Any other item has its metadata read from its uri by FileMetadataTask.
			FileMetadataTask fileTask = new FileMetadataTask(audioItem, listener);
			metadataTask = fileTask;
			fileTask.execute(audioItem.uri);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Checks the submenu entries that match the current modes, read from preferences first,
		// each time the menu opens.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null)
		{
			SubMenu submenu = shuffleItem.getSubMenu();
			if (submenu != null)
			{
				Playlist.ShuffleMode mode = getShuffleMode();
				int id = (mode == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem selectedItem = submenu.findItem(id);
				if (selectedItem != null)
					selectedItem.setChecked(true);
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null)
		{
			SubMenu submenu = repeatItem.getSubMenu();
			if (submenu != null)
			{
				Playlist.RepeatMode mode = getRepeatMode();
				int id = R.id.repeat_mode_off;
				switch (mode)
				{
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					default:
						break;
				}

				MenuItem selectedItem = submenu.findItem(id);
				if (selectedItem != null)
					selectedItem.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The codes match the ones setRingtoneOrPermission passed to requestPermissions; a grant
		// finishes the stored track with the matching ringtone type.
		switch (requestCode)
		{
			case REQUEST_CODE_RINGTONE_PERMISSION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case REQUEST_CODE_NOTIFICATION_SOUND_PERMISSION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case REQUEST_CODE_ALARM_SOUND_PERMISSION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		// Reset the retained state
		this.pendingRequestCode = -1;
		this.pendingTrackIndex = -1;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// On return from the stopped state an expandable list is refreshed: an EXPANDED status
		// expands again and a SAVED status reloads with a one-day max age.
		if (playlistExpandable)
		{
			AdHelper.reset();

			LoadStatus status = Audio473921_PlaylistManager.readStatus(this);
			if (status == LoadStatus.EXPANDED)
				expandPlaylist();
			else if (status == LoadStatus.SAVED)
				startPlaylistLoad(DateUtils.DAY_IN_MILLIS);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (pendingItem != null)
			outState.putParcelable("GettingTrackInfo", pendingItem);

		outState.putString("LastBad7Html", lastBadHtml);

		// Save the flag that track information is being displayed
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is saved only while the track info dialog is showing.
		if (showingTrackInfo && (trackInfoView != null))
		{
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null)
			{
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		// Save the track information
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Save the action state
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// Save the status bar text
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		// Create and start the audio service
		if (!serviceBound && !serviceBindRequested)
		{
			serviceBindRequested = true;
			Intent bindIntent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
			bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start and unbound on every stop.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		// Register for broadcast messages
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.STATE_CHANGED");
			filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.POSITION_CHANGED");
			filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.TRACK_CHANGED");
			filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
		}

		// Update the player to reflect the current service state
		this.refreshPlaybackUi();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Store a copy of the playlist
		if (playlistExpandable)
		{
			// The playlist is saved only when the manager is not already saving or expanding.
			if (!Audio473921_PlaylistManager.isSavingOrExpanding(this))
				savePlaylist();
		}

		// Remove any pending tasks
		if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// Detach our existing connection.
		if (serviceBindRequested)
		{
			// A requested binding is undone, connected or not. Both flags reset so onStart binds
			// again.
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		unbindService(cacheConnection);
		cacheBound = false;

		if (audioServiceReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Remove references to the views
		trackTitleView = null;
		seekBar = null;

		// A refresh still showing progress is ended because the playlist receiver is gone.
		stopRefreshAction();
	}

	@Override
	protected void onToolbarSwatchReady(int swatchColor, int toolbarTextColor)
	{
		// -1 means no swatch color; only a real swatch recolors the control bar, while the text
		// color is applied either way.
		if (swatchColor != -1)
		{
			toolbarColor = swatchColor;
			LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
			if (controls != null)
				controls.setBackgroundColor(toolbarColor);
		}

		applyToolbarTheme(toolbarTextColor);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	/**
	 * Returns "audio_event".
	 */
	private static String getEventName()
	{
		return ("Audio" + "_" + "event").toLowerCase();
	}

	/**
	 * Builds the share text, always wrapped in the listening_to string: title "Song", artist "A"
	 * and album "B" give "Song (A, B)", with a space and the uri appended for a web url; without a
	 * title only the uri is used, and a null item gives an empty message.
	 */
	private String buildTrackDescription(AudioItem item)
	{
		String message = "";
		if (item != null)
		{
			// Build the message describing the track
			String title = item.title;

			if ((title != null) && (title.length() > 0))
			{
				// Add the artist, album and year when available
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				if (hasArtist || hasAlbum || hasYear)
				{
					title += " (";
					if (hasArtist)
					{
						title += artist;
						if (hasAlbum)
							title += ", " + album;
						if (hasYear)
							title += ", " + year;
					}
					else if (hasAlbum)
					{
						title += album;
						if (hasYear)
							title += ", " + year;
					}
					else if (hasYear)
					{
						title += year;
					}
					title += ")";
				}

				// Append the track url if shareable
				if (item.isWebUrl())
				{
					if (title.length() > 0)
						title += " ";
					title += item.uri;
					message = title;
				}
				else
				{
					message = title;
				}
			}
			else
			{
				String url = item.uri;
				if ((url != null) && (url.length() > 0))
					message = item.uri;
			}
		}

		// Construct the final title
		return getString(R.string.listening_to, message);
	}

	/**
	 * Before API 23 no grant is needed to write system settings, so the check passes.
	 */
	private boolean canWriteSettings()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (!Settings.System.canWrite(this))
				return false;
		}
		return true;
	}

	/**
	 * Stores the request, then explains it; OK opens the system write-settings page for this
	 * package, whose result reaches onActivityResult, while any other answer or a cancel drops the
	 * stored request.
	 */
	private void requestWriteSettingsPermission(int requestCode, int index)
	{
		this.pendingRequestCode = requestCode;
		this.pendingTrackIndex = index;

		// Explain the reason for the permission
		String message = getString(R.string.write_settings_permission_request);
		showPermissionDialog(message, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				switch (id)
				{
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
						intent.setData(Uri.parse("package:com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019"));
						startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS_PERMISSION);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialogInterface)
			{
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		});
	}

	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
	{
		// One listener serves both buttons and tells them apart by the button id it receives.
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	/**
	 * Storage permission is also needed: when granted the sound is set at once and the request
	 * cleared; otherwise a rationale dialog or a direct request follows, and
	 * onRequestPermissionsResult finishes it with the same code.
	 */
	private void setRingtoneOrPermission(int requestCode, int index)
	{
		// Save the request for later when the permission is returned
		this.pendingRequestCode = requestCode;
		this.pendingTrackIndex = index;

		// Check if the permission was granted
		boolean granted = true;
		String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
			granted = false;

		// If permission has been granted set the ringtone directly
		if (granted)
		{
			switch (requestCode)
			{
				case REQUEST_CODE_RINGTONE_PERMISSION:
					setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case REQUEST_CODE_NOTIFICATION_SOUND_PERMISSION:
					setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case REQUEST_CODE_ALARM_SOUND_PERMISSION:
					setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}

			this.pendingRequestCode = -1;
			this.pendingTrackIndex = -1;
			return;
		}

		// Explain the reason for the permission
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
		{
			String message = getString(R.string.file_save_permission_request);
			showPermissionDialog(message, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					switch (id)
					{
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Audio473921.this, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRequestCode);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
							break;
					}
				}
			}, new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialogInterface)
				{
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
				}
			});
		}

		// No explanation needed, just request the permission
		else
		{
			ActivityCompat.requestPermissions(this, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
		}
	}

	private boolean isPhoneCapable()
	{
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as phone-capable; only a device reporting
		// PHONE_TYPE_NONE returns false.
		return ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	private boolean hasNewHtml(String url)
	{
		// A null uri, or one equal to lastBadHtml, is not fetched again.
		if (url == null)
			return false;

		if (url.equals(lastBadHtml))
			return false;

		return true;
	}

	private boolean isCachedFilePresent(String path)
	{
		// Resolves the cache file name through the service's getPath and checks it on disk; it is
		// false when the cache service is unbound or the name is null or empty, and CacheSyncTask
		// calls it off the UI thread.
		return (audioCacheService != null) && (path != null) && (path.length() > 0) && new File(audioCacheService.getPath(path)).exists();
	}

	private void updatePlayPauseButtons(boolean playing)
	{
		// ImageButton visibility
		boolean showPause = playing && isPlaylistPlaying();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
	}

	/**
	 * The fetch fields are cleared at once, and the dialog work is posted to the handler so it
	 * runs on the UI thread after the caller returns.
	 */
	void showTrackInfo(final AudioItem item, final TrackMetadata metadata)
	{
		pendingItem = null;
		metadataTask = null;

		if (handler != null)
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					removeDialog(DIALOG_GETTING_METADATA);

					// TrackMetadata.empty() is compared by identity; real metadata puts the song
					// title two line breaks below the item title and builds the stream status from
					// the listener counts and bitrate.
					if ((metadata != null) && (metadata != TrackMetadata.empty()))
					{
						String lineSeparator = System.getProperty("line.separator");
						trackInfoTitle = (metadata.getSongTitle().length() > 0) ? item.title + lineSeparator + lineSeparator + metadata.getSongTitle() : item.title;

						trackInfoShoutcast = getString(metadata.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator +
									   getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + lineSeparator +
									   getString(R.string.metadata_peak_listeners, metadata.peakListeners) + lineSeparator +
									   getString(R.string.metadata_max_listeners, metadata.maxListeners) + lineSeparator +
									   getString(R.string.metadata_bitrate, metadata.bitrate);
					}
					else
					{
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}

					// Artist, album and year are always blank on this path; only title, stream
					// status and description are filled.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;

					// Show the track info
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);

					hasNewHtml(item.uri);
				}
			});
	}

	/**
	 * The local list is shuffled first, and the service's list is shuffled only when its order
	 * differs, so a list shared with the service is not shuffled twice.
	 */
	private void applyShuffleMode(Playlist.ShuffleMode mode, String toast)
	{
		if (playlist != null)
		{
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE)
				playlist.shuffle();
		}

		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null)
		{
			servicePlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE)
			{
				if ((playlist == null) || !servicePlaylist.hasSameOrder(playlist))
					servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(mode);

		// Save the mode in preferences
		SharedPreferences prefs = getAppPreferences();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(PREF_PLAYLIST_MODE, mode.name());
				// commit writes the mode synchronously to the shared preferences file that
				// getShuffleMode reads.
				editor.commit();
			}
		}

		// Show the toast
		if ((toast != null) && (toast.length() > 0))
			showToast(toast);
	}

	private void updateShuffleIndicator(Playlist.ShuffleMode mode)
	{
		ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (button != null)
		{
			int color;
			// SEQUENTIAL resets the icon and uses iconTint, while SHUFFLE keeps the current icon
			// and uses accentColor.
			switch (mode)
			{
				case SEQUENTIAL:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = iconTint;
					break;
				case SHUFFLE:
					color = accentColor;
					break;
				default:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
					return;
			}
			button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	private void applyRepeatMode(Playlist.RepeatMode mode, String toast)
	{
		// The mode goes to the service and to this list separately, since the service may hold a
		// different list object.
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.repeatMode = mode;

		updateRepeatIndicator(mode);

		// Save the mode in preferences
		SharedPreferences prefs = getAppPreferences();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(PREF_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}

		// Show the toast
		if ((toast != null) && (toast.length() > 0))
			showToast(toast);
	}

	private void updateRepeatIndicator(Playlist.RepeatMode mode)
	{
		ImageView button = (ImageView) findViewById(R.id.indicator_repeat);
		if (button != null)
		{
			int color;
			// ONE_TRACK switches to the repeat-one icon; ONE_TRACK and ALL_TRACKS are tinted with
			// accentColor and OFF with iconTint.
			switch (mode)
			{
				case OFF:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = iconTint;
					break;
				case ONE_TRACK:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = accentColor;
					break;
				case ALL_TRACKS:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					button.setColorFilter(ThemeUtils.getAttributeColor(this, R.attr.colorPrimary));
					color = accentColor;
					break;
				default:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					button.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
					return;
			}
			button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Re-reads the service state into the controls: a service missing or holding another list
	 * leaves a disabled, zeroed bar with the no-track title, otherwise the duration, position,
	 * title and button come from the service.
	 */
	void refreshPlaybackUi()
	{
		// Update the seekbar
		this.seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if ((audioService == null) || (!isPlaylistPlaying()))
			{
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlinking();

				// Update the list
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
			{
				seekBar.setEnabled(true);
				if (audioService.isPrepared())
				{
					int duration = audioService.getDuration();
					seekBar.setMax(duration);

					// The title is replaced only when there is no view, no stored text, or just
					// the placeholder, so a title set by a broadcast is kept.
					if ((trackTitleView == null) || (statusText == null) || statusText.equals(getString(R.string.no_track)))
						setTrackTitle(audioService.getNowPlayingText());

					int position = audioService.getCurrentPosition();
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					// A duration of -1 shows 0:00 as the total time.
					duration = audioService.getDuration();
					setTotalTimeText((duration != -1) ? TimeFormatter.format(duration) : "0:00");

					// Start updating the progress bar on a periodic basis
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000L);		// 1 sec delay
				}
				else
				{
					seekBar.setProgress(0);
				}

				// The listener is attached again on each refresh; only user drags seek, and only
				// when the service holds this list.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						if (fromUser)
						{
							// Update the service
							if (audioService != null)
							{
								if (isPlaylistPlaying())
									audioService.seekTo(progress);

								// Update the UI
								setCurrentTimeText(TimeFormatter.format(progress));
							}
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {}
				});

				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * True when the service holds the same playlist as this screen, whatever its playback state;
	 * most UI updates check it first.
	 */
	private boolean isPlaylistPlaying()
	{
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private void playTrackAt(int index)
	{
		// Get the item to be played
		if (playlist != null)
			playlist.setCurrentIndex(index);
		// The item comes from the adapter rather than the list; with no adapter or service nothing
		// is played.
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem item = (adapter != null) ? adapter.getItem(index) : null;
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.retryCount = 0;
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX", index);
				startService(intent);
				// Clearing the view field makes the next setTrackTitle look the title view up
				// again.
				trackTitleView = null;
				// When not yet bound, the play intent itself is used to bind, and
				// onServiceConnected refreshes the UI; otherwise the UI is refreshed now.
				if (!serviceBound)
				{
					serviceBindRequested = true;
					bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					this.refreshPlaybackUi();
				}
			}
		}
	}

	private void setCurrentTimeText(String text)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	private void setTotalTimeText(String text)
	{
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(text);
	}

	/**
	 * Leaves the time visible after stopping, whatever the last tick hid.
	 */
	void stopBlinking()
	{
		if ((blinker != null) && (currentTimeView != null))
		{
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A text color of -1 takes accentColor from the toolbar theme; iconTint then becomes the
	 * theme's secondary color, or accentColor when there is no theme attribute.
	 */
	private void applyToolbarTheme(int toolbarTextColor)
	{
		int textColor = toolbarTextColor;
		if (textColor == -1)
		{
			int attrTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (attrTheme != 0)
			{
				textColor = ThemeUtils.getTextColor(ThemeUtils.getStyledTheme(this, attrTheme));
				accentColor = textColor;
			}
		}
		else
			accentColor = textColor;
		iconTint = accentColor;

		int attrTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (attrTheme != 0)
		{
			iconTint = ThemeUtils.getSecondaryColor(ThemeUtils.getStyledTheme(this, attrTheme), accentColor);
		}

		ImageView imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null)
			imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		imageView = (ImageView) findViewById(R.id.pause);
		if (imageView != null)
			imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null)
			textView.setTextColor(accentColor);
		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null)
			textView.setTextColor(accentColor);

		// Apply to individual controls
		imageView = (ImageView) findViewById(R.id.prev);
		if (imageView != null)
			imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		imageView = (ImageView) findViewById(R.id.next);
		if (imageView != null)
			imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null)
			imageView.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
		imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null)
			imageView.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);

		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null)
			textView.setTextColor(accentColor);
	}

	private void setRingtone(final int index, final int ringtoneType)
	{
		String state = Environment.getExternalStorageState();
		// Checks run in order: mounted storage, a list, a valid item, not a live stream, and phone
		// capability for ringtones only, with a toast for each failure before SetRingtoneService
		// is started.
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (item != null)
				{
					// Check for live streams
					if (item.trackType.isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
						return;
					}

					// Ringtones require phone capability
					if (!isPhoneCapable() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}

					// Set the ringtone in a background service
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
					intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					this.startService(intent);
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
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	private String getRingtoneTypeName(int ringtoneType)
	{
		int resId = R.string.ringtone;
		switch (ringtoneType)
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
				// Only the three RingtoneManager types are accepted; any other value throws.
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return getString(resId);
	}

	private void showToast(String message)
	{
		if ((message != null) && (message.length() > 0))
		{
			// One Toast object is reused, so a new message replaces the text of the one already
			// showing.
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	private Playlist.ShuffleMode getShuffleMode()
	{
		// Check the preferences first
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getAppPreferences();
		if (prefs != null)
			shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString(PREF_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));

		// Use the playlist, if available, otherwise the service, otherwise default to sequential
		if (shuffleMode == null)
			shuffleMode = (playlist != null) ? playlist.shuffleMode : (audioService != null) ? audioService.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL;
		return shuffleMode;
	}

	private Playlist.RepeatMode getRepeatMode()
	{
		// Check the preferences first
		Playlist.RepeatMode repeatMode = null;
		SharedPreferences prefs = getAppPreferences();
		if (prefs != null)
			repeatMode = Playlist.RepeatMode.valueOf(prefs.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name()));

		// Use the playlist, if available, otherwise the service, otherwise default to off
		if (repeatMode == null)
			repeatMode = (playlist != null) ? playlist.repeatMode : (audioService != null) ? audioService.getRepeatMode() : Playlist.RepeatMode.OFF;
		return repeatMode;
	}

	private void savePlaybackState()
	{
		// Save the position of the scroll
		int index = 0;
		if (this.layoutManager != null)
		{
			// The first fully visible row is saved, or 0 when none is, for refreshPlaylistView to
			// scroll back to.
			index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == RecyclerView.NO_POSITION)
				index = 0;

			// Save the position and state
			SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null)
				{
					editor.putInt(PREF_INDEX_KEY, index);
					if (this.playlist != null)
					{
						editor.putString(PREF_PLAYBACK_STATE_KEY, playlist.playbackState.name());
						editor.putInt(PREF_CURRENT_TRACK_KEY, this.playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Asks the manager to load the saved list file, with maxAgeMillis as the maximum age in
	 * milliseconds. The result arrives as a PlaylistManagerReceiver broadcast.
	 */
	private void startPlaylistLoad(long maxAgeMillis)
	{
		Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.action.LOAD", null, this, Audio473921_PlaylistManager.class);
		intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME", "Audio473921_playlist.json");
		intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	private void expandPlaylist()
	{
		Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio473921_PlaylistManager.class);

		// Set the playlist properties
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.path = "Audio473921/playlist_904227_417767_473921";
		builder.loadMode = Playlist.LoadMode.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.ownerClassName = this.getClass().getName();
		// An empty list with the same path, owner class name and modes as the fixed build in
		// onCreate is registered as current before the service starts.
		Audio473921_PlaylistManager.setCurrentPlaylist(builder.build());

		// Read the tracks from the resources
		intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILES_RES_ID", R.array.Audio473921_track_files);
		intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio473921_track_titles);
		intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio473921_track_descriptions);
		intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio473921_track_types);
		intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME", "Audio473921_playlist.json");
		// The manager is asked to save the list after expanding, so the EXPANDED broadcast does
		// not save again.
		intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		this.startService(intent);

		// Shows refresh progress, or marks it pending until the menu exists.
		this.updateRefreshAction();
	}

	private void refreshPlaylistView()
	{
		if (recyclerView == null) return;
		// The adapter is created once and later only given the new list.
		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio473921));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}

		// Restore the saved index
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			// Scrolls back to the row saved by savePlaybackState, defaulting to the top.
			int index = prefs.getInt(PREF_INDEX_KEY, 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(index);
		}

		// Auto-play if pending
		if ((playlist != null) && (audioService != null))
		{
			if (autoPlayTrack >= 0)
			{
				boolean isSameTracks = playlist.isSamePlaylist(audioService.getPlaylist());
				// Reads as stopped, or paused on another list: a service playing, or paused on
				// this list, is not interrupted, and the request is cleared either way.
				if (audioService.isStopped() || audioService.isPaused() && !isSameTracks)
					playTrackAt(autoPlayTrack);
				autoPlayTrack = -1;
				autoPlayPending = false;
			}
			else if (autoPlayPending)
			{
				boolean isSameTracks = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !isSameTracks)
					playTrackAt(0);
				autoPlayPending = false;
			}
		}
	}

	private void savePlaylist()
	{
		Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473921.PlaylistManager.action.SAVE", null, this, Audio473921_PlaylistManager.class);
		intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME", "Audio473921_playlist.json");
		// The list is stored as the manager's current playlist before the SAVE intent is sent.
		Audio473921_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void syncServicePlaylist(Playlist source)
	{
		// Carry the service's current track and state over to the new playlist and hand it to the service
		if ((audioService != null) && (source != null))
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// A service list that matches this screen's list needs no index fix; one that is
				// another playlist altogether stops the sync.
				if (!servicePlaylist.matches(playlist))
				{
					if (!servicePlaylist.isSamePlaylist(source))
						return;

					int index = servicePlaylist.getCurrentIndex();
					// The stored index is used only when it points at the service's current item in
					// source.
					// Otherwise that item is looked up in source, first as an item and then by
					// URL.
					if ((index == -1) || !AudioItem.areSame(source.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = source.indexOf(currentItem);
							if (index == -1)
								index = source.indexOfUri(currentItem.uri);
						}
						else
						{
							index = -1;
						}
					}
					if (source.isValidIndex(index))
						source.setCurrentIndex(index);
				}
				// The playback state is copied whenever the service holds a list, and the list is
				// handed over even when it holds none.
				source.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(source);
			audioService.retryCount = 0;
		}
	}

	void updateRefreshAction()
	{
		if (refreshMenuItem != null)
		{
			// Expanding the refresh item's action view shows the refresh in progress; before the
			// menu exists the request is only recorded.
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			refreshProgressPending = false;
		}
		else
		{
			refreshProgressPending = true;
		}
	}

	private void setTrackTitle(String text)
	{
		// The text is stored even when the view is missing, so it can be saved and restored later.
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	private void stopRefreshAction()
	{
		if (refreshMenuItem != null)
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		refreshProgressPending = false;
	}

	private SharedPreferences getAppPreferences()
	{
		// A named preferences file that holds the shuffle and repeat modes.
		return this.getSharedPreferences("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Keys for the per-activity preferences written by savePlaybackState.
	 */
	private static final String PREF_CURRENT_TRACK_KEY = "currentTrack";
	private static final String PREF_INDEX_KEY = "listIndex";
	private static final String PREF_PLAYBACK_STATE_KEY = "playerState";

	/**
	 * Keys for the mode values in the getAppPreferences file.
	 */
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";

}
