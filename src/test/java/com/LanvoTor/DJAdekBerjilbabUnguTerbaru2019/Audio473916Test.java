/*
 * Robolectric tests for the second audio screen, opened on tile 1 through the same AudioScreens
 * fixture. They cover the same features as the first screen's tests, plus the retry rules for the
 * status page and following playback after a restart. Local helpers wrap click-then-run and
 * reading text from rows, dialogs or the content view.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The second audio screen, started from the dashboard's second tile. */
@RunWith(RobolectricTestRunner.class)
public class Audio473916Test {
	/**
	 * The remote row's address, which is also the cache key of its offline copy.
	 */
	private static final String REMOTE = LocalServer.url("/remote_track.mp3");

	private AudioScreens screens;
	private Activity screen;

	@Before
	public void setUp() throws Exception {
		screens = new AudioScreens();
		screen = screens.open(1);
	}

	@After
	public void tearDown() {
		screens.close();
	}

	private View row(int position) {
		return ((RecyclerView) screen.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
	}

	/**
	 * Static so that it can read under any view: a row, a dialog's decor view or the content root.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private String text(int id) {
		// Searching under android.R.id.content keeps the lookup inside the activity's own layout.
		return text(screen.findViewById(android.R.id.content), id);
	}

	/**
	 * Every click is followed by run, so the assertions see the finished result.
	 */
	private void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		screens.run();
	}

	/** The track info dialog of a row, as its context menu opens it. */
	private View trackInfo(int row) throws Exception {
		assertTrue(screens.pick(screen, row, 6));
		// The decor view is returned so that lookups reach every view in the dialog window.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void playlistIsSavedLoadedBackAndExpandedAgainOnRefresh() throws Exception {
		assertEquals(4, ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());
		assertEquals("Track 2.1", text(row(0), R.id.track_row_title));
		((PlaylistAdapter) ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter()).getItem(1).title = "Saved";
		screen = screens.reopen();
		assertTrue(new File(screen.getFilesDir(), "Audio473916_playlist.json").exists());
		assertEquals("Saved", text(row(1), R.id.track_row_title));
		// This goes through the shadow activity's clickMenuItem rather than the fixture's menu
		// helper, so run is called afterwards.
		shadowOf(screen).clickMenuItem(R.id.refresh);
		screens.run();
		assertEquals("Track 2.2", text(row(1), R.id.track_row_title));
	}

	@Test
	public void tappingARowPlaysIt() throws Exception {
		row(1).performClick();
		screens.run();
		assertTrue(screens.audio.isPlaying());
		assertEquals("Track 2.2", text(R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
	}

	@Test
	public void controlsDriveTheServiceAndFollowIt() throws Exception {
		click(R.id.play);
		assertTrue(screens.audio.isPlaying());
		assertEquals("Track 2.1", text(R.id.track_title));
		assertEquals("1:00", text(R.id.time_total));
		final SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		// The main looper is advanced one second so scheduled UI updates run, and the position
		// must then be at least the seek target.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(screens.audio.getCurrentPosition() >= 30000);
		assertEquals("0:30", text(R.id.time_current));
		click(R.id.pause);
		assertTrue(screens.audio.isPaused());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(R.id.next);
		assertEquals("Track 2.2", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Track 2.1", text(R.id.track_title));
		click(R.id.stop);
		assertTrue(screens.audio.isStopped());
		// After stop, the current time resets to 0:00.
		assertEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatAreKeptAcrossStarts() throws Exception {
		click(R.id.indicator_shuffle);
		assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		click(R.id.indicator_repeat);
		// Two repeat clicks step past single-track repeat to repeat-all, as the toast shows.
		click(R.id.indicator_repeat);
		assertEquals(screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
		screen = screens.reopen();
		// Play after the reopen lets the service pick up the kept modes, which are then read back
		// from the service.
		click(R.id.play);
		assertEquals(Playlist.ShuffleMode.SHUFFLE, screens.audio.getShuffleMode());
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, screens.audio.getRepeatMode());
	}

	@Test
	public void trackInfoOfABundledTrack() throws Exception {
		final View dialog = trackInfo(0);
		assertEquals("Track 2.1", text(dialog, R.id.title_text));
		assertEquals("A short tone", text(dialog, R.id.description_text));
		// A bundled track has no stream status, so that view is hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
	}

	@Test
	public void trackInfoOfTheLiveStream() throws Exception {
		// The last field is the song, which the dialog shows after the stream's title and a blank
		// line.
		screens.server.serve("/7.html", "text/html", "<html><body>12,1,30,100,9,128,Band - Song</body></html>"
				.getBytes(StandardCharsets.UTF_8));
		final View dialog = trackInfo(3);
		assertEquals("Live stream\n\nBand - Song", text(dialog, R.id.title_text));
		assertTrue(text(dialog, R.id.shoutcast_text).startsWith("Stream is online"));
	}

	@Test
	public void aFailedStatusFetchIsToldByAToast() throws Exception {
		final View dialog = trackInfo(3);
		assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
		// On failure the title is the item's own title with nothing appended.
		assertEquals("Live stream", text(dialog, R.id.title_text));
	}

	@Test
	public void downloadForOfflinePlayThenDeleteTheCopy() throws Exception {
		// Row 2 is the remote track at REMOTE.
		assertTrue(screens.pick(screen, 2, PlaylistAdapter.GROUP_DOWNLOAD));
		final File copy = new File(screens.cache.getPath(REMOTE));
		assertTrue(copy.exists());
		assertTrue(screens.cache.isCached(REMOTE));
		assertTrue(screens.pick(screen, 2, PlaylistAdapter.GROUP_DELETE));
		assertFalse(copy.exists());
		assertFalse(screens.cache.isCached(REMOTE));
	}

	@Test
	public void downloadThenPlay() throws Exception {
		assertTrue(screens.pick(screen, 2, PlaylistAdapter.GROUP_DOWNLOAD_AND_PLAY));
		assertTrue(screens.cache.isCached(REMOTE));
		assertTrue(screens.audio.isPlaying());
		assertEquals("Remote track", text(R.id.track_title));
	}

	@Test
	public void setSoundsThroughThePermissionPrompts() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final AppOpsManager appOps = (AppOpsManager) screen.getSystemService(Context.APP_OPS_SERVICE);
		// MODE_ERRORED for OP_WRITE_SETTINGS withholds the write-settings grant, and the storage
		// permission is denied, so both prompts come in turn.
		shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(), AppOpsManager.MODE_ERRORED);
		shadowOf(screen.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Item 1 starts setting the ringtone; the dialog's positive button leads to the system's
		// write-settings screen.
		assertTrue(screens.pick(screen, 0, 1));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screens.run();
		final Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
		// The grant is switched on before the result comes back, as a user would do on the
		// settings screen.
		shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(), AppOpsManager.MODE_ALLOWED);
		shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
		shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The request code is taken from the last permission request so that the screen matches
		// the result to its own callback.
		screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
				new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		screens.run();
		// A non-null default ringtone uri shows that the request went through
		// setActualDefaultRingtoneUri.
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
		// With both grants now held, items 2 and 3 set the notification and alarm sounds directly.
		assertTrue(screens.pick(screen, 1, 2));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
		assertTrue(screens.pick(screen, 1, 3));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
	}

	@Test
	public void shareATrackAndWhatPlays() throws Exception {
		assertTrue(screens.pick(screen, 0, 4));
		assertEquals("Listening to Track 2.1", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		row(3).performClick();
		screens.run();
		shadowOf(screen).clickMenuItem(R.id.share);
		// The live stream's share text adds its address after the title.
		assertEquals("Listening to Live stream " + LocalServer.url("/"),
				shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Its playlist reloaded on a new start is another object of the same id: it is handed to the service. */
	@Test
	public void aScreenStartedAgainFollowsThePlaybackOfItsPlaylist() throws Exception {
		// Row 1 plays before the reopen. The new screen must show it playing, and its next button
		// must move the service on.
		row(1).performClick();
		screens.run();
		screen = screens.reopen();
		assertEquals("Track 2.2", text(R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		click(R.id.next);
		// Next moves from row 1 to the remote track in row 2.
		assertEquals("Remote track", screens.audio.getNowPlayingText());
	}

	/** Only a page that cannot be reached or read is not asked again; an HTTP error is. */
	@Test
	public void aStatusPageIsSkippedAfterAConnectionOrFormatErrorOnly() throws Exception {
		trackInfo(3);
		trackInfo(3);
		// Nothing is served yet, so both fetches get an HTTP error and both reach the server: 2
		// hits.
		assertEquals(2, screens.server.hits.get("/7.html").get());
		screens.server.serve("/7.html", "text/html", "<html><body>Not a status</body></html>".getBytes(StandardCharsets.UTF_8));
		trackInfo(3);
		trackInfo(3);
		// A page that cannot be parsed is fetched once more, for 3 hits in all, and is then
		// skipped, so the fourth request adds no hit.
		assertEquals(3, screens.server.hits.get("/7.html").get());
	}

	/** A refreshed playlist whose tracks come back in another order keeps the playing track current. */
	@Test
	public void aPlaylistBackInAnotherOrderKeepsThePlayingTrackCurrent() throws Exception {
		row(1).performClick();
		screens.run();
		// The title is checked rather than the position, since the rows come back reordered.
		screen = screens.reopen(true);
		assertEquals("Track 2.2", screens.audio.getCurrentItem().title);
	}

	/** Re-created while a bundled track's tags are read, before its playlist is back. */
	@Test
	public void trackInfoAskedJustBeforeTheScreenIsRecreatedShowsTheTrack() throws Exception {
		// Reading tags for row 0 overlaps the recreation; the dialog must still carry the item's
		// title.
		screen = screens.recreateWhileReadingTags(0);
		assertEquals("Track 2.1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
	}
}
