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
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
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

/** The fifth audio screen, started from the dashboard's fifth tile. */
@RunWith(RobolectricTestRunner.class)
public class Audio473921Test {
	private static final String MANAGER = AudioScreens.X + "Audio473921.PlaylistManager.broadcast.";
	private static final String REMOTE = LocalServer.url("/remote_track.mp3");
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

	private String row(int i) {
		return ((TextView) list().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.track_row_title)).getText().toString();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		screens.run();
	}

	private void menu(int id) throws Exception {
		screen.onOptionsItemSelected(new RoboMenuItem(id));
		screens.run();
	}

	private String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void playlistShowsIsSavedLoadedBackAndRefreshed() throws Exception {
		assertEquals(4, list().getAdapter().getItemCount());
		assertEquals("Track 5.1", row(0));
		assertTrue(new File(screen.getFilesDir(), "Audio473921_playlist.json").exists());
		final List<String> answers = new ArrayList<>();
		final IntentFilter filter = new IntentFilter(MANAGER + "PLAYLIST_LOADED");
		filter.addAction(MANAGER + "PLAYLIST_EXPANDED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				answers.add(intent.getAction().substring(MANAGER.length()));
			}
		}, filter);
		screen = screens.reopen();
		assertEquals("Track 5.1", row(0));
		menu(R.id.refresh);
		assertEquals(Arrays.asList("PLAYLIST_LOADED", "PLAYLIST_EXPANDED"), answers);
		assertEquals(4, list().getAdapter().getItemCount());
	}

	@Test
	public void tapOnARowPlaysIt() throws Exception {
		list().findViewHolderForAdapterPosition(1).itemView.performClick();
		screens.run();
		assertTrue(screens.audio.isPlaying());
		assertEquals("Track 5.2", text(R.id.track_title));
		assertEquals("1:00", text(R.id.time_total));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
	}

	@Test
	public void controlsDriveTheServiceAndFollowIt() throws Exception {
		click(R.id.play);
		assertTrue(screens.audio.isPlaying());
		assertEquals("Track 5.1", text(R.id.track_title));
		click(R.id.next);
		assertEquals("Track 5.2", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Track 5.1", text(R.id.track_title));
		final SeekBar seek = (SeekBar) screen.findViewById(R.id.seekbar);
		assertEquals(60000, seek.getMax());
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30000, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("0:30", text(R.id.time_current));
		assertTrue(seek.getProgress() >= 30000);
		click(R.id.pause);
		assertTrue(screens.audio.isPaused());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(R.id.play);
		assertTrue(screens.audio.isPlaying());
		click(R.id.stop);
		assertTrue(screens.audio.isStopped());
		assertEquals("0:00", text(R.id.time_current));
		assertEquals(0, seek.getProgress());
	}

	@Test
	public void shuffleAndRepeatAreKeptAcrossStarts() throws Exception {
		click(R.id.indicator_shuffle);
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		click(R.id.indicator_repeat);
		screen = screens.reopen();
		assertEquals(Playlist.ShuffleMode.SHUFFLE, screens.audio.getShuffleMode());
		assertEquals(Playlist.RepeatMode.ONE_TRACK, screens.audio.getRepeatMode());
	}

	@Test
	public void trackInfoOfABundledTrack() throws Exception {
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		final AssetFileDescriptor track = screen.getAssets().openFd("Audio473921/playlist_904227_417767_473921/track1.wav");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(track.getFileDescriptor(), track.getStartOffset(), track.getLength()),
				MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
		assertTrue(screens.pick(screen, 0, 6));
		assertEquals("Track 5.1", dialogText(R.id.title_text));
		assertEquals("Band", dialogText(R.id.artist_text));
		assertEquals("A short tone", dialogText(R.id.description_text));
	}

	@Test
	public void trackInfoOfTheLiveStreamAndItsErrorToast() throws Exception {
		screens.server.serve("/7.html", "text/html", "<html><body>12,1,30,100,9,128,Band - Song</body></html>".getBytes());
		assertTrue(screens.pick(screen, 3, 6));
		assertEquals("Live stream\n\nBand - Song", dialogText(R.id.title_text));
		assertTrue(dialogText(R.id.shoutcast_text).contains("Bitrate: 128 kbps"));
		screens.server.serve("/7.html", "text/html", "<html><body>Not a status</body></html>".getBytes());
		assertTrue(screens.pick(screen, 3, 6));
		assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
	}

	/** Unlike the first screen, only an unreachable or malformed status page marks the stream bad. */
	@Test
	public void onlyAnUnreachableOrMalformedStatusPageIsNotAskedAgain() throws Exception {
		assertTrue(screens.pick(screen, 3, 6));
		assertTrue(screens.pick(screen, 3, 6));
		assertEquals(2, screens.server.hits.get("/7.html").get());
		screens.server.serve("/7.html", "text/html", "<html><body>Not a status</body></html>".getBytes());
		assertTrue(screens.pick(screen, 3, 6));
		assertTrue(screens.pick(screen, 3, 6));
		assertEquals(3, screens.server.hits.get("/7.html").get());
	}

	@Test
	public void downloadDeleteAndDownloadThenPlay() throws Exception {
		assertTrue(screens.pick(screen, 2, PlaylistAdapter.GROUP_DOWNLOAD));
		assertTrue(screens.cache.getItem(REMOTE).cached);
		assertTrue(new File(screens.cache.getPath(REMOTE)).exists());
		assertTrue(screens.pick(screen, 2, PlaylistAdapter.GROUP_DELETE));
		assertFalse(new File(screens.cache.getPath(REMOTE)).exists());
		assertTrue(screens.pick(screen, 2, PlaylistAdapter.GROUP_DOWNLOAD_AND_PLAY));
		assertTrue(screens.cache.getItem(REMOTE).cached);
		assertTrue(screens.audio.isPlaying());
		assertEquals("Remote track", text(R.id.track_title));
	}

	@Test
	public void setsRingtoneNotificationAndAlarmThroughThePrompts() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final ShadowAppOpsManager appOps = shadowOf((AppOpsManager) screen.getSystemService(Context.APP_OPS_SERVICE));
		appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(), AppOpsManager.MODE_ERRORED);
		assertTrue(screens.pick(screen, 0, 1));
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		screens.run();
		ShadowActivity.IntentForResult settings;
		do settings = shadowOf(screen).getNextStartedActivityForResult(); while (settings.requestCode != 50);
		assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.intent.getAction());
		appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(), AppOpsManager.MODE_ALLOWED);
		shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
		screens.run();
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
		shadowOf(screen.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(screens.pick(screen, 1, 2));
		shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		screen.onRequestPermissionsResult(2, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
		screens.run();
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
		assertTrue(screens.pick(screen, 0, 3));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
	}

	@Test
	public void sharesATrackAndWhatIsPlaying() throws Exception {
		assertTrue(screens.pick(screen, 0, 4));
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Track 5.1", share.getStringExtra(Intent.EXTRA_TEXT));
		list().findViewHolderForAdapterPosition(2).itemView.performClick();
		screens.run();
		menu(R.id.share);
		share = shadowOf(screen).getNextStartedActivity();
		assertEquals("Listening to Remote track " + REMOTE, share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
