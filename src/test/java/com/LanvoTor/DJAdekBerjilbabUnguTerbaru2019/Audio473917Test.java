/*
 * Drives one audio screen, opened by AudioScreens.open(2), through Robolectric. It checks that the
 * playlist is written to a JSON file in the app's files directory and loaded back. It checks that
 * rows and transport buttons drive the shared audio service and the screen follows it, and that
 * shuffle and repeat survive a restart. It also covers the per-row options: tags, live status,
 * download, delete, sounds and share. Each test gets a fresh AudioScreens in setUp that tearDown
 * closes, and the helpers call screens.run() after each action so posted work finishes before an
 * assertion. The screen field must be reassigned whenever the activity is rebuilt, since reopen
 * and a new controller hand back a different Activity.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The third audio screen, started from the dashboard's third tile. */
@RunWith(RobolectricTestRunner.class)
public class Audio473917Test {
	/**
	 * Asset folder of this screen's bundled tracks; its track1.wav is opened to build the metadata
	 * key the tag test registers.
	 */
	private static final String FOLDER = "Audio473917/playlist_904227_417767_473917";

	private AudioScreens screens;
	/**
	 * The activity under test; every helper reads views from it, so after a rebuild a stale value
	 * would point at the destroyed activity.
	 */
	private Activity screen;

	@Before
	public void setUp() throws Exception {
		screens = new AudioScreens();
		// The activity comes back already set up, with its playlist shown.
		screen = screens.open(2);
	}

	@After
	public void tearDown() {
		screens.close();
	}

	private String text(int id) {
		// The cast throws ClassCastException if the id is not a TextView.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Title of the list row at an adapter position; findViewHolderForAdapterPosition returns null
	 * for a row not laid out, which would fail here with a NullPointerException.
	 */
	private String row(int position) {
		final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
				.findViewById(R.id.track_row_title)).getText().toString();
	}

	/**
	 * Clicks and then runs pending work, so state the click posts to the service or the UI is in
	 * place before the caller asserts.
	 */
	private void tap(int id) throws Exception {
		screen.findViewById(id).performClick();
		screens.run();
	}

	/**
	 * Calls onOptionsItemSelected directly with a fake item, without going through the toolbar's
	 * menu.
	 */
	private void option(int id) throws Exception {
		screen.onOptionsItemSelected(new RoboMenuItem(id));
		screens.run();
	}

	/**
	 * Reads from the most recently shown dialog only, so after two dialogs it sees the second.
	 */
	private String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void playlistIsSavedLoadedBackAndExpandedOnRefresh() throws Exception {
		// The shipped playlist has four rows, the first titled Track 3.1.
		assertEquals(4, ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());
		assertEquals("Track 3.1", row(0));
		// Left, the saved list is changed before the screen starts again: what shows is the file.
		screens.controller.pause().stop().destroy();
		screens.run();
		final File saved = new File(screen.getFilesDir(), "Audio473917_playlist.json");
		// Read, replace every occurrence of the title, write back, all in UTF-8.
		Files.write(saved.toPath(), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)
				.replace("Track 3.1", "Saved 3.1").getBytes(StandardCharsets.UTF_8));
		// The new controller is stored back in screens so tearDown and later helpers act on the
		// rebuilt activity.
		screens.controller = Robolectric.buildActivity(Audio473917.class, screen.getIntent()).setup();
		screens.run();
		screen = screens.controller.get();
		assertEquals("Saved 3.1", row(0));
		// Refresh rebuilds the rows, so the edited title gives way to the original one.
		option(R.id.refresh);
		assertEquals("Track 3.1", row(0));
	}

	@Test
	public void tappingARowPlaysIt() throws Exception {
		((RecyclerView) screen.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(1).itemView.performClick();
		screens.run();
		assertTrue(screens.audio.isPlaying());
		assertEquals("Track 3.2", text(R.id.track_title));
		// The total time is the 60000 ms track length shown as 1:00.
		assertEquals("1:00", text(R.id.time_total));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
	}

	@Test
	public void controlsDriveTheServiceAndFollowIt() throws Exception {
		tap(R.id.play);
		assertEquals("Track 3.1", text(R.id.track_title));
		tap(R.id.next);
		assertEquals("Track 3.2", text(R.id.track_title));
		tap(R.id.prev);
		assertEquals("Track 3.1", text(R.id.track_title));
		final SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		// The bar's maximum is the track length in milliseconds.
		assertEquals(60000, seekBar.getMax());
		// Passing fromUser as true makes the listener treat the change as a user seek.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		// Idling a second lets the periodic progress update run, and playback may move past 30000,
		// hence the >= check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(seekBar.getProgress() >= 30000);
		// 30000 ms is shown as 0:30.
		assertEquals("0:30", text(R.id.time_current));
		tap(R.id.pause);
		assertTrue(screens.audio.isPaused());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		tap(R.id.stop);
		assertTrue(screens.audio.isStopped());
		// After stop the current time returns to 0:00 and play is offered again.
		assertEquals("0:00", text(R.id.time_current));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void shuffleAndRepeatAreKeptAcrossStarts() throws Exception {
		// One shuffle click and one repeat click; the first repeat click repeats the current song.
		tap(R.id.indicator_shuffle);
		tap(R.id.indicator_repeat);
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		screen = screens.reopen();
		assertEquals(Playlist.ShuffleMode.SHUFFLE, screens.audio.getShuffleMode());
		// This second repeat click moves on to all songs, which shows the repeat state was kept
		// across the restart.
		tap(R.id.indicator_repeat);
		assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
		// Shuffle turns off on this click, which shows it was still on after the restart.
		tap(R.id.indicator_shuffle);
		assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackInfoOfABundledTrackShowsItsTags() throws Exception {
		// Every asset descriptor is turned into the key "asset@" plus its offset, so the key
		// registered below equals the one produced when the screen opens track1.wav.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		final AssetFileDescriptor track = screen.getAssets().openFd(FOLDER + "/track1.wav");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(track.getFileDescriptor(),
				track.getStartOffset(), track.getLength()), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
		// Option 6 on row 0 returns true and opens the info dialog.
		assertTrue(screens.pick(screen, 0, 6));
		assertEquals("Track 3.1", dialogText(R.id.title_text));
		assertEquals("Band", dialogText(R.id.artist_text));
		assertEquals("A short tone", dialogText(R.id.description_text));
	}

	@Test
	public void trackInfoOfTheLiveStreamShowsItsStatus() throws Exception {
		// The served body carries the song name in its last comma-separated field and 128 in its
		// sixth.
		screens.server.serve("/7.html", "text/html", "<body>12,1,30,100,9,128,Band - Song</body>".getBytes(StandardCharsets.UTF_8));
		assertTrue(screens.pick(screen, 3, 6));
		// endsWith allows any stream name that the title puts before the song.
		assertTrue(dialogText(R.id.title_text).endsWith("Band - Song"));
		assertTrue(dialogText(R.id.shoutcast_text).contains("128"));
	}

	@Test
	public void aFailedStatusFetchToastsAndIsNotTriedAgain() throws Exception {
		// No page is served at /7.html, so the fetch fails, a toast shows and the dialog keeps the
		// plain title.
		assertTrue(screens.pick(screen, 3, 6));
		assertEquals("Unable to get the track info", ShadowToast.getTextOfLatestToast());
		assertEquals("Live stream", dialogText(R.id.title_text));
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(screens.pick(screen, 3, 6));
		// One hit after two picks proves the second pick did not fetch again.
		assertEquals(1, screens.server.hits.get("/7.html").get());
		assertEquals("Live stream", dialogText(R.id.title_text));
	}

	@Test
	public void aRemoteTrackIsDownloadedAndDeleted() throws Exception {
		assertTrue(screens.pick(screen, 2, PlaylistAdapter.GROUP_DOWNLOAD));
		// The copy's path is looked up by the remote URL, which must match the address the local
		// server answers on.
		final File copy = new File(screens.cache.getPath("http://localhost:8765/remote_track.mp3"));
		assertTrue(copy.exists());
		// Delete removes the downloaded file.
		assertTrue(screens.pick(screen, 2, PlaylistAdapter.GROUP_DELETE));
		assertFalse(copy.exists());
	}

	@Test
	public void downloadThenPlayStartsTheTrackOnceItIsDownloaded() throws Exception {
		// Play starts only after the copy exists, and the screen shows the remote track's title.
		assertTrue(screens.pick(screen, 2, PlaylistAdapter.GROUP_DOWNLOAD_AND_PLAY));
		assertTrue(new File(screens.cache.getPath("http://localhost:8765/remote_track.mp3")).exists());
		assertTrue(screens.audio.isPlaying());
		assertEquals("Remote track", text(R.id.track_title));
	}

	@Test
	public void aTrackBecomesRingtoneNotificationAndAlarmAfterTheSettingsPrompt() throws Exception {
		final AppOpsManager appOps = (AppOpsManager) screen.getSystemService(Context.APP_OPS_SERVICE);
		// Write-settings is refused, storage is mounted and the storage permission denied, so both
		// prompts are needed.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(), AppOpsManager.MODE_ERRORED);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(screen.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Option 1 on row 0 starts the flow; its dialog answer leads to the settings screen.
		assertTrue(screens.pick(screen, 0, 1));
		// The system settings screen, then the storage permission prompt, both answered yes.
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings;
		// getNextStartedActivityForResult returns null when the queue is empty, so the loop ends
		// in a NullPointerException if no intent with an action was started.
		do // past the dashboard's launch of this screen
			settings = shadowOf(screen).getNextStartedActivityForResult().intent;
		while (settings.getAction() == null);
		assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.getAction());
		// The setting is allowed before the result arrives, so the screen's check after the result
		// passes.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(), AppOpsManager.MODE_ALLOWED);
		shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
		// The settings result leads to the storage permission request read here.
		final ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		// The grant is set before the callback is delivered, so a re-check of the permission
		// passes.
		shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});
		screens.run();
		// With both granted, options 2 and 3 set the other two sounds at once.
		assertTrue(screens.pick(screen, 1, 2));
		assertTrue(screens.pick(screen, 0, 3));
		assertTrue(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE) != null);
		assertTrue(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION) != null);
		assertTrue(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM) != null);
	}

	@Test
	public void aTrackAndTheAppAreShared() throws Exception {
		// Option 4 on row 2 sends the remote track's title followed by its URL.
		assertTrue(screens.pick(screen, 2, 4));
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Remote track http://localhost:8765/remote_track.mp3",
				share.getStringExtra(Intent.EXTRA_TEXT));
		// The toolbar share names Track 3.1 without a URL.
		option(R.id.share);
		share = shadowOf(screen).getNextStartedActivity();
		assertEquals("Listening to Track 3.1", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** The screen knows its playlist in the service by its id, not as the same object. */
	@Test
	public void aScreenStartedAgainFollowsTheTrackItsPlaylistPlays() throws Exception {
		tap(R.id.play);
		// The new activity must show the service's current track as playing, with pause shown and
		// the seek bar enabled.
		screen = screens.reopen();
		assertEquals("Track 3.1", text(R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertTrue(screen.findViewById(R.id.seekbar).isEnabled());
	}

	/** A refreshed playlist whose tracks come back in another order keeps the playing track current. */
	@Test
	public void aPlaylistBackInAnotherOrderKeepsThePlayingTrackCurrent() throws Exception {
		((RecyclerView) screen.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(1).itemView.performClick();
		screens.run();
		// The current item is checked by title, not by position, because positions may differ
		// after the reload.
		screen = screens.reopen(true);
		assertEquals("Track 3.2", screens.audio.getCurrentItem().title);
	}

	/** Re-created while a bundled track's tags are read, before its playlist is back. */
	@Test
	public void trackInfoAskedJustBeforeTheScreenIsRecreatedShowsTheTrack() throws Exception {
		// The returned activity is the re-created one; the dialog checked is the latest shown.
		screen = screens.recreateWhileReadingTags(0);
		assertEquals("Track 3.1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
	}
}
