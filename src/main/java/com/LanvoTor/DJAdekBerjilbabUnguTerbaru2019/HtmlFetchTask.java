/*
 * Fetches a stream's Shoutcast status page on a background thread and parses it into
 * TrackMetadata. doInBackground stores the address and an error code in fields, and returns null
 * on failure; onPostExecute reads those fields on the UI thread, calls onError, and then sends an
 * empty result. parse turns the page's text into seven comma-separated fields.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.text.Html;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the status of a live stream from the status page of its Shoutcast server, /7.html on the
 * stream's host and port. The page's body is one line: current listeners, stream status (1 up,
 * 0 down), peak listeners, max listeners, unique listeners, bitrate, song title.
 */
final class HtmlFetchTask extends MetadataTask<String, TrackMetadata> {
	/** The status page cannot be reached or read. */
	static final int ERROR_CONNECTION = -1;
	/** The server answers the status page with an HTTP error. */
	static final int ERROR_HTTP = -2;
	/** The page is not a status line. */
	static final int ERROR_FORMAT = -3;

	/** Answers on the UI thread; nothing once the task is cancelled. */
	interface ResultListener {
		/** The stream's status; TrackMetadata.empty() after an error, which onError tells first. */
		void onResult(TrackMetadata metadata);

		/** @param uri the stream address the task was given; @param code one of the ERROR_ codes */
		void onError(String uri, int code);
	}

	private final ResultListener listener;
	/**
	 * Both fields are written in doInBackground and read in onPostExecute; AsyncTask makes them
	 * visible across the thread switch.
	 */
	private String uri;
	private int error;

	HtmlFetchTask(ResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackMetadata doInBackground(String... uris) {
		// Stored before anything can fail, so onError gets the address even when the URL is
		// malformed.
		uri = uris[0];
		try {
			// A malformed address throws MalformedURLException, an IOException, so it is reported
			// as ERROR_CONNECTION.
			final URL stream = new URL(uri);
			final HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(),
					stream.getHost(), stream.getPort(), "/7.html").openConnection();
			try {
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				// Shoutcast answers the page only to a browser; other clients get the stream.
				connection.setRequestProperty("User-Agent", "Mozilla/5.0");
				// Any other code, including a redirect, ends the fetch as ERROR_HTTP.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					error = ERROR_HTTP;
					return null;
				}
				// The page is short: a longer answer is a stream, not the page.
				final char[] page = new char[4096];
				int length = 0;
				final Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
				// Reads until the buffer is full or the stream ends, so at most 4096 chars are
				// parsed even if the server keeps sending.
				for (int n; length < page.length && (n = reader.read(page, length, page.length - length)) > 0; )
					length += n;
				final TrackMetadata metadata = parse(new String(page, 0, length));
				if (metadata == null)
					error = ERROR_FORMAT;
				return metadata;
			} finally {
				// Runs on every path out of the inner try, including the early HTTP-error return.
				connection.disconnect();
			}
		} catch (IOException e) {
			error = ERROR_CONNECTION;
			return null;
		}
	}

	/** The status in a page's text; null when the text is not a status line. */
	private static TrackMetadata parse(String page) {
		// fromHtml drops the page's tags. The split limit of 7 keeps commas inside the title, so
		// "12,1,40,100,30,128,A, B" gives the title "A, B".
		final String[] fields = Html.fromHtml(page).toString().trim().split(",", 7);
		if (fields.length < 7)
			return null;
		final int[] numbers = new int[6];
		try {
			for (int i = 0; i < numbers.length; i++)
				numbers[i] = Integer.parseInt(fields[i].trim());
		} catch (NumberFormatException e) {
			return null;
		}
		return new TrackMetadata(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5],
				fields[6].trim());
	}

	@Override
	protected void onPostExecute(TrackMetadata metadata) {
		// Null means one of the three error paths set error before returning.
		if (metadata == null) {
			listener.onError(uri, error);
			metadata = TrackMetadata.empty();
		}
		listener.onResult(metadata);
	}
}
