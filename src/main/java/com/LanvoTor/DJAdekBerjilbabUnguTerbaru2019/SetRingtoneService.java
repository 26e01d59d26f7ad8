/*
 * Handles each request on the IntentService worker thread. onHandleIntent opens the track with
 * open, then copies it through store on Android 10 and later or through storeFile before that.
 * Both paths build the row with describe and check the insert with registered. The service then
 * sets the default sound of the type. Every failure is caught in onHandleIntent, so each intent
 * gets exactly one broadcast.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;

/**
 * Sets a track as the ringtone, notification sound or alarm sound: copies it into the shared
 * folder of that type (Ringtones, Notifications, Alarms), registers the copy with the media store
 * and makes it the default of the type. Answers with the local broadcast RINGTONE_SET, or ERROR
 * when the track cannot be read, copied or registered.
 */
public class SetRingtoneService extends IntentService {

	/** Intent extra with the AudioItem to set. */
	public static final String AUDIO_ITEM = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.AUDIO_ITEM";
	/** Intent extra with the playlist's asset folder, under which a bundled track lies. */
	public static final String AUDIO_FOLDER = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.AUDIO_FOLDER";
	/** Intent extra with the RingtoneManager type: TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. */
	public static final String RINGTONE_TYPE = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_TYPE";
	/** Broadcast: the track is now the default sound of its type. */
	public static final String RINGTONE_SET = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.RINGTONE_SET";
	/** Broadcast: nothing was set. */
	public static final String ERROR = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.SetRingtoneService.ERROR";

	/**
	 * The name is given to the worker thread; queued requests are handled one at a time.
	 */
	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing item extra makes open throw NullPointerException, and the RuntimeException
		// catch turns that into the ERROR broadcast.
		final AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
		// A request with no type extra sets the ringtone.
		final int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		// result becomes RINGTONE_SET only after every step succeeds, so a throw anywhere leaves
		// it at ERROR.
		String result = ERROR;
		try {
			final InputStream in = open(item, intent.getStringExtra(AUDIO_FOLDER));
			try {
				// Both paths return the media store uri of the copy; the SDK level alone picks the
				// path.
				final Uri sound = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? store(in, item, type) : storeFile(in, item, type);
				// Without the write-settings grant this throws SecurityException: nothing is set.
				RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
				result = RINGTONE_SET;
			}
			finally {
				// The source stream is closed whether or not the copy and the registration
				// succeed.
				in.close();
			}
		}
		catch(IOException | RuntimeException e) {
			e.printStackTrace();
		}
		// Sent after the try in every case, so listeners always get exactly one answer.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(result));
	}

	/** A bundled track from the assets, a web address from the net, a path or a file: or content: uri. */
	private InputStream open(AudioItem item, String folder) throws IOException {
		// Asset paths are relative to the given folder; a null or empty folder opens the uri from
		// the asset root. For example, folder "pl" with uri "a.wav" opens "pl/a.wav".
		if(item.isAsset()) {
			return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri);
		}
		if(item.isWebUrl()) {
			return new URL(item.uri).openStream();
		}
		// An absolute path is read straight from the file system; anything else is parsed as a uri
		// for the content resolver.
		if(item.uri.startsWith("/")) {
			return new FileInputStream(item.uri);
		}
		return getContentResolver().openInputStream(Uri.parse(item.uri));
	}

	/** Android 10 on: the media store makes the file in the shared folder of the type. */
	private Uri store(InputStream in, AudioItem item, int type) throws IOException {
		final ContentResolver resolver = getContentResolver();
		final ContentValues values = describe(item, type);
		// RELATIVE_PATH places the file in the type's shared folder; for example, TYPE_ALARM gives
		// Environment.DIRECTORY_ALARMS.
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, folderOf(type));
		// IS_PENDING 1 keeps the row hidden from other apps while its bytes are written; it is
		// cleared at the end.
		values.put(MediaStore.MediaColumns.IS_PENDING, 1);
		// registered turns a null insert result into an IOException, so it takes the ERROR path.
		final Uri sound = registered(resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
		try {
			final OutputStream out = resolver.openOutputStream(sound);
			try {
				copy(in, out);
			}
			finally {
				out.close();
			}
		}
		catch(IOException e) {
			// A failed copy deletes the half-made row before rethrowing, so no pending entry is
			// left.
			resolver.delete(sound, null, null);
			throw e;
		}
		// The values are cleared so that the update changes only IS_PENDING and does not rewrite
		// the name or the flags.
		values.clear();
		values.put(MediaStore.MediaColumns.IS_PENDING, 0);
		resolver.update(sound, values, null, null);
		return sound;
	}

	/** Before Android 10: the file is written into the shared folder, then entered by its path. */
	private Uri storeFile(InputStream in, AudioItem item, int type) throws IOException {
		final File dir = Environment.getExternalStoragePublicDirectory(folderOf(type));
		// If the folder cannot be made, opening the output stream below throws
		// FileNotFoundException, which is an IOException, and the request ends with ERROR.
		dir.mkdirs();
		// The copy takes the track's last path segment as its name, so setting the same track
		// again overwrites the same file.
		final File file = new File(dir, nameOf(item));
		final OutputStream out = new FileOutputStream(file);
		try {
			copy(in, out);
		}
		finally {
			out.close();
		}
		final String path = file.getAbsolutePath();
		final ContentValues values = describe(item, type);
		values.put(MediaStore.MediaColumns.DATA, path);
		final ContentResolver resolver = getContentResolver();
		// getContentUriForPath picks the internal or the external audio table from where the path
		// lies.
		final Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
		// A copy set before has its row already: it is replaced, not doubled.
		resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] {path});
		// The new row carries DATA set to the path, so the returned uri refers to the copy just
		// written.
		return registered(resolver.insert(table, values));
	}

	/** The media store row of the copy: a sound of the type only, not music. */
	private static ContentValues describe(AudioItem item, int type) {
		final ContentValues values = new ContentValues();
		// The display name and the extension used for the MIME type both come from the uri's last
		// segment.
		final String name = nameOf(item);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.TITLE, item.title);
		// For example, "a.MP3" gives "mp3", lower-cased in the US locale so the lookup matches. A
		// name with no dot gives lastIndexOf -1, plus 1 is 0, so the whole name is used as the
		// extension.
		final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
		// An unknown extension gives null, and the MIME column is then left out of the row.
		if(mimeType != null) {
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		}
		values.put(MediaStore.Audio.AudioColumns.ARTIST, item.artist);
		// Each standard type sets exactly one of the three flags. Any other type sets none of
		// them, while folderOf still files the copy under Ringtones.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		return values;
	}

	/**
	 * Turns a null uri from insert into an IOException so that both storage paths share the ERROR
	 * handling.
	 */
	private static Uri registered(Uri sound) throws IOException {
		if(sound == null) {
			throw new IOException("The media store refused the sound");
		}
		return sound;
	}

	/**
	 * Notification and alarm map to their own folders; every other value, ringtone included, maps
	 * to Ringtones.
	 */
	private static String folderOf(int type) {
		return type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
	}

	/** The last name of the track's uri: "music/a.mp3" gives "a.mp3". */
	private static String nameOf(AudioItem item) {
		return Uri.parse(item.uri).getLastPathSegment();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// The loop ends when read returns -1 at end of stream; with a non-empty buffer, read
		// otherwise returns at least one byte.
		final byte[] buffer = new byte[8192];
		for(int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
	}
}
