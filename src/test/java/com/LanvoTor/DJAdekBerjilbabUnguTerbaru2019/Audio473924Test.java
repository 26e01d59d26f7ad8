/*
 * Drives the sixth audio screen through its playlist, row taps, transport controls, shuffle and
 * repeat, track info dialogs, offline copies, sound settings, sharing and re-creation. Each test
 * gets a fresh AudioScreens from setUp, and tearDown closes it, so one test's files and server
 * hits never reach another. Most actions are followed by screens.run() before anything is
 * asserted. Whenever a test reopens the screen it reassigns the screen field, so the text, row and
 * info helpers always read the current activity.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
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
import java.nio.file.Files;

/** The sixth audio screen, started from the dashboard's sixth tile, on the shipped playlist. */
@RunWith(RobolectricTestRunner.class)
public class Audio473924Test {
	/**
	 * REMOTE and LIVE are playlist rows: row 2 is titled "Remote track" and row 3 "Live stream".
	 * INFO is the pick item that opens the track info dialog.
	 */
	private static final int REMOTE = 2, LIVE = 3, INFO = 6;
	/**
	 * The remote track's address on the local server, which is also the key the offline cache uses
	 * for it.
	 */
	private static final String URL = LocalServer.url("/remote_track.mp3");
	private AudioScreens screens;
	private Activity screen;

	@Before
	public void setUp() throws Exception {
		screens = new AudioScreens();
		// Indexes are zero-based, so 5 opens the sixth screen.
		screen = screens.open(5);
	}

	@After
	public void tearDown() {
		// Runs even after a failed test, so the next test starts with a fresh AudioScreens.
		screens.close();
	}

	/**
	 * Throws if the id is missing or is not a TextView, which fails the test at the lookup rather
	 * than at the assertion.
	 */
	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private String row(int position, int id) {
		final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
		// findViewHolderForAdapterPosition returns null for a row that is not laid out. The tests
		// only ask for rows 0 to 3, which all fit.
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
	}

	/** A view's text in the track info dialog, or null when the dialog hides it. */
	private String info(int id) {
		// Reads the most recently shown dialog, so a test must open the info dialog before calling
		// this.
		final TextView view = (TextView) ShadowDialog.getLatestDialog().findViewById(id);
		// A hidden view gives null rather than its text, which lets assertNull tell a hidden album
		// from an empty one.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void playlistIsExpandedSavedLoadedBackAndRefreshed() throws Exception {
		final File saved = new File(screen.getFilesDir(), "Audio473924_playlist.json");
		assertEquals("Track 6.1", row(0, R.id.track_row_title));
		assertEquals("Live stream", row(LIVE, R.id.track_row_title));
		// The full lifecycle order the framework expects. Stopping is what makes the screen write
		// the file that the next start reads.
		screens.controller.pause().stop().destroy();
		screens.run();
		// What the next start shows comes from the file saved on leaving.
		Files.write(saved.toPath(), new String(Files.readAllBytes(saved.toPath()), "UTF-8")
				.replace("Track 6.1", "Saved 6.1").getBytes("UTF-8"));
		// The reopened screen reads the edited file, so row 0 shows "Saved 6.1" and not the
		// bundled title.
		screen = screens.open(5);
		assertEquals("Saved 6.1", row(0, R.id.track_row_title));
		// Refresh rebuilds the playlist from its source, which brings "Track 6.1" back. The next
		// lines check that the file was saved again with it.
		screens.menu(screen, R.id.refresh);
		assertEquals("Track 6.1", row(0, R.id.track_row_title));
		assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("Track 6.1"));
	}

	@Test
	public void tappingARowPlaysIt() throws Exception {
		final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
		// Tapping row 1 should start the second track.
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		screens.run();
		assertTrue(screens.audio.isPlaying());
		assertEquals("Track 6.2", screens.audio.getCurrentItem().title);
		assertEquals("Track 6.2", text(R.id.track_title));
		// Only the playing row's status reads as playing.
		assertEquals(screen.getString(R.string.track_status_playing), row(1, R.id.track_row_status));
	}

	@Test
	public void theTrackThatTheAutoPlayTrackExtraNamesPlaysWhileThePlayerIsStopped() throws Exception {
		// The extra goes onto the current intent before reopen, so the re-created screen starts
		// with it while the service is stopped.
		screen.getIntent().putExtra("AutoPlayTrack", REMOTE);
		screen = screens.reopen();
		assertTrue(screens.audio.isPlaying());
		assertEquals("Remote track", screens.audio.getCurrentItem().title);
	}

	@Test
	public void controlsDriveTheServiceAndFollowIt() throws Exception {
		screens.click(screen, R.id.play);
		assertEquals("Track 6.1", text(R.id.track_title));
		// The first track lasts 60000 ms: 60000 / 1000 = 60 s, shown as "1:00", the same value as
		// the seek bar's maximum below.
		assertEquals("1:00", text(R.id.time_total));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		screens.click(screen, R.id.next);
		assertEquals("Track 6.2", text(R.id.track_title));
		screens.click(screen, R.id.prev);
		assertEquals("Track 6.1", screens.audio.getCurrentItem().title);
		final SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		assertEquals(60000, seekBar.getMax());
		// Passing fromUser=true means the listener treats this as a user drag. The label shows
		// "0:30" at once, and only after run() does the service sit at 30000 ms.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		assertEquals("0:30", text(R.id.time_current));
		screens.run();
		assertEquals(30, screens.audio.getCurrentPosition() / 1000);
		screens.click(screen, R.id.pause);
		assertTrue(screens.audio.isPaused());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		screens.click(screen, R.id.stop);
		assertTrue(screens.audio.isStopped());
		// After a stop the current time goes back to "0:00".
		assertEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatAreKeptAcrossStarts() throws Exception {
		// The toast confirms the mode, and its text comes from resources, so the check holds in
		// any locale.
		screens.click(screen, R.id.indicator_shuffle);
		assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		// The first repeat tap gives ONE_TRACK. After the reopen one more tap gives ALL_TRACKS,
		// which shows the order of the cycle.
		screens.click(screen, R.id.indicator_repeat);
		screen = screens.reopen();
		assertEquals(Playlist.ShuffleMode.SHUFFLE, screens.audio.getPlaylist().shuffleMode);
		assertEquals(Playlist.RepeatMode.ONE_TRACK, screens.audio.getRepeatMode());
		screens.click(screen, R.id.indicator_repeat);
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, screens.audio.getRepeatMode());
	}

	/** This screen shows a bundled track's tags through its own callback, Audio473924TrackInfoCallback. */
	@Test
	public void trackInfoOfABundledTrackShowsItsTags() throws Exception {
		// The device stand-in: every bundled track holds these tags.
		DataSource.setFileDescriptorTransform((fd, offset) -> "bundled");
		// Neither album nor any other tag is added here, so only artist and year are found and the
		// album field stays hidden.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("bundled"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("bundled"), MediaMetadataRetriever.METADATA_KEY_YEAR, "2019");
		screens.pick(screen, 0, INFO);
		assertEquals("Track 6.1", info(R.id.title_text));
		assertEquals("Band", info(R.id.artist_text));
		assertNull(info(R.id.album_text));
		assertEquals("2019", info(R.id.year_text));
		assertEquals("A short tone", info(R.id.description_text));
	}

	@Test
	public void trackInfoOfTheLiveStreamShowsItsStatus() throws Exception {
		// Only a status page served at /7.html lets the live stream's info be filled in.
		screens.server.serve("/7.html", "text/html", "<html><body>12,1,30,100,9,128,Band - Song</body></html>".getBytes());
		screens.pick(screen, LIVE, INFO);
		// The song from the status page is added to the item's title after a blank line.
		assertEquals("Live stream\n\nBand - Song", info(R.id.title_text));
		assertTrue(info(R.id.shoutcast_text).startsWith(screen.getString(R.string.metadata_status_online)));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** Unlike the first screen, this one asks again after an HTTP error, not after an unreadable page. */
	@Test
	public void aFailedStatusFetchIsToastedAndOnlyAnUnreadablePageIsNotFetchedAgain() throws Exception {
		// Nothing is served yet, so the fetch fails, a toast is shown, and the dialog shows only
		// the item's title.
		screens.pick(screen, LIVE, INFO);
		assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
		assertEquals("Live stream", info(R.id.title_text));
		screens.server.serve("/7.html", "text/html", "<html><body>Not a status</body></html>".getBytes());
		screens.pick(screen, LIVE, INFO);
		// After the error the stream was asked again: two hits. The unreadable page brings a
		// second toast.
		assertEquals(2, screens.server.hits.get("/7.html").get());
		assertEquals(2, ShadowToast.shownToastCount());
		screens.pick(screen, LIVE, INFO);
		// The unreadable page is remembered, so the third request makes no new fetch and shows no
		// toast.
		assertEquals(2, screens.server.hits.get("/7.html").get());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void downloadForOfflinePlayDeleteAndDownloadAndPlay() throws Exception {
		// pick returns true when the item was handled.
		assertTrue(screens.pick(screen, REMOTE, PlaylistAdapter.GROUP_DOWNLOAD));
		assertEquals(screen.getString(R.string.track_status_offline), row(REMOTE, R.id.track_row_status));
		final File copy = new File(screens.cache.getPath(URL));
		assertTrue(copy.exists());
		assertTrue(screens.pick(screen, REMOTE, PlaylistAdapter.GROUP_DELETE));
		assertFalse(copy.exists());
		// Once the copy is deleted the row status goes back to empty.
		assertEquals("", row(REMOTE, R.id.track_row_status));
		assertTrue(screens.pick(screen, REMOTE, PlaylistAdapter.GROUP_DOWNLOAD_AND_PLAY));
		assertTrue(screens.cache.isCached(URL));
		assertTrue(screens.audio.isPlaying());
		assertEquals("Remote track", screens.audio.getCurrentItem().title);
	}

	/** The cache connection this screen holds, bound on start, puts its entries in line with the disk. */
	@Test
	public void anOfflineCopyGoneFromDiskIsNoLongerShownSavedOnReturn() throws Exception {
		// The copy is downloaded, then the screen is stopped so that the file can be removed
		// behind its back.
		screens.pick(screen, REMOTE, PlaylistAdapter.GROUP_DOWNLOAD);
		screens.controller.pause().stop();
		screens.run();
		assertTrue(new File(screens.cache.getPath(URL)).delete());
		// On its return the screen finds the copy gone from disk and drops both the row status and
		// the cache entry.
		screens.controller.restart().start().resume();
		screens.run();
		assertEquals("", row(REMOTE, R.id.track_row_status));
		assertFalse(screens.cache.isCached(URL));
	}

	@Test
	public void setAsRingtoneNotificationAndAlarmThroughThePermissionPrompts() throws Exception {
		screens.setSoundsThroughThePrompts(screen, 0);
	}

	@Test
	public void shareATrackAndWhatPlays() throws Exception {
		// Item 4 shares a track. For a remote track the text is its title and address joined by a
		// space.
		assertTrue(screens.pick(screen, REMOTE, 4));
		assertEquals(screen.getString(R.string.listening_to, "Remote track " + URL),
				shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		screens.click(screen, R.id.play);
		// The share menu names the playing track, and for a bundled one that is its title alone.
		screens.menu(screen, R.id.share);
		assertEquals(screen.getString(R.string.listening_to, "Track 6.1"),
				shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	/** A refreshed playlist whose tracks come back in another order keeps the playing track current. */
	@Test
	public void aPlaylistBackInAnotherOrderKeepsThePlayingTrackCurrent() throws Exception {
		((RecyclerView) screen.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(1).itemView.performClick();
		screens.run();
		// reopen(true) brings the playlist back in another order, yet the current item still has
		// to be the track that was playing.
		screen = screens.reopen(true);
		assertEquals("Track 6.2", screens.audio.getCurrentItem().title);
	}

	/** Re-created while a bundled track's tags are read, before its playlist is back. */
	@Test
	public void trackInfoAskedJustBeforeTheScreenIsRecreatedShowsTheTrack() throws Exception {
		// The dialog still names the first track even though the screen was re-created mid-read.
		screen = screens.recreateWhileReadingTags(0);
		assertEquals("Track 6.1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
	}
}
