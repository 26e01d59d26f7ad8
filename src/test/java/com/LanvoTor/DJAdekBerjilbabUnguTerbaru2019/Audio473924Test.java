package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/** The sixth audio screen, started from the dashboard's sixth tile. */
@RunWith(RobolectricTestRunner.class)
public class Audio473924Test {
	private static final int INFO = 6, SHARE = 4, RINGTONE = 1, NOTIFICATION = 2, ALARM = 3;
	private AudioScreens screens;
	private Activity screen;

	@Before
	public void setUp() throws Exception {
		screens = new AudioScreens();
		screen = screens.open(5);
	}

	@After
	public void tearDown() {
		screens.close();
	}

	private TextView text(int id) {
		return (TextView) screen.findViewById(id);
	}

	private String row(int position) {
		return ((TextView) list().findViewHolderForAdapterPosition(position).itemView
				.findViewById(R.id.track_row_title)).getText().toString();
	}

	private String status(int position) {
		return ((TextView) list().findViewHolderForAdapterPosition(position).itemView
				.findViewById(R.id.track_row_status)).getText().toString();
	}

	private RecyclerView list() {
		return (RecyclerView) screen.findViewById(R.id.recycler);
	}

	private void tap(int id) throws Exception {
		screen.findViewById(id).performClick();
		screens.run();
	}

	private boolean shows(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The text of the track info dialog's view, or null when the dialog shows none. */
	private String info(int id) {
		final TextView view = (TextView) ShadowDialog.getLatestDialog().findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void playlistIsExpandedSavedLoadedBackAndRefreshed() throws Exception {
		final File saved = new File(screen.getFilesDir(), "Audio473924_playlist.json");
		assertEquals("Track 6.1", row(0));
		assertEquals("Live stream", row(3));
		screens.controller.pause().stop().destroy();
		screens.run();
		// What the next start shows comes from the file saved on leaving.
		Files.write(saved.toPath(), new String(Files.readAllBytes(saved.toPath()), "UTF-8")
				.replace("Track 6.1", "Saved 6.1").getBytes("UTF-8"));
		screen = screens.open(5);
		assertEquals("Saved 6.1", row(0));
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		screens.run();
		assertEquals("Track 6.1", row(0));
		assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("Track 6.1"));
	}

	@Test
	public void tappingARowPlaysIt() throws Exception {
		list().findViewHolderForAdapterPosition(1).itemView.performClick();
		screens.run();
		assertTrue(screens.audio.isPlaying());
		assertEquals("Track 6.2", screens.audio.getCurrentItem().title);
		assertEquals("Track 6.2", text(R.id.track_title).getText().toString());
		assertEquals(screen.getString(R.string.track_status_playing), status(1));
	}

	@Test
	public void controlsDriveTheServiceAndFollowIt() throws Exception {
		tap(R.id.play);
		assertEquals("Track 6.1", text(R.id.track_title).getText().toString());
		assertEquals("1:00", text(R.id.time_total).getText().toString());
		assertTrue(shows(R.id.pause) && !shows(R.id.play));
		tap(R.id.next);
		assertEquals("Track 6.2", text(R.id.track_title).getText().toString());
		tap(R.id.prev);
		assertEquals("Track 6.1", screens.audio.getCurrentItem().title);
		final SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		assertEquals(60000, seekBar.getMax());
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		assertEquals("0:30", text(R.id.time_current).getText().toString());
		screens.run();
		assertEquals(30000, screens.audio.getCurrentPosition());
		tap(R.id.pause);
		assertTrue(screens.audio.isPaused());
		assertTrue(shows(R.id.play) && !shows(R.id.pause));
		tap(R.id.stop);
		assertTrue(screens.audio.isStopped());
		assertEquals("0:00", text(R.id.time_current).getText().toString());
		assertEquals("", text(R.id.track_title).getText().toString());
	}

	@Test
	public void shuffleAndRepeatAreKeptAcrossStarts() throws Exception {
		tap(R.id.indicator_shuffle);
		assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		tap(R.id.indicator_repeat);
		assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
		screen = screens.reopen();
		assertEquals(Playlist.ShuffleMode.SHUFFLE, screens.audio.getPlaylist().shuffleMode);
		assertEquals(Playlist.RepeatMode.ONE_TRACK, screens.audio.getRepeatMode());
		tap(R.id.indicator_repeat);
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, screens.audio.getRepeatMode());
	}

	@Test
	public void trackInfoOfABundledTrackShowsItsTags() throws Exception {
		// The device stand-in: every bundled track holds these tags.
		DataSource.setFileDescriptorTransform((fd, offset) -> "bundled");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("bundled"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("bundled"), MediaMetadataRetriever.METADATA_KEY_YEAR, "2019");
		screens.pick(screen, 0, INFO);
		assertEquals("Track 6.1", info(R.id.title_text));
		assertEquals("Band", info(R.id.artist_text));
		assertEquals(null, info(R.id.album_text));
		assertEquals("2019", info(R.id.year_text));
		assertEquals("A short tone", info(R.id.description_text));
	}

	@Test
	public void trackInfoOfTheLiveStreamShowsItsStatus() throws Exception {
		screens.server.serve("/7.html", "text/html", "<html><body>12,1,30,100,9,128,Band - Song</body></html>".getBytes());
		screens.pick(screen, 3, INFO);
		assertEquals("Live stream\n\nBand - Song", info(R.id.title_text));
		assertTrue(info(R.id.shoutcast_text).startsWith(screen.getString(R.string.metadata_status_online)));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** Unlike the first screen, this one asks again after an HTTP error, not after an unreadable page. */
	@Test
	public void aFailedStatusFetchIsToastedAndOnlyAnUnreadablePageIsNotFetchedAgain() throws Exception {
		screens.pick(screen, 3, INFO);
		assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
		assertEquals("Live stream", info(R.id.title_text));
		screens.server.serve("/7.html", "text/html", "<html><body>Not a status</body></html>".getBytes());
		screens.pick(screen, 3, INFO);
		assertEquals(2, screens.server.hits.get("/7.html").get());
		assertEquals(2, ShadowToast.shownToastCount());
		screens.pick(screen, 3, INFO);
		assertEquals(2, screens.server.hits.get("/7.html").get());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void remoteTrackIsSavedForOfflinePlayAndDeleted() throws Exception {
		assertTrue(screens.pick(screen, 2, PlaylistAdapter.GROUP_DOWNLOAD));
		assertEquals(screen.getString(R.string.track_status_offline), status(2));
		assertTrue(new File(screens.cache.getPath(LocalServer.url("/remote_track.mp3"))).exists());
		assertTrue(screens.pick(screen, 2, PlaylistAdapter.GROUP_DELETE));
		assertEquals("", status(2));
		assertFalse(screens.pick(screen, 2, PlaylistAdapter.GROUP_DELETE));
	}

	@Test
	public void anOfflineCopyGoneFromDiskIsNoLongerShownSavedOnReturn() throws Exception {
		screens.pick(screen, 2, PlaylistAdapter.GROUP_DOWNLOAD);
		screens.controller.pause().stop();
		screens.run();
		assertTrue(new File(screens.cache.getPath(LocalServer.url("/remote_track.mp3"))).delete());
		screens.controller.restart().start().resume();
		screens.run();
		assertEquals("", status(2));
		assertFalse(screens.cache.isCached(LocalServer.url("/remote_track.mp3")));
	}

	@Test
	public void downloadAndPlayPlaysTheTrackOnceSaved() throws Exception {
		assertTrue(screens.pick(screen, 2, PlaylistAdapter.GROUP_DOWNLOAD_AND_PLAY));
		assertTrue(screens.cache.isCached(LocalServer.url("/remote_track.mp3")));
		assertTrue(screens.audio.isPlaying());
		assertEquals("Remote track", screens.audio.getCurrentItem().title);
	}

	@Test
	public void tracksBecomeRingtoneNotificationAndAlarmThroughThePrompts() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Ringtone: the app may not change system settings yet, so the user is sent to grant it.
		shadowOf(screen.getSystemService(android.app.AppOpsManager.class)).setMode(
				android.app.AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), screen.getPackageName(),
				android.app.AppOpsManager.MODE_ERRORED);
		screens.pick(screen, 0, RINGTONE);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screens.run();
		final Intent grant = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", grant.getAction());
		shadowOf(screen.getSystemService(android.app.AppOpsManager.class)).setMode(
				android.app.AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), screen.getPackageName(),
				android.app.AppOpsManager.MODE_ALLOWED);
		shadowOf(screen).receiveResult(grant, Activity.RESULT_OK, null);
		screens.run();
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
		// Notification sound: the storage permission is asked for first.
		shadowOf(screen.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		screens.pick(screen, 1, NOTIFICATION);
		assertEquals(NOTIFICATION, shadowOf(screen).getLastRequestedPermission().requestCode);
		shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		screen.onRequestPermissionsResult(NOTIFICATION, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		screens.run();
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
		screens.pick(screen, 0, ALARM);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
	}

	@Test
	public void aTrackAndWhatPlaysAreShared() throws Exception {
		screens.pick(screen, 2, SHARE);
		assertEquals(screen.getString(R.string.listening_to, "Remote track " + LocalServer.url("/remote_track.mp3")),
				shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		tap(R.id.play);
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.share));
		assertEquals(screen.getString(R.string.listening_to, "Track 6.1"),
				shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}
}
