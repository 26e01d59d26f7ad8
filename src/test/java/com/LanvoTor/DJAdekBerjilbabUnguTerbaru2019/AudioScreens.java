/*
 * Test harness that opens an audio screen from the dashboard and then acts as both the user and
 * the system around it. The constructor creates AudioCacheService and AudioService once and
 * registers their bind intents, so a screen's bindService receives the live binders. run drains
 * the started-service queue: it sends starts for those two services to the running instances and
 * runs every other component as an IntentService. Each helper for menus, clicks, context menus and
 * settings prompts ends with run. reopen and recreateWhileReadingTags rebuild the screen from its
 * intent or its saved state. Construct one per test and close it, which also clears the shared
 * cache index.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives an audio screen as a person and the system would: starts it from its dashboard tile,
 * binds the app's services to it, and runs every service it starts, until nothing is left to do.
 * The device stand-in: every media source opens as a one-minute track.
 */
final class AudioScreens implements AutoCloseable {
	/**
	 * Prefix of every action and extra name built here.
	 */
	static final String PKG = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.";

	final Application app = RuntimeEnvironment.getApplication();
	final LocalServer server;
	final AudioService audio;
	final AudioCacheService cache;
	private final ServiceController<AudioService> audioController;
	private final ServiceController<AudioCacheService> cacheController;
	/**
	 * Bind intents that run must skip, because Robolectric records a bind as a started service.
	 */
	private final List<Intent> bindIntents = new ArrayList<>();
	/**
	 * The current screen's controller; open, reopen and recreateWhileReadingTags replace it.
	 */
	ActivityController<? extends Activity> controller;
	/**
	 * Counter shared by all starts that run delivers, so each start gets a fresh id: 1, 2, 3 and
	 * so on.
	 */
	int startId;

	AudioScreens() throws Exception {
		// A single route, /remote_track.mp3, for screens that fetch a track over the network.
		server = new LocalServer().serve("/remote_track.mp3", "audio/mpeg", "ID3 remote".getBytes());
		// Every data source a player opens reports a duration of 60000 ms and a preparation delay
		// of 0.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Both services exist before any screen does, so binds made during a screen's setup
		// already resolve.
		cacheController = Robolectric.buildService(AudioCacheService.class).create();
		cache = cacheController.get();
		bindable(new Intent(app, AudioCacheService.class));
		audioController = Robolectric.buildService(AudioService.class).create();
		audio = audioController.get();
		bindable(new Intent(PKG + "audio.action.START", null, app, AudioService.class));
	}

	/** Lets the screens' and the adapter's bind intents reach the running services. */
	void bindable(Intent intent) {
		// Chooses a binder by component class; any component other than the cache gets
		// AudioService's binder.
		final boolean isCache = intent.getComponent().getClassName().equals(AudioCacheService.class.getName());
		final IBinder binder = isCache ? cache.onBind(intent) : audio.onBind(intent);
		// Robolectric returns this binder to bindService calls that match the intent, and run
		// skips the intent because it is remembered here.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
		bindIntents.add(intent);
	}

	/** Taps the dashboard's tile and starts the screen it launches. */
	Activity open(int tile) throws Exception {
		final Activity dashboard = TestApp.startLauncher();
		final RecyclerView tiles = (RecyclerView) dashboard.findViewById(R.id.recycler);
		// Measured and laid out at a fixed, very tall size so every tile has a child view; a
		// RecyclerView that has not been laid out has no children to click.
		tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		tiles.layout(0, 0, 1080, 20000);
		// tile is a child index in the laid-out list.
		tiles.getChildAt(tile).performClick();
		// The click only records the launch; the screen is then built from that intent, with its
		// class name resolved by reflection.
		final Intent intent = shadowOf(dashboard).getNextStartedActivity();
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup();
		run();
		while (shadowOf(controller.get()).getNextStartedActivityForResult() != null) {
			// Only what the screen starts from here on is looked at.
		}
		return controller.get();
	}

	/** Stops the screen and starts it again, as after leaving the app. */
	Activity reopen() throws Exception {
		return reopen(false);
	}

	/**
	 * Stops the screen and starts it again; with swapTracks its saved playlist comes back with the
	 * first two tracks swapped, as a refreshed playlist in another order.
	 */
	Activity reopen(boolean swapTracks) throws Exception {
		// The old screen is torn down and the services drained before the new one is built.
		controller.pause().stop().destroy();
		run();
		if (swapTracks) {
			// The screen's saved playlist: its simple class name plus "_playlist.json", in the
			// app's files directory.
			final File saved = new File(app.getFilesDir(), controller.get().getClass().getSimpleName() + "_playlist.json");
			final JSONObject json = new JSONObject(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
			final JSONArray tracks = json.getJSONArray("tracks");
			final Object first = tracks.get(0);
			// put returns the array, so the first call puts the second track at 0 and the chained
			// call puts the saved first track at 1.
			tracks.put(0, tracks.get(1)).put(1, first);
			Files.write(saved.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
		}
		// A new instance of the same class with the same intent and no saved state, so it must
		// load from the file.
		controller = Robolectric.buildActivity(controller.get().getClass(), controller.get().getIntent()).setup();
		run();
		return controller.get();
	}

	/**
	 * Stops the screen while the tags of a row's track are read, and starts it again from its saved
	 * state. Before the playlist is back, the waiting dialog (3) is shown again, as the system
	 * restores it; Robolectric's activity restores no dialog by itself.
	 */
	Activity recreateWhileReadingTags(int row) throws Exception {
		// Tasks are dropped instead of run, so the tag read started from context group 6 stays
		// unfinished while the screen goes away.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		assertTrue(pick(controller.get(), row, 6));
		final Bundle state = new Bundle();
		controller.pause().stop().saveInstanceState(state).destroy();
		// Inline execution is restored so the restored screen's tasks complete.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		controller = Robolectric.buildActivity(controller.get().getClass(), controller.get().getIntent()).setup(state);
		controller.get().showDialog(3);
		run();
		return controller.get();
	}

	/** Runs the started services, as the system would, until none is left. */
	void run() throws Exception {
		// Capped at 50 rounds, so a service that keeps restarting itself ends the loop instead of
		// hanging the test; any starts left over stay queued.
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			final Intent intent = shadowOf(app).getNextStartedService();
			if (intent == null)
				return;
			final String name = intent.getComponent().getClassName();
			if (isBind(intent)) {
				// Robolectric lists a bind as a start; the system does not start the service for it.
			} else if (name.equals(AudioService.class.getName())) {
				// The pre-increment means the first start id is 1.
				audio.onStartCommand(intent, 0, ++startId);
			} else if (name.equals(AudioCacheService.class.getName())) {
				cache.onStartCommand(intent, 0, ++startId);
			} else {
				final ServiceController<? extends IntentService> service =
						Robolectric.buildService(Class.forName(name).asSubclass(IntentService.class), intent).create();
				// getDeclaredMethod only finds a method declared on that exact class, so each
				// service must override onHandleIntent itself; setAccessible gets past its
				// protected access.
				final Method handle = service.get().getClass().getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service.get(), intent);
				service.destroy();
			}
		}
	}

	/**
	 * filterEquals compares action, data, type, class and categories but ignores extras, so a bind
	 * intent still matches when extras differ.
	 */
	private boolean isBind(Intent intent) {
		for (Intent bind : bindIntents)
			if (bind.filterEquals(intent))
				return true;
		return false;
	}

	/** What the user answers on the system's "modify system settings" screen. */
	void allowWriteSettings(boolean allowed) {
		// Sets the WRITE_SETTINGS app op for this uid and package; a denial is MODE_ERRORED.
		shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
				android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(),
				allowed ? android.app.AppOpsManager.MODE_ALLOWED : android.app.AppOpsManager.MODE_ERRORED);
	}

	/**
	 * Sets the row's track as ringtone, notification and alarm sound (context menu groups 1 to 3),
	 * through the prompts: the system's "modify system settings" screen each time, and the storage
	 * permission the first time.
	 */
	void setSoundsThroughThePrompts(Activity screen, int row) throws Exception {
		// External storage must read as mounted for the screen to write the sound file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		for (int group = 1; group <= 3; group++) {
			// Denied before each pick, so the screen must send the user to the settings screen
			// every time.
			allowWriteSettings(false);
			assertTrue(pick(screen, row, group));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			run();
			final Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
			assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
			allowWriteSettings(true);
			// The result is delivered after the permission is allowed, so the screen finds it
			// granted.
			shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
			// Only the first pass answers the storage prompt, whose request code is the group
			// number.
			if (group == 1) {
				assertEquals(group, shadowOf(screen).getLastRequestedPermission().requestCode);
				shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// A result of 0 is PERMISSION_GRANTED.
				screen.onRequestPermissionsResult(group, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
			}
			run();
			// types[group - 1] maps groups 1 to 3 onto ringtone, notification and alarm.
			assertTrue(String.valueOf(group), RingtoneManager.getActualDefaultRingtoneUri(screen, types[group - 1]) != null);
		}
	}

	/** Picks an entry of the toolbar's options menu. */
	void menu(Activity screen, int id) throws Exception {
		// Idling first gives the toolbar time to inflate its menu before it is searched.
		shadowOf(Looper.getMainLooper()).idle();
		final android.view.Menu menu = ((android.support.v7.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
		screen.onOptionsItemSelected(menu.findItem(id));
		run();
	}

	/** Clicks a view of the screen. */
	void click(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		run();
	}

	/** Long-presses a row and picks the context menu's entry of that group. */
	boolean pick(Activity screen, int row, int group) throws Exception {
		final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
		// The row's context menu is built into a fresh ContextMenuBuilder, as a long press would
		// build it, and searched by group id.
		final ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		// The row must have a bound view holder; otherwise this throws.
		list.findViewHolderForAdapterPosition(row).itemView.createContextMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.getItem(i);
			if (item.getGroupId() == group) {
				screen.onContextItemSelected(item);
				run();
				return true;
			}
		}
		// False when no entry has that group; callers assert on the result.
		return false;
	}

	@Override
	public void close() {
		server.close();
		// The screen goes first, then both services, then the shared index.
		controller.pause().stop().destroy();
		audioController.destroy();
		cacheController.destroy();
		AudioCacheService.putMap("audio_cache.dat", null);
	}
}
