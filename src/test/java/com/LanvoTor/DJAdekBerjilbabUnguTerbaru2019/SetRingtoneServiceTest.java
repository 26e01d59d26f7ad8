/*
 * Tests SetRingtoneService by handling its intent synchronously, then reading what it left behind.
 * That includes the local broadcast it answered with, the MediaStore row and bytes of the sound it
 * wrote, and RingtoneManager's default sound URIs. setSound builds the intent as a screen does,
 * and the AudioItem's uri is a file name inside FOLDER among the app's assets.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	private static final String FOLDER = "Audio473915/playlist_904227_417767_473915";

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The receiver in setSound fills this list, and each test compares it with a single expected
	 * action.
	 */
	private final List<String> answers = new ArrayList<>();

	/** Sends the intent that a screen sends, and keeps the broadcasts that the screens listen for. */
	private void setSound(String uri, int type) {
		final IntentFilter filter = new IntentFilter(SetRingtoneService.RINGTONE_SET);
		filter.addAction(SetRingtoneService.ERROR);
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				answers.add(intent.getAction());
			}
		}, filter);
		final Intent intent = new Intent(context, SetRingtoneService.class)
				.putExtra(SetRingtoneService.AUDIO_ITEM, new AudioItem(uri, "Track 1", "", AudioItem.TrackType.AUDIO))
				.putExtra(SetRingtoneService.AUDIO_FOLDER, FOLDER)
				.putExtra(SetRingtoneService.RINGTONE_TYPE, type);
		// onHandleIntent is called directly on the test thread, so the copy and the settings write
		// are done when it returns. Idling the looper then delivers the broadcast.
		Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bundledTrackBecomesTheDefaultNotificationSound() throws Exception {
		setSound("track1.wav", RingtoneManager.TYPE_NOTIFICATION);
		assertEquals(Collections.singletonList(SetRingtoneService.RINGTONE_SET), answers);
		final ContentResolver resolver = context.getContentResolver();
		// The default notification sound must now point at the row that the service inserted.
		final Uri sound = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
		try (Cursor row = resolver.query(sound, new String[] {MediaStore.MediaColumns.RELATIVE_PATH,
				MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
				MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.MediaColumns.IS_PENDING}, null, null, null)) {
			assertTrue(row.moveToFirst());
			// The platform's provider ends the folder with '/', Robolectric's does not.
			assertEquals(Environment.DIRECTORY_NOTIFICATIONS, row.getString(0).replaceAll("/$", ""));
			// The flags that follow show the row is marked only as a notification sound, not as a
			// ringtone. It is also no longer pending, so it is visible to other apps.
			assertEquals("track1.wav", row.getString(1));
			assertEquals(1, row.getInt(2));
			assertEquals(0, row.getInt(3));
			assertEquals(0, row.getInt(4));
		}
		// Matching the asset's bytes with what the provider returns proves the whole file was
		// copied, not just a row inserted.
		assertArrayEquals(bytes(context.getAssets().open(FOLDER + "/track1.wav")), bytes(resolver.openInputStream(sound)));
		// Setting the notification sound must leave the ringtone default unset.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
	}

	private static byte[] bytes(InputStream in) throws Exception {
		try (InputStream stream = in) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			// read returns -1 at end of stream. The loop also stops on 0, which a read gives only
			// for an empty buffer.
			for (int n; (n = stream.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			return out.toByteArray();
		}
	}

	@Test
	public void missingTrackAnswersError() {
		// FOLDER holds no asset of this name, so the copy fails, the service answers ERROR, and no
		// default is set.
		setSound("missing.wav", RingtoneManager.TYPE_RINGTONE);
		assertEquals(Collections.singletonList(SetRingtoneService.ERROR), answers);
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
	}
}
