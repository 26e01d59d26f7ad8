/*
 * Drives the eighth audio screen: building, saving and loading its playlist together with its load
 * and expand broadcasts, taps, controls that follow the service's position ticks, shuffle and
 * repeat toasts, track info for bundled tracks and for the stream, offline copies picked by item
 * number, the settings prompt for sounds, and sharing. Its assertions compare against literal
 * English strings rather than resources. Each test starts from a fresh AudioScreens. tearDown also
 * resets DataSource, because the tag tests set a descriptor transform.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The eighth audio screen, started from the dashboard's eighth tile. */
@RunWith(RobolectricTestRunner.class)
public class Audio473928Test {
	/**
	 * The remote track's address on the local server. Cache lookups and share text use it.
	 */
	private static final String REMOTE = LocalServer.url("/remote_track.mp3");
	private AudioScreens screens;
	private Activity screen;

	@Before
	public void setUp() throws Exception {
		screens = new AudioScreens();
		// Zero-based index 7 opens the eighth screen.
		screen = screens.open(7);
	}

	@After
	public void tearDown() {
		screens.close();
		// Clears the descriptor transform that a test may have set, so the next test starts
		// without it.
		DataSource.reset();
	}

	private View row(int position) {
		return ((RecyclerView) screen.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
	}

	/**
	 * Takes the view to search in, so the same helper reads rows, the screen's decor view and
	 * dialogs.
	 */
	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		screens.run();
	}

	/** The view of the dialog on top. */
	private View dialogView() {
		// Searching the window's decor view finds any view inside the latest dialog.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void playlistIsBuiltSavedLoadedBackAndExpandedOnRefresh() throws Exception {
		assertEquals(4, ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());
		assertEquals("Track 8.1", text(row(0), R.id.track_row_title));
		assertEquals("Live stream", text(row(3), R.id.track_row_title));
		// The playlist file already exists right after the first start.
		assertTrue(new File(screen.getFilesDir(), "Audio473928_playlist.json").exists());
		final List<String> heard = new ArrayList<>();
		final IntentFilter filter = new IntentFilter(AudioScreens.PKG + "Audio473928.PlaylistManager.broadcast.PLAYLIST_LOADED");
		// One filter listens for both the loaded and the expanded broadcast.
		filter.addAction(AudioScreens.PKG + "Audio473928.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		// A broadcast carrying the default category only matches a filter that also lists it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(screens.app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Keeps only the part after the last dot, so ".../PLAYLIST_LOADED" is recorded as
				// "PLAYLIST_LOADED".
				heard.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
			}
		}, filter);
		// The receiver is registered with the application's manager, so it keeps listening across
		// the reopen.
		screen = screens.reopen();
		assertEquals("Remote track", text(row(2), R.id.track_row_title));
		shadowOf(screen).clickMenuItem(R.id.refresh);
		screens.run();
		// Across the reopen and the refresh, exactly these two broadcasts arrive, in this order.
		assertEquals(Arrays.asList("PLAYLIST_LOADED", "PLAYLIST_EXPANDED"), heard);
		assertEquals(4, ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());
	}

	@Test
	public void tappingARowPlaysIt() throws Exception {
		row(1).performClick();
		screens.run();
		// This screen's tests read the playback state directly rather than through the isPlaying
		// helpers.
		assertEquals(AudioService.PlaybackState.Playing, screens.audio.getPlaybackState());
		assertEquals("Track 8.2", screens.audio.getCurrentItem().title);
		assertEquals("Track 8.2", text(screen.getWindow().getDecorView(), R.id.track_title));
	}

	@Test
	public void controlsDriveTheServiceAndFollowIt() throws Exception {
		click(R.id.play);
		assertEquals("Track 8.1", screens.audio.getCurrentItem().title);
		// 60000 ms long: 60 s, shown as "1:00".
		assertEquals("1:00", text(screen.getWindow().getDecorView(), R.id.time_total));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		final SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		assertEquals(60000, seekBar.getMax());
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		screens.run();
		// The service is at 30000 ms. The label has not been asserted yet, because here it waits
		// for a tick.
		assertEquals(30, screens.audio.getCurrentPosition() / 1000);
		// The time follows the service's next position tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("0:30", text(screen.getWindow().getDecorView(), R.id.time_current));
		click(R.id.next);
		assertEquals("Track 8.2", text(screen.getWindow().getDecorView(), R.id.track_title));
		click(R.id.prev);
		assertEquals("Track 8.1", screens.audio.getCurrentItem().title);
		click(R.id.pause);
		assertEquals(AudioService.PlaybackState.Paused, screens.audio.getPlaybackState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(R.id.stop);
		assertEquals(AudioService.PlaybackState.Stopped, screens.audio.getPlaybackState());
		assertEquals("0:00", text(screen.getWindow().getDecorView(), R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatAreKeptAcrossStarts() throws Exception {
		click(R.id.indicator_shuffle);
		// Literal text is compared, so this test assumes the English resources.
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		click(R.id.indicator_repeat);
		assertEquals(Playlist.RepeatMode.ONE_TRACK, screens.audio.getRepeatMode());
		screen = screens.reopen();
		assertEquals(Playlist.ShuffleMode.SHUFFLE, screens.audio.getShuffleMode());
		// After the reopen, ONE_TRACK moves on to ALL_TRACKS, and the toast says so.
		click(R.id.indicator_repeat);
		assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
		click(R.id.indicator_shuffle);
		assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackInfoShowsTheTagsOfABundledTrack() throws Exception {
		// The device stand-in: every bundled track reads as the one source that has these tags.
		DataSource.setFileDescriptorTransform((fd, offset) -> "bundled");
		// The metadata is added under the same "bundled" key the transform returns.
		ShadowMediaMetadataRetriever.addMetadata("bundled", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
		// Row 1 is the second track, so the dialog shows its title and its own description.
		assertTrue(screens.pick(screen, 1, 6));
		assertEquals("Track 8.2", text(dialogView(), R.id.title_text));
		assertEquals("Band", text(dialogView(), R.id.artist_text));
		assertEquals("A higher tone", text(dialogView(), R.id.description_text));
	}

	@Test
	public void trackInfoShowsTheLiveStreamStatusOrToastsItsFailure() throws Exception {
		screens.server.serve("/7.html", "text/html", "<body>5,1,7,100,4,128,Band - Song</body>".getBytes());
		assertTrue(screens.pick(screen, 3, 6));
		assertEquals("Live stream\n\nBand - Song", text(dialogView(), R.id.title_text));
		// According to this assertion, the page's first field (5) is shown as the listener count
		// and its fifth (4) as the unique count.
		assertTrue(text(dialogView(), R.id.shoutcast_text).startsWith("Stream is online\nListeners: 5 (4 unique)"));
		screens.server.serve("/7.html", "text/html", "<body>Not a status</body>".getBytes());
		// Robolectric prepares a managed dialog only when it creates it.
		screen.removeDialog(2);
		assertTrue(screens.pick(screen, 3, 6));
		// The unreadable page shows the failure toast, and the dialog keeps only the title.
		assertEquals("Unable to get the track info", ShadowToast.getTextOfLatestToast());
		assertEquals("Live stream", text(dialogView(), R.id.title_text));
		// A page that is no status is remembered: asking again shows the item alone, unfetched.
		assertTrue(screens.pick(screen, 3, 6));
		// Two hits: the first status page and the unreadable one. The third request was never
		// fetched.
		assertEquals(2, screens.server.hits.get("/7.html").get());
	}

	@Test
	public void remoteTrackIsSavedForOfflinePlayOrPlayedOnceSavedAndDeleted() throws Exception {
		// On row 2, item 12 saves the offline copy, 19 deletes it, and 11 downloads the track and
		// plays it.
		assertTrue(screens.pick(screen, 2, 12));
		// The copy's path comes from the cache entry's own file name.
		final File copy = new File(screens.cache.getPath(screens.cache.getItem(REMOTE).fileName));
		assertTrue(copy.exists());
		assertEquals("Saved for offline play", text(row(2), R.id.track_row_status));
		assertTrue(screens.pick(screen, 2, 19));
		assertFalse(copy.exists());
		assertTrue(screens.pick(screen, 2, 11));
		assertTrue(screens.cache.getItem(REMOTE).cached);
		assertEquals(AudioService.PlaybackState.Playing, screens.audio.getPlaybackState());
		assertEquals("Remote track", screens.audio.getCurrentItem().title);
	}

	@Test
	public void trackBecomesAlarmAfterTheSettingsPromptThenRingtoneAndNotificationSound() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Storage is granted up front, so only the write settings prompt appears.
		shadowOf(screens.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		final ShadowAppOpsManager appOps = shadowOf(screen.getSystemService(AppOpsManager.class));
		appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(), AppOpsManager.MODE_ERRORED);
		// Clears earlier intents, so the next one read is the settings request.
		shadowOf(screen).clearNextStartedActivities();
		// Item 3 on row 0 asks for the alarm and shows the prompt dialog.
		assertTrue(screens.pick(screen, 0, 3));
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screens.run();
		final ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
		appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(), AppOpsManager.MODE_ALLOWED);
		shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
		// The allowed result finishes the alarm request with no further pick, as the next line
		// shows.
		screens.run();
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
		// With the setting now allowed, items 1 and 2 set the ringtone and the notification sound
		// without any prompt.
		assertTrue(screens.pick(screen, 0, 1));
		assertTrue(screens.pick(screen, 1, 2));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
	}

	@Test
	public void theAppATrackAndWhatPlaysAreShared() throws Exception {
		// A screen whose playlist is still being loaded shares the app.
		final ActivityController<Audio473928> loading = Robolectric.buildActivity(Audio473928.class, screen.getIntent()).setup();
		shadowOf(loading.get()).clickMenuItem(R.id.share);
		assertEquals("Listening to " + screen.getString(R.string.app_name),
				shadowOf(loading.get()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		// Destroyed here, so that only the test's own screen stays alive.
		loading.pause().stop().destroy();
		// Item 4 on row 0 shares that track by its title.
		assertTrue(screens.pick(screen, 0, 4));
		assertEquals("Listening to Track 8.1", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		row(2).performClick();
		screens.run();
		shadowOf(screen).clickMenuItem(R.id.share);
		// The share menu names the playing remote track by its title and address.
		assertEquals("Listening to Remote track " + REMOTE, shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Unlike the first screen, this one forgets a stream whose status page answers an HTTP error. */
	@Test
	public void streamStatusIsFetchedAgainAfterAnHttpError() throws Exception {
		// With nothing served the fetch fails with an HTTP error, and the toast shows.
		assertTrue(screens.pick(screen, 3, 6));
		assertEquals("Unable to get the track info", ShadowToast.getTextOfLatestToast());
		assertTrue(screens.pick(screen, 3, 6));
		// The second request was fetched again: two hits.
		assertEquals(2, screens.server.hits.get("/7.html").get());
	}

	/** A refreshed playlist whose tracks come back in another order keeps the playing track current. */
	@Test
	public void aPlaylistBackInAnotherOrderKeepsThePlayingTrackCurrent() throws Exception {
		row(1).performClick();
		screens.run();
		// reopen(true) brings the playlist back in another order. The second track still has to be
		// current.
		screen = screens.reopen(true);
		assertEquals("Track 8.2", screens.audio.getCurrentItem().title);
	}

	/** Re-created while a bundled track's tags are read, before its playlist is back. */
	@Test
	public void trackInfoAskedJustBeforeTheScreenIsRecreatedShowsTheTrack() throws Exception {
		// The track info is asked for on row 0 just as the screen is re-created.
		screen = screens.recreateWhileReadingTags(0);
		assertEquals("Track 8.1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
	}
}
