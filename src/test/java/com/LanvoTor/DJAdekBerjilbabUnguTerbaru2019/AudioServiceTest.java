/*
 * Tests AudioService by sending the intents a screen sends straight to onStartCommand and
 * recording what it broadcasts locally. setUp builds the service with a playlist made from the
 * shipped Audio473915 arrays and makes every MediaPlayer report a 1000 ms track. It keeps each
 * player's shadow so completion can be fired by hand. The receiver turns each broadcast into one
 * string: the state, "track n", the now-playing text, or "ERROR" with its message. A test then
 * compares the whole sequence produced by one send or complete.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** AudioService as the screens drive it: their intents in, its broadcasts out. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	static final String PKG = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.";

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> heard = new ArrayList<>();
	/**
	 * Shadows in creation order; complete uses the last one, the player created most recently.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp() {
		// The device stand-in: every source opens as a one-second track.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		IntentFilter filter = new IntentFilter();
		for (String name : new String[] {"STATE_CHANGED", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "ERROR"}) {
			filter.addAction(PKG + "broadcast." + name);
		}
		// An intent's categories must all be in the filter, so this admits broadcasts carrying
		// CATEGORY_DEFAULT.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// Keeps only the segment after the last dot; anything other than the three named
				// actions is recorded as an error.
				String action = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
				if (action.equals("STATE_CHANGED")) {
					heard.add(intent.getStringExtra(PKG + "extra.STATE"));
				} else if (action.equals("TRACK_CHANGED")) {
					heard.add("track " + intent.getIntExtra(PKG + "extra.TRACK_INDEX", -1));
				} else if (action.equals("NOW_PLAYING_TEXT_CHANGED")) {
					heard.add(intent.getStringExtra(PKG + "extra.NOW_PLAYING_TEXT"));
				} else {
					heard.add("ERROR " + intent.getStringExtra(PKG + "extra.ERROR_MESSAGE"));
				}
			}
		}, filter);
		// As the screen's onCreate builds its playlist from the shipped arrays.
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(context);
		builder.path = "Audio473915/playlist_904227_417767_473915";
		builder.ownerClassName = PKG + "Audio473915";
		playlist = builder.fromResources(context, R.array.Audio473915_track_files, R.array.Audio473915_track_titles,
			R.array.Audio473915_track_descriptions, R.array.Audio473915_track_types).build();
		// Created from a START intent with player type 0, the same type that send adds to every
		// track request.
		service = Robolectric.buildService(AudioService.class,
			new Intent(PKG + "audio.action.START").putExtra(PKG + "extra.PLAYER_TYPE", 0)).create().get();
		service.setPlaylist(playlist);
		// The service binds the cache at its start: Robolectric lists that bind as a started service.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	/** Sends the intent as a screen does and returns what the service broadcast. */
	private List<String> send(String action, int trackIndex) {
		heard.clear();
		Intent intent = new Intent(action, null, context, AudioService.class);
		// A negative index means the action carries no extras, as for pause, stop, next and
		// previous.
		if (trackIndex >= 0) {
			intent.putExtra(PKG + "extra.TRACK_INDEX", trackIndex).putExtra(PKG + "extra.PLAYER_TYPE", 0);
		}
		service.onStartCommand(intent, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// A copy, so the next clear does not empty the list already returned.
		return new ArrayList<>(heard);
	}

	private List<String> complete() {
		heard.clear();
		// Fires completion on the newest player, as if its track had played to the end.
		players.get(players.size() - 1).invokeCompletionListener();
		shadowOf(Looper.getMainLooper()).idle();
		return new ArrayList<>(heard);
	}

	@Test
	public void playPauseResumeAndStop() {
		// Playing index 1 broadcasts, in order, the state, the title, the track index and the
		// state again.
		assertEquals(List.of("Preparing", "Track 1.2", "track 1", "Playing"), send(service.getPlayAction(), 1));
		assertTrue(service.isPrepared());
		assertEquals(1000, service.getDuration());
		Notification shown = shadowOf(service).getLastForegroundNotification();
		assertEquals("Track 1.2", shadowOf(shown).getContentTitle());
		// The playing notification carries two actions.
		assertEquals(2, shown.actions.length);
		assertEquals(List.of("Paused"), send(service.getPauseAction(), -1));
		assertEquals(List.of("Playing"), send(service.getPlayAction(), 1));
		assertEquals(List.of("Stopped"), send(service.getStopAction(), -1));
		// After stop the position reads -1.
		assertEquals(-1, service.getCurrentPosition());
	}

	@Test
	public void remoteTracksAndLiveStreamsPlayFromTheirAddress() {
		// Indexes 2 and 3 of the arrays are remote, so next from 2 opens 3 from its address as
		// well.
		assertEquals(List.of("Preparing", "Remote track", "track 2", "Playing"), send(service.getPlayAction(), 2));
		assertTrue(service.isStreaming());
		assertEquals(List.of("Preparing", "Live stream", "track 3", "Playing"), send(service.getNextAction(), -1));
	}

	/** As the screens' download-and-play: the play request waits for its playlist to load. */
	@Test
	public void playOfAnotherPlaylistWaitsForItsManagerToLoadIt() throws Exception {
		// Saved under the file name that the load intent names, so the manager can find it.
		new Playlist.PlaylistLoader(playlist).save(context, "Audio473915_playlist.json");
		// Without a playlist, the play targets one the service does not hold.
		service.setPlaylist(null);
		Intent play = new Intent(PKG + "audio.action.PLAY", null, context, AudioService.class)
			.putExtra(PKG + "extra.TRACK_INDEX", 2)
			.putExtra(PKG + "extra.PLAYER_TYPE", 0)
			.putExtra(PKG + "extra.PLAYLIST_ID", playlist.id)
			.putExtra(PKG + "extra.TITLE", "Remote track")
			.putExtra(PKG + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, 1,
				Audio473915_PlaylistManager.createLoadIntent(context, "Audio473915_playlist.json"), PendingIntent.FLAG_IMMUTABLE));
		heard.clear();
		service.onStartCommand(play, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the title is announced; playback waits for the load.
		assertEquals(List.of("Remote track"), heard);
		Intent load = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PKG + "Audio473915.PlaylistManager.action.LOAD", load.getAction());

		heard.clear();
		// Handles the load synchronously; the broadcasts that follow show the waiting play then
		// going ahead on the loaded playlist.
		Robolectric.buildIntentService(Audio473915_PlaylistManager.class, load).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Preparing", "Remote track", "track 2", "Playing"), heard);
		assertEquals(playlist.id, service.getPlaylist().id);
	}

	@Test
	public void nextAndPreviousFollowTheModes() {
		send(service.getPlayAction(), 3);
		// Index 3 is the last track, so next with repeat off broadcasts nothing and leaves the
		// index unchanged.
		assertEquals(List.of(), send(service.getNextAction(), -1));
		assertEquals(3, playlist.getCurrentIndex());
		playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		// Entry 2 is the "track n" string, after the state and the title; with ALL_TRACKS, next
		// from 3 wraps to 0 and previous wraps back.
		assertEquals("track 0", send(service.getNextAction(), -1).get(2));
		assertEquals("track 3", send(service.getPrevAction(), -1).get(2));

		playlist.repeatMode = Playlist.RepeatMode.OFF;
		playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
		// Walks next from index 3 until it returns false; four distinct indexes mean each of the
		// four tracks appears once.
		playlist.shuffle();
		List<Integer> order = new ArrayList<>(List.of(3));
		while (playlist.next(Playlist.AdvanceReason.MANUAL)) {
			order.add(playlist.getCurrentIndex());
		}
		assertEquals(4, order.stream().distinct().count());
		// From the third track in the shuffled order, previous must give order[1] and next must
		// give order[2] again, so both follow the shuffle.
		playlist.setCurrentIndex(order.get(2));
		assertEquals("track " + order.get(1), send(service.getPrevAction(), -1).get(2));
		assertEquals("track " + order.get(2), send(service.getNextAction(), -1).get(2));
	}

	@Test
	public void completionAdvancesRepeatsOrStops() {
		send(service.getPlayAction(), 0);
		// With the default repeat mode, completing index 0 advances to 1.
		assertEquals("track 1", complete().get(2));
		playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
		// ONE_TRACK replays index 1 instead of advancing.
		assertEquals("track 1", complete().get(2));
		playlist.repeatMode = Playlist.RepeatMode.OFF;
		playlist.setCurrentIndex(3);
		// At the last index with repeat off, completion stops instead of wrapping.
		assertEquals(List.of("Stopped"), complete());
	}

	@Test
	public void aTrackThatCannotBeOpenedIsAnError() {
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(context);
		builder.path = "Audio473915/playlist_904227_417767_473915";
		// A one-track playlist whose only file is not shipped.
		service.setPlaylist(builder.addTracks(new String[] {"missing.wav"}, new String[] {"Missing"},
			new String[] {""}, new String[] {"audio"}).build());
		// Opening fails after the track is announced: the state turns Stopped, then ERROR names
		// the track's title.
		assertEquals(List.of("Preparing", "Missing", "track 0", "Stopped", "ERROR Unable to play Missing"),
			send(service.getPlayAction(), 0));
	}
}
