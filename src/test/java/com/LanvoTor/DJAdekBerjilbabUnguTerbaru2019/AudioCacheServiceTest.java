/*
 * Tests AudioCacheService under Robolectric by binding it, naming an index and a screen's cache
 * file, and then sending it DOWNLOAD and DELETE intents for tracks served by LocalServer.
 * AsyncTask work runs inline. runStartedServices drains every service the cache starts: it runs
 * the downloader, loader, saver and updater by hand, and hands back intents aimed at other
 * components, such as an autoplay start. A local receiver records each cache broadcast by its last
 * action segment, so a test compares whole sequences. tearDown clears the static index registry so
 * no map carries into the next test.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * AudioCacheService as the audio screens drive it: bound, handed the shared index and the screen's
 * own cache file, then asked by intent to download or delete a track served by LocalServer.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Prefix of every action and extra name used here; the receiver keeps only what follows the
	 * last dot, so a broadcast is recorded as, for example, DOWNLOADED.
	 */
	private static final String PKG = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.";
	/**
	 * Body served for /track.mp3; the download test compares the cached file with it byte for byte
	 * and expects one PROGRESS report carrying its full length.
	 */
	private static final byte[] TRACK = "ID3 a short track".getBytes();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the receiver in arrival order; bind clears it, so each test sees only the
	 * broadcasts its own steps cause.
	 */
	private final List<String> broadcasts = new ArrayList<>();
	private LocalServer server;
	private ServiceController<AudioCacheService> controller;
	private BroadcastReceiver receiver;
	private AudioCacheService cache;

	@Before
	public void setUp() throws Exception {
		// Only two routes are served: an audio body, and /page.mp3 with an HTML type for the
		// refused-type case; /missing.mp3 has no route at all.
		server = new LocalServer().serve("/track.mp3", "audio/mpeg", TRACK).serve("/page.mp3", "text/html; charset=utf-8", "<html/>".getBytes());
		// Makes AsyncTask work run on the calling thread, so it has finished before the next
		// assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		final IntentFilter filter = new IntentFilter();
		for (String action : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR"}) {
			filter.addAction(PKG + "AudioCache.broadcast." + action);
		}
		filter.addAction(PKG + "FileDownloader.broadcast.PROGRESS");
		// An intent's categories must all appear in the filter, so this lets broadcasts carrying
		// CATEGORY_DEFAULT still match.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				// A PROGRESS broadcast becomes "PROGRESS n", with the byte count from its extra,
				// or -1 when the extra is absent; other actions are kept bare.
				broadcasts.add(action.substring(action.lastIndexOf('.') + 1)
						+ (action.endsWith("PROGRESS") ? " " + intent.getLongExtra(PKG + "extra.PROGRESS_BYTES", -1) : ""));
			}
		}, filter);
		// Runs last, so the receiver is already registered when the service first loads its index.
		bind();
	}

	@After
	public void tearDown() {
		server.close();
		// The local broadcast manager outlives a test, and so would the receivers of its services.
		controller.destroy();
		LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
		// The registry is static: a new process starts without it.
		AudioCacheService.putMap("audio_cache.dat", null);
		// Both index names a test can touch are dropped, including the one the file-switch test
		// switches to.
		AudioCacheService.putMap("other_cache.dat", null);
	}

	/** Binds the service as a screen's connection does and names the shared index and its own file. */
	private void bind() {
		// Created but never started; the tests deliver intents by calling onStartCommand directly.
		controller = Robolectric.buildService(AudioCacheService.class).create();
		final IBinder binder = controller.get().onBind(new Intent(app, AudioCacheService.class));
		// Takes the instance from the binder's serviceReference, the way a bound screen gets it.
		cache = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
		// The shared index is named before loadCache receives the screen's own file, the same
		// order a screen uses.
		cache.setCurrentFile("audio_cache.dat");
		cache.loadCache("Audio473915_cache.dat");
		runStartedServices();
		// The first start finds no index and says so: an ERROR that the tests do not look at.
		broadcasts.clear();
	}

	/**
	 * Runs the cache's own services that were started, as the system would, with the broadcasts
	 * they send, until none is left; returns the intents started for other services.
	 */
	private List<Intent> runStartedServices() {
		final List<Intent> others = new ArrayList<>();
		// Idling first lets work posted to the main looper queue its service starts before the
		// queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService removes each intent it returns, so services started while one runs
		// are picked up in later rounds until the queue is empty.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			final String name = intent.getComponent().getClassName();
			// Only these four components are run here; any other target goes back to the caller
			// unrun.
			final List<Class<? extends IntentService>> ours = Arrays.asList(FileDownloader.class,
					AudioCacheLoader.class, AudioCacheSaver.class, AudioCacheUpdater.class);
			Class<? extends IntentService> type = null;
			for (Class<? extends IntentService> c : ours) {
				if (c.getName().equals(name)) type = c;
			}
			if (type == null) {
				others.add(intent);
				continue;
			}
			// Built with the intent and created, then handled synchronously by a direct call
			// instead of on a worker thread, and destroyed so no receiver outlives it.
			final ServiceController<? extends IntentService> service = Robolectric.buildService(type, intent).create();
			final IntentService s = service.get();
			// The call goes through each concrete type, where this same-package test can reach the
			// protected onHandleIntent.
			if (s instanceof FileDownloader) ((FileDownloader) s).onHandleIntent(intent);
			if (s instanceof AudioCacheLoader) ((AudioCacheLoader) s).onHandleIntent(intent);
			if (s instanceof AudioCacheSaver) ((AudioCacheSaver) s).onHandleIntent(intent);
			if (s instanceof AudioCacheUpdater) ((AudioCacheUpdater) s).onHandleIntent(intent);
			service.destroy();
			// Idling again delivers this service's broadcasts before the next queued service runs.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return others;
	}

	/** A screen's DOWNLOAD intent, as sent when the cache service is not bound. */
	private void requestDownload(String url, PendingIntent autoplay) {
		// Explicit intent to the cache, delivered straight to onStartCommand with start id 1; the
		// AUTOPLAY flag is true exactly when a PendingIntent is attached.
		final Intent intent = new Intent(PKG + "AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class);
		intent.putExtra(PKG + "extra.FROM_URI", url);
		intent.putExtra(PKG + "extra.AUTOPLAY", autoplay != null);
		if (autoplay != null) intent.putExtra(PKG + "extra.AUTOPLAY_INTENT", autoplay);
		cache.onStartCommand(intent, 0, 1);
	}

	@Test
	public void downloadFillsTheCacheUnderItsNotificationAndStartsTheAutoplayIntent() throws Exception {
		final String url = LocalServer.url("/track.mp3");
		// Target of the autoplay PendingIntent; track index 3 lets the test check that the extras
		// survive the trip.
		final Intent play = new Intent(PKG + "audio.action.PLAY", null, app, AudioService.class).putExtra(PKG + "extra.TRACK_INDEX", 3);
		requestDownload(url, PendingIntent.getService(app, 7, play, PendingIntent.FLAG_IMMUTABLE));

		// Before any service runs, the request only queues the item and raises the downloading
		// notification in the foreground.
		assertEquals(CacheItem.CacheState.QUEUED, cache.getItem(url).state);
		assertEquals(R.id.audio_download_notification, shadowOf(cache).getLastForegroundNotificationId());
		final Notification notification = shadowOf(cache).getLastForegroundNotification();
		assertEquals(app.getString(R.string.status_downloading), notification.extras.getString(Notification.EXTRA_TITLE));

		// Draining performs the download and fires the PendingIntent; its PLAY intent targets
		// AudioService, so it comes back among the unrun starts.
		final List<Intent> started = runStartedServices();

		final CacheItem item = cache.getItem(url);
		assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
		assertTrue(item.cached);
		assertArrayEquals(TRACK, Files.readAllBytes(new File(cache.getPath(url)).toPath()));
		assertEquals(1, started.size());
		assertEquals(PKG + "audio.action.PLAY", started.get(0).getAction());
		assertEquals(3, started.get(0).getIntExtra(PKG + "extra.TRACK_INDEX", 0));
		// Exactly one progress report with the whole length, then DOWNLOADED, and nothing else.
		assertEquals(Arrays.asList("PROGRESS " + TRACK.length, "DOWNLOADED"), broadcasts);
		assertTrue(shadowOf(cache).isForegroundStopped());
	}

	@Test
	public void aCachedTrackIsNotFetchedAgain() {
		final String url = LocalServer.url("/track.mp3");
		requestDownload(url, null);
		runStartedServices();

		// The second request goes through the bound download method instead of an intent.
		cache.download(url);
		runStartedServices();

		// One hit on the server proves the cached copy was used the second time.
		assertEquals(1, server.hits.get("/track.mp3").get());
		assertEquals("ALREADY_IN_CACHE", broadcasts.get(broadcasts.size() - 1));
		// No notification is left up for a download that never started.
		assertTrue(shadowOf(cache).isForegroundStopped());
	}

	@Test
	public void aCancelThatFindsNoRunningDownloadIsNoDownloadRequest() {
		final String url = LocalServer.url("/track.mp3");
		requestDownload(url, null);
		// The downloader has not started the track yet, so the cancel has nothing to stop.
		cache.cancelDownload(url);
		runStartedServices();

		// The queued download still completes, and the cancel adds no ERROR.
		assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getItem(url).state);
		assertFalse(broadcasts.contains("ERROR"));
	}

	@Test
	public void notFoundAndRefusedTypeEndInErrorWithoutAFile() {
		// One path has no route and one is served as HTML; both must end the same way.
		for (String path : new String[] {"/missing.mp3", "/page.mp3"}) {
			final String url = LocalServer.url(path);
			requestDownload(url, null);
			runStartedServices();

			assertEquals(path, CacheItem.CacheState.ERROR, cache.getItem(url).state);
			assertFalse(path, cache.isCached(url));
			// No file is left at the path the cache would have used.
			assertFalse(path, new File(cache.getPath(url)).exists());
			assertEquals(path, "ERROR", broadcasts.get(broadcasts.size() - 1));
		}
		assertTrue(shadowOf(cache).isForegroundStopped());
	}

	@Test
	public void deleteRemovesTheCopyAndItsEntry() {
		final String url = LocalServer.url("/track.mp3");
		requestDownload(url, null);
		runStartedServices();
		final File copy = new File(cache.getPath(url));

		final Intent delete = new Intent(PKG + "AudioCache.action.DELETE", null, app, AudioCacheService.class);
		// Start id 2 keeps this start apart from the download's start id 1.
		cache.onStartCommand(delete.putExtra(PKG + "extra.FROM_URI", url), 0, 2);
		// Only the looper is idled here; no started service is drained for the delete.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(copy.exists());
		assertFalse(cache.isCached(url));
		// The entry stays, back at READY, but no longer counts as cached.
		assertEquals(CacheItem.CacheState.READY, cache.getItem(url).state);
		assertEquals("DELETED", broadcasts.get(broadcasts.size() - 1));
	}

	@Test
	public void theIndexSurvivesARestart() {
		final String url = LocalServer.url("/track.mp3");
		requestDownload(url, null);
		runStartedServices();
		final String path = cache.getPath(url);
		// Draining after destroy runs whatever the service started on its way down.
		controller.destroy();
		runStartedServices();
		// Dropping the in-memory map makes the new bind rebuild the index from its file.
		AudioCacheService.putMap("audio_cache.dat", null);

		bind();

		assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getItem(url).state);
		assertTrue(cache.isCached(url));
		assertEquals(path, cache.getPath(url));
	}

	@Test
	public void aDownloadFinishingAfterAFileSwitchIsRecordedInItsOwnIndex() {
		final String url = LocalServer.url("/track.mp3");
		requestDownload(url, null);
		// Switched while the download is still queued; the result must land in the index that was
		// current when it was requested.
		cache.setCurrentFile("other_cache.dat");
		runStartedServices();

		// The service, now on other_cache.dat, has no entry for this url.
		assertFalse(cache.contains(url));
		final AudioCacheMap first = AudioCacheService.getMap("audio_cache.dat");
		assertEquals(CacheItem.CacheState.DOWNLOADED, first.getState(url));
		assertTrue(first.isCached(url));
		// The first index has also been written to app storage.
		assertTrue(app.getFileStreamPath("audio_cache.dat").length() > 0);
		assertEquals("DOWNLOADED", broadcasts.get(broadcasts.size() - 1));
		assertTrue(shadowOf(cache).isForegroundStopped());
	}
}
