/*
 * Robolectric tests drive the first audio screen through a shared AudioScreens fixture. setUp
 * opens tile 0 and tearDown closes it, so every test starts on a fresh screen. Each test acts
 * through the screen's views, its menu or a row's context menu, calls screens.run so queued work
 * finishes, and then checks the playback service, the views, the toasts or the started intents.
 * Row positions come from the shipped four-row playlist.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The first audio screen, started from the dashboard's first tile, on the shipped playlist. */
@RunWith(RobolectricTestRunner.class)
public class Audio473915Test {
	/**
	 * Row positions: REMOTE is the track served by the local server and LIVE is the live stream.
	 */
	private static final int REMOTE = 2;
	private static final int LIVE = 3;
	/**
	 * screen is reassigned whenever a test reopens it, so the helpers always read the current
	 * activity.
	 */
	private AudioScreens screens;
	private Activity screen;

	@Before
	public void setUp() throws Exception {
		screens = new AudioScreens();
		screen = screens.open(0);
	}

	@After
	public void tearDown() {
		screens.close();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * findViewHolderForAdapterPosition is null for a row that is not laid out, so only rows that
	 * are on screen can be read.
	 */
	private String rowStatus(int row) {
		final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
		return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.track_row_status)).getText().toString();
	}

	@Test
	public void playlistShowsIsSavedLoadedBackAndRefreshed() throws Exception {
		final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
		// The shipped playlist has four rows, and the loaded playlist is saved as JSON in the
		// files directory.
		assertEquals(4, list.getAdapter().getItemCount());
		assertEquals("Track 1.1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
				.findViewById(R.id.track_row_title)).getText().toString());
		assertTrue(new File(screen.getFilesDir(), "Audio473915_playlist.json").exists());

		// Only the last segment of each action is kept, so entries read like PLAYLIST_LOADED.
		final List<String> heard = new ArrayList<>();
		final IntentFilter filter = new IntentFilter(AudioScreens.PKG + "Audio473915.PlaylistManager.broadcast.PLAYLIST_LOADED");
		filter.addAction(AudioScreens.PKG + "Audio473915.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		// Every category of an intent must be in the filter, so adding CATEGORY_DEFAULT lets the
		// filter match broadcasts that carry it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
			}
		}, filter);
		// The receiver is registered before the reopen, so the reopened screen's load from the
		// saved file is heard: one LOADED and no EXPANDED.
		screen = screens.reopen();
		assertEquals(Arrays.asList("PLAYLIST_LOADED"), heard);
		assertEquals(4, ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());

		// Refresh expands the playlist again, which adds EXPANDED after the earlier LOADED.
		screens.menu(screen, R.id.refresh);
		assertEquals(Arrays.asList("PLAYLIST_LOADED", "PLAYLIST_EXPANDED"), heard);
	}

	@Test
	public void tappingARowPlaysIt() throws Exception {
		final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
		// The click only queues work; run lets that work finish before the service state is read.
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		screens.run();
		assertTrue(screens.audio.isPlaying());
		assertEquals("Track 1.2", screens.audio.getCurrentItem().title);
		assertEquals("Track 1.2", text(R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		// The row's status text follows the playing track.
		assertEquals("Playing", rowStatus(1));
	}

	@Test
	public void controlsDriveTheServiceAndFollowIt() throws Exception {
		screens.click(screen, R.id.play);
		assertEquals("Track 1.1", screens.audio.getCurrentItem().title);
		// TimeFormatter.format gives 1:00 for any count from 60000 to 60999 ms.
		assertEquals("1:00", text(R.id.time_total));
		screens.click(screen, R.id.pause);
		assertTrue(screens.audio.isPaused());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		screens.click(screen, R.id.next);
		assertEquals("Track 1.2", screens.audio.getCurrentItem().title);
		screens.click(screen, R.id.prev);
		assertEquals("Track 1.1", screens.audio.getCurrentItem().title);

		final SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		// The listener is called with fromUser true, as a drag would call it. 30000 ms shows as
		// 0:30 at once, and the seek reaches the service after run.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		assertEquals("0:30", text(R.id.time_current));
		screens.run();
		// Whole seconds are compared, so a few milliseconds of drift still pass.
		assertEquals(30, screens.audio.getCurrentPosition() / 1000);

		screens.click(screen, R.id.stop);
		assertTrue(screens.audio.isStopped());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void shuffleAndRepeatAreKeptAcrossStarts() throws Exception {
		screens.click(screen, R.id.indicator_shuffle);
		// Each toggle is confirmed by a toast; one click on repeat gives single-track repeat.
		assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		screens.click(screen, R.id.indicator_repeat);
		assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());

		// Both modes must still be set after the reopen, both in the menu's check marks and in the
		// service.
		screen = screens.reopen();
		screens.run();
		final android.view.Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
		// onPrepareOptionsMenu is called directly so that the check states are applied to the
		// toolbar menu before they are read.
		screen.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
		assertEquals(Playlist.RepeatMode.ONE_TRACK, screens.audio.getRepeatMode());
	}

	/**
	 * Picks context item 6 on a row, runs queued work, and returns the scroll view of the dialog
	 * that opens. The helper fails if the pick is not handled or no dialog shows.
	 */
	private View trackInfo(int row) throws Exception {
		assertTrue(screens.pick(screen, row, 6));
		screens.run();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog.findViewById(R.id.scrollview);
	}

	/** The tags that track info reads are kept on the track, so sharing it names them. */
	@Test
	public void trackInfoShowsTheTagsOfABundledTrackAndSharingItNamesThem() throws Exception {
		// Every bundled track's descriptor stands for one source: the tags are the track's.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset " + offset);
		// The asset's descriptor is turned into the same DataSource key that the retriever shadow
		// looks up, so the tags below are returned for this track.
		final AssetFileDescriptor track = screen.getAssets().openFd("Audio473915/playlist_904227_417767_473915/track1.wav");
		final DataSource source = DataSource.toDataSource(track.getFileDescriptor(), track.getStartOffset(), track.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "The Album");
		final View info = trackInfo(0);
		assertEquals("Track 1.1", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		assertEquals("The Band", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Item 4 shares the track, and the asserted text puts album and artist in parentheses
		// after the title.
		assertTrue(screens.pick(screen, 0, 4));
		assertEquals("Listening to Track 1.1 (The Album, The Band)",
				shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void trackInfoShowsTheStatusOfTheLiveStream() throws Exception {
		// The fields are read in TrackMetadata's constructor order, so 5 is the current listener
		// count and 4 the unique count, as the assertion checks.
		screens.server.serve("/7.html", "text/html", "<html><body>5,1,9,100,4,128,Song A</body></html>".getBytes());
		final View info = trackInfo(LIVE);
		assertTrue(((TextView) info.findViewById(R.id.title_text)).getText().toString().endsWith("Song A"));
		assertTrue(((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString()
				.contains(screen.getString(R.string.metadata_current_listeners, 5, 4)));
	}

	@Test
	public void aFailedStatusFetchShowsTheErrorToast() throws Exception {
		// No page is set up for the status path, so only the error toast is checked.
		trackInfo(LIVE);
		assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadForOfflinePlayDownloadAndPlayAndDelete() throws Exception {
		// The remote row uses this address, and the cache is keyed by it.
		final String url = LocalServer.url("/remote_track.mp3");
		assertTrue(screens.pick(screen, REMOTE, PlaylistAdapter.GROUP_DOWNLOAD));
		assertTrue(screens.cache.isCached(url));
		assertEquals(screen.getString(R.string.track_status_offline), rowStatus(REMOTE));
		final File copy = new File(screens.cache.getPath(url));
		assertTrue(copy.exists());

		// Delete removes both the file and its cache entry.
		assertTrue(screens.pick(screen, REMOTE, PlaylistAdapter.GROUP_DELETE));
		assertFalse(copy.exists());
		assertFalse(screens.cache.isCached(url));

		// Download-and-play must leave the service on the offline copy, which isStreaming checks
		// below.
		assertTrue(screens.pick(screen, REMOTE, PlaylistAdapter.GROUP_DOWNLOAD_AND_PLAY));
		assertTrue(screens.audio.isPlaying());
		assertEquals("Remote track", screens.audio.getCurrentItem().title);
		// The offline copy plays, not the network.
		assertFalse(screens.audio.isStreaming());
	}

	@Test
	public void setAsRingtoneNotificationAndAlarmThroughThePermissionPrompts() throws Exception {
		// The fixture runs the whole prompt sequence for ringtone, notification and alarm, here on
		// row 0.
		screens.setSoundsThroughThePrompts(screen, 0);
	}

	@Test
	public void shareATrackAndTheApp() throws Exception {
		assertTrue(screens.pick(screen, 1, 4));
		// The track's share text is the listening_to string filled with the title.
		assertEquals(screen.getString(R.string.listening_to, "Track 1.2"),
				shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		screens.menu(screen, R.id.share);
		final Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Only the prefix of the app share text is checked.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(screen.getString(R.string.listening_to, "")));
	}

	@Test
	public void aBroadcastForAnotherPlaylistIsIgnored() throws Exception {
		screens.click(screen, R.id.play);
		// Handing the service another playlist makes the error below belong to that playlist, so
		// this screen must not show its message.
		final Playlist other = new Playlist.PlaylistBuilder("another", "another").build();
		screens.audio.setPlaylist(other);
		LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent(AudioScreens.PKG + "broadcast.ERROR")
				.addCategory(Intent.CATEGORY_DEFAULT).putExtra(AudioScreens.PKG + "extra.ERROR_MESSAGE", "elsewhere"));
		screens.run();
		// The test checks only that the message is absent, not what the title shows instead.
		assertFalse("elsewhere".equals(text(R.id.track_title)));
	}

	@Test
	public void aLiveStreamIsRefusedForDownloadAndAsRingtone() throws Exception {
		// Storage and both grants are set up first, so the refusals below come from the row being
		// live and not from a missing permission.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screens.allowWriteSettings(true);
		shadowOf(screens.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// pick returns false here: download is not handled for the stream.
		assertFalse(screens.pick(screen, LIVE, PlaylistAdapter.GROUP_DOWNLOAD));
		// Item 2 is handled, but it only shows the toast that names the notification sound, and no
		// service is started.
		assertTrue(screens.pick(screen, LIVE, 2));
		assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.notification_sound)),
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screens.app).getNextStartedService());
	}

	@Test
	public void anUnknownRowShowsTheErrorToast() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screens.allowWriteSettings(true);
		shadowOf(screens.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Item id 99 in group 2 matches no row action, so the screen must fall back to the error
		// toast.
		final org.robolectric.fakes.RoboMenuItem item = new org.robolectric.fakes.RoboMenuItem(99);
		item.setGroupId(2);
		screen.onContextItemSelected(item);
		assertEquals(screen.getString(R.string.error_could_not_get_selected_item), ShadowToast.getTextOfLatestToast());
	}

	/** A refreshed playlist whose tracks come back in another order keeps the playing track current. */
	@Test
	public void aPlaylistBackInAnotherOrderKeepsThePlayingTrackCurrent() throws Exception {
		((RecyclerView) screen.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(1).itemView.performClick();
		screens.run();
		// reopen(true) brings the playlist back in another order; the check is by title, so the
		// changed position does not matter.
		screen = screens.reopen(true);
		assertEquals("Track 1.2", screens.audio.getCurrentItem().title);
	}

	/** Re-created while a bundled track's tags are read, before its playlist is back. */
	@Test
	public void trackInfoAskedJustBeforeTheScreenIsRecreatedShowsTheTrack() throws Exception {
		// The fixture recreates the screen while the tags are being read, and the dialog must
		// still show the row's title.
		screen = screens.recreateWhileReadingTags(0);
		assertEquals("Track 1.1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
	}
}
