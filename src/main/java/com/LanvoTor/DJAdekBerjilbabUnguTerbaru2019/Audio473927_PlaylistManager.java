package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Mengurus operasi-operasi pemuatan, ekspansi dan penyimpanan playlist, serta mengirim hasilnya
 * lewat broadcast lokal.
 *
 */
public class Audio473927_PlaylistManager extends IntentService {
	/*
	 * Konstanta
	 */
	// Action untuk pemuatan playlist
	private static final String ACTION_LOAD_PLAYLIST = getPrefix() + "action.LOAD";
	// Action untuk expanding playlist
	private static final String ACTION_EXPAND_PLAYLIST = getPrefix() + "action.EXPAND";
	// Action untuk penyimpanan playlist
	private static final String ACTION_SAVE_PLAYLIST = getPrefix() + "action.SAVE";
	// Action untuk membatalkan operasi service
	private static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";
	// Action broadcast jika pemuatan playlist gagal
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	// Action broadcast jika pemuatan playlist berhasil dilakukan
	private static final String BROADCAST_PLAYLIST_LOADED = getPrefix() + "broadcast.PLAYLIST_LOADED";
	// Action broadcast untuk proses expanding playlist
	private static final String BROADCAST_PLAYLIST_EXPANDED = getPrefix() + "broadcast.PLAYLIST_EXPANDED";
	// Action broadcast untuk proses penyimpanan playlist
	private static final String BROADCAST_PLAYLIST_SAVED = getPrefix() + "broadcast.PLAYLIST_SAVED";
	// Action broadcast jika terjadi kesalahan dalam operasi service
	private static final String BROADCAST_ERROR = getPrefix() + "broadcast.ERROR";
	// Nama file untuk menyimpan status dalam SharedPreferences
	private static final String STATUS_FILE_NAME = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473927.PlaylistManager";
	// Key untuk menyimpan ekstras di Intents
	private static final String EXTRA_STATUS = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILENAME = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.PLAYLIST_ID";
	// Key ekstras untuk resource id
	private static final String EXTRA_FILES_RES_ID = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	// Apakah playlist yang telah selesai diexpand juga akan disimpan sekaligus
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// Key untuk menyimpan status dalam SharedPreferences
	private static final String STATUS = "STATUS";
	/*
	 * Private fields
	 */
	// Objek PlaylistLoader buat memuat dan menyimpan playlist
	private volatile Playlist.PlaylistLoader loader;
	// Playlist yang saat ini di-load atau di-expand
	private static Playlist currentPlaylist = null;
	// Objek PlaylistBuilder buat ngebikin playlist dari playlist sebelumnya
	private volatile Playlist.PlaylistBuilder expander;
	// Apakah operasi service sudah dibatalkan
	private volatile boolean cancelled;
	// Objek buat broadcasting lokal
	private LocalBroadcastManager localBroadcastManager;
	// Status operasi playlist
	private volatile LoadStatus status = LoadStatus.UNKNOWN;

	// Buat intent untuk memuat playlist dari file
	static Intent createLoadIntent(Context context, String filename) {
		// The explicit 0 max age turns off the age check in loadPlaylist. Without this extra,
		// onHandleIntent falls back to one day, and any file older than that would be reported
		// STALE.
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context,
				Audio473927_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE, (long)0);
		return intent;
	}
	
	/**
	 * Membuat service ini.
	 */
	public Audio473927_PlaylistManager() {
		// The IntentService uses this name for its worker thread. Every action below runs on that
		// thread, one intent at a time.
		super("Audio473927_PlaylistManager");
	}

	// Memuat playlist dari file yang disediakan.
	// Maksimal umur playlist dalam millisecond dari waktu terakhir kali dimodif. Diabaikan jika 0.
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Variable return playlist yang di-load dari file
		Playlist playlist = null;
		// Status operasi loading
		LoadStatus loadStatus;
		// The one-pass loop lets each failure path break to the single return. The result is
		// non-null only on the FRESH path.
		do {
			// Buat loader baru
			loader = new Playlist.PlaylistLoader();
			if (loader == null) {
				break;
			}
			try {
				// Waktu saat ini dalam milisecond
				final long now = System.currentTimeMillis();
				// Baca file playlist
				loader.load(Audio473927_PlaylistManager.this, filename);				
				// Jika loader dibatalkan atau gagal, playlist tidak di-load
				if ((loader.isCancelled()) || (loader.hasFailed())) {
					// A cancelled load writes no status here; onHandleIntent reports it. A failed
					// one is broadcast as not loaded with ERROR_LOADING.
					if (loader.hasFailed()) {
						setStatus(LoadStatus.ERROR_LOADING);
					}
					break;
				}
				// Berapa lama sejak playlist terakhir dimodif, dalam milisecond
				final long lastLoadAge = now - loader.timestamp;
				// Umur playlist maksimum tidak dicek atau tidak terlampaui. Playlist siap di-load
				if (!(maxAgeMillis > 0 && (lastLoadAge < 0 || lastLoadAge > maxAgeMillis))) {
					// Memuat playlist dari file
					playlist = loader.build(Audio473927_PlaylistManager.this);
					// Playlist sukses di-load
					loadStatus = LoadStatus.FRESH;
					setStatus(loadStatus);
					// Beri tahu AudioService tentang playlist yang baru di-load
					AudioService.onPlaylistLoaded(playlist);
					// Stop looping
					break;
				}
				// Umur playlist terlalu tua, dan playlist tak di-load
				loadStatus = LoadStatus.STALE;
				// Save status di SharedPreferences
				setStatus(loadStatus);
			}
			// Terjadi error ketika loading
			catch (FileNotFoundException e) {
				// FileNotFoundException must stay above IOException, because it is a subclass.
				// Swapping the two catches does not compile.
				loadStatus = LoadStatus.NOT_FOUND;
				// Save status di SharedPreferences
				setStatus(loadStatus);
				break;
			}
			catch (IOException e) {
				e.printStackTrace();
				loadStatus = LoadStatus.ERROR_LOADING;
				// Save status di SharedPreferences
				setStatus(loadStatus);
				break;
			}
		} while (false);
		return playlist;
	}

	// Return status operasi playlist yang tersimpan di SharedPreferences
	static LoadStatus getStatus(ContextWrapper context) {
		// With no stored value this returns UNKNOWN. A stored value must be a LoadStatus constant
		// name, as setStatus writes it, or valueOf throws.
		LoadStatus savedStatus = LoadStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(
				STATUS_FILE_NAME, MODE_PRIVATE);
		if (settings == null || !settings.contains(STATUS)) {
			return savedStatus;
		}
		return LoadStatus.valueOf(settings.getString(STATUS, savedStatus.name()));
	}

    /*
     * Gets tag prefix yang digunakan oleh kelas ini
     */
	public static String getPrefix() {
		// The trailing dot lets the action and broadcast constants append their suffix directly.
		return "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.Audio473927.PlaylistManager.";
	}

	/**
	 * Mengganti playlist aktif dengan playlist yang disediakan.
	 * @param newPlaylist playlist terbaru.
	 */
	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}

	// Menyimpan playlist ke nama file yang disediakan
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips the write and ends as ERROR_SAVING
		// with an error broadcast.
		if (!(playlist == null || filename == null || "".equals(filename))) {
			// Status saat ini adalah menyimpan playlist ke file
			setStatus(LoadStatus.SAVING);
			// Buat object Playlist loader
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				// Simpan playlist ke file
				loader.save(Audio473927_PlaylistManager.this, filename);
				// Status saat ini adalah playlist tersimpan di file
				setStatus(LoadStatus.SAVED);
				// Kirim broadcast 
				Intent savedIntent = new Intent();
				savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				savedIntent.putExtra(EXTRA_FILENAME, filename);
				localBroadcastManager.sendBroadcast(savedIntent);	
				return;
			}
			catch (IOException e) {
				// An I/O failure after SAVING is reported as ERROR_SAVING below.
				e.printStackTrace();
			}
		}
		// Playlist tidak dapat disimpan ke file yang disediakan. Broadcast.
		setStatus(LoadStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	// Menyimpan status operasi playlist terkini ke shared preferences
	private void setStatus(LoadStatus newStatus) {
		// The in-memory field is set first, so broadcastError reports the new status even when
		// preferences are unavailable.
		status = newStatus;
		SharedPreferences settings = getSharedPreferences(
				STATUS_FILE_NAME, MODE_PRIVATE);
		if (settings == null) {
			return;
		}
		SharedPreferences.Editor editor = settings.edit();
		if (editor == null) {
			return;
		}
		// Simpan status
		editor.putString(STATUS, newStatus.name());
		// commit() writes synchronously, so the static status queries see the new value before any
		// broadcast that follows.
		editor.commit();
	}

	// Broadcast kesalahan beserta status terkini, nama file dan id playlist jika ada.
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Every caller sets status just before this call, so receivers get the reason for the
		// failure.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(errorIntent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	// Return apakah service sedang mengexpand playlist
	static boolean isExpanding(ContextWrapper context) {
		// This reads the persisted status, not the field. A value left by an earlier process run
		// is still reported.
		return getStatus(context) == LoadStatus.EXPANDING;
	}
	
	// Return true jika service sedang memuat atau mengexpand playlist
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final LoadStatus status = getStatus(context);
		return status == LoadStatus.LOADING || status == LoadStatus.EXPANDING;
	}

	// return apakah service sedang menyimpan atau mengexpand playlist
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final LoadStatus status = getStatus(context);
		return status == LoadStatus.SAVING || status == LoadStatus.EXPANDING;
	}

	/**
	 * Menyiapkan service dan objek broadcast lokal.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast path uses this object. onCreate runs before any intent is handled.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Membersihkan PlaylistManager(). Run ketika service di-destroy.
	 */
	@Override
	public void onDestroy() {
		// Loader masih berjalan dan tidak sedang menyimpan
		if (status != LoadStatus.SAVING && (loader != null) && (loader.isLoading() || loader.isSaving())) {
			// Batalkan loader
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// Expander masih berjalan
		if ((expander != null) && (expander.isRunning() || expander.isPending())) {
			// An expansion is cancelled while it is pending as well as while it is running. A
			// loader is left alone while status is SAVING.
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored and leaves the stored status unchanged.
		if (intent == null) {
			return;
		}
		Playlist playlist;
		Intent resultIntent;
		final String action = intent.getAction();
		if (ACTION_LOAD_PLAYLIST.equals(action)) {
			// Service mulai menjalankan load playlist.
			setStatus(LoadStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// The default is one day when the extra is absent. createLoadIntent always sends 0.
			final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE, DateUtils.DAY_IN_MILLIS);
			// An empty or missing filename fails before any loader is created.
			if (filename == null || "".equals(filename)) {
				setStatus(LoadStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			// Melakukan pemuatan playlist
			playlist = loadPlaylist(filename, maxAgeMillis);
			// Cancellation is checked only after loading returns, so a finished load is discarded.
			// The cancelled flag is never reset during the life of this instance.
			if ((cancelled) || ((loader != null) && (loader.isCancelled())) ||
                    ((expander != null) && (expander.isCancelled()))) {
				setStatus(LoadStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// Playlist berhasil terload
			if (playlist != null) {
				if (playlist != null) {
					// currentPlaylist is replaced only on success, before the loaded broadcast
					// goes out.
					resultIntent = new Intent();
					resultIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Jadikan playlist yang baru di-load sebagai playlist aktif
					currentPlaylist = playlist;
					resultIntent.putExtra(EXTRA_FILENAME, filename);
					resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					localBroadcastManager.sendBroadcast(resultIntent);
				}
				return;
			}
			// Playlist ga bisa terload
			resultIntent = new Intent();
			resultIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// The status here is STALE, NOT_FOUND or ERROR_LOADING, or LOADING when the loader is
			// null.
			resultIntent.putExtra(EXTRA_STATUS, status.name());
			resultIntent.putExtra(EXTRA_FILENAME, filename);
			localBroadcastManager.sendBroadcast(resultIntent);
			return;
		}
		if (ACTION_EXPAND_PLAYLIST.equals(action)) {
			// Service mulai menjalankan ekpansi playlist
			setStatus(LoadStatus.EXPANDING);
			// Playlist yang akan diexpand
			final Playlist sourcePlaylist = currentPlaylist;
			// Expansion works on the shared currentPlaylist, so a load or setCurrentPlaylist must
			// come first.
			if (sourcePlaylist == null) {
				// Tidak ada playlist untuk diexpand
				setStatus(LoadStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			playlist = null;
			// Ambil id playlist dari playlist saat ini
			final String playlistId = sourcePlaylist.id;
			// Each id defaults to 0. getStringArray throws Resources.NotFoundException for an id
			// that does not exist, so callers must pass all four.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename still yields true here. savePlaylist then rejects it and reports
			// ERROR_SAVING.
			final boolean saveAfterExpanding = !"".equals(filename) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			if (cancelled) {
				// Pengguna telah membatalkan expanding playlist
				setStatus(LoadStatus.CANCELLED_EXPANDING);
				broadcastError(null, sourcePlaylist.id);
				return;
			}
			else if (sourcePlaylist != null) {
				Resources resources = getResources();
				if (resources != null) {
					expander = new Playlist.PlaylistBuilder(sourcePlaylist.id, sourcePlaylist.audioFolder);
					if (expander != null) {
						final String[] files = resources.getStringArray(filesResId);
						final String[] titles = resources.getStringArray(titlesResId);
						final String[] descriptions = resources.getStringArray(descriptionsResId);
						final String[] trackTypes = resources.getStringArray(trackTypesResId);
						// Salin nilai-nilai dari playlist saat ini
						expander.loadMode = sourcePlaylist.loadMode;
						expander.shuffleMode = sourcePlaylist.shuffleMode;
						expander.repeatMode = sourcePlaylist.repeatMode;
						expander.ownerClassName = sourcePlaylist.ownerClassName;
						playlist = expander
								.addTracks(files, titles, descriptions, trackTypes)
								.build();
					}
				}
			}
			// A cancel that arrives during building is seen only after build returns, and the
			// result is dropped.
			if ((expander != null) && (expander.isCancelled())) {
				// Pengguna telah membatalkan expanding playlist
				setStatus(LoadStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			if (playlist != null) {
				// Status playlist yang telah diexpand
				setStatus(LoadStatus.EXPANDED);
				// Beri tahu AudioService tentang playlist yang diexpand
				AudioService.onPlaylistExpanded(playlist);
				if (playlist != null) {
					// Kirim broadcast status playlist yang telah diexpand
					resultIntent = new Intent();
					resultIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Jadikan playlist hasil ekspansi sebagai playlist aktif
					currentPlaylist = playlist;
					resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					localBroadcastManager.sendBroadcast(resultIntent);
				}
				// The save runs after the expanded broadcast and stores the expanded playlist.
				// Status then moves from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
				if (saveAfterExpanding) {
					savePlaylist(playlist, filename);
				}
				return;
			}
			// Playlist tidak bisa terexpand
			setStatus(LoadStatus.ERROR_EXPANDING);
			broadcastError(null, playlistId);
			return;
		}
		if (ACTION_SAVE_PLAYLIST.equals(action)) {
			// Layanan ini mulai menyimpan playlist ke file.
			setStatus(LoadStatus.SAVING);
            // Playlist yang akan disimpan
			playlist = currentPlaylist;
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// With no current playlist, this ends as ERROR_SAVING with an error broadcast.
			savePlaylist(playlist, filename);
			return;
		}
		// Cancel intents also reach this queue through super.onStartCommand. They need no work
		// here.
		if (ACTION_CANCEL.equals(action)) {
			// Pembatalan ditangani di onStartCommand()
            return;
		}
	}

    /**
     * Menangani permintaan pembatalan sebelum intent diteruskan ke antrean IntentService.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action;
        if (intent != null) {
            action = intent.getAction();
            // This runs on the main thread before the intent is queued, so it can reach a loader
            // or expander busy on the worker thread. That is why those fields are volatile.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                	// Batalkan loader
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                	// Batalkan expander
                    expander.cancel();
                }
                // Matikan service ini
                stopSelf();
            }
        }
        // Every intent, cancel included, is still handed to IntentService for queuing.
        return super.onStartCommand(intent, flags, startId);
    }
}
