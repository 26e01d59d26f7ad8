/*
 * Keeps a URI-keyed index of cache entries in insertion order, guarded by the map's own monitor,
 * and stores it as JSON through save and load. Setters create an entry on first use through
 * obtain, so reads never add entries but writes always do. setState notifies statusListener
 * outside the lock and only on a real change, and mergeFrom takes another map's entries, deleting
 * replaced copies whose file name differs. init must run before paths are built, because the
 * folder is static and getCacheDir returns an empty string until then.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.content.Context;
import android.webkit.URLUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache index: one CacheItem per track URI. State changes go to statusListener, and a copy
 * that a merge replaces is deleted and reported to deleteListener. The copies live in the cache
 * folder that init names; items keep their file names relative to it.
 */
public class AudioCacheMap {

    public interface DeleteListener {
        void onDeleted(String key, String path, boolean success);
    }

    /**
     * A single shared map with no delete listener, so merges into it report no deletions.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(null);

    /**
     * Static, so one folder serves every map; null until init runs.
     */
    private static File cacheRoot;

    /**
     * Both listeners are package-visible and set directly by callers; each is copied to a local
     * before use so a concurrent change cannot null it between the check and the call.
     */
    DeleteListener deleteListener;
    CacheStatusListener statusListener;
    /**
     * A LinkedHashMap keeps insertion order, which is the order save writes entries in.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<>();

    public AudioCacheMap(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * The copies go to the app's external files folder, or to its internal one without external
     * storage.
     */
    public static void init(Context context) {
        // getExternalFilesDir returns null when external storage is not available.
        File root = context.getExternalFilesDir(null);
        cacheRoot = new File(root != null ? root : context.getFilesDir(), "audio_cache");
    }

    public String getCacheDir() {
        return cacheRoot != null ? cacheRoot.getPath() : "";
    }

    /**
     * The file name for a URI's copy: the name the URI gives, behind a hash of the whole URI so
     * two tracks of one name do not meet.
     */
    public String buildPath(String key) {
        // For a key whose last path segment is song.mp3, the result is the hex hash, an underscore
        // and song.mp3. A negative hashCode is printed by toHexString in two's-complement form as
        // eight hex digits, so no minus sign appears.
        return Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null);
    }

    public synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    public synchronized boolean isCached(String key) {
        CacheItem item = items.get(key);
        // A key with no entry is not cached.
        return item != null && item.cached;
    }

    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // A key with no entry gets CacheItem.empty() instead of null, and the map is not changed.
        return item != null ? item : CacheItem.empty();
    }

    public synchronized CacheItem.CacheState getState(String key) {
        CacheItem item = items.get(key);
        // A key with no entry reports NONE.
        return item != null ? item.state : CacheItem.CacheState.NONE;
    }

    /**
     * The full path of a URI's copy, "" when its item names no file. A key that is no URI here is
     * taken as a file name in the cache folder.
     */
    public synchronized String getPath(String key) {
        CacheItem item = items.get(key);
        // An entry named x.mp3 and an unknown key x.mp3 both resolve to x.mp3 inside the cache
        // folder.
        String name = item != null ? item.fileName : key;
        if (name == null || name.length() == 0) {
            return "";
        }
        return new File(getCacheDir(), name).getPath();
    }

    public synchronized void setPath(String key, String fileName) {
        // Like every setter, this creates the entry if the key is new.
        obtain(key).fileName = fileName;
    }

    public synchronized void setDownloaded(String key, boolean downloaded) {
        obtain(key).cached = downloaded;
    }

    public synchronized void setProgress(String key, int progress) {
        obtain(key).progress = progress;
    }

    /**
     * The comparison and the change happen under the lock, but the listener is called after the
     * lock is released, so it can call back into the map; setting the same state twice notifies
     * only once.
     */
    public void setState(String key, CacheItem.CacheState state) {
        synchronized (this) {
            CacheItem item = obtain(key);
            if (item.state == state) {
                return;
            }
            item.state = state;
        }
        CacheStatusListener listener = statusListener;
        if (listener != null) {
            listener.onStateChanged(key, state);
        }
    }

    /**
     * Takes every entry of other, replacing this map's entry for the same URI. A kept copy of a
     * replaced entry that names another file is deleted.
     */
    public void mergeFrom(AudioCacheMap other) {
        // A snapshot of the other map is taken under its own lock, so the two monitors are never
        // held at once and no lock order between maps arises.
        Map<String, CacheItem> incoming;
        synchronized (other) {
            incoming = new LinkedHashMap<>(other.items);
        }
        for (Map.Entry<String, CacheItem> entry : incoming.entrySet()) {
            String key = entry.getKey();
            CacheItem old;
            synchronized (this) {
                // Each put holds this map's lock only briefly; file deletion and the listener call
                // run without it.
                old = items.put(key, entry.getValue());
            }
            // Deletes only when the old copy was complete, named a file and the new entry names a
            // different one: old a.mp3 replaced by a.mp3 keeps the file, replaced by b.mp3 deletes
            // a.mp3.
            if (old != null && old.cached && old.fileName.length() > 0 && !old.fileName.equals(entry.getValue().fileName)) {
                File file = new File(getCacheDir(), old.fileName);
                // A failed delete is not thrown; its result only goes to the listener.
                boolean success = file.delete();
                DeleteListener listener = deleteListener;
                if (listener != null) {
                    listener.onDeleted(key, file.getPath(), success);
                }
            }
        }
    }

    /**
     * Needs the caller to hold this map's lock; every caller here is synchronized or inside a
     * synchronized block.
     */
    private CacheItem obtain(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    /**
     * Writes the index as one JSON object keyed by URI, through a temporary file so a broken write
     * leaves the last index whole.
     */
    synchronized void save(File file) throws IOException, JSONException {
        // Only state, the cached flag and the file name are written; progress is neither saved nor
        // loaded.
        JSONObject json = new JSONObject();
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            json.put(entry.getKey(), new JSONObject()
                    .put("state", item.state.name())
                    .put("cached", item.cached)
                    .put("fileName", item.fileName));
        }
        // The temporary file sits next to the target, on the same file system, so the rename can
        // replace the old index in one step.
        File temp = new File(file.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            out.write(json.toString().getBytes("UTF-8"));
        } finally {
            // The stream is closed in finally, so a failed write still releases the file before
            // the exception leaves.
            out.close();
        }
        // File.renameTo reports failure by returning false, which is turned into an IOException
        // here.
        if (!temp.renameTo(file)) {
            throw new IOException("Unable to write " + file);
        }
    }

    static AudioCacheMap load(File file) throws IOException, JSONException {
        // The buffer is sized from the file's length, and the loop reads until the buffer is full
        // or the stream ends, because one read may return fewer bytes.
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        // Malformed JSON throws JSONException, which reaches the caller.
        JSONObject json = new JSONObject(new String(data, "UTF-8"));
        // A loaded map has no delete listener until a caller sets one.
        AudioCacheMap map = new AudioCacheMap(null);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject value = json.getJSONObject(key);
            CacheItem item = new CacheItem();
            // An unknown state name throws IllegalArgumentException from valueOf and stops the
            // whole load.
            item.state = CacheItem.CacheState.valueOf(value.getString("state"));
            item.cached = value.getBoolean("cached");
            item.fileName = value.getString("fileName");
            map.items.put(key, item);
        }
        return map;
    }
}
