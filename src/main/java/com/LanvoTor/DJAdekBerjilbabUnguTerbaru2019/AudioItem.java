/*
 * Describes one playlist track and how its uri is read: as a bundled asset, a local path, or a web
 * address that the cache can download. Identity uses the uri and title only. Items travel between
 * components as Parcelables, and the fields are written in a fixed order that the CREATOR reads
 * back in the same order.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is the entry of the track files array as it stands: a file
 * name under the playlist's asset folder, a file path, or a web address.
 */
public class AudioItem implements Parcelable {

	/** The values of the track types arrays, by name (case ignored). */
	public enum TrackType {
		AUDIO,
		LIVE_STREAM;

		public boolean isLiveStream() {
			return this == LIVE_STREAM;
		}

		/** An empty or unknown name is a plain audio track. */
		static TrackType parse(String name) {
			// Input is trimmed and case is ignored, so " live_stream " gives LIVE_STREAM, and null
			// is compared as "".
			for (TrackType type : values()) {
				if (type.name().equalsIgnoreCase(name == null ? "" : name.trim())) {
					return type;
				}
			}
			return AUDIO;
		}
	}

	public String title;
	public String description;
	public String uri;
	/**
	 * Artist, album and year are not set by the constructor; they are filled in afterwards and
	 * carried through the parcel.
	 */
	public String artist;
	public String album;
	public String year;
	public TrackType trackType;

	public AudioItem(String uri, String title, String description, TrackType trackType) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		// A null type becomes AUDIO, so writeToParcel can always call trackType.name().
		this.trackType = trackType == null ? TrackType.AUDIO : trackType;
	}

	/** The item that stands for "no track": it matches no track of a playlist. */
	public static AudioItem empty() {
		return new AudioItem("", "", "", TrackType.AUDIO);
	}

	/** A web address: streamed, shared as a link, and what the cache can download. */
	public boolean isWebUrl() {
		return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
	}

	/** A remote track that the cache service can download (live streams excepted by callers). */
	public boolean isCacheable() {
		return isWebUrl();
	}

	/** A file bundled with the app under the playlist's asset folder. */
	public boolean isAsset() {
		return uri != null && uri.length() > 0 && !isWebUrl() && !uri.startsWith("/")
			&& !uri.startsWith("file:") && !uri.startsWith("content:");
	}

	/** The same track: the same address and title. */
	public boolean matches(AudioItem other) {
		// Description, artist, album, year and type are ignored, so two entries with the same uri
		// and title count as one track.
		return other != null && equal(uri, other.uri) && equal(title, other.title);
	}

	public static boolean areSame(AudioItem a, AudioItem b) {
		// Two nulls are the same; null and any item are not.
		return a == null ? b == null : a.matches(b);
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must stay uri, title, description, type, artist, album, year, because
		// createFromParcel reads fields back by position.
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(trackType.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
				TrackType.valueOf(in.readString()));
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
