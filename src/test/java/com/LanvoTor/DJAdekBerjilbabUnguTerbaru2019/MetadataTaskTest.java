/*
 * Tests three background metadata tasks. HtmlFetchTask reads a stream's status page from
 * LocalServer, and FileMetadataTask and AssetMetadataTask read tags through the shadowed
 * MediaMetadataRetriever. Every callback appends to answers, so assertions check both the values
 * and the order of calls. Each task body runs inline, and the main looper is then idled so the
 * result callbacks have run before anything is checked.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MetadataTaskTest {
	/**
	 * The stream URL ends in /live, while the server answers only /7.html on the same host. The
	 * status tests therefore pass only if HtmlFetchTask asks for that page rather than the URL as
	 * given.
	 */
	private static final String STREAM = LocalServer.url("/live");

	/** What the screen's callbacks were told, in order. */
	private final List<Object> answers = new ArrayList<>();

	private final HtmlFetchTask.ResultListener status = new HtmlFetchTask.ResultListener() {
		@Override
		public void onResult(TrackMetadata metadata) {
			answers.add(metadata);
		}

		@Override
		public void onError(String uri, int code) {
			// Errors are recorded as "uri code" strings, so they compare directly with STREAM and
			// the ERROR_ constants.
			answers.add(uri + " " + code);
		}
	};

	@Before
	public void runTasksInline() {
		// With Runnable::run as executor, the background part runs on the calling thread inside
		// execute. Only the result callbacks still wait for the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void fetchStatus() {
		new HtmlFetchTask(status).execute(STREAM);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void statusPageGivesListenersBitrateStatusAndTitle() throws Exception {
		try (LocalServer server = new LocalServer()) {
			// The body is comma separated. The first six fields give current listeners, online,
			// peak, max, unique and bitrate (12, 1, 30, 100, 9, 128). Everything after the sixth
			// comma, commas included, is the title.
			server.serve("/7.html", "text/html", "<html><body>12,1,30,100,9,128,Band - Song, live</body></html>"
					.getBytes(StandardCharsets.UTF_8));
			fetchStatus();
		}
		assertEquals(1, answers.size());
		final TrackMetadata metadata = (TrackMetadata) answers.get(0);
		assertEquals(12, metadata.currentListeners);
		assertEquals(1, metadata.online);
		assertEquals(30, metadata.peakListeners);
		assertEquals(100, metadata.maxListeners);
		assertEquals(9, metadata.uniqueListeners);
		assertEquals(128, metadata.bitrate);
		assertEquals("Band - Song, live", metadata.getSongTitle());
	}

	@Test
	public void unreachableOrMalformedPageAnswersErrorThenEmpty() throws Exception {
		// No server exists yet, so nothing listens on the port and this fetch fails to connect.
		fetchStatus();
		try (LocalServer server = new LocalServer()) {
			server.serve("/7.html", "text/html", "<html><body>Not a status</body></html>".getBytes(StandardCharsets.UTF_8));
			fetchStatus();
		}
		// Each failure gives two callbacks in turn: onError with its code, then onResult with the
		// shared empty TrackMetadata. assertSame checks that shared instance by identity.
		assertEquals(STREAM + " " + HtmlFetchTask.ERROR_CONNECTION, answers.get(0));
		assertSame(TrackMetadata.empty(), answers.get(1));
		assertEquals(STREAM + " " + HtmlFetchTask.ERROR_FORMAT, answers.get(2));
		assertSame(TrackMetadata.empty(), answers.get(3));
	}

	@Test
	public void tagsOfAFileOrNullWhenUnreadable() {
		ShadowMediaMetadataRetriever.addMetadata("/sdcard/a.mp3", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
		ShadowMediaMetadataRetriever.addMetadata("/sdcard/a.mp3", MediaMetadataRetriever.METADATA_KEY_YEAR, "2019");
		// The shadow throws for bad.mp3, and the task turns that into a null result instead of
		// failing.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/bad.mp3"),
				new IllegalArgumentException());
		final TrackInfoCallback callback = answers::add;
		new FileMetadataTask(AudioItem.empty(), callback).execute("/sdcard/a.mp3");
		new FileMetadataTask(AudioItem.empty(), callback).execute("/sdcard/bad.mp3");
		shadowOf(Looper.getMainLooper()).idle();
		final TrackInfo info = (TrackInfo) answers.get(0);
		assertEquals("Band", info.artist);
		// A tag that the shadow was not given comes back as an empty string, not null.
		assertEquals("", info.album);
		assertEquals("2019", info.year);
		assertNull(answers.get(1));
	}

	@Test
	public void tagsOfABundledTrack() throws Exception {
		final AssetFileDescriptor track = RuntimeEnvironment.getApplication().getAssets()
				.openFd("Audio473915/playlist_904227_417767_473915/track1.wav");
		// The shadow keys metadata by data source, so this descriptor, offset and length must be
		// exactly those the task hands to the retriever.
		final DataSource source = DataSource.toDataSource(track.getFileDescriptor(), track.getStartOffset(), track.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
		new AssetMetadataTask(AudioItem.empty(), answers::add).execute(track);
		shadowOf(Looper.getMainLooper()).idle();
		final TrackInfo info = (TrackInfo) answers.get(0);
		assertEquals("", info.artist);
		assertEquals("Album", info.album);
	}
}
