/*
 * Holds one screen's tracks, the current track index and a play order, and moves through them
 * according to the shuffle and repeat modes. order is a list of track indexes: in SEQUENTIAL mode
 * next and previous use currentIndex directly, and in SHUFFLE mode they step through order.
 * PlaylistBuilder makes a playlist from string arrays and stops early if it is cancelled.
 * PlaylistLoader writes a playlist to a JSON file and reads it back, and load must succeed before
 * build. Both nested classes reach the private items, order and currentIndex.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one audio screen, in list order, with the current track and the order that
 * next and previous follow (the list order, or a shuffled one).
 */
public class Playlist {

	/**
	 * SHUFFLE makes next and previous walk order instead of the list indexes.
	 */
	public enum ShuffleMode {
		SEQUENTIAL,
		SHUFFLE
	}

	/**
	 * ONE_TRACK holds the track only when it completes, and a MANUAL next still moves on;
	 * ALL_TRACKS wraps at both ends.
	 */
	public enum RepeatMode {
		OFF,
		ONE_TRACK,
		ALL_TRACKS
	}

	/**
	 * Saved and loaded by name, so the constant's name is part of the file format.
	 */
	public enum LoadMode {
		AUTOMATIC
	}

	/** Why the playlist moves on: a user's request, or the end of the current track. */
	public enum AdvanceReason {
		MANUAL,
		COMPLETION
	}

	/** Identifies the playlist: lists with one id are one screen's playlist. */
	public String id;
	/** The asset folder that holds the playlist's bundled tracks. */
	public String audioFolder;
	public String ownerClassName;
	public LoadMode loadMode = LoadMode.AUTOMATIC;
	public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	public RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * Read by PlaylistAdapter to label the current row and choose its menu entries.
	 */
	public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;

	/**
	 * Kept as given, not copied; PlaylistBuilder.build passes its own copy.
	 */
	private final List<AudioItem> items;
	/** The play order: track indexes, shuffled by shuffle(). */
	private List<Integer> order;
	/**
	 * Starts at 0, or -1 for an empty list; setCurrentIndex ignores indexes out of range.
	 */
	private int currentIndex;

	Playlist(String id, String audioFolder, List<AudioItem> items) {
		this.id = id;
		this.audioFolder = audioFolder;
		this.items = items;
		order = new ArrayList<>();
		// Order starts as the identity 0..n-1, so SHUFFLE mode walks list order until shuffle()
		// runs.
		for (int i = 0; i < items.size(); i++) {
			order.add(i);
		}
		currentIndex = items.isEmpty() ? -1 : 0;
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/** Null for an index out of range. */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getUri(int index) {
		AudioItem item = getItem(index);
		return item == null ? null : item.uri;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/** An index out of range is ignored. */
	public void setCurrentIndex(int index) {
		if (isValidIndex(index)) {
			currentIndex = index;
		}
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public boolean isCurrentIndex(int index) {
		return index == currentIndex;
	}

	/** The index of the first track that matches item, or -1. */
	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).matches(item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// Tracks with a null uri are skipped, and a null argument matches nothing, giving -1.
			if (items.get(i).uri != null && items.get(i).uri.equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/** The same screen's playlist, though perhaps another copy of it. */
	public boolean isSamePlaylist(Playlist other) {
		// A null id never matches, not even this playlist's own.
		return other != null && id != null && id.equals(other.id);
	}

	/** This very playlist object. */
	public boolean matches(Object other) {
		// Identity only, unlike isSamePlaylist, which accepts a copy with the same id.
		return this == other;
	}

	/** The same tracks in the same play order. */
	public boolean hasSameOrder(Playlist other) {
		// order is compared even in SEQUENTIAL mode, so copies that differ only in a saved shuffle
		// are not equal.
		if (other == null || other.size() != size() || !other.order.equals(order)) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).matches(other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	/** A new random play order that starts at the current track. */
	public void shuffle() {
		// Shuffles the whole order, then moves the current track to the front.
		Collections.shuffle(order);
		if (isValidIndex(currentIndex)) {
			// Integer.valueOf picks remove(Object), which removes the value. For example, order
			// [3,2,0,1] with current 2 becomes [3,0,1] and then [2,3,0,1]; remove(int) would drop
			// the entry at position 2 instead.
			order.remove(Integer.valueOf(currentIndex));
			order.add(0, currentIndex);
		}
	}

	/** The place of the current track in the order that next and previous follow. */
	private int position() {
		// In SHUFFLE mode this is -1 if the current index is absent from order, so next starts
		// again at position 0.
		return shuffleMode == ShuffleMode.SHUFFLE ? order.indexOf(currentIndex) : currentIndex;
	}

	private int trackAt(int position) {
		return shuffleMode == ShuffleMode.SHUFFLE ? order.get(position) : position;
	}

	/**
	 * Moves to the next track of the play order. At the end of a track that repeats itself the
	 * current track stays; past the last track the list starts again only when all tracks repeat.
	 * False when there is no track to move to.
	 */
	public boolean next(AdvanceReason reason) {
		if (items.isEmpty()) {
			return false;
		}
		// Returns true without moving, so the same track stays current.
		if (reason == AdvanceReason.COMPLETION && repeatMode == RepeatMode.ONE_TRACK) {
			return true;
		}
		// Example in SHUFFLE mode with order [2,0,1] and current 0: the position is 1, plus one
		// gives 2, and trackAt(2) gives track 1. From track 1, position 3 is past the end, so it
		// wraps to 0 (track 2) only with ALL_TRACKS; otherwise it returns false.
		int position = position() + 1;
		if (position >= items.size()) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = 0;
		}
		currentIndex = trackAt(position);
		return true;
	}

	/** Moves to the track before, past the first to the last only when all tracks repeat. */
	public boolean previous() {
		if (items.isEmpty()) {
			return false;
		}
		// Example in SEQUENTIAL mode with 4 tracks and current 0: the position is -1, so with
		// ALL_TRACKS it becomes 3; otherwise nothing moves and the result is false.
		int position = position() - 1;
		if (position < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = items.size() - 1;
		}
		currentIndex = trackAt(position);
		return true;
	}

	/**
	 * True when the track arrays hold a track that the playlist manager must expand: a remote
	 * track or stream. Such a playlist is built, saved and loaded by the manager; any other is
	 * built from the arrays at once.
	 */
	public static boolean isExpandable(Context context, int trackTypesResId, int filesResId) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(trackTypesResId);
		String[] files = res.getStringArray(filesResId);
		for (int i = 0; i < files.length; i++) {
			// A temporary AudioItem is built only to ask isWebUrl; types is read at the same index
			// as files.
			if (new AudioItem(files[i], null, null, AudioItem.TrackType.parse(types[i])).isWebUrl()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a playlist from the four track arrays (files, titles, descriptions, types). The
	 * playlist manager builds on its worker thread and may cancel a build that is under way.
	 */
	public static class PlaylistBuilder {
		String id;
		public String path;
		public String ownerClassName;
		public LoadMode loadMode = LoadMode.AUTOMATIC;
		public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		public RepeatMode repeatMode = RepeatMode.OFF;

		/**
		 * Filled by addTracks and copied by build, so a built playlist does not share this list.
		 */
		private final List<AudioItem> items = new ArrayList<>();
		/**
		 * Volatile because the manager builds on a worker thread while other threads read these
		 * flags or call cancel.
		 */
		private volatile boolean running;
		private volatile boolean done;
		private volatile boolean cancelled;

		/** A screen's builder: the id is the asset folder set in path. */
		public PlaylistBuilder(Context context) {
		}

		/** The manager's builder for a playlist it expands: its id and asset folder. */
		public PlaylistBuilder(String id, String audioFolder) {
			this.id = id;
			this.path = audioFolder;
		}

		public PlaylistBuilder fromResources(Context context, int filesResId, int titlesResId,
				int descriptionsResId, int trackTypesResId) {
			Resources res = context.getResources();
			return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
				res.getStringArray(descriptionsResId), res.getStringArray(trackTypesResId));
		}

		/** One track per file; a missing title, description or type is empty. */
		public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions,
				String[] trackTypes) {
			running = true;
			// cancelled is checked before each track, so a cancel keeps the tracks added so far
			// and still marks the builder done.
			for (int i = 0; i < files.length && !cancelled; i++) {
				items.add(new AudioItem(files[i], at(titles, i), at(descriptions, i),
					AudioItem.TrackType.parse(at(trackTypes, i))));
			}
			running = false;
			done = true;
			return this;
		}

		private static String at(String[] values, int i) {
			// A null or shorter array gives "" for that track, so only files decides how many
			// tracks there are.
			return values != null && i < values.length ? values[i] : "";
		}

		public Playlist build() {
			// A builder made with the Context constructor has a null id, so the asset folder in
			// path becomes the id.
			Playlist playlist = new Playlist(id != null ? id : path, path, new ArrayList<>(items));
			playlist.ownerClassName = ownerClassName;
			playlist.loadMode = loadMode;
			playlist.shuffleMode = shuffleMode;
			playlist.repeatMode = repeatMode;
			// currentIndex is already 0 here for a non-empty list, so the shuffled order starts
			// with the first track.
			if (shuffleMode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
			return playlist;
		}

		public void cancel() {
			cancelled = true;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		/** Made, and no tracks added yet. */
		public boolean isPending() {
			// False from the moment addTracks starts, and also after a cancel.
			return !running && !done && !cancelled;
		}

		public boolean isRunning() {
			return running;
		}
	}

	/**
	 * Saves a playlist as a JSON file in the app's files folder, with the time it was saved, and
	 * loads it back.
	 */
	public static class PlaylistLoader {
		public enum LoaderState {
			IDLE,
			LOADING,
			LOADED,
			SAVING,
			SAVED,
			FAILED,
			CANCELLED
		}

		/**
		 * Volatile and public so that another thread can set it, for example to CANCELLED, while
		 * load runs.
		 */
		public volatile LoaderState state = LoaderState.IDLE;
		/** When the loaded file was saved, in milliseconds since the epoch. */
		public long timestamp;

		private final Playlist playlist;
		/**
		 * Set only by a successful load; build reads it.
		 */
		private JSONObject json;

		public PlaylistLoader() {
			this(null);
		}

		public PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		public boolean isLoading() {
			return state == LoaderState.LOADING;
		}

		public boolean isSaving() {
			return state == LoaderState.SAVING;
		}

		public boolean isCancelled() {
			return state == LoaderState.CANCELLED;
		}

		public boolean hasFailed() {
			return state == LoaderState.FAILED;
		}

		/** Throws FileNotFoundException when there is no such file. */
		public void load(Context context, String fileName) throws IOException {
			state = LoaderState.LOADING;
			// A missing file throws FileNotFoundException, an IOException, which the catch below
			// marks as FAILED and rethrows.
			try (InputStream in = context.openFileInput(fileName)) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					bytes.write(buffer, 0, n);
				}
				// The whole file is buffered and then decoded as UTF-8, the encoding save writes.
				json = new JSONObject(bytes.toString("UTF-8"));
				// savedAt is required; without it the JSONException path marks the load as FAILED.
				timestamp = json.getLong("savedAt");
			} catch (JSONException e) {
				state = LoaderState.FAILED;
				throw new IOException(e);
			} catch (IOException e) {
				state = LoaderState.FAILED;
				throw e;
			}
			// Only LOADING moves to LOADED, so a state set by another thread during the read, such
			// as CANCELLED, is kept.
			if (state == LoaderState.LOADING) {
				state = LoaderState.LOADED;
			}
		}

		/** The playlist of the loaded file. */
		public Playlist build(Context context) throws IOException {
			try {
				// Needs a prior successful load, since json is set nowhere else.
				JSONArray tracks = json.getJSONArray("tracks");
				List<AudioItem> items = new ArrayList<>();
				for (int i = 0; i < tracks.length(); i++) {
					JSONObject track = tracks.getJSONObject(i);
					// uri is required. A missing title, description or type reads as "", while a
					// missing artist, album or year reads as null.
					AudioItem item = new AudioItem(track.getString("uri"), track.optString("title"),
						track.optString("description"),
						AudioItem.TrackType.parse(track.optString("type")));
					item.artist = track.optString("artist", null);
					item.album = track.optString("album", null);
					item.year = track.optString("year", null);
					items.add(item);
				}
				Playlist out = new Playlist(json.getString("id"), json.optString("audioFolder", null), items);
				out.ownerClassName = json.optString("ownerClassName", null);
				// An unknown name makes valueOf throw IllegalArgumentException, which is rethrown
				// below as IOException.
				out.loadMode = LoadMode.valueOf(json.getString("loadMode"));
				out.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
				out.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
				JSONArray order = json.getJSONArray("order");
				// A saved order is used only when its length matches the track count; otherwise
				// the constructor's list order stays.
				if (order.length() == items.size()) {
					out.order.clear();
					for (int i = 0; i < order.length(); i++) {
						out.order.add(order.getInt(i));
					}
				}
				// An out-of-range saved index is ignored, so the current track stays 0, or -1 for
				// an empty list.
				out.setCurrentIndex(json.getInt("currentIndex"));
				return out;
			} catch (JSONException | IllegalArgumentException e) {
				throw new IOException(e);
			}
		}

		public void save(Context context, String fileName) throws IOException {
			// Uses the playlist given to the constructor; the no-argument constructor is for load
			// and build.
			state = LoaderState.SAVING;
			try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
				JSONObject json = new JSONObject();
				// Read back as timestamp by the next load.
				json.put("savedAt", System.currentTimeMillis());
				json.put("id", playlist.id);
				// org.json's put with a null value stores nothing, so null fields are left out of
				// the file; load restores them as null through optString(..., null), but a null
				// title or description comes back as "".
				json.put("audioFolder", playlist.audioFolder);
				json.put("ownerClassName", playlist.ownerClassName);
				json.put("loadMode", playlist.loadMode.name());
				json.put("shuffleMode", playlist.shuffleMode.name());
				json.put("repeatMode", playlist.repeatMode.name());
				// currentIndex and order are stored as they are, for build to restore.
				json.put("currentIndex", playlist.currentIndex);
				json.put("order", new JSONArray(playlist.order));
				JSONArray tracks = new JSONArray();
				for (AudioItem item : playlist.items) {
					tracks.put(new JSONObject()
						.put("uri", item.uri)
						.put("title", item.title)
						.put("description", item.description)
						.put("type", item.trackType.name())
						.put("artist", item.artist)
						.put("album", item.album)
						.put("year", item.year));
				}
				json.put("tracks", tracks);
				// MODE_PRIVATE replaces any earlier file of that name.
				out.write(json.toString().getBytes("UTF-8"));
			} catch (JSONException e) {
				state = LoaderState.FAILED;
				throw new IOException(e);
			} catch (IOException e) {
				state = LoaderState.FAILED;
				throw e;
			}
			// Reached only after try-with-resources has closed the stream; a failure while closing
			// lands in the IOException catch instead.
			state = LoaderState.SAVED;
		}
	}
}
