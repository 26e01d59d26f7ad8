/*
 * Drives each screen's PlaylistManager IntentService with the intents its screen builds. It checks
 * both the local broadcasts the service answers with and the playlist left in its static slot.
 * MANAGERS holds each screen's service class and the setter and getter of that slot, so one loop
 * covers all eight. run registers a receiver for the five broadcast actions, handles one intent
 * synchronously, idles the main looper to deliver the broadcasts, then unregisters. Because LOAD
 * reads the JSON file that EXPAND with SAVE_AFTER_EXPANDING writes, each round trip expands first.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** The eight playlist managers, driven by the intents their screens build. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	static final String PKG = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.";
	/**
	 * Extra keys all share this one prefix, while actions and broadcasts use the screen's own
	 * prefix, PKG + screen + ".PlaylistManager.".
	 */
	static final String EXTRA = PKG + "PlaylistManager.extra.";

	/**
	 * set and get wrap static methods: setLoadedPlaylist and getLoadedPlaylist for the first
	 * screen, setCurrentPlaylist and getCurrentPlaylist for the rest.
	 */
	static class Manager {
		final String screen;
		final Class<? extends IntentService> type;
		final Consumer<Playlist> set;
		final Supplier<Playlist> get;

		Manager(String screen, Class<? extends IntentService> type, Consumer<Playlist> set, Supplier<Playlist> get) {
			this.screen = screen;
			this.type = type;
			this.set = set;
			this.get = get;
		}
	}

	static final Manager[] MANAGERS = {
		new Manager("Audio473915", Audio473915_PlaylistManager.class, Audio473915_PlaylistManager::setLoadedPlaylist, Audio473915_PlaylistManager::getLoadedPlaylist),
		new Manager("Audio473916", Audio473916_PlaylistManager.class, Audio473916_PlaylistManager::setCurrentPlaylist, Audio473916_PlaylistManager::getCurrentPlaylist),
		new Manager("Audio473917", Audio473917_PlaylistManager.class, Audio473917_PlaylistManager::setCurrentPlaylist, Audio473917_PlaylistManager::getCurrentPlaylist),
		new Manager("Audio473919", Audio473919_PlaylistManager.class, Audio473919_PlaylistManager::setCurrentPlaylist, Audio473919_PlaylistManager::getCurrentPlaylist),
		new Manager("Audio473921", Audio473921_PlaylistManager.class, Audio473921_PlaylistManager::setCurrentPlaylist, Audio473921_PlaylistManager::getCurrentPlaylist),
		new Manager("Audio473924", Audio473924_PlaylistManager.class, Audio473924_PlaylistManager::setCurrentPlaylist, Audio473924_PlaylistManager::getCurrentPlaylist),
		new Manager("Audio473927", Audio473927_PlaylistManager.class, Audio473927_PlaylistManager::setCurrentPlaylist, Audio473927_PlaylistManager::getCurrentPlaylist),
		new Manager("Audio473928", Audio473928_PlaylistManager.class, Audio473928_PlaylistManager::setCurrentPlaylist, Audio473928_PlaylistManager::getCurrentPlaylist),
	};

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> heard = new ArrayList<>();

	/** Runs the intent on the manager and returns the broadcasts it sent, as "ACTION STATUS". */
	private List<String> run(Manager m, Intent intent) {
		// heard is shared by every call, so it is cleared first and a copy is returned that later
		// runs cannot change.
		heard.clear();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent broadcast) {
				String status = broadcast.getStringExtra(EXTRA + "STATUS");
				// Keeps the last dot-separated part of the action plus any STATUS. For example,
				// "...broadcast.PLAYLIST_NOT_LOADED" with STATUS "STALE" becomes
				// "PLAYLIST_NOT_LOADED STALE".
				heard.add(broadcast.getAction().substring(broadcast.getAction().lastIndexOf('.') + 1) + (status == null ? "" : " " + status));
			}
		};
		IntentFilter filter = new IntentFilter();
		// A broadcast that carries CATEGORY_DEFAULT matches only a filter that lists that category
		// too.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
			filter.addAction(PKG + m.screen + ".PlaylistManager.broadcast." + name);
		}
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
		// handleIntent runs the service's work on the test thread, so it is finished when this
		// returns.
		Robolectric.buildIntentService(m.type, intent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
		return new ArrayList<>(heard);
	}

	private int array(Manager m, String name) {
		// Looks up arrays such as Audio473915_track_files by name. getIdentifier gives 0 when no
		// such array exists.
		return context.getResources().getIdentifier(m.screen + "_track_" + name, "array", context.getPackageName());
	}

	/** As the screen's expandPlaylist: a template with the modes, then EXPAND with the arrays. */
	private List<String> expand(Manager m) {
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(context);
		// substring(5) drops "Audio", so Audio473915 gives the path
		// Audio473915/playlist_904227_417767_473915, the same id the audio service test sends.
		builder.path = m.screen + "/playlist_904227_417767_" + m.screen.substring(5);
		builder.loadMode = Playlist.LoadMode.AUTOMATIC;
		builder.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
		builder.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		builder.ownerClassName = PKG + m.screen;
		// EXPAND fills in the playlist already in the slot, so the template is set first. The id,
		// owner and modes checked after loading come from it.
		m.set.accept(builder.build());
		Intent expand = new Intent(PKG + m.screen + ".PlaylistManager.action.EXPAND");
		expand.putExtra(EXTRA + "FILES_RES_ID", array(m, "files"));
		expand.putExtra(EXTRA + "TITLES_RES_ID", array(m, "titles"));
		expand.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", array(m, "descriptions"));
		expand.putExtra(EXTRA + "TRACK_TYPES_RES_ID", array(m, "types"));
		expand.putExtra(EXTRA + "FILENAME", m.screen + "_playlist.json");
		expand.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		return run(m, expand);
	}

	private List<String> load(Manager m) {
		Intent load = new Intent(PKG + m.screen + ".PlaylistManager.action.LOAD");
		load.putExtra(EXTRA + "FILENAME", m.screen + "_playlist.json");
		// 86400000 ms is 24 hours. The stale test backdates savedAt by 25 hours to go past it.
		load.putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L);
		return run(m, load);
	}

	@Test
	public void eachManagerExpandsSavesAndLoadsBackItsPlaylist() {
		for (Manager m : MANAGERS) {
			assertEquals(m.screen, List.of("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), expand(m));
			Playlist expanded = m.get.get();
			// Changing the index after the first save gives SAVE something new to write. The load
			// must then bring back 2, not the index saved by EXPAND.
			expanded.setCurrentIndex(2);
			assertEquals(List.of("PLAYLIST_SAVED"), run(m, new Intent(PKG + m.screen + ".PlaylistManager.action.SAVE")
				.putExtra(EXTRA + "FILENAME", m.screen + "_playlist.json")));
			// Emptying the slot makes the checks below see the playlist that LOAD built from the
			// file, not the one left by expand.
			m.set.accept(null);

			assertEquals(m.screen, List.of("PLAYLIST_LOADED"), load(m));
			Playlist loaded = m.get.get();
			assertEquals(4, loaded.size());
			assertEquals(expanded.id, loaded.id);
			assertEquals(PKG + m.screen, loaded.ownerClassName);
			assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
			assertEquals(Playlist.ShuffleMode.SHUFFLE, loaded.shuffleMode);
			// The playlist was expanded with SHUFFLE, so its order may differ from the arrays.
			// hasSameOrder shows the shuffled order itself was saved and restored.
			assertEquals(true, loaded.hasSameOrder(expanded));
			assertEquals(2, loaded.getCurrentIndex());
			// The fourth track of every screen is the live stream at the LocalServer port. No
			// server runs here, so only its URI and type are checked.
			assertEquals("http://localhost:8765/", loaded.getUri(3));
			assertEquals(true, loaded.getItem(3).trackType.isLiveStream());
		}
	}

	/** A play request that waits for the screen's playlist gets the expanded one, with its tracks. */
	@Test
	public void theAudioServiceGetsTheExpandedPlaylist() {
		// Every source reports a duration of 1000 ms and no preparation delay, so the player can
		// prepare any track URI.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ServiceController<AudioService> audio = Robolectric.buildService(AudioService.class).create();
		for (Manager m : MANAGERS) {
			// PLAY arrives before any manager holds a playlist with this id. The expand that
			// follows must reach the waiting service, which then reports four tracks.
			audio.get().onStartCommand(new Intent(PKG + "audio.action.PLAY", null, context, AudioService.class)
				.putExtra(PKG + "extra.TRACK_INDEX", 1).putExtra(PKG + "extra.PLAYER_TYPE", 0)
				.putExtra(PKG + "extra.PLAYLIST_ID", m.screen + "/playlist_904227_417767_" + m.screen.substring(5)), 0, 1);
			expand(m);
			assertEquals(m.screen, 4, audio.get().getPlaylist().size());
		}
		audio.destroy();
	}

	@Test
	public void aMissingOrStaleFileIsNotLoaded() throws Exception {
		for (Manager m : MANAGERS) {
			// Deleting first makes the NOT_FOUND case independent of what earlier tests left on
			// disk.
			context.deleteFile(m.screen + "_playlist.json");
			assertEquals(m.screen, List.of("PLAYLIST_NOT_LOADED NOT_FOUND"), load(m));

			expand(m);
			File file = new File(context.getFilesDir(), m.screen + "_playlist.json");
			JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			// Puts savedAt 25 hours back, past the 24-hour MAX_AGE_MILLISECS that load sends.
			json.put("savedAt", System.currentTimeMillis() - 25L * 60 * 60 * 1000);
			Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
			assertEquals(m.screen, List.of("PLAYLIST_NOT_LOADED STALE"), load(m));

			// A lone "{" is not valid JSON, so the load fails with ERROR_LOADING rather than STALE
			// or NOT_FOUND.
			Files.write(file.toPath(), "{".getBytes(StandardCharsets.UTF_8));
			assertEquals(m.screen, List.of("PLAYLIST_NOT_LOADED ERROR_LOADING"), load(m));
		}
	}
}
