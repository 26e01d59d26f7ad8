/*
 * Drives the seventh audio screen through the same paths as the other screens: saving and loading
 * its playlist, taps, controls, shuffle and repeat, track info, offline copies, sounds through the
 * permission prompts, sharing and re-creation. Here the bundled tags are keyed to one asset's
 * offset, not to every track. Some steps build the activity directly with Robolectric and replace
 * screens.controller, so the later lifecycle calls and tearDown act on the new one. Each test
 * starts from a fresh AudioScreens.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The seventh audio screen, started from the dashboard's seventh tile. */
@RunWith(RobolectricTestRunner.class)
public class Audio473927Test {
	/**
	 * The remote track's address on the local server. The cache entry and the playing item's uri
	 * are both compared against it.
	 */
	private static final String REMOTE = LocalServer.url("/remote_track.mp3");
	private AudioScreens screens;
	private Activity screen;

	@Before
	public void setUp() throws Exception {
		screens = new AudioScreens();
		// Zero-based index 6 opens the seventh screen.
		screen = screens.open(6);
	}

	@After
	public void tearDown() {
		screens.close();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private View row(int position) {
		return ((RecyclerView) screen.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
	}

	private String rowText(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	/**
	 * Runs pending work right after the click, so the assertions see the outcome.
	 */
	private void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		screens.run();
	}

	/**
	 * Returns the text even when the view is hidden, which is why the album is checked through its
	 * visibility instead.
	 */
	private String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void playlistShowsIsSavedLoadedBackAndRefreshed() throws Exception {
		// Four rows in all: the three tracks and the live stream.
		assertEquals(4, ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());
		assertEquals("Track 7.1", rowText(0, R.id.track_row_title));
		// Stopped, the screen saves its playlist; the copy on file is what the next start shows.
		screens.controller.pause().stop().destroy();
		screens.run();
		final File saved = new File(screen.getFilesDir(), "Audio473927_playlist.json");
		// Only the copy on disk is edited. "Track 7.2" becomes "Saved 7.2" so that the next start
		// can be traced to the file.
		Files.write(saved.toPath(), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)
				.replace("Track 7.2", "Saved 7.2").getBytes(StandardCharsets.UTF_8));
		// The activity is built straight from the same intent and stored in screens.controller, so
		// the later steps and tearDown act on this new one.
		screens.controller = Robolectric.buildActivity(Audio473927.class, screen.getIntent()).setup();
		screens.run();
		screen = screens.controller.get();
		// Row 1 shows the edited title, so the playlist came from the file.
		assertEquals("Saved 7.2", rowText(1, R.id.track_row_title));
		// Refresh puts the real title back.
		shadowOf(screen).clickMenuItem(R.id.refresh);
		screens.run();
		assertEquals("Track 7.2", rowText(1, R.id.track_row_title));
	}

	@Test
	public void tappingARowPlaysIt() throws Exception {
		row(1).performClick();
		screens.run();
		assertTrue(screens.audio.isPlaying());
		assertEquals("Track 7.2", screens.audio.getCurrentItem().title);
		assertEquals("Track 7.2", text(R.id.track_title));
		// A playing track shows the pause button.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
	}

	@Test
	public void controlsPlayPauseSeekSkipAndStopWithTheViewsFollowing() throws Exception {
		click(R.id.play);
		assertEquals("Track 7.1", text(R.id.track_title));
		assertEquals("1:00", text(R.id.time_total));
		click(R.id.pause);
		assertTrue(screens.audio.isPaused());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(R.id.play);
		final SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
		// 30000 ms with fromUser=true updates the label to "0:30" at once, and the service seeks
		// once run() is called.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
		assertEquals("0:30", text(R.id.time_current));
		screens.run();
		assertEquals(30, screens.audio.getCurrentPosition() / 1000);
		click(R.id.next);
		assertEquals("Track 7.2", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Track 7.1", text(R.id.track_title));
		click(R.id.stop);
		assertTrue(screens.audio.isStopped());
		assertEquals("0:00", text(R.id.time_current));
		// Once stopped, the pause button is gone and only play is left.
		assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
	}

	@Test
	public void shuffleAndRepeatAreKeptAcrossStarts() throws Exception {
		click(R.id.indicator_shuffle);
		assertEquals(Playlist.ShuffleMode.SHUFFLE, screens.audio.getShuffleMode());
		// Two taps: the first gives ONE_TRACK, the second ALL_TRACKS.
		click(R.id.indicator_repeat);
		click(R.id.indicator_repeat);
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, screens.audio.getRepeatMode());
		screen = screens.reopen();
		assertEquals(Playlist.ShuffleMode.SHUFFLE, screens.audio.getPlaylist().shuffleMode);
		// Both modes are read from the playlist the reopened screen loaded, so they were saved
		// with it.
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, screens.audio.getPlaylist().repeatMode);
	}

	@Test
	public void trackInfoOfABundledTrackShowsItsTags() throws Exception {
		// The transform turns a descriptor into "asset@" plus its start offset. The source built
		// at 386 from track1.wav then carries the same key the screen gets when it opens that
		// asset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		final AssetFileDescriptor track = screen.getAssets().openFd("Audio473927/playlist_904227_417767_473927/track1.wav");
		final DataSource source = DataSource.toDataSource(track.getFileDescriptor(), track.getStartOffset(), track.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2019");
		// Item 6 on row 0 opens the track info dialog.
		assertTrue(screens.pick(screen, 0, 6));
		assertEquals("Track 7.1", dialogText(R.id.title_text));
		// Showing the tags leaves the refresh action as it was: nothing is refreshing.
		assertFalse(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh).isActionViewExpanded());
		assertEquals("Band", dialogText(R.id.artist_text));
		assertEquals("2019", dialogText(R.id.year_text));
		// No album tag was added, so that field is hidden.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.album_text).getVisibility());
		assertEquals("A short tone", dialogText(R.id.description_text));
	}

	@Test
	public void trackInfoOfTheLiveStreamShowsItsStatus() throws Exception {
		// The status page has no html element around its body, and it still has to be read.
		screens.server.serve("/7.html", "text/html", "<body>12,1,30,100,9,128,Band - Song</body>".getBytes());
		assertTrue(screens.pick(screen, 3, 6));
		assertEquals("Live stream\n\nBand - Song", dialogText(R.id.title_text));
		// The stream's status text includes the sixth field of the page, 128.
		assertTrue(dialogText(R.id.shoutcast_text).contains("128"));
		// Success shows no toast at all.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackInfoOfTheLiveStreamTellsWhenItCannotBeFetched() throws Exception {
		// With no page served the fetch fails, so the failure toast appears and the dialog falls
		// back to the plain title.
		assertTrue(screens.pick(screen, 3, 6));
		assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
		assertEquals("Live stream", dialogText(R.id.title_text));
	}

	@Test
	public void remoteTrackIsSavedForOfflinePlayAndDeleted() throws Exception {
		assertTrue(screens.pick(screen, 2, PlaylistAdapter.GROUP_DOWNLOAD));
		// Row 2 is the remote track. Its cache entry is marked cached, and its file sits under the
		// cache path built from the entry's file name.
		assertTrue(screens.cache.getItem(REMOTE).cached);
		assertTrue(new File(screens.cache.getPath(screens.cache.getItem(REMOTE).fileName)).exists());
		assertEquals(screen.getString(R.string.track_status_offline), rowText(2, R.id.track_row_status));
		assertTrue(screens.pick(screen, 2, PlaylistAdapter.GROUP_DELETE));
		// Passes whether deleting removed the entry or only cleared its cached flag.
		assertFalse(screens.cache.contains(REMOTE) && screens.cache.getItem(REMOTE).cached);
	}

	@Test
	public void remoteTrackIsDownloadedThenPlayed() throws Exception {
		assertTrue(screens.pick(screen, 2, PlaylistAdapter.GROUP_DOWNLOAD_AND_PLAY));
		assertTrue(screens.cache.getItem(REMOTE).cached);
		assertTrue(screens.audio.isPlaying());
		// What plays is the remote address itself, now kept as an offline copy.
		assertEquals(REMOTE, screens.audio.getCurrentItem().uri);
	}

	@Test
	public void trackBecomesRingtoneNotificationAndAlarmThroughThePrompts() throws Exception {
		// The setup for both prompts: storage is mounted, changing system settings is refused, and
		// the storage permission is denied.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final AppOpsManager ops = (AppOpsManager) screen.getSystemService(Activity.APP_OPS_SERVICE);
		shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(), AppOpsManager.MODE_ERRORED);
		shadowOf(screens.app).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Item 1 on row 0 shows a dialog first, and its positive button leads to the system screen
		// for write settings.
		assertTrue(screens.pick(screen, 0, 1));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		screens.run();
		final Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
		// The permission is allowed before the result comes back, so the screen can go on to ask
		// for storage.
		shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(), AppOpsManager.MODE_ALLOWED);
		shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
		assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(screens.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Request code 1 with grant result 0, PERMISSION_GRANTED, finishes the storage prompt.
		screen.onRequestPermissionsResult(1, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
		screens.run();
		// With both permissions granted, items 2 and 3 act without any prompt. All three default
		// sounds are then set.
		assertTrue(screens.pick(screen, 1, 2));
		assertTrue(screens.pick(screen, 0, 3));
		assertTrue(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE) != null);
		assertTrue(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION) != null);
		assertTrue(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM) != null);
	}

	@Test
	public void trackAndWhatPlaysAreShared() throws Exception {
		assertTrue(screens.pick(screen, 2, 4));
		// ACTION_SEND is checked only for the first share.
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(screen.getString(R.string.listening_to, "Remote track " + REMOTE), sent.getStringExtra(Intent.EXTRA_TEXT));
		row(1).performClick();
		screens.run();
		// The share menu names the track that row 1 started, by its title.
		shadowOf(screen).clickMenuItem(R.id.share);
		sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(screen.getString(R.string.listening_to, "Track 7.2"), sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void restartedScreenFollowsTheServiceOnItsPlaylistLoadedAgain() throws Exception {
		row(1).performClick();
		screens.run();
		screen = screens.reopen();
		assertEquals("Track 7.2", text(R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		// The reopened screen follows the service: the title, the pause button and index 1 all
		// match the track that was already playing.
		assertEquals(1, screens.audio.getPlaylist().getCurrentIndex());
		// A pause item on the playing row pauses the service.
		assertTrue(screens.pick(screen, 1, PlaylistAdapter.GROUP_PAUSE));
		assertTrue(screens.audio.isPaused());
	}

	@Test
	public void streamWhoseStatusPageIsUnreadableIsNotAskedAgainButAfterAnHttpErrorItIs() throws Exception {
		// Two failed fetches with nothing served give two hits, so an HTTP error is not
		// remembered.
		assertTrue(screens.pick(screen, 3, 6));
		assertTrue(screens.pick(screen, 3, 6));
		assertEquals(2, screens.server.hits.get("/7.html").get());
		screens.server.serve("/7.html", "text/html", "<body>Not a status</body>".getBytes());
		// The unreadable page is fetched once, the third hit. It is then remembered.
		assertTrue(screens.pick(screen, 3, 6));
		ShadowToast.reset();
		// With toasts reset, the fourth request makes no fetch and shows no toast, and the dialog
		// shows only the title.
		assertTrue(screens.pick(screen, 3, 6));
		assertEquals(3, screens.server.hits.get("/7.html").get());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("Live stream", dialogText(R.id.title_text));
	}

	/** A refreshed playlist whose tracks come back in another order keeps the playing track current. */
	@Test
	public void aPlaylistBackInAnotherOrderKeepsThePlayingTrackCurrent() throws Exception {
		row(1).performClick();
		screens.run();
		// reopen(true) brings the playlist back in another order. The current item still has to be
		// the second track.
		screen = screens.reopen(true);
		assertEquals("Track 7.2", screens.audio.getCurrentItem().title);
	}

	/** Re-created while a bundled track's tags are read, before its playlist is back. */
	@Test
	public void trackInfoAskedJustBeforeTheScreenIsRecreatedShowsTheTrack() throws Exception {
		// The track info is asked for on row 0 just as the screen is re-created.
		screen = screens.recreateWhileReadingTags(0);
		assertEquals("Track 7.1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
	}
}
