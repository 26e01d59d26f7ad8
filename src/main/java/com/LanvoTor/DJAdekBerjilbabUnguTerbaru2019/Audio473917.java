/*
 * Shows one playlist of audio tracks with player controls and drives playback through two bound
 * services, the audio service for playing and the cache service for downloaded copies. onCreate
 * either builds the playlist straight from resource arrays or asks the playlist manager service to
 * load or expand it; the finished list arrives later as a local broadcast that
 * PlaylistManagerReceiver installs. onStart binds both services and registers the receivers, and
 * onStop saves the list, cancels the cache sync and undoes each of those steps. The shared fields
 * playlist, audioService and cacheService link the controls, the menus and the receivers, and most
 * UI refreshes check that the service is assigned this activity's playlist before touching the
 * controls. Context menu actions, such as setting a sound, sharing, caching and showing track
 * info, each run through a chain of dialogs, permission callbacks or background tasks that hand
 * state forward in fields.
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
 * The activity listens for its own button clicks and for row clicks and context menus from
 * PlaylistAdapter, which refreshPlaylistView creates with this activity as both listeners.
 */
public class
Audio473917
extends
	AndromoActivity
implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

	//--Private Classes------------------------------------------------------------

	/**
	 * Task for syncing the cache state of individual track items with the playback state.
	 */

	final class CacheSyncTask extends AsyncTask<Object, Object, Object> {

		/**
		 * Must be assigned before execute(); doInBackground reads the playlist and the service
		 * fields through it with no null check on the reference itself. The cache connection sets
		 * it right after constructing the task.
		 */
		Audio473917 activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			// doUpdate records whether any cache entry was changed, so onPostExecute redraws the
			// list only when a pass actually altered something.
			boolean doUpdate = false;

			// The pass reads the activity's fields from the background thread and does nothing
			// unless both the playlist and the bound cache service exist; with no cache service it
			// returns false.
			if (activity.playlist != null && activity.cacheService != null) {

				//---Playlist and cache service available

				boolean cacheOnWifiOnly = NetworkUtils.isCacheOnWifiOnly();
				// Both network policy flags are read once per pass, so every item in this pass is
				// judged by the same settings.
				boolean restartDownloads = NetworkUtils.shouldRestartDownloads();

				//---Process items on the list

				if (activity.audioService != null) {

					//---Audio service available

					boolean syncingPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					// When the service is playing some other playlist, the comparison item is
					// AudioItem.empty(). The branches that act on isCurrent further down also
					// require syncingPlaylist, so in that case they never mark any item as active.
					AudioItem currentItem = syncingPlaylist? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();
					for (int i = 0; i < count; i++) {
						// Checked before each item so that the cancel(true) call in onStop ends a
						// long pass early; changes already made to earlier items stay in place.
						if (isCancelled())
							break;
						// Null items are skipped, and so are items with no cache entry, which are
						// never verified.
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String fromUri = item.uri;
							boolean isCurrent = item.matches(currentItem);
							if (activity.cacheService.contains(fromUri)) {
								CacheItem cacheItem = activity.cacheService.getItem(fromUri);
								if (cacheItem.cached) {

									//---Item is cached permanently - verify and update item

									boolean fileExists = cacheOnWifiOnly && activity.isCachedFileAvailable(cacheItem.fileName);
									// fileExists is false whenever NetworkUtils.isCacheOnWifiOnly()
									// returns false, without looking at the disk. In that case
									// every permanently cached item is unmarked.
									if (!fileExists) {
										activity.cacheService.setDownloaded(fromUri, false);
										doUpdate = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {

									//---Item is cached temporarily - verify and update item

									boolean fileExists = cacheOnWifiOnly && activity.isCachedFileAvailable(cacheItem.fileName);
									// A temporary download whose file is still found is promoted
									// to a permanent one; if the file is gone the entry falls back
									// to NONE. Either outcome counts as a change.
									if (fileExists) {
										activity.cacheService.setDownloaded(fromUri, true);
									} else {
										activity.cacheService.setState(fromUri, CacheItem.CacheState.NONE);
									}
									doUpdate = true;
								}
								// The state is taken from the CacheItem fetched at the top of this
								// item's checks and decides whether to resume a queued download or
								// to correct an active marker.
								CacheItem.CacheState state = cacheItem.state;
								// Queued items are handed back to the cache service only when
								// NetworkUtils.shouldRestartDownloads() is true. Live streams and
								// non-cacheable items are never queued.
								if (restartDownloads && state == CacheItem.CacheState.QUEUED) {

									//---Item in queue - request download - service will decide

									if (item.isCacheable() && !item.trackType.isLiveStream()) {
										activity.cacheService.download(item.uri);
									}

								} else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {

									//---Item is marked as active - but is it really?

									if (!syncingPlaylist || !isCurrent) {
										// Example: the service is on track 2 of this playlist, but
										// the entry for track 5 still says PLAYING. Track 5 is not
										// current, so its entry is set to STOPPED. The same
										// happens to every active entry when the service holds
										// another playlist.
										activity.cacheService.setState(fromUri, CacheItem.CacheState.STOPPED);
										doUpdate = true;
									}
								}
							}
							// The service's current track then takes its live state: STREAMING or
							// PLAYING as isStreaming() reports, or PAUSED. A stopped service
							// leaves the entry unchanged. This runs even for a current item that
							// had no cache entry.
							if (syncingPlaylist && isCurrent) {
								if (activity.audioService.isPlaying()) {
									activity.cacheService.setState(fromUri, activity.audioService.isStreaming()?
										CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
									doUpdate = true;
								} else if (activity.audioService.isPaused()) {
									activity.cacheService.setState(fromUri, CacheItem.CacheState.PAUSED);
									doUpdate = true;
								}
							}
						}
					}

				} else {

					//---No audio service available - just do the verify and update pass

					int count = activity.playlist.size();
					// Without the audio service there is no current item to compare against, so
					// only the file checks run and active or queued markers are left alone.
					for (int i = 0; i < count; i++) {
						if (isCancelled())
							break;
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String fromUri = item.uri;
							if (activity.cacheService.contains(fromUri)) {
								CacheItem cacheItem = activity.cacheService.getItem(fromUri);
								if (cacheItem.cached) {

									//---Item is cached permanently - verify and update item

									boolean fileExists = cacheOnWifiOnly && activity.isCachedFileAvailable(cacheItem.fileName);
									if (!fileExists) {
										activity.cacheService.setDownloaded(fromUri, false);
										doUpdate = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {

									//---Item is cached temporarily - verify and update item

									boolean fileExists = cacheOnWifiOnly && activity.isCachedFileAvailable(cacheItem.fileName);
									if (fileExists) {
										activity.cacheService.setDownloaded(fromUri, true);
									} else {
										activity.cacheService.setState(fromUri, CacheItem.CacheState.NONE);
									}
									doUpdate = true;
								}
							}
						}
					}
				}

			} else if (activity.playlist != null) {

				//---Playlist but no cache service available

			}

			// The boxed flag is what onPostExecute unboxes, which makes it the only channel
			// between the two threads.
			return new Boolean(doUpdate);
		}

		/**
		 * A cancelled pass leaves whatever entries it already changed and skips the list redraw.
		 */
		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			// Runs on the main thread. The cast matches the value returned by doInBackground, and
			// the list is redrawn only when the pass was not cancelled and changed something.
			Boolean doUpdate = (Boolean)result;
			if (!isCancelled() && doUpdate && activity.playlistView != null) {
				RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Broadcast receiver for monitoring the playback state of the Audio Service
	 */

	public class AudioServiceReceiver extends BroadcastReceiver {

		/**
		 * Broadcasts come through LocalBroadcastManager from the audio service, so this runs on
		 * the main thread and may touch views directly.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Every action is dropped while the service is assigned a different playlist or no
			// service is bound, so another list's playback never alters these controls.
			if (!isPlayingThisPlaylist()) {

				//---Not needed - don't take the time to process events we don't care about

				return;
			}
			if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.STATE_CHANGED".equals(action)) {

				//---State changed

				String state = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.STATE");
				intent.getIntExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);

				// The STATE extra must hold the exact name of a PlaybackState constant; valueOf
				// throws on any other string.
				switch (AudioService.PlaybackState.valueOf(state)) {

				// Preparing resets the seek bar and time to zero, shows the now-playing text and
				// shows the pause button early, before the track actually starts.
				case Preparing:

					//---Update the display to reflect currently prepared track

					if (audioService != null)
						setTrackTitle(audioService.getNowPlayingText());
					updatePlayPauseButtons(true);
					resetTitleBlink();
					if (seekBar != null)
						seekBar.setProgress(0);
					setCurrentTime("0:00");
					break;

				case Stopped:

					// onStop sets seekBar to null, so a Stopped event arriving afterwards looks
					// the view up again before resetting it.
					if (seekBar == null)
						seekBar = (SeekBar)findViewById(R.id.seekbar);
					if (seekBar != null)
						seekBar.setProgress(0);
					setCurrentTime("0:00");
					updatePlayPauseButtons(false);
					resetTitleBlink();
					// The title is cleared unless it already reads the "no track" text, which is
					// kept so that a stopped player still shows it.
					if (statusText != null &&
						statusText.equals(getString(R.string.no_track)) == false)
						setTrackTitle("");
					break;

				case Playing:

					// refreshPlayerControls re-reads duration and position and schedules
					// progressUpdater again, which is what restarts the one-second updates after a
					// pause.
					refreshPlayerControls();
					updatePlayPauseButtons(true);
					resetTitleBlink();
					break;

				case Paused:

					// Paused starts blinkController, which flips the current-time view between
					// visible and invisible until resetTitleBlink stops it.
					updatePlayPauseButtons(false);
					if (blinkController != null)
						blinkController.start();
					break;

				default:
					break;
				}

				// After every state change the whole list is redrawn so that each row can show the
				// new playback state.
				RecyclerView.Adapter adapter = playlistView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();

			} else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.POSITION_CHANGED".equals(action)) {

				//---Position changed

				if (seekBar != null) {
					// The position is in the same unit as the seek bar's maximum, which
					// refreshPlayerControls sets from getDuration(); a missing extra reads as 0.
					int pos = intent.getIntExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.SEEK_POSITION", 0);
					seekBar.setProgress(pos);
					setCurrentTime(TimeFormatter.format(pos));
				}

			} else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

				//---Title changed

				String newTitle = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.NOW_PLAYING_TEXT");
				// Example: an empty title becomes the "no track" text. A non-empty title that
				// arrives while the service is Stopped becomes "" unless the title line already
				// reads "no track", in which case the new title is shown.
				if (newTitle == null || newTitle.length() == 0)
					newTitle = getString(R.string.no_track);
				else if (audioService != null)
					if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped)
						if (statusText != null &&
							statusText.equals(getString(R.string.no_track)) == false)
							newTitle = "";
				setTrackTitle(newTitle);

			} else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.TRACK_CHANGED".equals(action)) {

				//---Track changed

			} else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.ERROR".equals(action)) {

				//---Status message text

				String message = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.ERROR_MESSAGE");
				// Error text replaces the title line and is also stored in statusText, so it
				// survives recreation through onSaveInstanceState.
				if (message != null)
					setTrackTitle(message);
			}
		}
	};

	/**
	 * Broadcast receiver for monitoring the status of the Audio Cache Service
	 */

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * Broadcast receiver for monitoring the status of the Set Ringtone Service
	 */

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if      ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_SET".equals(action)) {

				//---Operation completed

			} else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.ERROR".equals(action)) {

			}
		}
	};

	/**
	 * Broadcast receiver for monitoring the status of the Playlist Manager
	 */

	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The local isPlayingThisPlaylist is computed against the old list before it is
			// replaced, and it is also true when the service has no playlist at all. The method of
			// the same name used further down checks the new list.
			if      ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

				//---Playlist load complete - update UI

				boolean isPlayingThisPlaylist = audioService != null &&
					(audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				// The modes are read from preferences before the swap, so the loaded playlist
				// takes the user's current shuffle and repeat choices instead of whatever was
				// saved with it.
				final Playlist.RepeatMode repeatMode = getRepeatMode();
				final Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// The manager hands the loaded list back through its static current-playlist
				// holder, the same holder that savePlaylist and expandPlaylist fill before
				// starting it.
				final Playlist newPlaylist = Audio473917_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// Called after the field already holds the new list, so inside
					// syncServicePlaylist the activity playlist and the argument are the same
					// object.
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					// The loaded list is written straight back through the manager, which also
					// stores the modes applied just above.
					savePlaylist();
					if (isPlayingThisPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}
					refreshPlayerControls();
					// If the service is paused on this playlist, the time display starts blinking
					// again, as it does after the service connects.
					if (audioService != null && isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
						if (blinkController != null)
							blinkController.start();
					}
				}
			} else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

				//---Handle load error - recover by expanding list

				expandPlaylist();
			} else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

				//---Playlist expansion complete - update UI

				boolean isPlayingThisPlaylist = audioService != null &&
					(audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				// Same install steps as a completed load, without saving here, because
				// expandPlaylist asks the manager to save after expanding, and without refreshing
				// the player controls.
				final Playlist.RepeatMode repeatMode = getRepeatMode();
				final Playlist.ShuffleMode shuffleMode = getShuffleMode();
				final Playlist newPlaylist = Audio473917_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					if (isPlayingThisPlaylist && audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}
				}

				//---Stop progress indicator

				stopRefreshAnimation();
			} else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			} else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.broadcast.ERROR".equals(action)) {

				// The status name must match a LoadStatus constant for valueOf; only
				// ERROR_EXPANDING changes anything here, by stopping the spinner that
				// expandPlaylist started.
				String statusName = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.STATUS");
				LoadStatus status = statusName != null? LoadStatus.valueOf(statusName) : null;
				if (status != null) {
					switch (status) {
					case ERROR_LOADING:
						break;
					case ERROR_SAVING:

						//---Saving to storage failed - nothing to do really

						break;
					case ERROR_EXPANDING:
						stopRefreshAnimation();
						break;
					default:
						break;
					}
				}
			}
		}
	};
	/**
	 * Each receiver field is created and registered in onStart only when null, then unregistered
	 * and set back to null in onStop, so no receiver is registered twice.
	 */
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * Created by the cache service connection and cancelled in onStop; only the latest task is
	 * kept here.
	 */
	private CacheSyncTask cacheSyncTask;

	/**
	 * Get audio event name for analytics
	 * @return Event name
	 */

	private static String getEventName() {
		// "Audio".toLowerCase() gives "audio", so the result is "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Creates a description from an Audio item. Used for sharing.
	 * @return A textual description
	 */

	private String describeItem(AudioItem item) {
		// Example: title "T", no album, artist "A", year "Y" gives "T (A, Y)"; with only a year it
		// gives "T (Y)". A web URL item then adds a space and its URI. Without a title the URI
		// alone is used, and the result is always wrapped in the listening_to string, even when
		// empty.
		String description = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				String fullText = title;
				if (hasAlbum || hasArtist || hasYear) {
					fullText += " (";
					if (hasAlbum) {
						fullText += album;
						if (hasArtist)
							fullText += ", " + artist;
						if (hasYear)
							fullText += ", " + year;
					} else if (hasArtist) {
						fullText += artist;
						if (hasYear)
							fullText += ", " + year;
					} else {
						if (hasYear)
							fullText += year;
					}
					fullText += ")";
				}
				if (item.isWebUrl())
					fullText = (fullText.length() > 0? fullText + " " : fullText) + item.uri;
				description = fullText;
			} else {
				String url = item.uri;
				if (url != null && url.length() > 0)
					description = item.uri;
			}
		}
		return getString(R.string.listening_to, description);
	}

	/**
	 * Request the storage permission, then set the item as a sound
	 * @param type Sound request type (1 ringtone, 2 notification, 3 alarm)
	 * @param position Item position
	 */

	private void requestSoundPermission(int type, int position) {
		// permissionRequestCode holds the request type (1 to 3) and permissionPosition holds the item
		// position. Both go back to -1 once the flow ends, by grant, denial or cancel.
		permissionRequestCode = type;
		permissionPosition = position;
		// The request type doubles as the permission request code, so onRequestPermissionsResult
		// can map 1, 2 or 3 back to a sound type, and the position waits in permissionPosition for
		// that callback.
		if (ContextCompat.checkSelfPermission(this,
			Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// When the system says a rationale is due, a confirm dialog comes first; OK sends the
			// real request, while Cancel or dismissing it clears the pending type and position.
			if (shouldShowRationale) {
				String sharedPrompt = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Uses the field rather than the parameter, since the click happens
							// later, after this method has returned.
							ActivityCompat.requestPermissions(Audio473917.this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								permissionRequestCode);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							permissionRequestCode = -1;
							permissionPosition = -1;
							break;
						}
					}
				};
				DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						permissionRequestCode = -1;
						permissionPosition = -1;
					}
				};
				showConfirmDialog(sharedPrompt, onClickListener, onCancelListener);
				return;
			}
			// No rationale needed: the system dialog is requested directly and the result arrives
			// in onRequestPermissionsResult with the type as its code.
			ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				type);
			return;
		}
		// Permission already held: request type 1 maps to TYPE_RINGTONE, 2 to TYPE_NOTIFICATION
		// and 3 to TYPE_ALARM, whose platform value is 4, not 3.
		switch (type) {
		case 1:
			setAsSound(position, RingtoneManager.TYPE_RINGTONE);
			break;
		case 2:
			setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 3:
			setAsSound(position, RingtoneManager.TYPE_ALARM);
			break;
		default:
			break;
		}
		permissionRequestCode = -1;
		permissionPosition = -1;
	}

	/**
	 * Set the item at the given position as ringtone, notification sound or alarm sound
	 * @param position Item position
	 * @param ringtoneType Ringtone type (1 ringtone, 2 notification, 4 alarm)
	 */

	private void setAsSound(int position, int ringtoneType) {
		// Checks run in a fixed order: storage mounted ("mounted" is the value of
		// Environment.MEDIA_MOUNTED), playlist present, valid item, not a live stream, and a phone
		// radio for ringtones. The first failed check shows a toast and returns.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				// isValidIndex keeps an out-of-range position, such as the -1 left after a reset,
				// away from getItem, and it falls through to the "could not get item" toast.
				AudioItem item = playlist.isValidIndex(position)? playlist.getItem(position) : null;
				if (item != null) {
					if (item.trackType.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
							getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
						return;
					}
					// Ringtones are refused on devices that isCellularPhone reports as having no
					// phone radio; notification and alarm sounds are still allowed there.
					if (!isCellularPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					// The work is done by SetRingtoneService, which receives the item, the
					// playlist's audio folder and the ringtone type as extras.
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.AUDIO_FOLDER",
						playlist.audioFolder);
					intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_TYPE",
						ringtoneType);
					startService(intent);
					return;
				}
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
			getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
	}

	/**
	 * Get the display name of a ringtone type
	 * @param ringtoneType Ringtone type (1 ringtone, 2 notification, 4 alarm)
	 * @return The display name
	 */

	private String getSoundTypeName(int ringtoneType) {
		// Only the three RingtoneManager type constants are accepted. Passing a request type
		// instead, for example 3 for alarm where TYPE_ALARM is 4, throws IllegalArgumentException.
		int resId;
		if (ringtoneType != RingtoneManager.TYPE_ALARM) {
			switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				resId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				resId = R.string.notification_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
			}
		} else {
			resId = R.string.alarm_sound;
		}
		return getString(resId);
	}

	/**
	 * Show a confirmation dialog with OK and Cancel buttons
	 */

	private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener,
		DialogInterface.OnCancelListener onCancelListener) {
		// One click listener serves both buttons, so callers switch on the button id; Back or a
		// touch outside the dialog goes only to the cancel listener.
		new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, onClickListener)
			.setNegativeButton(android.R.string.cancel, onClickListener)
			.setOnCancelListener(onCancelListener)
			.create()
			.show();
	}

	/**
	 * Start loading of playlist
	 * @param maxAge Maximum age (in milliseconds) of saved playlist
	 */

	private void startPlaylistLoad(long maxAge) {

		//---Start the playlist manager to load the playlist

		Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.action.LOAD",
			null, this, Audio473917_PlaylistManager.class);
		// The manager reads the saved playlist file and reports back with PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED; maxAge is passed along for the manager to judge how old a saved
		// file may be.
		intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Show track information
	 * @param audioItem The audio item for which information is provided
	 * @param trackMetadata Metadata associated with the track
	 */

	void showTrackInfo(final AudioItem audioItem, final TrackMetadata trackMetadata) {
		// The task and pending item are cleared first because this runs as the end of a metadata
		// fetch; the dialog work is posted to uiHandler, which was created with the activity on
		// the main thread.
		metadataTaskRunner = null;
		pendingItem = null;
		if (uiHandler != null) {
			uiHandler.post(new Runnable() {
				@Override
				public final void run() {
					// The "getting info" progress dialog is removed before the info dialog is
					// shown, so the two are never on screen together.
					removeDialog(DIALOG_ID_GETTING_TRACK_INFO);
					String titleText = "";
					String descriptionText = "";
					// The check compares by reference with TrackMetadata.empty(), the same value
					// the fetch callbacks substitute for null or failed results.
					if (trackMetadata != null && trackMetadata != TrackMetadata.empty()) {
						String lineSeparator = System.getProperty("line.separator");
						if (trackMetadata.getSongTitle().length() > 0) {
							// Example: the item title "Station" and the song title "Song" give
							// "Station", a blank line, then "Song".
							titleText = audioItem.title + lineSeparator + lineSeparator + trackMetadata.getSongTitle();
						} else {
							titleText = audioItem.title;
						}
						// Five lines joined by the system line separator: online status, current
						// and unique listeners, peak, maximum and bitrate.
						descriptionText =
							getString(trackMetadata.online != 0? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator +
							getString(R.string.metadata_current_listeners, trackMetadata.currentListeners, trackMetadata.uniqueListeners) + lineSeparator +
							getString(R.string.metadata_peak_listeners, trackMetadata.peakListeners) + lineSeparator +
							getString(R.string.metadata_max_listeners, trackMetadata.maxListeners) + lineSeparator +
							getString(R.string.metadata_bitrate, trackMetadata.bitrate);
					} else {
						titleText = audioItem.title;
					}
					// These fields are what onPrepareDialog shows. Artist, album and year are
					// blank here, so those sections stay hidden for stream metadata.
					trackInfoTitle = titleText;
					trackInfoShoutcast = descriptionText;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = audioItem.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_ID_TRACK_INFO);
					hasNewHtml(audioItem.uri);
				}
			});
		}
	}

	/**
	 * Repeat and Shuffle Modes
	 */

	private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
		ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// SHUFFLE only re-tints whatever drawable is showing, while SEQUENTIAL resets the
			// drawable and tints it with the inactive tintColor.
			switch (shuffleMode) {
			case SHUFFLE:
				shuffleIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
				break;
			case SEQUENTIAL:
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				shuffleIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
		if (playlist != null) {
			// Shuffling happens on the activity's list, and on the service's list only when that
			// list's order differs from the activity's. Example: both hold the same order, so the
			// service's list takes the mode but is not shuffled a second time.
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
				playlist.shuffle();
		}
		Playlist playbackPlaylist = audioService != null? audioService.getPlaylist() : null;
		if (playbackPlaylist != null) {
			playbackPlaylist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE &&
				(playlist == null || playbackPlaylist.hasSameOrder(playlist) == false)) {
				playbackPlaylist.shuffle();
			}
		}
		updateShuffleIcon(shuffleMode);
		SharedPreferences sharedPreferences = getPrefs();
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				// commit() writes synchronously, so getShuffleMode reads the new value right away,
				// including from the menu check state.
				editor.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}
	private Playlist.ShuffleMode getShuffleMode() {
		SharedPreferences sharedPreferences = getPrefs();
		// The stored name must match a ShuffleMode constant, or valueOf throws. The playlist and
		// service fallback only runs when getPrefs returns null; otherwise the default is
		// SEQUENTIAL.
		Playlist.ShuffleMode shuffleMode = sharedPreferences != null?
			Playlist.ShuffleMode.valueOf(sharedPreferences.getString(PREF_PLAYLIST_MODE,
				Playlist.ShuffleMode.SEQUENTIAL.name())) : null;

		if (shuffleMode == null) {
			if (playlist != null)
				shuffleMode = playlist.shuffleMode;
			else if (audioService != null)
				shuffleMode = audioService.getShuffleMode();
			else
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		}

		return shuffleMode;
	}
	private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			int colorFilter = tintColor;
			// ONE_TRACK uses the repeat-one drawable, while OFF and ALL_TRACKS share the plain
			// repeat drawable and differ only by tint: accentColor for active modes and tintColor
			// for OFF.
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				colorFilter = tintColor;
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				colorFilter = accentColor;
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				repeatIndicator.setColorFilter(ThemeUtils.getAttributeColor(this, R.attr.colorPrimary));
				colorFilter = accentColor;
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				colorFilter = tintColor;
				break;
			}
			// The filter applied here is the final one for every mode and replaces any filter set
			// inside the switch.
			repeatIndicator.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
		}
	}
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		// The mode goes to the service, the activity's playlist, the icon and the preferences, in
		// that order; a null or empty message shows no toast.
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.repeatMode = repeatMode;
		updateRepeatIcon(repeatMode);
		SharedPreferences sharedPreferences = getPrefs();
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}
	private Playlist.RepeatMode getRepeatMode() {
		SharedPreferences sharedPreferences = getPrefs();
		// Same rules as getShuffleMode: an unknown stored name throws, and the default with
		// nothing stored is OFF.
		Playlist.RepeatMode repeatMode = sharedPreferences != null?
			Playlist.RepeatMode.valueOf(sharedPreferences.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name())) : null;

		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.repeatMode;
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = Playlist.RepeatMode.OFF;
		}

		return repeatMode;
	}

	/**
	 * Shared preferences holding the shuffle and repeat modes
	 */

	private SharedPreferences getPrefs() {
		// This file holds only the two mode keys. The list position and track state go to
		// getPreferences instead, which is a separate store.
		return getSharedPreferences("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * isPlayingThisPlaylist
	 * @return Returns true if the audio service is set to this activity's playlist
	 */

	private boolean isPlayingThisPlaylist() {
		// This means the service has been assigned this playlist, not that audio is sounding; a
		// paused or stopped service still returns true.
		boolean isPlayingThis = audioService != null && playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist());
		return isPlayingThis;
	}

	private boolean canWriteSettings() {
		// From Android 6.0 on, changing system sounds needs the separate write-settings grant;
		// earlier versions have no such check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return Settings.System.canWrite(this);
		else
			return true;
	}

	private boolean isCellularPhone() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE, a device without a
		// voice radio, returns false.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Animates the action bar's Refresh button, or marks the animation as pending if the button is not there yet.
	 */

	void startRefreshAnimation() {
		// refreshItem exists only after onCreateOptionsMenu has run. Before that the request is
		// kept in progressPending, and onCreateOptionsMenu starts the animation once the item
		// exists.
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	private void stopRefreshAnimation() {
		// Also clears progressPending, so a menu built later will not restart an animation that
		// was already stopped.
		if (refreshItem != null)
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		progressPending = false;
	}

	/**
	 * Refreshes the player controls.
	 * <p>
	 * Refreshes the player controls based on the state of the media player,
	 * so that the seek bar and pause/play buttons reflect the player's state.
	 */

	void refreshPlayerControls() {
		// The seek bar is looked up on every call because onStop sets the field to null; without
		// the view nothing is refreshed.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {

			//---Set up player controls for updated playlist

			if (audioService != null && isPlayingThisPlaylist()) {

				// The controls come alive only when the service is assigned this playlist;
				// otherwise the else branch resets them.
				seekBar.setEnabled(true);
				boolean isPrepared = audioService.isPrepared();
				if (isPrepared) {
					seekBar.setMax(audioService.getDuration());
					// The title is overwritten only when there is no title view yet, no status
					// text, or the "no track" text, so an error message shown earlier is kept.
					if (titleView == null ||
						statusText == null ||
						statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getCurrentPosition();
					String timeText = "0:00";
					// -1 means the position is unknown; the bar and time then show zero.
					if (position != -1) {
						seekBar.setProgress(position);
						timeText = TimeFormatter.format(position);
					} else
						seekBar.setProgress(0);
					setCurrentTime(timeText);
					int duration = audioService.getDuration();
					timeText = duration != -1? TimeFormatter.format(duration) : "0:00";
					setTotalTime(timeText);
					// One update is scheduled after 1000 ms, and progressUpdater keeps
					// rescheduling itself while the service is playing.
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000);
				} else {

					//---No media is playing

					seekBar.setProgress(0);
				}
				// A new listener replaces the old one on each refresh. Only drags by the user
				// seek, and only while the service is still on this playlist, though the time text
				// follows the drag either way.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser && audioService != null) {
							if (isPlayingThisPlaylist())
								audioService.seekTo(progress);
							setCurrentTime(TimeFormatter.format(progress));
						}
					}
					@Override public void onStartTrackingTouch(SeekBar seekBar) { }
					@Override public void onStopTrackingTouch(SeekBar seekBar) { }
				});
				updatePlayPauseButtons(audioService.isPlaying());

			} else {

				//---Playlist no longer set on service

				seekBar.setEnabled(false);
				// Not this playlist: the bar is disabled and every control is reset to the idle
				// "no track" look, with the rows redrawn to drop active markers.
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				resetTitleBlink();
				RecyclerView.Adapter adapter = playlistView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Saves the current playlist using the Playlist Manager service.
	 */

	private void savePlaylist() {
		// The intent carries only the file name; the playlist itself goes through the manager's
		// static holder, set just before the service is started.
		Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.action.SAVE",
			null, this, Audio473917_PlaylistManager.class);
		intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio473917_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Reset title blink state
	 */

	void resetTitleBlink() {
		if (blinkController != null && currentTimeView != null) {
			// Stopping may leave the view in its invisible phase, so it is made visible again
			// explicitly.
			blinkController.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @see android.app.Activity#onActivityResult(int, int, Intent)
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Handles result of setting permission to modify system settings.

		if (requestCode == 50) {
			// Code 50 is the request code requestWriteSettingsPermission uses to open the system
			// settings screen. On return the sound request continues to the storage permission
			// step if the grant was given and a request is still pending; otherwise it is dropped.
			if (canWriteSettings()) {
				if (permissionRequestCode != -1 && permissionPosition != -1)
					requestSoundPermission(permissionRequestCode, permissionPosition);
			} else {
				permissionRequestCode = -1;
				permissionPosition = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * @see android.app.Activity#onBackPressed()
	 */

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Set up the UI for the Action Bar
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		//---Inflate the options menu from XML---

		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// Share is shown as an always-visible toolbar icon when shareAsAction is set, and removed
		// from the menu otherwise.
		if (shareAsAction) {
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
		// Only expandable playlists keep the refresh item. Its reference is stored for the spinner
		// animation, and a spinner requested before the menu existed starts now.
		if (refreshNeeded) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending)
				startRefreshAnimation();
		} else {
			// Clearing refreshItem makes later start and stop calls only toggle progressPending.
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		//---Return to the caller---

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	/**
	 * This method is called every time the options menu is brought up, whether it is created for the first time or refreshed after
	 * a previous invocation. The shuffle and repeat mode items are checked here.
	 */

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		//---Shuffle mode

		final MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenuItem != null) {
			final SubMenu shuffleSubMenu = shuffleModeMenuItem.getSubMenu();
			if (shuffleSubMenu != null) {
				// Runs each time the menu opens, so the checked shuffle item always reflects the
				// stored preference. Any mode other than SEQUENTIAL checks "on".
				final int shuffleModeMenuItemId = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL?
					R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				final MenuItem checkedItem = shuffleSubMenu.findItem(shuffleModeMenuItemId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}

		//---Repeat mode

		final MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenuItem != null) {
			final SubMenu repeatSubMenu = repeatModeMenuItem.getSubMenu();
			if (repeatSubMenu != null) {
				final Playlist.RepeatMode repeatMode = getRepeatMode();
				int repeatModeId = R.id.repeat_mode_off;
				// Mapping: ONE_TRACK checks the single item, ALL_TRACKS the all item, and OFF or
				// any other value the off item.
				switch (repeatMode) {
				case ONE_TRACK:
					repeatModeId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatModeId = R.id.repeat_mode_all;
					break;
				case OFF:
				default:
					break;
				}
				final MenuItem checkedItem = repeatSubMenu.findItem(repeatModeId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}

		//---Return to the caller

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Respond to item selected on Actionbar
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// A false handled value passes the item on to the superclass; true consumes it here.
		boolean handled = true;
		Intent intent = null;

		switch (menuItem.getItemId()){

		//---Disk player controls

		case R.id.shuffle_mode_on:
			// The shuffle items also leave handled false, so after the mode changes the superclass
			// still sees the selection.
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			handled = false;
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			handled = false;
			break;

		case R.id.repeat_mode_off:
			// The repeat items act only when a playlist exists; without one they go to the
			// superclass unchanged.
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
			} else
				handled = false;
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
			} else
				handled = false;
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
			} else
				handled = false;
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;

		//---Basic player controls

		case R.id.stop:
			if (audioService != null) {
				// The stop intent uses the service's own action string and class, so the running
				// service handles it through startService.
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
				intent = null;
			}
			break;

		//---Toolbar items

		case R.id.share:
			String message = "";
			// Share text: a prepared player gives listening_to with the now-playing title, unless
			// that is "no track", plus the web URL of the current item. Otherwise the list's
			// current item is described, and an empty result falls back to the app name.
			if (audioService != null && audioService.isPrepared()) {
				String title = audioService.getNowPlayingText();
				if (title != null && title.length() > 0 && title.equals(getString(R.string.no_track)) == false)
					message = getString(R.string.listening_to, title);
				AudioItem selectedItem = audioService.getCurrentItem();
				if (selectedItem != null && selectedItem.isWebUrl()) {
					if (message.length() > 0)
						message += " ";
					message += selectedItem.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				message = describeItem(playlist.getCurrentItem());
			}
			if (message.length() == 0)
				message = getString(R.string.listening_to, AppInfo.getAppName(this, appNameRes));
			// ACTION_SEND with plain text lets the user pick any app that accepts shared text.
			intent = new Intent("android.intent.action.SEND");
			intent.setType("text/plain");
			intent.putExtra("android.intent.extra.TEXT", message);
			startActivity(intent);
			break;

		case R.id.refresh:

			//---Playlist updated

			savePlaybackState();

			//---Download latest playlist

			expandPlaylist();
			getEventName();
			getActivityTitleForAnalytics();
			break;

		//---None of the above

		default:
			handled = false;
			break;

		}

		//---Return to caller

		if (!handled)
			return super.onOptionsItemSelected(menuItem);

		return true;
	}

	/**
	 * Handle context menu events
	 */

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// The menu item id carries the list position and the group id the action, as
		// populateContextMenu adds them.
		boolean handled = true;
		boolean refresh = false;

		// The position of the item is passed in the MenuItem's item ID.
		final int itemPosition = menuItem.getItemId();
		// An item id of -1 names no position, so the superclass handles it.
		if (itemPosition == -1)
			return super.onContextItemSelected(menuItem);

		Intent intent = null;
		switch (menuItem.getGroupId()) {

		//---Set as ringtone, notification sound or alarm sound

		case 1:
			// Sound actions use a permission chain: without the write-settings grant the user is
			// sent to settings first, onActivityResult then calls requestSoundPermission, and the
			// storage grant finally reaches setAsSound.
			if (ringtoneEnabled) {
				if (canWriteSettings()) {
					requestSoundPermission(1, itemPosition);
				} else {
					requestWriteSettingsPermission(1, itemPosition);
				}
			}
			break;

		case 2:
			if (notificationEnabled) {
				if (canWriteSettings()) {
					requestSoundPermission(2, itemPosition);
				} else {
					requestWriteSettingsPermission(2, itemPosition);
				}
			}
			break;

		case 3:
			if (alarmEnabled) {
				if (canWriteSettings()) {
					requestSoundPermission(3, itemPosition);
				} else {
					requestWriteSettingsPermission(3, itemPosition);
				}
			}
			break;

		//---Share

		case 4:
			if (shareEnabled) {
				if (playlist != null) {
					// A null item shows the "could not get item" toast and a missing playlist the
					// "no playlist" toast; the share sheet opens only once the intent was built.
					final AudioItem item = playlist.getItem(itemPosition);
					if (item != null) {
						String title = describeItem(item);
						if (title.length() == 0)
							title = getString(R.string.listening_to, AppInfo.getAppName(this, appNameRes));
						intent = new Intent("android.intent.action.SEND");
						intent.setType("text/plain");
						intent.putExtra("android.intent.extra.TEXT", title);
					} else
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				if (intent != null)
					startActivity(intent);
			}
			break;

		//---Show track information

		case 6:
			// The item is stored in pendingItem and the progress dialog is shown; onPrepareDialog
			// for that dialog starts the fetch. pendingItem is saved in onSaveInstanceState, so
			// the fetch restarts after recreation.
			if (playlist != null)
			{
				final AudioItem item = playlist.getItem(itemPosition);
				if (item != null)
				{
					item.trackType.isLiveStream();
					pendingItem = item;
					showDialog(DIALOG_ID_GETTING_TRACK_INFO);
				}
			}
			break;

		//---Start playback at selected item

		case 14:
		case 15:
			// Play actions go through playTrack, the same path as a row tap.
			playTrack(itemPosition);
			getEventName();
			getActivityTitleForAnalytics();
			break;

		case 16:
			// Pause only affects the service when the chosen row is the current track of the
			// playlist the service holds; any other row is ignored.
			if (audioService != null &&
				playlist != null && 
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				playlist.isCurrentIndex(itemPosition)) {
				audioService.retryCount = 0;
				audioService.setAutoPlay(false);
				intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
				intent = null;
			}
			break;

		case 17:
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition)) {
				audioService.retryCount = 0;
				audioService.setAutoPlay(false);
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
				intent = null;
			}
			break;

		//---Reset and clear bookmark

		case 18:
			// Reset bookmark: for the service's current track the player seeks to 0 and the cached
			// progress is zeroed; for any other row only the cached progress is zeroed. The list
			// is redrawn only if one of these ran.
			refresh = false;
			if (audioService != null && playlist != null) {
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition)) {
					audioService.retryCount = 0;
					audioService.setAutoPlay(false);
					audioService.seekTo(0);
					if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(itemPosition), 0);
					}
					refresh = true;
				} else if (cacheService != null) {
					cacheService.setProgress(playlist.getUri(itemPosition), 0);
					refresh = true;
				}
				if (refresh) {
					RecyclerView.Adapter adapter = playlistView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			break;

		//---Cache audio

		case 11:
			// Cache and play: a PLAY intent for the audio service is wrapped in a PendingIntent
			// and handed to the cache download as its autoplay intent. Live streams and items that
			// are not cacheable are skipped.
			if (playlist != null) {
				String title = "";
				boolean autoPlay = true;
				AudioItem item = playlist.getItem(itemPosition);
				if (item != null && item.isCacheable() && !item.trackType.isLiveStream()) {
					// Create pending intent for playback
					int requestCode = IdGenerator.next();
					// The local final copy shadows the field, so the values put into the intent
					// come from the list as it was when the action began.
					final Playlist playlist = this.playlist;
					final String fromUri = item.uri;
					title = item.title;
					Intent startPlayback = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.audio.action.PLAY", null, this, AudioService.class);
					startPlayback.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX", itemPosition);
					startPlayback.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
					if (playlist != null)
						startPlayback.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_ID", playlist.id);
					startPlayback.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_MANAGER_PREFIX",
						Audio473917_PlaylistManager.getActionPrefix());
					if (title != null && !title.isEmpty())
						startPlayback.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TITLE", title);
					// A second PendingIntent that reloads the saved playlist file travels inside
					// the play intent under the playlist-load extra.
					Intent loadIntent = Audio473917_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
					PendingIntent loadPendingIntent =
						PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);
					startPlayback.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
					// Each PendingIntent gets its own IdGenerator request code, since intents
					// differing only in extras would otherwise share one PendingIntent and
					// overwrite each other.
					PendingIntent playTrackPendingIntent =
						PendingIntent.getService(this, requestCode, startPlayback, 0);
					if (playTrackPendingIntent != null) {
						// When the cache service is bound it is called directly; otherwise the
						// same request is sent as a DOWNLOAD intent that starts the service.
						if (cacheService != null) {
							cacheService.download(fromUri, false, autoPlay, playTrackPendingIntent);
						} else {
							Intent startCache = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
							startCache.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", fromUri);
							startCache.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY", autoPlay);
							startCache.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY_INTENT", playTrackPendingIntent);
							startService(startCache);
						}
						getEventName();
						getActivityTitleForAnalytics();
					} else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;

		case 12:
			if (playlist != null) {
				AudioItem item = playlist.getItem(itemPosition);
				if (item != null && item.isCacheable() && !item.trackType.isLiveStream()) {
					// Download only: the same path as caching above, but without an autoplay
					// intent and with AUTOPLAY false.
					if (cacheService != null) {
						cacheService.download(item.uri);
					} else {
						Intent startCache = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(), AudioCacheService.class);
						startCache.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", item.uri);
						startCache.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY", false);
						startService(startCache);
					}
				}
			}
			break;

		case 13:
			// Cancelling needs the bound cache service; when it is not bound the action does
			// nothing.
			if (playlist != null && cacheService != null) {
				AudioItem item = playlist.getItem(itemPosition);
				if (item != null) {
					cacheService.cancelDownload(item.uri);
				}
			}
			break;

		case 19:
			if (playlist != null) {
				AudioItem item = playlist.getItem(itemPosition);
				if (item != null) {
					if (cacheService != null) {
						// Deleting works either way: a direct call when the service is bound, or a
						// DELETE intent otherwise.
						cacheService.deleteCachedFile(item.uri);
					} else {
						Intent startCache = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DELETE",
							null, getApplicationContext(), AudioCacheService.class);
						startCache.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", item.uri);
						startService(startCache);
					}
				}
			}
			break;

		//---Not handled

		default:
			handled = false;
		}

		if (!handled) {
			return super.onContextItemSelected(menuItem);
		}

		//---Return to caller

		return true;
	}

	/**
	 * Show a toast message
	 * @param message The message to be displayed
	 */

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused, so quick repeated messages replace its text instead of queueing
			// one toast per message.
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Get the activity title to be used for analytics
	 * @return The activity title
	 */

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audio473917_activity_title);
	}

	/**
	 * Get the activity type to be used for analytics
	 * @return The activity type
	 */

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	/**
	 * Get handle color settings property
	 */

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Return an array of strings representing the activity class hierarchy
	 * of the parent activities
	 * @return Parent class names array
	 */

	@Override
	public String[] getParentClassNamesArray() {
		// The parent activity chain comes from a string array resource rather than from code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Apply theme colors to all controls
	 * @param accentColor The color to be used for accent elements, or -1 to take it from the toolbar theme
	 */

	private int accentColor = 0xdfffffff;
	/**
	 * tintColor marks inactive indicators, while the active shuffle and repeat states switch to
	 * accentColor in the icon update methods.
	 */
	private int tintColor = 0xdfffffff;
	/**
	 * An accentColor of -1 takes the accent from the toolbar theme's text color, and if no toolbar
	 * theme is found the previous accent stays. tintColor starts as the accent and becomes the
	 * theme's secondary color when a theme exists. Playback controls and time text get the accent,
	 * and the shuffle and repeat indicators get the tint.
	 */
	private void applyThemeColors(int accentColor) {
		if (accentColor == -1) {
			final int toolbarThemeAttrId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarThemeAttrId != 0) {
				this.accentColor = ThemeUtils.getTextColor(ThemeUtils.getStyledTheme(this, toolbarThemeAttrId));
			}
		} else {
			this.accentColor = accentColor;
		}
		tintColor = this.accentColor;
		final int toolbarThemeAttrId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (toolbarThemeAttrId != 0) {
			tintColor = ThemeUtils.getSecondaryColor(ThemeUtils.getStyledTheme(this, toolbarThemeAttrId), this.accentColor);
		}
		ImageView imageView;
		imageView = (ImageView)findViewById(R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView)findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textView;
		textView = (TextView)findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(this.accentColor);
		}
		textView = (TextView)findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(this.accentColor);
		}
		imageView = (ImageView)findViewById(R.id.prev);
		if (imageView != null) {
			imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView)findViewById(R.id.next);
		if (imageView != null) {
			imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		textView = (TextView)findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(this.accentColor);
		}
	}

	/**
	 * Apply the toolbar swatch colors to the music controls
	 */

	@Override
	protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
		// A background color of -1 leaves the controls bar as it is; the text color is passed on
		// unchanged, so -1 there also means "derive from theme".
		if (backgroundColor != -1) {
			toolbarColor = backgroundColor;
			LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
			if (musicControls != null)
				musicControls.setBackgroundColor(toolbarColor);
		}
		applyThemeColors(textColor);
	}

	/**
	 * @see PlaylistAdapter.ContextMenuListener#populateContextMenu(ContextMenu, int)
	 */

	@Override
	public void populateContextMenu(ContextMenu menu, int position) {
		// Group ids encode the action, 6 for info, 1 ringtone, 2 notification, 3 alarm and 4
		// share, and the item id carries the position read back in onContextItemSelected. A null
		// item still gets the sound and share entries under a generic header.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);

				// Show Track Information

				menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);

			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			// This context menu is only visible if there's a playlist.
			// We give the user the option to set this item as ringtone, notification sound or alarm sound.

			if (ringtoneEnabled && isCellularPhone())
				menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);

			// Share single item

			if (shareEnabled)
				menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Return whether this activity is a detail activity
	 * @return Is part of the selection view
	 */

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * isParentReachable()
	 * @return Returns whether the parent activity is reachable
	 */

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	/**
	 * Return whether the Toolbar is enabled.
	 * @return True if the Toolbar should be displayed
	 */

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Set up the activity
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: views are wired first, then saved state restores fields that the
		// playlist setup below reads, such as showingTrackInfo.
		super.onCreate(savedInstanceState);

		//---Set up broadcast manager---

		broadcastManager = LocalBroadcastManager.getInstance(this);

		//---Set up activity---

		setToolbarTitle(R.string.Audio473917_activity_title);
		// The music controls come from a ViewStub. NO_ID lets the inflated layout keep its own id,
		// and the stub is hidden if inflation returns nothing.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			if (stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
		}
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton imageButton;
		imageButton = (ImageButton)findViewById(R.id.prev);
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
		// The layout must contain the recycler; it is used without a null check here and in many
		// other methods.
		playlistView = (RecyclerView)findViewById(R.id.recycler);
		playlistView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		playlistView.setLayoutManager(layoutManager);

		//---Load up the states---

		if (appNameRes == -1)
			appNameRes = AppInfo.getAppNameResId(this);
		// The track-info dialog counts as being restored when it was showing or when a fetch was
		// still pending at save time.
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			restoringTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
			showingTrackInfo = restoringTrackInfo;
			lastBadHtml = savedInstanceState.getString(KEY_LAST_BAD_HTML);
			pendingItem = (AudioItem)savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
			if (pendingItem != null)
				restoringTrackInfo = true;
			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			// The saved title is shown again, which covers both an error message and a track
			// title.
			if (statusText != null)
				setTrackTitle(statusText);
			progressPending = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
			refreshNeeded = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
		} else {
			restoringTrackInfo = false;
		}

		//---Check the launching intent for a track to play

		Intent intent = getIntent();
		if (intent != null) {
			// "AutoPlayTrack" names an index to start, with -1 meaning none. It is consumed once,
			// either when the player connects or when refreshPlaylistView runs.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayFirst = false;
		// If the manager is not already loading, an expandable list is loaded from its saved file,
		// while a fixed list is built directly from the resource arrays and shown at once.
		if (!Audio473917_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Audio473917_track_types, R.array.Audio473917_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				// Example: 24*60*60000 is 86,400,000 ms, one day. While a track-info dialog is
				// being restored the age passed is 0 instead.
				startPlaylistLoad(!showingTrackInfo && !restoringTrackInfo ? 24*60*60000L : 0L);
			} else {
				// Create playlist
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.path = "Audio473917/playlist_904227_417767_473917";
				builder = builder.fromResources(this,
					R.array.Audio473917_track_files, R.array.Audio473917_track_titles,
					R.array.Audio473917_track_descriptions, R.array.Audio473917_track_types);
				builder.loadMode = Playlist.LoadMode.AUTOMATIC;
				builder.shuffleMode = getShuffleMode();
				builder.repeatMode = getRepeatMode();
				builder.ownerClassName = getClass().getName();
				// The builder takes the current shuffle and repeat preferences, so a fixed list
				// starts in the user's modes.
				playlist = builder.build();
				refreshPlaylistView();
			}
		} else {
			// While the manager is busy only the flags are rebuilt, and only on a fresh start,
			// since saved state already restored them; a running expansion restarts the spinner.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio473917_track_types, R.array.Audio473917_track_files);
				refreshNeeded = playlistExpandable;
			}
			if (Audio473917_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		//---Initialize user interface---

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		//---Load the rotation state

		{
			// The display rotation is recorded at creation time.
			WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			if (display != null)
				rotation = display.getRotation();
		}

		//---Done initializing

		applyThemeColors(-1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
		String[] permissions, int[] grantResults) {
		// Request codes are the types from requestSoundPermission, and permissionPosition holds the
		// item position. An empty grantResults array (an interrupted request) is treated as a
		// denial.
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				setAsSound(permissionPosition, RingtoneManager.TYPE_RINGTONE);
			break;
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				setAsSound(permissionPosition, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 3:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				setAsSound(permissionPosition, RingtoneManager.TYPE_ALARM);
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		// The pending request is cleared after every result, granted or not, including codes
		// passed to the superclass.
		permissionRequestCode = -1;
		permissionPosition = -1;
	}

	/**
	 * Create the track information dialogs
	 * @param dialogId Dialog identifier
	 * @return Generated dialog
	 */

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		// Dialogs are managed through showDialog: each is created once here, refilled by
		// onPrepareDialog on every show, and discarded by removeDialog.
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch (dialogId) {
		case DIALOG_ID_TRACK_INFO:
			// The inflated view is kept so that onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			builder = new AlertDialog.Builder(this);
			dialog = builder
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int button) {
						showingTrackInfo = false;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override public void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}
				})
				.create();
			break;
		case DIALOG_ID_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog cancels any running metadata task and forgets the
			// pending item, so no info dialog follows; with no task running the cancel changes no
			// state.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override public void onCancel(DialogInterface dialog) {
					if (metadataTaskRunner != null) {
						metadataTaskRunner.cancel(true);
						metadataTaskRunner = null;
						pendingItem = null;
						removeDialog(DIALOG_ID_GETTING_TRACK_INFO);
					}
				}
			});
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(dialogId);
			break;
		}
		return dialog;
	}

	/**
	 * Prepare a dialog box for display
	 * @param id Dialog ID
	 */

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_ID_TRACK_INFO:
			// The content is filled only while showingTrackInfo is set, which the OK button and
			// cancel listener clear.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					String title = trackInfoTitle != null && trackInfoTitle.length() > 0?
						trackInfoTitle : getString(R.string.track_has_no_title);
					textView.setText(title);
				}
				View headerView;
				View dividerView;
				headerView = trackInfoView.findViewById(R.id.artist_heading);
				dividerView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				// Each section's heading, divider and text are shown together when the text is
				// non-empty and hidden together otherwise; the same pattern repeats for every
				// section below.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headerView != null)
						headerView.setVisibility(View.VISIBLE);
					if (dividerView != null)
						dividerView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null)
						headerView.setVisibility(View.GONE);
					if (dividerView != null)
						dividerView.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headerView = trackInfoView.findViewById(R.id.album_heading);
				dividerView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headerView != null)
						headerView.setVisibility(View.VISIBLE);
					if (dividerView != null)
						dividerView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null)
						headerView.setVisibility(View.GONE);
					if (dividerView != null)
						dividerView.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headerView = trackInfoView.findViewById(R.id.year_heading);
				dividerView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headerView != null)
						headerView.setVisibility(View.VISIBLE);
					if (dividerView != null)
						dividerView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null)
						headerView.setVisibility(View.GONE);
					if (dividerView != null)
						dividerView.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
				dividerView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headerView != null)
						headerView.setVisibility(View.VISIBLE);
					if (dividerView != null)
						dividerView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null)
						headerView.setVisibility(View.GONE);
					if (dividerView != null)
						dividerView.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headerView = trackInfoView.findViewById(R.id.description_heading);
				dividerView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headerView != null)
						headerView.setVisibility(View.VISIBLE);
					if (dividerView != null)
						dividerView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the text has been laid out;
							// scrolling before that could not reach the saved offset.
							scrollView.post(new Runnable() {
								@Override public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (headerView != null)
						headerView.setVisibility(View.GONE);
					if (dividerView != null)
						dividerView.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
			break;
		case DIALOG_ID_GETTING_TRACK_INFO:
			if (pendingItem != null) {
				final AudioItem item = pendingItem;
				// Live streams fetch their status page unless this URI is the last one that
				// failed, in which case the dialog goes straight to the basic info.
				if (item.trackType.isLiveStream()) {
					final String htmlUri = item.uri;
					if (hasNewHtml(htmlUri)) {
						pendingItem = item;
						HtmlFetchTask.ResultListener listener = new HtmlFetchTask.ResultListener() {
							@Override public void onResult(TrackMetadata trackMetadata) {
								// A null result is replaced by the empty metadata, so
								// showTrackInfo falls back to the item title alone.
								if (trackMetadata == null)
									trackMetadata = TrackMetadata.empty();
								showTrackInfo(item, trackMetadata);
							}
							@Override public void onError(String uri, int code) {
								// Remembering the failed URI makes the next request for it skip
								// the fetch and show the basic info. The basic info of this
								// request follows through onResult.
								lastBadHtml = htmlUri;
								uiHandler.post(new TrackInfoErrorTask(Audio473917.this));
							}
						};
						HtmlFetchTask fetchTask = new HtmlFetchTask(listener);
						metadataTaskRunner = fetchTask;
						fetchTask.execute(htmlUri);
					} else {
						showTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoCallback listener = new TrackInfoCallback() {
						@Override public void onTrackInfo(TrackInfo trackInfo) {
							// A null TrackInfo also falls back to the basic info; otherwise
							// artist, album and year fill the dialog and the stream text is
							// blanked.
							if (trackInfo == null) {
								showTrackInfo(item, TrackMetadata.empty());
								return;
							}
							metadataTaskRunner = null;
							pendingItem = null;
							removeDialog(DIALOG_ID_GETTING_TRACK_INFO);
							trackInfoTitle = item.title;
							trackInfoAlbum = trackInfo.album;
							trackInfoArtist = trackInfo.artist;
							trackInfoYear = trackInfo.year;
							trackInfoShoutcast = "";
							trackInfoDescription = item.description;
							trackInfoScrollY = 0;
							showingTrackInfo = true;
							showDialog(DIALOG_ID_TRACK_INFO);
						}
					};
					if (item.isAsset()) {
						AssetMetadataTask metadataTask = new AssetMetadataTask(item, listener);
						metadataTaskRunner = metadataTask;
						try {
							String assetName = item.uri;
							String assetFolder = (playlist != null) ? playlist.audioFolder : null;
							// Example: the audio folder "a" and the item URI "b.mp3" open the
							// asset "a/b.mp3"; an empty or missing folder uses the URI alone.
							if (assetFolder != null && !"".equals(assetFolder))
								assetName = assetFolder + "/" + assetName;
							AssetFileDescriptor assetDescriptor = getAssets().openFd(assetName);
							metadataTask.execute(assetDescriptor);
						} catch (IOException e) {
							// If the asset cannot be opened, the task references are cleared and
							// the basic info dialog is posted instead of a metadata result.
							e.printStackTrace();
							metadataTaskRunner = null;
							pendingItem = null;
							if (uiHandler != null)
								uiHandler.post(new Runnable() {
									@Override public void run() {
										removeDialog(DIALOG_ID_GETTING_TRACK_INFO);
										showTrackInfo(item, TrackMetadata.empty());
									}
								});
						}
					} else {
						FileMetadataTask metadataTask = new FileMetadataTask(item, listener);
						metadataTaskRunner = metadataTask;
						metadataTask.execute(item.uri);
					}
				}
			} else if (uiHandler != null) {
				// With no pending item, for instance after it was already handled, the progress
				// dialog is removed through a post instead of inline during preparation.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(DIALOG_ID_GETTING_TRACK_INFO);
					}
				});
			}
			break;
		}
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */

	@Override
	protected void onDestroy() {
		if (metadataTaskRunner != null) {
			// A task still running is cancelled so its callback does not open a dialog on a
			// destroyed activity.
			metadataTaskRunner.cancel(true);
			metadataTaskRunner = null;
		}
		pendingItem = null;
		audioService = null; // Deref audio service

		//---Call superclass

		super.onDestroy();
	}

	/**
	 * Save list position and playback state when pausing.
	 */

	@Override
	protected void onPause() {
		// The list position and track state are saved on every pause, so they are current even if
		// the process ends later.
		super.onPause();

		//---Save location and playback state---

		savePlaybackState();

		//---Misc. setup---

		retainingInstance = false;
	}

	/**
	 * @see android.app.Activity#onRestoreInstanceState(Bundle)
	 */
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Save the list position and playback state
	 */

	private void savePlaybackState() {
		if (layoutManager != null) {
			// Example: with rows 0 and 1 partly visible and row 2 the first fully visible, 2 is
			// saved; -1, meaning no fully visible row, becomes 0. refreshPlaylistView scrolls back
			// to this index.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == -1)
				listIndex = 0;
			final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				final SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);
					if (playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * @see android.app.Activity#onRetainCustomNonConfigurationInstance()
	 */

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears it
		// again.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Save current state of activity
	 */
	
	@Override
	public void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);
		// The pending item is saved so the fetch restarts after recreation, through onCreate and
		// the progress dialog's prepare step.
		if (pendingItem != null) {
			saveState.putParcelable(KEY_GETTING_TRACK_INFO, pendingItem);
		}
		saveState.putString(KEY_LAST_BAD_HTML, lastBadHtml);
		saveState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);

		// Get scroll position of track info list

		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				saveState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}

		// Save track information

		saveState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		saveState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		saveState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		saveState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		saveState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		saveState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		saveState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, progressPending);
		saveState.putBoolean(KEY_NEED_REFRESH_ACTION, refreshNeeded);
		saveState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

		// Save status text

		saveState.putString(KEY_STATUS_TEXT, statusText);
	}

	/**
	 * Bind to the audio service and register the broadcast receivers.
	 */

	@Override
	protected void onStart() {
		super.onStart();

		//---Initialize service state

		playerType = PodcastPreferences.getPlayerType(this);

		//---Launch the player

		if (!connected && !connectRequested) {
			// connectRequested stops onStart from binding the player a second time before onStop
			// unbinds it, even if the connection has not arrived yet.
			connectRequested = true;
			final Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.audio.action.START", null, this,
				AudioService.class);
			intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start and unbound on every stop, and each new
		// connection starts a fresh sync pass.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

		//---Register to receive playback state change events

		if (audioReceiver == null) {
			// The receivers use LocalBroadcastManager, so only broadcasts sent inside this app's
			// process reach them.
			final IntentFilter intentFilter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
				broadcastManager.registerReceiver(audioReceiver, intentFilter);
		}

		//---Register to receive ringtone change events

		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
		}

		//---Register to receive playlist manager events

		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
				broadcastManager.registerReceiver(playlistReceiver, filter);
		}

		//---Set up player controls

		refreshPlayerControls();
	}

	/**
	 * Unbind the activity from the service and unregister the broadcast receivers. The service itself is not stopped here.
	 */

	@Override
	protected void onStop() {
		super.onStop();

		//---Save the list if necessary

		if (playlistExpandable && !Audio473917_PlaylistManager.isSaving(this)) {
			// Only expandable lists are saved, and not while the manager is already saving.
			savePlaylist();
		}

		//---Stop services

		if (cacheSyncTask != null) {
			// The sync pass is cancelled before the cache service is unbound, since the pass calls
			// that service from its background thread.
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinds whenever a bind was requested, connected or not. connectRequested is reset too,
		// so the next onStart binds again.
		if (connectRequested) {
			// Both flags reset, so the next onStart binds again.
			unbindService(playerConnection);
			connected = false;
			connectRequested = false;
		}
		unbindService(cacheConnection);
		cacheBound = false;
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		//---Release controls

		titleView = null;
		// Cleared so later refreshes look the views up again instead of using stale references.
		seekBar = null;

		//---Stop UI animation

		stopRefreshAnimation();
	}

	/**
	 * Restart expanding of playlists
	 */

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return, an expanded list is expanded again and a saved one is reloaded with the
		// one-day limit; other states, or a fixed list, trigger neither.
		if (playlistExpandable) {
			AdHelper.reset();
			LoadStatus loadStatus = Audio473917_PlaylistManager.getStatus(this);
			if (loadStatus == LoadStatus.EXPANDED) {
				expandPlaylist();
			} else if (loadStatus == LoadStatus.SAVED) {
				startPlaylistLoad(24*60*60000L);
			}
		}
	}

	/**
	 * Load the content ad once ads may be loaded
	 */

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	/**
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	/**
	 * Set content view
	 */

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	//--Event Listeners and Threads------------------------------------------------

	@Override
	public void onItemClick(int position) {
		// Negative positions, such as -1 for a row that is no longer bound, are ignored.
		if (position < 0)
			return;
		playTrack(position);
		getEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * @see View.OnClickListener#onClick(View)
	 */

	@Override
	public void onClick(View v) {
		if (v != null) {
			Intent intent;
			switch (v.getId()) {

			//---Basic player controls

			case R.id.play:
				if (audioService != null) {
					// Play always hands this activity's playlist to the service and starts the
					// list's current index, or index 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int currentTrack = playlist != null? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX", currentTrack);
					intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PLAYER_TYPE", 0);
					startService(intent);
					getEventName();
					getActivityTitleForAnalytics();
				}
				break;

			case R.id.pause:
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;

			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;

			//---Disk player controls

			case R.id.prev:
				// When the service holds this playlist, previous and next go to the service;
				// otherwise only the local current index moves and the rows are redrawn.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						RecyclerView.Adapter adapter = playlistView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.next:
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.next(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = playlistView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.indicator_shuffle:
				// The shuffle indicator toggles between SEQUENTIAL and SHUFFLE and shows a toast
				// naming the new mode.
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				break;

			case R.id.indicator_repeat:
				final Playlist.RepeatMode repeatMode = getRepeatMode();
				// The repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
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
				default:
					break;
				}
				break;
			}
		}
	}

	/**
	 * Updates the seek bar and current time once a second while playing.
	 */
	
	private Runnable progressUpdater = new Runnable() {
		@Override public void run() {
			// Each run re-posts itself after 1000 ms while the service is playing. It ends once
			// playback stops or onStop clears seekBar; an unknown position shows "0:00".
			if (audioService != null && seekBar != null) {
				int position = audioService.getCurrentPosition();
				String timeText;
				if (position != -1) {
					seekBar.setProgress(position);
					timeText = TimeFormatter.format(position);
				} else {
					seekBar.setProgress(position);
					timeText = "0:00";
				}
				setCurrentTime(timeText);
				if (audioService.isPlaying())
					seekBar.postDelayed(this, 1000);
			}
		}
	};

	//---ServiceConnection ------------------------------------------------------

	/**
	 * Connection to the audio service
	 */

	private boolean connected = false;
	private boolean connectRequested = false;
	/**
	 * On connect the controls are refreshed, then playlists are reconciled, then any pending
	 * auto-play starts, in that order.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			audioService = (AudioService)((ServiceBinder)service).serviceReference.get();

			//---Service is now connected

			connected = true;

			//---Restore the player state we started with

			refreshPlayerControls();

			//---Flash the caption text on the player

			if (audioService != null && isPlayingThisPlaylist() &&
				audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
				if (blinkController != null)
					blinkController.start();
			}

			//---Reload player state from service

			if (playlist != null && audioService != null) {
				Playlist playbackPlaylist = audioService.getPlaylist();
				// A service with no list or an empty one gets this playlist without auto-play. One
				// that holds the same playlist has its instance adopted, so the activity and the
				// service share one current index and state.
				if (playbackPlaylist == null || playbackPlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					audioService.setAutoPlay(false);
				} else if (playlist.isSamePlaylist(playbackPlaylist)) {
					playlist = playbackPlaylist;
					audioService.retryCount = 0;
					audioService.setAutoPlay(false);
					PlaylistAdapter adapter = (PlaylistAdapter)playlistView.getAdapter();
					if (adapter != null)
						adapter.setPlaylist(playbackPlaylist);
				}
				// A pending "AutoPlayTrack" index takes priority over autoPlayFirst, and both are
				// consumed once.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayFirst = false;
				} else if (autoPlayFirst) {
					playTrack(0);
					autoPlayFirst = false;
				}
			}
			updateShuffleIcon(getShuffleMode());
			updateRepeatIcon(getRepeatMode());
		}
		@Override
		public final void onServiceDisconnected(ComponentName className) {
			connected = false;
		}
	};

	//---AudioCacheService-------------------------------------------------------

	private AudioCacheService cacheService;
	private boolean cacheBound;
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override public final void onServiceConnected(ComponentName className, IBinder service) {
			// The binder gives the service instance; its cache file is loaded before the sync task
			// runs, so the sync sees the stored entries.
			cacheService = (AudioCacheService)((ServiceBinder)service).serviceReference.get();
			cacheBound = true;
			cacheService.setCurrentFile("audio_cache.dat");
			cacheService.loadCache("Audio473917_cache.dat");
			// Brings the playlist's cache entries into line with the files and playback.
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.activity = Audio473917.this;
			cacheSyncTask.execute();
		}
		@Override public final void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			// Disconnection clears the bound flag and the loader reference; the cacheService field
			// itself is kept.
			playlistLoader = null;
		}
	};

	//---Title blinking while paused----------------------------------------------

	private boolean blinkVisible = false;

	private BlinkController blinkController = new BlinkController(new Runnable() {
		// Each tick flips the current-time view and the flag, so two ticks make one
		// visible-and-invisible cycle.
		@Override public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	
	//--Command Events-------------------------------------------------------------
	
	/**
	 * Asks the playlist manager to expand the app's playlist in the background
	 */

	private void expandPlaylist() {

		//---Start the playlist manager to expand the playlist

		Intent intent = new Intent("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473917.PlaylistManager.action.EXPAND",
			null, getApplicationContext(), Audio473917_PlaylistManager.class);
		// An empty playlist with the same path and current modes is set as the manager's working
		// list; the manager fills it from the resource arrays named in the extras.
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.path = "Audio473917/playlist_904227_417767_473917";
		builder.loadMode = Playlist.LoadMode.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.ownerClassName = getClass().getName();
		Audio473917_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILES_RES_ID",
			R.array.Audio473917_track_files);
		intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TITLES_RES_ID",
			R.array.Audio473917_track_titles);
		intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			R.array.Audio473917_track_descriptions);
		intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			R.array.Audio473917_track_types);
		intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The manager is asked to save after expanding, which is why the PLAYLIST_EXPANDED branch
		// does not save again.
		intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives, or until
		// onStop stops it.
		startRefreshAnimation();
	}
	
	/**
	 * Start playback of the selected index in our local playlist
	 */

	private void playTrack(int position) {
		if (playlist != null) {
			// The local index moves even without a service, so the list shows the selection; the
			// track itself is looked up through the adapter.
			playlist.setCurrentIndex(position);
		}
		PlaylistAdapter adapter = (PlaylistAdapter)playlistView.getAdapter();
		AudioItem track = adapter != null? adapter.getItem(position) : null;
		if (track != null && audioService != null) {

			//---Launch the player

			audioService.setPlaylist(playlist);
			audioService.retryCount = 0;
			audioService.setAutoPlay(false);
			// The play intent carries the index, and the service plays from the playlist assigned
			// just above.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TRACK_INDEX", position);
			startService(intent);

			//---Clear player controls pending a status update event from the player

			titleView = null;

			//---Make sure service is running

			if (!connected) {
				// If the player is not connected yet, binding with the same intent lets
				// playerConnection refresh the controls once it connects.
				connectRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlayerControls();
			}
		}
	}

	/**
	 * Sets or updates the playlist adapter, restores the saved list position and starts any pending auto-play.
	 */

	private void refreshPlaylistView() {
		if (playlistView == null)
			return;

		// The adapter is created once with this activity as its click and menu listener; later
		// calls only swap in the new list.
		if (playlistView.getAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio473917);
			playlistView.setAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)playlistView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}

		//---Set last recorded scroll position

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			// The saved position from savePlaybackState is restored, with row 0 as the default.
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(listIndex);
		}

		//---Start pending auto-play

		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Auto-play starts only if the service is stopped, or paused on another playlist.
				// Example: a service paused on this list keeps its track, and the pending index is
				// dropped.
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else {
				if (!autoPlayFirst)
					return;
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
					playTrack(0);
			}
			autoPlayFirst = false;
		}
	}

	/**
	 * Update the text displayed in the current time control.
	 * @see #setTotalTime(String)
	 */

	private void setCurrentTime(String time) {
		// The view is found on first use and cached in the field.
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}

	/**
	 * Update the text displayed in the total time control.
	 */

	private void setTotalTime(String time) {
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(time);
	}

	/**
	 * Updates the "track title" text view and remembers the text as status text.
	 * @param trackTitle The title to be set for the track title.
	 */

	private void setTrackTitle(String trackTitle) {
		// statusText is stored even when no view exists, so the text is saved and restored across
		// recreation.
		statusText = trackTitle;
		if (titleView == null)
			titleView = (TextView)findViewById(R.id.track_title);
		if (titleView != null)
			titleView.setText(trackTitle);
	}

	/**
	 * Update play/pause visibility
	 * @param isPlaying Whether or not the currently playing media is is a playing state. Invert for visibility of play button.
	 */

	private void updatePlayPauseButtons(boolean isPlaying) {
		// The pause button shows only while playing this playlist; exactly one of play and pause
		// is visible after any call.
		isPlaying = isPlaying && isPlayingThisPlaylist();
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (isPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns whether a cached file with the given name exists
	 */

	private boolean isCachedFileAvailable(String filename) {
		// Null or empty names, or no bound cache service, count as missing files.
		return cacheService != null && filename != null && filename.length() > 0 &&
			new File(cacheService.getPath(filename)).exists();
	}

	/**
	 * Makes the given playlist the audio service's playlist, keeping the current track
	 * if the service's playlist holds the same items.
	 */

	private void syncServicePlaylist(Playlist newPlaylist) {
		// Makes newPlaylist the service's playlist. If the service already holds a playlist that
		// is neither the activity's current one (matches) nor a match for newPlaylist, the method
		// returns early and the service keeps its own playlist.
		if (audioService != null && newPlaylist != null) {
			// The outer check means the method does nothing unless both the service and the new
			// list exist.
			Playlist playbackPlaylist = audioService.getPlaylist();
			if (playbackPlaylist != null) {
				if (!playbackPlaylist.matches(playlist)) {
					if (!playbackPlaylist.isSamePlaylist(newPlaylist))
						return;

					//---The service's playlist has the same items, so carry over its current track

					int position = playbackPlaylist.getCurrentIndex();
					// Keeps the service's index only if it points at the item the service is playing
					// in the new list. Example: the service index is 3, but the playing item sits at
					// 5 in the new list. indexOf finds 5, so 5 becomes current. If neither indexOf nor
					// indexOfUri finds it, position stays -1 and isValidIndex rejects it.
					if (position == -1 || !AudioItem.areSame(newPlaylist.getItem(position), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							position = newPlaylist.indexOf(audioItem);
							if (position == -1)
								position = newPlaylist.indexOfUri(audioItem.uri);
						} else {
							position = -1;
						}
					}
					if (newPlaylist.isValidIndex(position))
						newPlaylist.setCurrentIndex(position);
				}
				// Whenever the service held a list, its playback state is copied onto the new list
				// before the list is handed over.
				newPlaylist.playbackState = audioService.getPlaybackState();
			}

			//---Make this the Default Playlist

			audioService.setPlaylist(newPlaylist);
			// retryCount goes back to 0 each time the service gets a new list, as in every other
			// place that sets the service's playlist.
			audioService.retryCount = 0;
		}
	}

	//--Constants------------------------------------------------------------------
	
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	/**
	 * Both keys live in the getPrefs file and store enum constant names.
	 */
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";

	/**
	 * hasNewHtml()
	 * @param uri The data source, specified as a URI
	 * @return True if the URI is set and is not the last one whose HTML could not be fetched
	 */

	private boolean hasNewHtml(String uri) {
		// Example: after a fetch for "u" fails, hasNewHtml("u") is false and the next request for
		// it skips the fetch, while any other URI is still fetched.
		return uri != null && !uri.equals(lastBadHtml);
	}

	/**
	 * Holds the running metadata task; the progress dialog's cancel and onDestroy cancel it, and
	 * showTrackInfo sets it back to null.
	 */
	MetadataTask metadataTaskRunner;

	/**
	 * Ask the user to allow modifying system settings, then open the system settings screen
	 * @param type Sound request type (1 ringtone, 2 notification, 3 alarm)
	 * @param position Item position
	 */

	private void requestWriteSettingsPermission(int type, int position) {
		// The type and position are stored before the dialog, because the flow resumes in
		// onActivityResult with request code 50.
		permissionRequestCode = type;
		permissionPosition = position;

		String sharedPrompt = getString(R.string.write_settings_permission_request);
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
					// The settings screen opens for this app's package only, so the user changes
					// just this app's grant.
					intent.setData(Uri.parse("package:com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019"));
					startActivityForResult(intent, 50);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
				default:
					permissionRequestCode = -1;
					permissionPosition = -1;
					break;
				}
			}
		};
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
				permissionRequestCode = -1;
				permissionPosition = -1;
			}
		};
		showConfirmDialog(sharedPrompt, onClickListener, onCancelListener);
	}

	//---Private interfaces----------------------------------------------------------------------

	/**
	 * Keys used by activity state save/restore
	 */

	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	/**
	 * Keys for the instance-state bundle written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String KEY_LAST_BAD_HTML = "LastBad7Html";
	private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String KEY_STATUS_TEXT = "StatusText";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

	private static boolean debug = true;

	/**
	 * Flag to automatically start playing the first track
	 */

	private boolean autoPlayFirst;

	/**
	 * Track information display
	 */

	int trackInfoScrollY;
	/**
	 * True while the info dialog is up; onPrepareDialog fills the dialog only when set, and it
	 * survives recreation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose metadata is being fetched, or null. It is saved as a parcelable so the fetch
	 * can restart.
	 */
	AudioItem pendingItem;
	/**
	 * volatile because the fetch error callback writes it while the main thread reads it in
	 * hasNewHtml.
	 */
	volatile String lastBadHtml;

	/**
	 * Internal state
	 */

	int appNameRes = -1;
	/**
	 * -1 means no sound request is pending; otherwise these hold the request type and position
	 * between the permission steps.
	 */
	private int permissionRequestCode = -1;
	private int permissionPosition = -1;
	/**
	 * True when the playlist comes from the manager's load and expand flow rather than from fixed
	 * resources; it decides saving, refresh and restart behaviour.
	 */
	private boolean playlistExpandable;
	private boolean retainingInstance;
	/**
	 * Created with the activity, so posted work runs on the main thread.
	 */
	private final Handler uiHandler = new Handler();
	private int toolbarColor;
	/**
	 * Set in onCreate; every receiver is registered and unregistered through it.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Playlist variables
	 */

	private Playlist playlist;
	private Playlist.PlaylistLoader playlistLoader;

	/**
	 * This is the status text saved when the Activity goes into the background
	 * @see #setTrackTitle(String)
	 */

	private String statusText;

	/**
	 * Player type from the podcast preferences
	 */

	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Progress indicator for updating menu option
	 */

	private MenuItem refreshItem;
	/**
	 * progressPending keeps a spinner request until the menu item exists; refreshNeeded decides
	 * whether the refresh item is kept in the menu at all.
	 */
	private boolean progressPending;
	private boolean refreshNeeded;

	/**
	 * Toast presentation
	 */

	private Toast toast = null;

	/**
	 * Set when the info dialog is created and reused by onPrepareDialog and onSaveInstanceState.
	 */
	private View trackInfoView;

	protected LinearLayoutManager layoutManager;
	
	//--UI Data & Controls---------------------------------------------------------

	protected RecyclerView playlistView;

	/**
	 * Views found lazily and cached; onStop and playTrack clear some of them so they are looked up
	 * again.
	 */
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private SeekBar seekBar;

	//---Service interface reference---------------------------------------------------------------

	private AudioService audioService;
	/**
	 * Registered in onStart and unregistered and set to null in onStop.
	 */
	private AudioServiceReceiver audioReceiver;

	//--Local Data-----------------------------------------------------------------

	private int autoPlayTrack = -1;
	/**
	 * Feature switches checked both when the context menu is built and again when an action is
	 * chosen.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareAsAction = true;
	
	/**
	 * Display orientation state
	 */

	private int rotation = -1;

	//--Constant Data--------------------------------------------------------------

	private static final String PLAYLIST_FILENAME = "Audio473917_playlist.json";

	/**
	 * Dialog IDs
	 */

	private static final int DIALOG_ID_TRACK_INFO				= 2;
	/**
	 * Ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
	 */
	private static final int DIALOG_ID_GETTING_TRACK_INFO		= 3;

	/**
	 * Parent intent checker
	 */

	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
}
