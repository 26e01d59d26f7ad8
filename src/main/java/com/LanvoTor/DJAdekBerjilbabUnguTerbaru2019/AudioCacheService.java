/*
 * Keeps the download entries of one named audio cache file in memory at a time. It starts other
 * components to download files, to load and save cache files, and to record finished downloads
 * into a cache file that is not the current one. Commands arrive through onStartCommand or from
 * bound callers. Results come back as local broadcasts to the four inner receivers, which update
 * cacheMap, the pending set and the download counter, then send AudioCache broadcasts of their
 * own. The static cacheMaps registry carries maps between this service and those components by
 * file name. changedAt and savedAt decide when a save is due, and savingFile and loadingFile stop
 * the same file from being saved or loaded twice while a request is in flight.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound callers get a ServiceBinder wrapping this instance and call the public methods directly.
 * onUnbind returns true, so those callers can rebind later.
 */
public class AudioCacheService extends Service implements AudioCacheListener {

    /**
     * Static, so it is shared by every instance. It is created lazily in putMap and stays null
     * until then; getMap treats null as empty. It is a ConcurrentHashMap, so concurrent put, get
     * and remove calls don't corrupt it.
     */
    private static Map<String, AudioCacheMap> cacheMaps = null;

    /**
     * Stamped when the saver reports SAVED for savingFile. hasChanged compares it with changedAt.
     */
    private long savedAt;
    /**
     * Bumped on each state change reported by the current map and after each completed load. Both
     * timestamps start at 0, so nothing counts as changed before the first state change.
     */
    private long changedAt;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Counts downloads that started the foreground notification and have not yet reported a
     * result. Each result decrements it and clamps it at 0. Reaching 0 triggers saveIfChanged and
     * removes the notification.
     */
    private int activeDownloads = 0;
    /**
     * URIs known to be downloading for this service. It is null rather than empty when nothing is
     * pending: every remove is followed by nulling on empty, and isQueued and markQueued both
     * handle null.
     */
    private Set<String> pendingDownloads;
    /**
     * The cache file whose entries cacheMap holds. It stays empty until setCurrentFile or switchTo
     * sets it, and many paths fall back to it when no name is given.
     */
    private String currentFile = "";
    /**
     * Name of the file the loader is working on, or empty when idle. loadFile refuses to start a
     * second load of the same name.
     */
    private String loadingFile;
    /**
     * A file waiting to be loaded once the current save ends. The saver receiver loads it on any
     * save outcome, and loadFile clears it when it starts that file itself.
     */
    private String pendingFile = "";
    /**
     * Name of the file the saver is writing. startSave skips a name that is already being saved,
     * and the saver receiver only acts on broadcasts whose name matches this field.
     */
    private String savingFile;
    /**
     * Carries both the outgoing AudioCache broadcasts and the incoming results of the worker
     * components. It is set in onCreate, so nothing that sends may run before onCreate.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * Optional outside listener. internalStatusListener calls it after broadcasting each state
     * change.
     */
    private CacheStatusListener statusListener;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Given to every map this service adopts. A successful deletion by the map becomes a DELETED
     * broadcast; a failed one becomes an ERROR broadcast with the localized message naming the
     * path.
     */
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public final void onDeleted(String key, String path, boolean success) {
            if (success) {
                sendDeleted(key, path);
            } else {
                sendError(key, getString(R.string.unable_to_delete_file, path));
            }
        }
    };
    /**
     * The map for currentFile. Field initializers run in order, so internalStatusListener is still
     * null at this point; onCreate attaches it afterwards. switchTo and a merge load replace this
     * map, and onDestroy sets it to null, which is why most accessors check it.
     */
    AudioCacheMap cacheMap = new AudioCacheMap(deleteListener);
    private FileDownloaderReceiver downloaderReceiver;
    /**
     * Attached to whichever map is current. Each state change marks the cache as changed,
     * broadcasts STATUS_CHANGE with the enum name of the state and the key, and then forwards the
     * change to statusListener if one is set.
     */
    private CacheStatusListener internalStatusListener = new CacheStatusListener() {
        @Override
        public final void onStateChanged(String key, CacheItem.CacheState state) {
            // This stamp is what makes hasChanged true, so the next saveIfChanged call writes the
            // map.
            changedAt = System.currentTimeMillis();

            Intent intent = new Intent();
            intent.setAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.STATUS", state.name());
            intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILE", key);
            broadcastManager.sendBroadcast(intent);

            if (statusListener != null) {
                statusListener.onStateChanged(key, state);
            }
        }
    };


    /**
     * Registers a map under a file name, or removes the entry when map is null. A null or empty
     * name does nothing. ConcurrentHashMap cannot hold null values, so the null case has to remove
     * the entry rather than put it.
     */
    public static void putMap(String uuid, AudioCacheMap map) {

        if (uuid != null && uuid.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if (cacheMaps != null) {
                if (map != null) {
                    cacheMaps.put(uuid, map);
                } else {
                    cacheMaps.remove(uuid);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty name, when nothing has been registered yet, or when the
     * name has no entry.
     */
    public static AudioCacheMap getMap(String uuid) {

        if (uuid != null && uuid.length() > 0) {
            if (cacheMaps != null) {
                return cacheMaps.get(uuid);
            }
        }

        return null;
    }

    /**
     * Saves currentFile only when a state change came after the last confirmed save. startSave
     * still ignores an empty currentFile and a file that is already being saved.
     */
    private void saveIfChanged() {

        if (hasChanged()) {
            System.currentTimeMillis();
            startSave(currentFile, cacheMap);
        }
    }

    /**
     * Writes the 'notfound_' + name flag to private preferences. loadCache reads the same key and
     * skips any file flagged this way. Null or empty names are ignored, and apply writes to disk
     * asynchronously.
     */
    private static void markNotFound(Context context, String filename) {

        if (filename != null && filename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    String key = "notfound_" + filename;
                    editor.putBoolean(key, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Only the file name travels in the intent, so the map is put in the static registry first for
     * the saver to find. savingFile is set before the start call. For example, two quick saves of
     * "a" send one intent until SAVED, CANCELLED or ERROR clears savingFile.
     */
    private void startSave(String filename, AudioCacheMap map) {

        if (filename != null && filename.length() > 0 && map != null && !filename.equals(savingFile)) {

            Intent saveIntent = new Intent(this, AudioCacheSaver.class);
            putMap(filename, map);
            saveIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILENAME", filename);
            savingFile = filename;

            // The compat helper calls startForegroundService on API 26 and later and startService
            // on older versions.
            ContextCompat.startForegroundService(this, saveIntent);

        }
    }

    /**
     * Makes filename current. With no registered map, it registers a fresh empty map and requests
     * a load; the later LOADED broadcast calls back in here and picks up the registered map. With
     * a registered map, it attaches this service's listeners and, when saveNew is true, first
     * merges in the entries of the map being left.
     */
    private void switchTo(String filename, boolean saveNew) {

        AudioCacheMap savedMap = getMap(filename);

        if (savedMap == null) {
            cacheMap = new AudioCacheMap(deleteListener);
            cacheMap.statusListener = internalStatusListener;
            putMap(filename, cacheMap);
            loadFile(filename);
        } else {
            savedMap.deleteListener = deleteListener;
            savedMap.statusListener = internalStatusListener;

            // The merge is skipped when the registered map already is the current map, since
            // merging a map into itself would do nothing.
            if (saveNew && cacheMap != null && savedMap != cacheMap) {
               savedMap.mergeFrom(cacheMap);
            }

            cacheMap = savedMap;
        }

        // Set in both branches, even while the load requested above is still running. This lets
        // the loader receiver accept the LOADED result for this name.
        currentFile = filename;
    }

    /**
     * For example, changedAt 1000 and savedAt 900 means there are unsaved changes; equal values
     * count as saved.
     */
    private boolean hasChanged() {
        return (changedAt > savedAt);
    }

    /**
     * Built once and reused, so progress updates keep changing one notification. The "audio_cache"
     * id must match the channel created in onCreate, and setOnlyAlertOnce keeps repeated updates
     * silent.
     */
    private NotificationCompat.Builder getNotificationBuilder() {

        if (notificationBuilder == null) {
            Context context = getApplicationContext();
            String channelId = "audio_cache";

            notificationBuilder = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }

        return notificationBuilder;
    }

    /**
     * Saves the current map under whatever name is given, even a name other than currentFile.
     * setCurrentFile relies on this when it leaves a file.
     */
    private void saveFile(String filename) {
        startSave(filename, cacheMap);
    }

    /**
     * The set is created lazily because the receivers reset it to null when it empties. Adding a
     * URI that is already present changes nothing.
     */
    private void markQueued(String uri) {

        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }

        pendingDownloads.add(uri);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    /**
     * Must run before any command or receiver. It sets broadcastManager, initializes the network
     * and map helpers, creates the notification channel, and registers the four receivers. Each
     * receiver is registered only while its field is null, so none is registered twice.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter filter;
        broadcastManager = LocalBroadcastManager.getInstance(this);
        NetworkUtils.init(this);
        AudioCacheMap.init(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist from API 26. The channel has low importance, no badge, light
        // or vibration, and is hidden on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "audio_cache";
            String desc = getString(R.string.audio_manager_notification_channel);
            NotificationChannel channel = new NotificationChannel(channelId, desc, NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // Replaces a missing map or the shared EMPTY map, so entries are never written into the
        // shared instance.
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
            cacheMap = new AudioCacheMap(deleteListener);
        }

        // Attached here because the field initializer of cacheMap runs before
        // internalStatusListener is assigned.
        cacheMap.statusListener = internalStatusListener;

        // Receives the downloader's broadcasts for every download, including downloads tagged with
        // another cache file.
        if (downloaderReceiver == null) {
            filter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null) {
            filter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                // Cleared so that startSave accepts any file until a save is started.
                savingFile = "";
            }
        }

        if (loaderReceiver == null) {
            filter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                // Cleared so that loadFile accepts any file until a load is started.
                loadingFile = "";
            }
        }

        if (updaterReceiver == null) {
            filter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }

    }

    /**
     * Receivers are unregistered first, so no result arrives during teardown. Any unsaved change
     * is then handed to the saver, which reads the map from the static registry. Detaching the
     * listeners stops a registered map from calling back into this destroyed instance.
     */
    @Override
    public void onDestroy() {

        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFile = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // Must run before cacheMap is set to null, because startSave needs the map.
        saveIfChanged();

        if (cacheMap != null) {
            cacheMap.statusListener = null;
            cacheMap.deleteListener = null;
        }

        cacheMap = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Dispatches on the intent action; START and SET_ITEM do nothing. SAVE_CACHE and LOAD_CACHE
     * fall back to currentFile when no name is given. START_NOT_STICKY means the system does not
     * recreate the service after killing it unless intents are still waiting.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();

        if (action.equals("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.START")) {

        } else if (action.equals("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILENAME");

            if ((filename == null || filename.length() == 0) && currentFile != null && currentFile.length() > 0) {
                filename = currentFile;
            }

            // For example, ONLY_IF_CHANGED false always saves; true with changedAt 500 and savedAt
            // 700 skips the save.
            if (!intent.getBooleanExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.ONLY_IF_CHANGED", false) || hasChanged()) {
                saveFile(filename);
            }

        } else if (action.equals("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILENAME");

            if ((filename == null || filename.length() == 0) && currentFile != null && currentFile.length() > 0) {
                filename = currentFile;
            }

            loadFile(filename);
        } else if (action.equals("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.SET_ITEM")) {

        } else if (action.equals("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DOWNLOAD")) {
            String uri = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY_INTENT");
            download(uri, overwrite, autoplay, autoplayIntent);

        } else if (action.equals("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.action.DELETE")) {
            String uri = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI");
            deleteCachedFile(uri);

        }

        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // true: onRebind() is called for later clients
        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {


        super.onTaskRemoved(rootIntent);
    }

    /**
     * Switches to another cache file. filename must be non-null. An empty name is ignored and the
     * current name is a no-op. When no map exists, it goes straight to switchTo without merging.
     */
    public final void setCurrentFile(String filename) {

        if (filename.length() > 0) {

            if (cacheMap != null) {
                if (filename.equals(currentFile)) { // Don't touch anything if nothing has changed
                    return;
                } else {
                    // Leaving a named file: its map is registered and saved under the old name,
                    // and then the new file is taken without merging.
                    String oldFile = currentFile;

                    if (oldFile != null && oldFile.length() > 0) {
                        // Registered first so the saver finds this exact map under the old name,
                        // and so switchTo finds it again if that file becomes current later.
                        putMap(oldFile, cacheMap);
                        saveFile(oldFile);
                    } else {
                        // With no previous name, the entries gathered so far are merged into the
                        // new file's map rather than dropped.
                        switchTo(filename, true);
                        return;
                    }
                }
            }

            switchTo(filename, false);
        }
    }

    /**
     * Delegates to the current map. It returns false when there is no map, as after onDestroy.
     */
    public final boolean isCached(String uri) {

        if (cacheMap != null) {
            return cacheMap.isCached(uri);
        }

        return false;
    }

    /**
     * Delegates to the current map like isCached, and also returns false when there is no map.
     */
    public final boolean contains(String uri) {

        if (cacheMap != null) {
            return cacheMap.contains(uri);
        }

        return false;
    }

    public final boolean download(String url) {
        return download(url, false, false, null);
    }

    /**
     * Returns true when the URI is already queued, already cached with its file present, or a
     * download was started. It returns false for a null or empty URL, no map, or no network. With
     * overwrite false, a cached entry whose file has vanished goes on to a fresh download.
     */
    public final boolean download(String url, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {

        if (isQueued(url)) {
            return true;
        } else {
            if (cacheMap != null && url != null && url.length() > 0) {
                if (!overwrite && cacheMap.isCached(url)) {
                    String path = cacheMap.getPath(url);
                    File file = new File(path);
                    if (file.exists()) {
                        // Marking the entry READY fires a STATUS_CHANGE through the internal
                        // listener. ALREADY_IN_CACHE then tells listeners where the file is.
                        cacheMap.setState(url, CacheItem.CacheState.READY);
                        Intent intent = new Intent();
                        intent.setAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.broadcast.ALREADY_IN_CACHE");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", url);
                        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TO_PATH", path);
                        broadcastManager.sendBroadcast(intent);

                        return true;
                    }
                }

                // Each started download counts once and puts the service in the foreground with
                // the shared notification, starting with empty text. The receivers undo this as
                // results arrive.
                if (NetworkUtils.isOnline()) {
                    notificationBuilder = getNotificationBuilder().setContentText("");
                    Notification notification = notificationBuilder.build();
                    activeDownloads++;
                    startForeground(R.id.audio_download_notification, notification);

                    // QUEUED is set before the target path is built, and the cache directory is
                    // created if it is missing.
                    cacheMap.setState(url, CacheItem.CacheState.QUEUED);
                    File cacheDir = new File(cacheMap.getCacheDir());
                    cacheDir.mkdirs();

                    // The path is stored in the map and read back for the intent, so the
                    // downloader writes exactly where the map expects the file.
                    String path = cacheMap.buildPath(url);
                    cacheMap.setPath(url, path);

                    Intent downloadIntent = new Intent(this, FileDownloader.class);
                    downloadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", url);
                    downloadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TO_PATH", cacheMap.getPath(url));
                    downloadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.ACCEPT_HEADER", "audio/*");
                    downloadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY", autoplay);
                    // Tags the download with the current cache file name. The downloader receiver
                    // compares this tag with currentFile to decide whether the result belongs to
                    // the map in memory.
                    downloadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUDIO_CACHE_FILENAME", currentFile);
                    downloadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TIMESTAMP", System.currentTimeMillis());

                    if (autoplayIntent != null) {
                        downloadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY_INTENT", autoplayIntent);
                    }

                    // The downloader always gets false here. The overwrite argument only decides
                    // whether the cache check above is skipped.
                    downloadIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.OVERWRITE", false);

                    ArrayList<String> errorTypes = new ArrayList<>();
                    errorTypes.add("text/html");
                    downloadIntent.putStringArrayListExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.UNACCEPTABLE_MIME_TYPES", errorTypes);

                    startService(downloadIntent);
                    // Marked only after startService, so isQueued stays true for this URI until a
                    // result removes it.
                    markQueued(url);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only QUEUED or DOWNLOADING entries get a CANCEL request. The state change and the counter
     * update happen later, when the downloader's CANCELLED broadcast arrives.
     */
    public final void cancelDownload(String uri) {

        if (cacheMap != null && uri != null && uri.length() > 0) {
            CacheItem.CacheState state = cacheMap.getState(uri);
            if (state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING) {
                Intent intent = new Intent(
                        "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.FileDownloader.action.CANCEL",
                        null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", uri);
                intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUDIO_CACHE_FILENAME", currentFile);
                startService(intent);
            }
        }
    }

    /**
     * Returns true for any cached URI, even one with an empty path; it returns false when the URI
     * is not cached, there is no map, or the URI is empty. A missing file resets the entry at once
     * without a DELETED broadcast.
     */
    public final boolean deleteCachedFile(final String uri) {

        if (cacheMap != null && uri != null && uri.length() > 0) {
            if (cacheMap.isCached(uri)) {
                final String path = cacheMap.getPath(uri);
                if (path != null && path.length() > 0) {
                    File file = new File(path);
                    if (file.exists()) {
                        // The callback captures uri and path, which is why both are final. It
                        // reads cacheMap when it runs, so it updates whichever map is current at
                        // that time. The entry becomes not downloaded and READY only if deletion
                        // succeeded.
                        FileDeleteTask.FileDeleteCallback callback = new FileDeleteTask.FileDeleteCallback() {
                            @Override
                            public final void onResult(boolean success) {
                                if (success) {
                                    cacheMap.setDownloaded(uri, false);
                                    cacheMap.setState(uri, CacheItem.CacheState.READY);

                                    sendDeleted(uri, path);
                                } else {
                                    sendError(uri, getString(R.string.unable_to_delete_file, path));
                                }
                            }
                        };
                        new FileDeleteTask(callback).execute(path);

                        return true;
                    } else { // File no longer exists
                        cacheMap.setDownloaded(uri, false);
                        cacheMap.setState(uri, CacheItem.CacheState.READY);
                    }
                }

                return true;
            }

        }

        return false;
    }

    /**
     * Like the setters that follow, this delegates to the current map and does nothing when there
     * is none.
     */
    public final void setProgress(String key, int progress) {

        if (cacheMap != null) {
            cacheMap.setProgress(key, progress);
        }
    }

    public final void setDownloaded(String key, boolean downloaded) {

        if (cacheMap != null) {
            cacheMap.setDownloaded(key, downloaded);
        }
    }

    public final void setState(String key, CacheItem.CacheState state) {

        if (cacheMap != null) {
            cacheMap.setState(key, state);
        }
    }

    /**
     * Returns an empty string when there is no map; getItem returns CacheItem.empty() in the same
     * case.
     */
    public final String getPath(String key) {

        if (cacheMap != null) {
            return cacheMap.getPath(key);
        }

        return "";
    }

    public final CacheItem getItem(String key) {

        if (cacheMap != null) {
            return cacheMap.getItem(key);
        }

        return CacheItem.empty();
    }

    /**
     * True only for URIs that download() started or that a DOWNLOADING broadcast re-marked, until
     * a result removes them.
     */
    final boolean isQueued(String uri) {
        return (pendingDownloads != null && uri != null && pendingDownloads.contains(uri));
    }

    /**
     * loadingFile is set before starting, so repeated calls for the same name are ignored until
     * LOADED, CANCELLED, FILE_NOT_FOUND or ERROR for that name clears it. Starting the pending
     * file also clears pendingFile, so the saver receiver won't load it again.
     */
    final void loadFile(String filename) {

        if (filename != null && filename.length() > 0 && !filename.equals(loadingFile)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILENAME", filename);
            loadingFile = filename;
            startService(intent);

            if (filename.equals(pendingFile)) {
                pendingFile = "";
            }
        }
    }

    /**
     * Asks the loader to merge another cache file into the current map and then delete that file.
     * filename must be non-null. Files flagged by markNotFound and the current file are skipped.
     * loadingFile is not involved, so each call starts the loader again.
     */
    public final void loadCache(String filename) {

        if (filename.length() > 0) {
            boolean notFound = false;

            if (filename.length() > 0) {
                SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (prefs != null) {
                    notFound = prefs.getBoolean("notfound_" + filename, false);
                }
            }

            if (!notFound && !filename.equals(currentFile)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILENAME", filename);
                intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    /**
     * Handles loader results. A plain load takes effect only for the current file. A merge load
     * folds the current entries into the loaded map, makes that map current, and removes the
     * loaded file. Cancel and error results only count when their name matches loadingFile.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILENAME");

                if (filename != null && filename.length() > 0) {
                    boolean merge = intent.getBooleanExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.MERGE_AND_DELETE", false);

                    // A plain load takes effect only if its file is still current; otherwise the
                    // result is ignored.
                    if (!merge) {
                        if (filename.equals(currentFile)) {
                            // saveNew true merges the entries gathered in the temporary map during
                            // loading into the loaded map.
                            switchTo(filename, true);

                            if (filename.equals(pendingFile)) {
                                pendingFile = "";
                            }

                            // Counted as a change, so the merged result is written on the next
                            // save.
                            changedAt = System.currentTimeMillis();
                            sendLoaded(filename);

                            loadingFile = "";
                        }
                    } else {
                        // A merge load of the current file itself is ignored.
                        if (filename != null && filename.length() > 0 && !filename.equals(currentFile)) {
                            AudioCacheMap loadedMap = getMap(filename);

                            if (loadedMap != null) {
                                if (loadedMap != null) {
                                    loadedMap.deleteListener = deleteListener;
                                    loadedMap.statusListener = internalStatusListener;

                                    // Merging only when the maps differ and a current map exists
                                    // avoids merging a map into itself or from null.
                                    if (loadedMap != cacheMap && cacheMap != null) {
                                        loadedMap.mergeFrom(cacheMap);
                                    }

                                    // The loaded map becomes current and is registered under
                                    // currentFile, so from now on it stands for the current file,
                                    // not for filename.
                                    cacheMap = loadedMap;

                                    putMap(currentFile, cacheMap);
                                }

                                // getFileStreamPath resolves the name inside the app's private
                                // files directory. After merging, that file is deleted and the
                                // result of the deletion is ignored.
                                File file = getFileStreamPath(filename);
                                final String path = file.getAbsolutePath();

                                if (file.exists()) {
                                    FileDeleteTask.FileDeleteCallback callback = new FileDeleteTask.FileDeleteCallback() {
                                        @Override
                                        public final void onResult(boolean success) {
                                        }
                                    };

                                    new FileDeleteTask(callback).execute(path);
                                }

                                // Flagged so loadCache never merges this file again, and its
                                // registry entry is dropped because its entries now live under
                                // currentFile.
                                markNotFound(AudioCacheService.this, filename);

                                if (cacheMaps != null && filename.length() > 0) {
                                    cacheMaps.remove(filename);
                                }

                                // Counts the merge as a change, so the next saveIfChanged writes
                                // the combined map under currentFile.
                                changedAt = System.currentTimeMillis();
                                sendLoaded(filename);

                            }
                        }
                    }

                }
            } else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILENAME");
                // Only a cancel for the file being loaded is passed on; a cancelled merge load,
                // which never sets loadingFile, sends nothing.
                if (filename != null && filename.equals(loadingFile)) {
                    sendCancelled(filename);
                    loadingFile = "";
                }
            } else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                // For a merge load, a missing file is flagged so it is not requested again. For a
                // plain load of the file being loaded, it becomes a generic ERROR broadcast.
                String filename = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILENAME");
                boolean merge = intent.getBooleanExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.MERGE_AND_DELETE", false);

                if (merge) {
                    markNotFound(AudioCacheService.this, filename);
                } else {

                    if (filename != null && filename.equals(loadingFile)) {
                        sendError();
                        loadingFile = "";
                    }
                }
            } else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILENAME");
                boolean merge = intent.getBooleanExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.MERGE_AND_DELETE", false);

                // Errors during a merge load send no broadcast.
                if (!merge) {
                    if (filename != null && filename.equals(loadingFile)) {
                        sendError();
                        loadingFile = "";
                    }
                }
            }
        }
    }

    /**
     * Only results for savingFile count. All three outcomes clear savingFile and then load
     * pendingFile if one is waiting, so a queued load runs only after the save has ended.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILENAME");

                if (filename != null && filename.equals(savingFile)) {
                    // savedAt is stamped when the result arrives. For example, a change at 1000
                    // during a save confirmed at 1200 leaves hasChanged false afterwards.
                    savedAt = System.currentTimeMillis();

                    Intent newIntent = new Intent();
                    newIntent.setAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.broadcast.SAVED");
                    newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    newIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(newIntent);

                    savingFile = "";

                    if (pendingFile != null && pendingFile.length() > 0) {
                        loadFile(pendingFile);
                        pendingFile = "";
                    }
                }
            } else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILENAME");

                if (filename != null && filename.equals(savingFile)) {
                    sendCancelled(filename);
                    savingFile = "";

                    if (pendingFile != null && pendingFile.length() > 0) {
                        loadFile(pendingFile);
                        pendingFile = "";
                    }
                }
            } else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILENAME");

                if (filename != null && filename.equals(savingFile)) {
                    sendError();
                    savingFile = "";

                    if (pendingFile != null && pendingFile.length() > 0) {
                        loadFile(pendingFile);
                        pendingFile = "";
                    }
                }
            }

        }
    }

    /**
     * A generic error with an empty FILE extra and no message, used where no detail is available.
     */
    final void sendError() {
        Intent intent = new Intent();
        intent.setAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILE", "");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries a message and the affected key or file name in the same ERROR action as the generic
     * form.
     */
    final void sendError(String file, String error) {
        Intent intent = new Intent();
        intent.setAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.ERROR_MESSAGE", error);
        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILE", file);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Used for both load and save cancellations; the broadcast carries only the file name.
     */
    final void sendCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent after both a plain load and a merge load, with the name of the file that was read.
     */
    final void sendLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Uses the same FROM_URI and TO_PATH extras as the ALREADY_IN_CACHE and DOWNLOADING
     * broadcasts.
     */
    final void sendDownloaded(String key, String path) {
        Intent intent = new Intent();
        intent.setAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", key);
        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent by deleteListener and by deleteCachedFile's callback with the URI and the path removed.
     */
    final void sendDeleted(String key, String path) {
        Intent intent = new Intent();
        intent.setAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", key);
        intent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * A result applies to the in-memory map when its tag equals currentFile or its key is already
     * in cacheMap. Each action has its own if, but an intent carries one action, so at most one
     * block runs. cacheMap is used without a null check; onDestroy unregisters this receiver
     * before nulling cacheMap.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String cacheMapFilename = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUDIO_CACHE_FILENAME");
            // For example, a download started while "a" was current that finishes after a switch
            // to "b" has this flag false.
            boolean currentFileRelated = cacheMapFilename != null && cacheMapFilename.equals(currentFile);

            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String key = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI");
                if (key != null && key.length() > 0) {
                    if (currentFileRelated || cacheMap.contains(key)) {
                        String path = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TO_PATH");
                        cacheMap.setState(key, CacheItem.CacheState.DOWNLOADING);
                        // The URI is marked as pending even if this instance did not start the
                        // download, so its result later decrements the counter.
                        markQueued(key);

                        Intent newIntent = new Intent();
                        newIntent.setAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.broadcast.DOWNLOADING");
                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        newIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI", key);
                        newIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TO_PATH", path);
                        broadcastManager.sendBroadcast(newIntent);
                    }
                }
            }

            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String key = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI");
                if (key != null && key.length() > 0) {

                    if (currentFileRelated || cacheMap.contains(key)) {
                        String path = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TO_PATH");
                        boolean decrement = false;

                        // The flag is set before the state change, so statusListener, called
                        // during setState, already sees it.
                        cacheMap.setDownloaded(key, true);
                        cacheMap.setState(key, CacheItem.CacheState.DOWNLOADED);

                        if (intent.getBooleanExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY", false)) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                // A cancelled PendingIntent is ignored, and the download still
                                // counts as done.
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {

                                }
                            }
                        }

                        // The decision is made before the key is removed from pendingDownloads,
                        // since isQueued would be false afterwards.
                        if (currentFileRelated || isQueued(key)) {
                            decrement = true;
                        }

                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        sendDownloaded(key, path);

                        // For example, with two downloads running, the first result takes the
                        // count from 2 to 1 and keeps the notification; the second takes it to 0,
                        // saves if changed and removes the notification.
                        if (decrement) {
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // This also runs when the key is in cacheMap, so such an entry is updated here
                    // and in its own cache file.
                    if (!currentFileRelated) {
                        // Download belongs to another cache file: let the updater record it there
                        String path = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TO_PATH");
                        if (cacheMapFilename != null && !cacheMapFilename.isEmpty()) {
                            if (key != null && !key.isEmpty()) {
                                if (path != null && !path.isEmpty()) {
                                    Intent updaterIntent = new Intent(
                                            "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheUpdater.action.SET_DOWNLOADED",
                                            null, getApplicationContext(), AudioCacheUpdater.class);
                                    if (intent != null) {
                                        // All downloader extras are copied into the request first,
                                        // and then the file name, key and path are set explicitly.
                                        updaterIntent.putExtras(intent.getExtras());
                                    }
                                    updaterIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUDIO_CACHE_FILENAME", cacheMapFilename);
                                    updaterIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.KEY", key);
                                    updaterIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PATH", path);

                                    // The updater's SAVED, CANCELLED or ERROR broadcast later
                                    // settles the counter in AudioCacheUpdaterReceiver.
                                    ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                                }
                            }
                        }
                    }
                }
            }

            // The notification shows only the last path segment, for example "dir/song.mp3"
            // becomes "song.mp3". A backslash is tried when there is no slash, and a null path
            // gives empty text.
            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String key = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI");

                if (key != null && key.length() > 0) {

                    if (currentFileRelated || cacheMap.contains(key)) {
                        long progress = intent.getLongExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PROGRESS_BYTES", 0);
                        long total = intent.getLongExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TOTAL_BYTES", 0);
                        String path = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TO_PATH");
                        int idx;

                        if (path == null) {
                            path = "";
                        } else {
                            String title = path;
                            idx = path.lastIndexOf('/');
                            if (idx < 0) {
                                idx = path.lastIndexOf('\\');
                            }
                            if (idx >= 0) {
                                title = path.substring(idx + 1);
                            }

                            path = title;
                        }

                        notificationBuilder = getNotificationBuilder().setContentText(path);
                        // Byte counts are cast to int. Totals of 0, as when the extras are
                        // missing, remove the bar, because setProgress(0, 0, false) shows no
                        // progress.
                        notificationBuilder.setProgress((int) total, (int) progress, false);

                        Notification notification = notificationBuilder.build();
                        // Uses the same id as startForeground, so it replaces the foreground
                        // notification instead of adding one.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }

            // The entry is marked CANCELLED, but the counter drops only for downloads this service
            // tagged or still tracks as pending.
            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI");
                if (key != null && key.length() > 0) {
                    if (currentFileRelated || cacheMap.contains(key)) {
                        cacheMap.setState(key, CacheItem.CacheState.CANCELLED);
                        if (currentFileRelated || isQueued(key)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(key);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }

            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.FileDownloader.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI");
                if (key != null && key.length() > 0) {

                    if (currentFileRelated || cacheMap.contains(key)) {
                        cacheMap.setState(key, CacheItem.CacheState.ERROR);

                        // With a message, the ERROR broadcast names the key; without one, the
                        // generic error carries no key.
                        String error = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.ERROR_MESSAGE");
                        if (error != null && error.length() > 0) {
                            Intent newIntent = new Intent();
                            newIntent.setAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.broadcast.ERROR");
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            newIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.ERROR_MESSAGE", error);
                            newIntent.putExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FILE", key);
                            broadcastManager.sendBroadcast(newIntent);
                        } else {
                            sendError();
                        }

                        // As with cancellation, only tracked downloads release the counter and may
                        // end the foreground state.
                        if (currentFileRelated || isQueued(key)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(key);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Handles results of the updater, which records downloads into a cache file that is not
     * current. Entries are matched by the KEY extra instead of FROM_URI, and the current map is
     * not touched.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.KEY");
                if (key != null && key.length() > 0) {

                    String path = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PATH");

                    // Autoplay here depends on the AUTOPLAY and AUTOPLAY_INTENT extras carried by
                    // the updater's broadcast.
                    if (intent.getBooleanExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY", false)) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {

                            }
                        }
                    }

                    // DOWNLOADED is broadcast either way; the counter and foreground state change
                    // only for URIs still pending.
                    if (isQueued(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        sendDownloaded(key, path);

                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    } else {
                        sendDownloaded(key, path);
                    }


                }
            } else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                // A cancelled update sends no broadcast; it only releases a pending download and
                // may end the foreground state.
                String key = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.KEY");

                if (key != null && key.length() > 0) {
                    if (isQueued(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                // A failed update is handled like a cancelled one: no broadcast, only release of
                // the pending entry and the counter.
                String key = intent.getStringExtra("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.KEY");

                if (key != null && key.length() > 0) {

                    if (isQueued(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

}
