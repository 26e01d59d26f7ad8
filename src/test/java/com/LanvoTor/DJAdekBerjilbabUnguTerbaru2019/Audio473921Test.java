/*
 * Covers the audio screen opened by AudioScreens.open(4), leaning more on AudioScreens helpers:
 * click, menu, pick and the shared sound-prompt flow. Besides rows and controls, it listens to the
 * playlist manager's local broadcasts to check that a restart loads the saved list and a refresh
 * expands it, in that order. Each test gets a fresh AudioScreens in setUp that tearDown closes.
 * The screen field is reassigned after every reopen.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The fifth audio screen, started from the dashboard's fifth tile, on the shipped playlist. */
@RunWith(RobolectricTestRunner.class)
public class Audio473921Test {
	/**
	 * Cache key and share text of the remote row, built from the local server's address.
	 */
	private static final String REMOTE = LocalServer.url("/remote_track.mp3");
	/**
	 * Row of the live stream, the target of the status-page tests.
	 */
	private static final int LIVE = 3;
	private AudioScreens screens;
	private Activity screen;

	@Before
	public void setUp() throws Exception {
		screens = new AudioScreens();
		screen = screens.open(4);
	}

	@After
	public void tearDown() {
		screens.close();
	}

	private RecyclerView list() {
		return (RecyclerView) screen.findViewById(R.id.recycler);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void playlistShowsIsSavedLoadedBackAndRefreshed() throws Exception {
		assertEquals(4, list().getAdapter().getItemCount());
		assertEquals("Track 5.1", ((TextView) list().findViewHolderForAdapterPosition(0).itemView
				.findViewById(R.id.track_row_title)).getText().toString());
		// The first open has already saved the list to this file.
		assertTrue(new File(screen.getFilesDir(), "Audio473921_playlist.json").exists());
		// Action prefix the receiver strips, leaving just the event name.
		final String manager = AudioScreens.PKG + "Audio473921.PlaylistManager.broadcast.";
		final List<String> heard = new ArrayList<>();
		final IntentFilter filter = new IntentFilter(manager + "PLAYLIST_LOADED");
		filter.addAction(manager + "PLAYLIST_EXPANDED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered only after the first load, so just the reopen and the refresh are heard.
		LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction().substring(manager.length()));
			}
		}, filter);
		// The reopen reads the saved file and sends PLAYLIST_LOADED.
		screen = screens.reopen();
		assertEquals(4, list().getAdapter().getItemCount());
		// Refresh sends PLAYLIST_EXPANDED, giving exactly two events in that order.
		screens.menu(screen, R.id.refresh);
		assertEquals(Arrays.asList("PLAYLIST_LOADED", "PLAYLIST_EXPANDED"), heard);
	}

	@Test
	public void tappingARowPlaysIt() throws Exception {
		list().findViewHolderForAdapterPosition(1).itemView.performClick();
		screens.run();
		assertTrue(screens.audio.isPlaying());
		assertEquals("Track 5.2", text(R.id.track_title));
		// The 60000 ms track shows 1:00 in total.
		assertEquals("1:00", text(R.id.time_total));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
	}

	@Test
	public void controlsDriveTheServiceAndFollowIt() throws Exception {
		screens.click(screen, R.id.play);
		assertEquals("Track 5.1", text(R.id.track_title));
		screens.click(screen, R.id.next);
		assertEquals("Track 5.2", text(R.id.track_title));
		screens.click(screen, R.id.prev);
		assertEquals("Track 5.1", screens.audio.getCurrentItem().title);
		final SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		// The time label changes at once, before any posted work runs.
		assertEquals("0:30", text(R.id.time_current));
		screens.run();
		// The service reaches 30 s only after run(): 30000 / 1000.
		assertEquals(30, screens.audio.getCurrentPosition() / 1000);
		screens.click(screen, R.id.pause);
		assertTrue(screens.audio.isPaused());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		screens.click(screen, R.id.stop);
		assertTrue(screens.audio.isStopped());
		assertEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatAreKeptAcrossStarts() throws Exception {
		screens.click(screen, R.id.indicator_shuffle);
		assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		// A single repeat click is expected to give ONE_TRACK after the restart.
		screens.click(screen, R.id.indicator_repeat);
		screen = screens.reopen();
		assertEquals(Playlist.ShuffleMode.SHUFFLE, screens.audio.getShuffleMode());
		assertEquals(Playlist.RepeatMode.ONE_TRACK, screens.audio.getRepeatMode());
	}

	@Test
	public void trackInfoShowsTheTagsOfABundledTrack() throws Exception {
		// Asset descriptors map to "asset " plus offset, so the key registered below matches the
		// one built when the screen opens track1.wav.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset " + offset);
		final AssetFileDescriptor track = screen.getAssets().openFd("Audio473921/playlist_904227_417767_473921/track1.wav");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(track.getFileDescriptor(),
				track.getStartOffset(), track.getLength()), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
		assertTrue(screens.pick(screen, 0, 6));
		assertEquals("Track 5.1", dialogText(R.id.title_text));
		// Showing the tags leaves the refresh action as it was: nothing is refreshing.
		assertFalse(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh).isActionViewExpanded());
		assertEquals("Band", dialogText(R.id.artist_text));
	}

	@Test
	public void trackInfoShowsTheLiveStreamOrTheErrorToast() throws Exception {
		// The sixth field, 128, must appear in the dialog as the bitrate string.
		screens.server.serve("/7.html", "text/html", "<html><body>12,1,30,100,9,128,Band - Song</body></html>".getBytes());
		assertTrue(screens.pick(screen, LIVE, 6));
		assertTrue(dialogText(R.id.title_text).endsWith("Band - Song"));
		assertTrue(dialogText(R.id.shoutcast_text).contains(screen.getString(R.string.metadata_bitrate, 128)));
		// An unreadable body makes the same pick toast the failure instead.
		screens.server.serve("/7.html", "text/html", "<html><body>Not a status</body></html>".getBytes());
		assertTrue(screens.pick(screen, LIVE, 6));
		assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadForOfflinePlayDeleteAndDownloadAndPlay() throws Exception {
		assertTrue(screens.pick(screen, 2, PlaylistAdapter.GROUP_DOWNLOAD));
		// Path looked up by the remote URL.
		final File copy = new File(screens.cache.getPath(REMOTE));
		assertTrue(screens.cache.isCached(REMOTE));
		assertTrue(copy.exists());
		assertTrue(screens.pick(screen, 2, PlaylistAdapter.GROUP_DELETE));
		assertFalse(copy.exists());
		// After delete, download-and-play must fetch again and play from the saved copy, not a
		// stream.
		assertTrue(screens.pick(screen, 2, PlaylistAdapter.GROUP_DOWNLOAD_AND_PLAY));
		assertTrue(screens.cache.isCached(REMOTE));
		assertTrue(screens.audio.isPlaying());
		assertFalse(screens.audio.isStreaming());
		assertEquals("Remote track", text(R.id.track_title));
	}

	@Test
	public void setAsRingtoneNotificationAndAlarmThroughThePermissionPrompts() throws Exception {
		// The whole ringtone, notification and alarm flow runs in the shared helper; 1 is passed
		// to it as is.
		screens.setSoundsThroughThePrompts(screen, 1);
	}

	@Test
	public void shareATrackAndWhatIsPlaying() throws Exception {
		// The bundled first row is shared by title alone.
		assertTrue(screens.pick(screen, 0, 4));
		assertEquals(screen.getString(R.string.listening_to, "Track 5.1"),
				shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		// After row 2 plays, the menu share names the remote track with its URL, so it follows
		// what is playing.
		list().findViewHolderForAdapterPosition(2).itemView.performClick();
		screens.run();
		screens.menu(screen, R.id.share);
		final Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(screen.getString(R.string.listening_to, "Remote track " + REMOTE), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** This screen's own rule: only an unreachable (-1) or malformed (-3) status page is not asked for again. */
	@Test
	public void aStatusPageThatAnswersAnHttpErrorIsAskedForAgain() throws Exception {
		// Nothing is served, so both picks fail, and two hits show the fetch was repeated.
		assertTrue(screens.pick(screen, LIVE, 6));
		assertTrue(screens.pick(screen, LIVE, 6));
		assertEquals(2, screens.server.hits.get("/7.html").get());
		// After an unreadable body, two picks add one hit: 3 in all.
		screens.server.serve("/7.html", "text/html", "<html><body>Not a status</body></html>".getBytes());
		assertTrue(screens.pick(screen, LIVE, 6));
		assertTrue(screens.pick(screen, LIVE, 6));
		assertEquals(3, screens.server.hits.get("/7.html").get());
	}

	/** A refreshed playlist whose tracks come back in another order keeps the playing track current. */
	@Test
	public void aPlaylistBackInAnotherOrderKeepsThePlayingTrackCurrent() throws Exception {
		list().findViewHolderForAdapterPosition(1).itemView.performClick();
		screens.run();
		screen = screens.reopen(true);
		// Checked by title, since the reordered list may place the track elsewhere.
		assertEquals("Track 5.2", screens.audio.getCurrentItem().title);
	}

	/** Re-created while a bundled track's tags are read, before its playlist is back. */
	@Test
	public void trackInfoAskedJustBeforeTheScreenIsRecreatedShowsTheTrack() throws Exception {
		// Index 0 is the row whose tags are being read as the activity is re-created.
		screen = screens.recreateWhileReadingTags(0);
		assertEquals("Track 5.1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
	}
}
