/*
 * Plays tracks on a MediaPlayer in response to action intents from the screens and the
 * notification. It announces state, position, title, track and error changes through local
 * broadcasts that carry CATEGORY_DEFAULT. A play request for a playlist it does not hold is parked
 * until a playlist manager calls onPlaylistLoaded, and that handoff is posted to the main thread.
 * Tracks come from bundled assets, from an offline copy found through the bound AudioCacheService,
 * or from the uri directly. Web tracks are retried on error before the error is reported.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * The playback service: plays the tracks of the playlist that a screen hands it, on Android's
 * MediaPlayer, by the actions the screens and its notification send, and tells the screens what
 * it does by local broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

	/** The player's state; its name goes out in the STATE extra of STATE_CHANGED. */
	public enum PlaybackState {
		Stopped,
		Preparing,
		Playing,
		Paused
	}

	private static final String PREFIX = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.";
	static final String ACTION_START = PREFIX + "audio.action.START";
	static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
	static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
	static final String ACTION_STOP = PREFIX + "audio.action.STOP";
	static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
	static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";

	static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
	static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
	static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
	static final String EXTRA_TITLE = PREFIX + "extra.TITLE";
	static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
	static final String EXTRA_STATE = PREFIX + "extra.STATE";
	static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
	static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
	static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";

	static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
	static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
	static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
	static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

	private static final String CHANNEL_ID = "audio_playback";
	private static final int NOTIFICATION_ID = 4739;
	/** How often a remote track that failed is opened again before the error is told. */
	private static final int MAX_RETRIES = 2;

	/** The running service, for the playlist managers' static calls. */
	private static AudioService instance;

	/** Opening attempts of the current remote track that failed; reset with each playlist. */
	public int retryCount;

	private LocalBroadcastManager broadcastManager;
	/**
	 * The position ticks and the playlist handoffs all run on the main looper.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer player;
	private boolean prepared;
	private PlaybackState playbackState = PlaybackState.Stopped;
	private Playlist playlist;
	private String nowPlayingText = "";
	private int playerType;
	/** A play request that waits for its playlist to be loaded by the playlist manager. */
	private boolean autoPlay;
	private String pendingPlaylistId;
	private int pendingTrackIndex;
	/** The current track is read from the network, not from a bundled or offline copy. */
	private boolean streaming;
	/** Tells where a remote track has an offline copy. */
	private AudioCacheService cacheService;
	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Until this connects, cacheService is null, and play opens every non-asset track by
			// its uri.
			cacheService = binder != null ? (AudioCacheService) ((ServiceBinder) binder).serviceReference.get() : null;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheService = null;
		}
	};

	private final Runnable positionUpdater = new Runnable() {
		@Override
		public void run() {
			// The updater stops reposting itself once playback leaves Playing; setState posts it
			// again on the next Playing.
			if (isPlaying()) {
				broadcastPosition();
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		broadcastManager = LocalBroadcastManager.getInstance(this);
		// BIND_AUTO_CREATE creates the cache service if it is not running; the binding is released
		// in onDestroy.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		// From Android O, a notification needs its channel; the channel is created at low
		// importance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
				new NotificationChannel(CHANNEL_ID, getString(R.string.audio_manager_notification_channel),
					NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public void onDestroy() {
		// Callbacks are removed first so that no position tick runs against a released player.
		handler.removeCallbacks(positionUpdater);
		releasePlayer();
		unbindService(cacheConnection);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder<>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or one without an action, changes nothing.
		String action = intent == null ? null : intent.getAction();
		if (action != null) {
			// Any action intent may set the player type; when the extra is absent, the previous
			// value is kept. It is sent with every state broadcast.
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		}
		if (ACTION_PLAY.equals(action)) {
			onPlay(intent);
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_NEXT.equals(action)) {
			// When next returns false, for example at the end with repeat off, nothing happens.
			if (playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL)) {
				play(playlist.getCurrentIndex());
			}
		} else if (ACTION_PREVIOUS.equals(action)) {
			if (playlist != null && playlist.previous()) {
				play(playlist.getCurrentIndex());
			}
		}
		// START_NOT_STICKY: the system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	/**
	 * Plays TRACK_INDEX (the current track without it), or resumes it when it is paused. A
	 * request for another playlist than the service holds waits for that playlist: the load
	 * intent it carries asks the playlist manager, which hands the playlist over through
	 * onPlaylistLoaded.
	 */
	private void onPlay(Intent intent) {
		// -1 means the playlist's current track.
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
		String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
		String title = intent.getStringExtra(EXTRA_TITLE);
		PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
		// Example: the service holds playlist "a" and a request for "b" with index 3 arrives, so
		// "b" and 3 are parked and playback waits for onPlaylistLoaded with id "b".
		if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
			autoPlay = true;
			pendingPlaylistId = playlistId;
			pendingTrackIndex = index;
			if (title != null) {
				setNowPlayingText(title);
			}
			// Without a load intent, the request waits for a manager to load that playlist on its
			// own.
			if (loadIntent != null) {
				try {
					loadIntent.send();
				} catch (PendingIntent.CanceledException e) {
					// Clearing autoPlay keeps a later load of this playlist from starting
					// playback; error stops the player and broadcasts ERROR.
					autoPlay = false;
					error(e.toString());
				}
			}
			return;
		}
		if (playlist == null) {
			return;
		}
		if (index < 0) {
			index = playlist.getCurrentIndex();
		}
		// A paused track resumes only at the same index: paused on 2, a request for 2 resumes,
		// while a request for 4 opens track 4.
		if (playbackState == PlaybackState.Paused && index == playlist.getCurrentIndex()) {
			player.start();
			setState(PlaybackState.Playing);
		} else {
			play(index);
		}
	}

	/** Opens the track at index and starts it once it is prepared. */
	private void play(int index) {
		// Every track gets a fresh MediaPlayer; the old one is released before the index moves.
		releasePlayer();
		playlist.setCurrentIndex(index);
		AudioItem item = playlist.getItem(index);
		if (item == null) {
			return;
		}
		setState(PlaybackState.Preparing);
		// An untitled track shows its uri.
		setNowPlayingText(item.title != null && item.title.length() > 0 ? item.title : item.uri);
		broadcastManager.sendBroadcast(broadcast(BROADCAST_TRACK_CHANGED).putExtra(EXTRA_TRACK_INDEX, index));
		player = new MediaPlayer();
		// Reset for each track; it is set only for a web address that has no offline copy.
		streaming = false;
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnSeekCompleteListener(this);
		try {
			// Source order: bundled asset, then cached copy, then the uri. An audioFolder of
			// "audio" with uri "a.mp3" opens asset "audio/a.mp3".
			if (item.isAsset()) {
				String folder = playlist.audioFolder;
				AssetFileDescriptor afd = getAssets().openFd(
					folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} else if (cacheService != null && cacheService.isCached(item.uri)) {
				player.setDataSource(cacheService.getPath(item.uri));
			} else {
				streaming = item.isWebUrl();
				player.setDataSource(item.uri);
			}
			// The state stays Preparing until onPrepared starts the player.
			player.prepareAsync();
		} catch (IOException | IllegalArgumentException e) {
			// A source that cannot be set stops playback and broadcasts ERROR with the track's
			// title.
			error(getString(R.string.audio_error_unable_to_play, item.title));
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// prepared gates getCurrentPosition, getDuration and seekTo.
		prepared = true;
		retryCount = 0;
		mp.start();
		setState(PlaybackState.Playing);
	}

	/** The end of a track: the next one as the repeat and shuffle modes say, or stop. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// COMPLETION lets the playlist apply its repeat and shuffle modes; false ends playback.
		if (playlist != null && playlist.next(Playlist.AdvanceReason.COMPLETION)) {
			play(playlist.getCurrentIndex());
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		AudioItem item = getCurrentItem();
		// Only web tracks are retried: first error gives retry 1, second gives retry 2, and the
		// third is reported.
		if (item != null && item.isWebUrl() && retryCount < MAX_RETRIES) {
			retryCount++;
			play(playlist.getCurrentIndex());
		} else {
			error(getString(R.string.audio_error_unable_to_play, item == null ? "" : item.title));
		}
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	private void pause() {
		// Pausing works only while Playing; a track still Preparing ignores it.
		if (playbackState == PlaybackState.Playing) {
			player.pause();
			setState(PlaybackState.Paused);
		}
	}

	private void stop() {
		releasePlayer();
		setState(PlaybackState.Stopped);
	}

	private void error(String message) {
		// Stopping comes first, so screens receive STATE_CHANGED Stopped before ERROR.
		stop();
		broadcastManager.sendBroadcast(broadcast(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
	}

	private Intent broadcast(String action) {
		// Every broadcast carries CATEGORY_DEFAULT, so a receiver's filter must list that category
		// to match.
		return new Intent(action).addCategory(Intent.CATEGORY_DEFAULT);
	}

	private void broadcastPosition() {
		broadcastManager.sendBroadcast(broadcast(BROADCAST_POSITION_CHANGED)
			.putExtra(EXTRA_SEEK_POSITION, getCurrentPosition()));
	}

	private void setNowPlayingText(String text) {
		nowPlayingText = text;
		broadcastManager.sendBroadcast(broadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED)
			.putExtra(EXTRA_NOW_PLAYING_TEXT, text));
	}

	/** Tells the screens, keeps the playlist's copy, and shows or drops the notification. */
	private void setState(PlaybackState state) {
		// Other states leave the notification as it is.
		playbackState = state;
		if (playlist != null) {
			playlist.playbackState = state;
		}
		broadcastManager.sendBroadcast(broadcast(BROADCAST_STATE_CHANGED)
			.putExtra(EXTRA_STATE, state.name()).putExtra(EXTRA_PLAYER_TYPE, playerType));
		// Removing before posting keeps a single updater running.
		handler.removeCallbacks(positionUpdater);
		if (state == PlaybackState.Playing) {
			handler.post(positionUpdater);
			startForeground(NOTIFICATION_ID, buildNotification());
		} else if (state == PlaybackState.Paused) {
			// Paused drops foreground but keeps the notification, then reposts it with a play
			// button; Stopped removes it.
			stopForeground(false);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification());
		} else if (state == PlaybackState.Stopped) {
			stopForeground(true);
		}
	}

	/** The track's title, a tap opening its screen, and play or pause, and next. */
	private android.app.Notification buildNotification() {
		boolean playing = playbackState == PlaybackState.Playing;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
			.setSmallIcon(android.R.drawable.ic_media_play)
			.setContentTitle(nowPlayingText)
			.setOngoing(playing)
			.addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
				getString(playing ? R.string.audio_pause : R.string.audio_play),
				serviceIntent(playing ? ACTION_PAUSE : ACTION_PLAY))
			.addAction(android.R.drawable.ic_media_next, getString(R.string.audio_next),
				serviceIntent(ACTION_NEXT));
		// A tap opens the activity named by the playlist's ownerClassName with fromNotification
		// set; without a name, tapping does nothing.
		if (playlist != null && playlist.ownerClassName != null) {
			Intent open = new Intent().setClassName(this, playlist.ownerClassName)
				.putExtra("fromNotification", true);
			builder.setContentIntent(PendingIntent.getActivity(this, 0, open, 0));
		}
		return builder.build();
	}

	private PendingIntent serviceIntent(String action) {
		// All actions share request code 0 but differ by action, so each gets its own
		// PendingIntent.
		return PendingIntent.getService(this, 0, new Intent(action, null, this, AudioService.class), 0);
	}

	/** Hands over a playlist that a play request waits for. */
	private void onPlaylistArrived(Playlist loaded) {
		// Only the parked playlist id starts playback, and autoPlay is cleared so a second load of
		// it does not restart.
		if (autoPlay && loaded != null && loaded.id != null && loaded.id.equals(pendingPlaylistId)) {
			autoPlay = false;
			setPlaylist(loaded);
			play(pendingTrackIndex < 0 ? loaded.getCurrentIndex() : pendingTrackIndex);
		}
	}

	/** A playlist manager loaded a fresh playlist from its file. */
	static void onPlaylistLoaded(Playlist playlist) {
		// With no running service the playlist is dropped; posting moves the handoff onto the main
		// thread whatever thread calls this.
		if (instance != null) {
			final AudioService service = instance;
			final Playlist loaded = playlist;
			service.handler.post(new Runnable() {
				@Override
				public void run() {
					service.onPlaylistArrived(loaded);
				}
			});
		}
	}

	/** A playlist manager expanded a playlist into the one given. */
	static void onPlaylistExpanded(Playlist playlist) {
		onPlaylistLoaded(playlist);
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPrevAction() {
		return ACTION_PREVIOUS;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * Neither stops nor starts playback; setState later writes the state into this playlist.
	 */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Starts the playlist's pending track by itself once its playlist arrives. */
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public AudioItem getCurrentItem() {
		return playlist == null ? null : playlist.getCurrentItem();
	}

	public String getNowPlayingText() {
		return nowPlayingText;
	}

	public PlaybackState getPlaybackState() {
		return playbackState;
	}

	public Playlist.RepeatMode getRepeatMode() {
		// Without a playlist, OFF and SEQUENTIAL are reported.
		return playlist == null ? Playlist.RepeatMode.OFF : playlist.repeatMode;
	}

	public void setRepeatMode(Playlist.RepeatMode mode) {
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
	}

	public Playlist.ShuffleMode getShuffleMode() {
		return playlist == null ? Playlist.ShuffleMode.SEQUENTIAL : playlist.shuffleMode;
	}

	/** In milliseconds; -1 without a prepared track. */
	public int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : -1;
	}

	/** In milliseconds; 0 without a prepared track. */
	public int getDuration() {
		return prepared ? player.getDuration() : 0;
	}

	public void seekTo(int position) {
		if (prepared) {
			// Seeks before preparation are ignored; onSeekComplete broadcasts the new position.
			player.seekTo(position);
		}
	}

	/** The position is told once the player is there. */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		broadcastPosition();
	}

	public boolean isPrepared() {
		return prepared;
	}

	public boolean isPlaying() {
		return playbackState == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return playbackState == PlaybackState.Paused;
	}

	public boolean isStopped() {
		return playbackState == PlaybackState.Stopped;
	}

	/** Playing or paused on a track read from the network. */
	public boolean isStreaming() {
		// False after stop, because releasePlayer clears player.
		return player != null && streaming;
	}
}
