/*
 * Exercises the audio screen opened by AudioScreens.open(3), in the same pattern as its siblings:
 * fresh AudioScreens per test, an action, screens.run(), then assertions on the activity and the
 * shared service. The remote URL comes from LocalServer.url so cache lookups and share text follow
 * the local server's address. Menu items go through shadowOf(screen).clickMenuItem. This screen
 * fetches the live status page again after an HTTP error but not after a page it cannot read. The
 * screen field is reassigned after every rebuild, because the old activity is gone.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** The fourth audio screen, started from the dashboard's fourth tile. */
@RunWith(RobolectricTestRunner.class)
public class Audio473919Test {
	/**
	 * Cache key and expected share text for row 2.
	 */
	private static final String REMOTE = LocalServer.url("/remote_track.mp3");

	private AudioScreens screens;
	private Activity screen;

	@Before
	public void setUp() throws Exception {
		screens = new AudioScreens();
		screen = screens.open(3);
	}

	@After
	public void tearDown() {
		screens.close();
	}

	/**
	 * Returns the TextView itself; tappingARowPlaysIt clicks its parent as the row, which holds
	 * only while the title sits directly in the row view.
	 */
	private TextView rowTitle(int position) {
		final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
		return (TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.track_row_title);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void click(int id) throws Exception {
		// Click and run, so the assertions see the service's reaction.
		screen.findViewById(id).performClick();
		screens.run();
	}

	private String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void playlistShowsSavedLoadedBackAndRefreshExpandsIt() throws Exception {
		assertEquals("Track 4.2", rowTitle(1).getText().toString());
		final Path saved = new File(screen.getFilesDir(), "Audio473919_playlist.json").toPath();
		// Destroy first so the saved file is final before it is edited.
		screens.controller.pause().stop().destroy();
		screens.run();
		// Every "Track 4.2" in the file becomes "Saved 4.2"; the rebuilt screen must show the
		// edited title.
		Files.write(saved, new String(Files.readAllBytes(saved), UTF_8).replace("Track 4.2", "Saved 4.2").getBytes(UTF_8));
		screens.controller = Robolectric.buildActivity(Audio473919.class, screen.getIntent()).setup();
		screens.run();
		screen = screens.controller.get();
		assertEquals("Saved 4.2", rowTitle(1).getText().toString());
		// clickMenuItem goes through the activity's menu handling.
		shadowOf(screen).clickMenuItem(R.id.refresh);
		screens.run();
		// Refresh brings back the original title over the edited one.
		assertEquals("Track 4.2", rowTitle(1).getText().toString());
	}

	@Test
	public void tappingARowPlaysIt() throws Exception {
		((View) rowTitle(1).getParent()).performClick();
		screens.run();
		assertTrue(screens.audio.isPlaying());
		assertEquals("Track 4.2", screens.audio.getCurrentItem().title);
		assertEquals("Track 4.2", text(R.id.track_title));
	}

	@Test
	public void controlsDriveTheServiceAndTheBarFollows() throws Exception {
		click(R.id.play);
		assertEquals("Track 4.1", text(R.id.track_title));
		assertEquals("1:00", text(R.id.time_total));
		click(R.id.next);
		assertEquals("Track 4.2", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Track 4.1", screens.audio.getCurrentItem().title);
		final SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		// fromUser is true, so the listener seeks the service.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		screens.run();
		// 30000 ms divided by 1000 gives 30 seconds.
		assertEquals(30, screens.audio.getCurrentPosition() / 1000);
		click(R.id.pause);
		assertTrue(screens.audio.isPaused());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(R.id.stop);
		assertTrue(screens.audio.isStopped());
		// Stop resets the shown time to 0:00.
		assertEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatAreKeptAcrossStarts() throws Exception {
		click(R.id.indicator_shuffle);
		assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		// Two repeat clicks end on ALL_TRACKS.
		click(R.id.indicator_repeat);
		click(R.id.indicator_repeat);
		screen = screens.reopen();
		// Play after the restart, then both modes are read from the service.
		click(R.id.play);
		assertEquals(Playlist.ShuffleMode.SHUFFLE, screens.audio.getShuffleMode());
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, screens.audio.getRepeatMode());
	}

	@Test
	public void trackInfoShowsTheTagsOfABundledTrack() throws Exception {
		// Every descriptor maps to the same key, so the metadata below matches any bundled track.
		DataSource.setFileDescriptorTransform((fd, offset) -> "bundled");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("bundled"),
				MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
		assertTrue(screens.pick(screen, 0, 6));
		assertEquals("Track 4.1", dialogText(R.id.title_text));
		// Showing the tags leaves the refresh action as it was: nothing is refreshing.
		assertFalse(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh).isActionViewExpanded());
		assertEquals("Band", dialogText(R.id.artist_text));
		assertEquals("A short tone", dialogText(R.id.description_text));
	}

	@Test
	public void trackInfoShowsTheStatusOfTheLiveStream() throws Exception {
		screens.server.serve("/7.html", "text/html", "<html><body>12,1,30,100,9,128,Band - Song</body></html>".getBytes(UTF_8));
		assertTrue(screens.pick(screen, 3, 6));
		// The title is the stream name, a blank line, then the song from the status page.
		assertEquals("Live stream\n\nBand - Song", dialogText(R.id.title_text));
		assertTrue(dialogText(R.id.shoutcast_text).contains("128"));
	}

	/** An HTTP error may pass: the page is asked again. An unreadable page is not asked again. */
	@Test
	public void aFailedStatusFetchToastsAndOnlyAnUnreadablePageIsNotAskedAgain() throws Exception {
		// No page is served yet, so this pick fails and toasts.
		screens.pick(screen, 3, 6);
		assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
		screens.pick(screen, 3, 6);
		// Two hits after two picks: the failed fetch was tried again.
		assertEquals(2, screens.server.hits.get("/7.html").get());
		// An unreadable body replaces the missing page.
		screens.server.serve("/7.html", "text/html", "Not a status".getBytes(UTF_8));
		screens.pick(screen, 3, 6);
		screens.pick(screen, 3, 6);
		// Two more picks add just one hit, so after the unreadable page the fetch is not tried
		// again.
		assertEquals(3, screens.server.hits.get("/7.html").get());
		// Without a status the dialog keeps the plain stream name.
		assertEquals("Live stream", dialogText(R.id.title_text));
	}

	@Test
	public void downloadKeepsAnOfflineCopyThatDeleteRemoves() throws Exception {
		assertTrue(screens.pick(screen, 2, PlaylistAdapter.GROUP_DOWNLOAD));
		assertTrue(screens.cache.getItem(REMOTE).cached);
		// The copy's path comes from the cache item's fileName rather than the URL.
		final File copy = new File(screens.cache.getPath(screens.cache.getItem(REMOTE).fileName));
		assertTrue(copy.exists());
		assertTrue(screens.pick(screen, 2, PlaylistAdapter.GROUP_DELETE));
		assertFalse(copy.exists());
	}

	@Test
	public void downloadAndPlayPlaysTheTrackOnceSaved() throws Exception {
		assertTrue(screens.pick(screen, 2, PlaylistAdapter.GROUP_DOWNLOAD_AND_PLAY));
		assertTrue(screens.cache.getItem(REMOTE).cached);
		assertTrue(screens.audio.isPlaying());
		assertEquals("Remote track", text(R.id.track_title));
	}

	/**
	 * Sets the write-settings app-op for this app's uid and package; the string is the value of
	 * AppOpsManager.OPSTR_WRITE_SETTINGS.
	 */
	private void writeSettings(int mode) {
		shadowOf((AppOpsManager) screen.getSystemService(Context.APP_OPS_SERVICE))
				.setMode("android:write_settings", Process.myUid(), screen.getPackageName(), mode);
	}

	@Test
	public void soundsAreSetThroughThePermissionPrompts() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Storage is granted up front, so only the settings prompt blocks the ringtone.
		shadowOf(screens.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The ringtone waits for the system setting the user allows.
		writeSettings(AppOpsManager.MODE_ERRORED);
		assertTrue(screens.pick(screen, 0, 1));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screens.run();
		// Taken as the next started-for-result intent without skipping any.
		final Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
		// Allowed before the result arrives, so the screen's re-check passes.
		writeSettings(AppOpsManager.MODE_ALLOWED);
		shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
		screens.run();
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
		// The notification sound waits for the storage permission.
		shadowOf(screens.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With storage denied this pick only asks for the permission.
		screens.pick(screen, 1, 2);
		shadowOf(screens.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Request code 2 is passed as is; the grant is set before the callback.
		screen.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		screens.run();
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
		// With both allowed the alarm sound is set at once.
		screens.pick(screen, 0, 3);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
	}

	@Test
	public void aTrackAndTheAppAreShared() throws Exception {
		// Option 4 on row 2 shares the remote title followed by its URL.
		screens.pick(screen, 2, 4);
		assertEquals("Listening to Remote track " + REMOTE,
				shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		// The menu share names Track 4.1 with no URL.
		shadowOf(screen).clickMenuItem(R.id.share);
		assertEquals("Listening to Track 4.1",
				shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	/** A refreshed playlist whose tracks come back in another order keeps the playing track current. */
	@Test
	public void aPlaylistBackInAnotherOrderKeepsThePlayingTrackCurrent() throws Exception {
		((View) rowTitle(1).getParent()).performClick();
		screens.run();
		// The current item is checked by title, because the reload may change positions.
		screen = screens.reopen(true);
		assertEquals("Track 4.2", screens.audio.getCurrentItem().title);
	}

	/** Re-created while a bundled track's tags are read, before its playlist is back. */
	@Test
	public void trackInfoAskedJustBeforeTheScreenIsRecreatedShowsTheTrack() throws Exception {
		// Index 0 is the row whose tags are read while the activity is re-created.
		screen = screens.recreateWhileReadingTags(0);
		assertEquals("Track 4.1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
	}
}
