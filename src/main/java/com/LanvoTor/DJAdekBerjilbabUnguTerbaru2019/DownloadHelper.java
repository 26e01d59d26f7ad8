/*
 * Streams an HTTP response into a file. Status and content type are checked first, then the
 * listener is told the length and is polled for progress, so it can stop the download. A download
 * that does not complete has its file deleted.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Fetches a URL into a file over HTTP, reporting progress to a listener that can stop it.
 */
public final class DownloadHelper {
	
	/**
	 * Told the length before the body is read, then the bytes read so far about every
	 * getProgressInterval bytes and once at the end. Returning true from onProgress stops the
	 * download.
	 */
	public interface ProgressListener {
		int getProgressInterval();
		void setContentLength(long contentLengthInBytes);
		boolean onProgress(long progressBytes);
	}
	
	private DownloadHelper() {
	}
	
	/**
	 * Sends acceptHeader as the Accept header when given. A response other than 2xx, or of a MIME
	 * type in unacceptableMimeTypes, throws IOException before the file is touched. A download
	 * that fails or is stopped midway leaves no file behind.
	 */
	public static void download(String fromUri, File target, String acceptHeader, Collection<String> unacceptableMimeTypes, ProgressListener listener) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
		try {
			if(acceptHeader != null && acceptHeader.length() > 0) {
				connection.setRequestProperty("Accept", acceptHeader);
			}
			// Asking for the response code sends the request; an error status such as 404 throws
			// before any file work.
			final int code = connection.getResponseCode();
			if(code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + fromUri);
			}
			final String contentType = connection.getContentType();
			if(contentType != null && unacceptableMimeTypes != null) {
				// Parameters are dropped and the type is lowercased: "Audio/MPEG; charset=x"
				// becomes "audio/mpeg".
				final String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
				if(unacceptableMimeTypes.contains(mimeType)) {
					throw new IOException("Unacceptable content type " + contentType + ": " + fromUri);
				}
			}
			// HttpURLConnection gives -1 when the length is unknown.
			listener.setContentLength(connection.getContentLength());
			final File parent = target.getParentFile();
			if(parent != null) {
				parent.mkdirs();
			}
			boolean complete = false;
			final InputStream in = connection.getInputStream();
			final OutputStream out = new FileOutputStream(target);
			try {
				final byte[] buffer = new byte[8192];
				long total = 0;
				// Example: with an interval of 65536 and 8192-byte reads, the first report comes
				// after eight reads and the next at 131072.
				long nextReport = listener.getProgressInterval();
				boolean stopped = false;
				int count;
				while(!stopped && (count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
					total += count;
					if(total >= nextReport) {
						stopped = listener.onProgress(total);
						// The interval is read again after each report, so the listener can change
						// it while the download runs.
						nextReport = total + listener.getProgressInterval();
					}
				}
				// After a normal end, onProgress is called once more with the total, and a true
				// answer still discards the file; a stopped download skips this final call.
				complete = !stopped && !listener.onProgress(total);
			}
			finally {
				out.close();
				in.close();
				if(!complete) {
					target.delete();
				}
			}
		}
		finally {
			connection.disconnect();
		}
	}
}
