package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * This service streams a file from a source URL as a background operation to be saved to device storage.
 * Broadcast intents are used to pass the status of the operation from the service to the registered
 * receiver.
 * <p/>
 * The current download can be cancelled by an explicit cancel request based on matching from URI.
 */
public class FileDownloader extends IntentService {
	
	/**
	 * Sends each progress report as a broadcast. stopped is set from outside the download, by a
	 * cancel or by onDestroy. After that no more progress is sent and true is returned.
	 */
	private final class DownloadCallback implements DownloadHelper.ProgressListener {
		
		/** Intent that initiated the download request. */
		private Intent originalIntent;
		
		private String fromUri;
		private long totalBytes;
		
		boolean stopped;
		
		DownloadCallback(String fromUri, Intent originalIntent) {
			super();
			this.fromUri = fromUri;
			this.originalIntent = originalIntent;
		}
		
		@Override
		public final int getProgressInterval() {
			// The step is the larger of 5% of the total and 2 MiB. For 100 MB that is 5,242,880
			// bytes. For 10 MB, 5% is 524,288 bytes, so 2,097,152 is used. An unknown length of 0
			// also gives 2 MiB.
			return Math.max((int) (totalBytes * .05), 2 * 1024 * 1024);
		}
		
		@Override
		public final void setContentLength(long contentLengthInBytes) {
			totalBytes = contentLengthInBytes;
		}
		
		@Override
		public final boolean onProgress(final long progressBytes) {
			if(!stopped) {
				final Intent intent = new Intent();
				intent.setAction(BROADCAST_ACTION_PROGRESS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				if(originalIntent != null) {
					// The original extras are copied first. BROADCAST_EXTRA_FROM_URI is the same
					// key as INTENT_EXTRA_FROM_URI, so the puts that follow overwrite the copied
					// values. Keep this order.
					intent.putExtras(originalIntent.getExtras());
				}
				intent.putExtra(BROADCAST_EXTRA_FROM_URI, fromUri);
				intent.putExtra(BROADCAST_PROGRESS_BYTES, progressBytes);
				intent.putExtra(BROADCAST_PROGRESS_TOTAL, totalBytes);
				FileDownloader.this.broadcastManager.sendBroadcast(intent);
			}
			return stopped;
		}
	}
	
	/** Broadcast tag specifying the downloaded file has started. */
	public static final String BROADCAST_ACTION_DOWNLOADING = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.FileDownloader.broadcast.DOWNLOADING";
	/** Broadcast tag specifying the download progress. */
	public static final String BROADCAST_ACTION_PROGRESS = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.FileDownloader.broadcast.PROGRESS";
	/** Progress broadcast tag with name for progress specified in bytes downloaded. */
	public static final String BROADCAST_PROGRESS_BYTES = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.PROGRESS_BYTES";
	/** Progress broadcast tag with name for progress total specified in bytes. */
	public static final String BROADCAST_PROGRESS_TOTAL = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TOTAL_BYTES";
	/** Broadcast tag specifying the downloaded file completed successfully. */
	public static final String BROADCAST_ACTION_DOWNLOADED = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.FileDownloader.broadcast.DOWNLOADED";
	/** Broadcast tag specifying the downloaded file to a path. */
	public static final String BROADCAST_DOWNLOADED_PATH = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TO_PATH";
	/** Broadcast tag specifying the downloaded file download failed. */
	public static final String BROADCAST_ACTION_ERROR = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.FileDownloader.broadcast.ERROR";
	/** Error broadcast tag with the error message. */
	public static final String BROADCAST_ERROR_MESSAGE = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.ERROR_MESSAGE";
	/** Broadcast tag specifying the file download was cancelled. */
	public static final String BROADCAST_ACTION_CANCELLED = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.FileDownloader.broadcast.CANCELLED";
	
	/** Broadcast tag with the URI of the source file. */
	public static final String BROADCAST_EXTRA_FROM_URI = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI";
	
	/** Action requesting cancellation of the current download. */
	public static final String ACTION_CANCEL = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.FileDownloader.action.CANCEL";
	
	/** Intent extra with a timestamp generated when the download action was initiated. */
	public static final String INTENT_EXTRA_TIMESTAMP = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TIMESTAMP";
	
	/** Intent extra with the URI of the source file. */
	public static final String INTENT_EXTRA_FROM_URI = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.FROM_URI";
	/** Intent extra with the path to the file destination. */
	public static final String INTENT_EXTRA_TO_PATH = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.TO_PATH";
	/** Intent extra with a list of MIME types that are unacceptable for this file download. */
	public static final String INTENT_EXTRA_UNACCEPTABLE_MIME_TYPES = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.UNACCEPTABLE_MIME_TYPES";
	/** Intent extra with an accept header to include on the request. */
	public static final String INTENT_EXTRA_ACCEPT_HEADER = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.ACCEPT_HEADER";
	/** Intent extra telling whether an existing file may be overwritten. */
	public static final String INTENT_EXTRA_OVERWRITE = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.OVERWRITE";
	/** Intent extra with the message of the error. */
	public static final String INTENT_EXTRA_ERROR_MESSAGE = "com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.extra.ERROR_MESSAGE";
	
	/** The from URI for the current download, if any. */
	private volatile String fromUri;
	/** The timestamp of the current download request. */
	private volatile long timestamp;
	/**
	 * volatile because onStartCommand and onDestroy set this on the main thread while
	 * onHandleIntent reads it on the worker thread.
	 */
	private volatile boolean cancelled;
	
	DownloadCallback progressListener;
	
	LocalBroadcastManager broadcastManager;
	
	public FileDownloader() {
		super("FileDownloader");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A cancel is handled here on the main thread. onHandleIntent runs intents one after
		// another, so it would not reach a cancel until the current download ended.
		if(intent != null) {
			final String action = intent.getAction();
			if(action != null) {
				if(action.equals(ACTION_CANCEL)) {
					final String intentFromUri = intent.getStringExtra(INTENT_EXTRA_FROM_URI);
					final long timestamp = intent.getLongExtra(INTENT_EXTRA_TIMESTAMP, 0);
					// Ignore cancel requests older than the current download when both timestamps exist.
					final boolean timestampValid = timestamp == 0 || this.timestamp == 0 || timestamp >= this.timestamp;
					// A cancel with no from URI stops whatever is running. An empty URI never
					// matches. Otherwise the URI must equal the current one. For example, a cancel
					// stamped 1000 is ignored while the download stamped 2000 runs.
					if(intentFromUri == null || (intentFromUri.length() > 0 && intentFromUri.equals(this.fromUri) && timestampValid)) {
						cancelled = true;
						final DownloadCallback listener = progressListener;
						if(listener != null) {
							listener.stopped = true;
						}
						sendCancelled(fromUri, intent);
						stopSelf();
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// Stops a download still running, through the listener, when the service goes away.
		cancelled = true;
		final DownloadCallback listener = progressListener;
		if(listener != null) {
			listener.stopped = true;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// A cancel was handled in onStartCommand and asks for no download.
		if(ACTION_CANCEL.equals(intent.getAction())) return;
		// Get all parameters for starting a download.
		fromUri = intent.getStringExtra(INTENT_EXTRA_FROM_URI);
		timestamp = intent.getLongExtra(INTENT_EXTRA_TIMESTAMP, 0);
		final String toPath = intent.getStringExtra(INTENT_EXTRA_TO_PATH);
		final String acceptHeader = intent.getStringExtra(INTENT_EXTRA_ACCEPT_HEADER);
		final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(INTENT_EXTRA_UNACCEPTABLE_MIME_TYPES);
		// If the extra is absent, overwriting is allowed.
		final boolean overwrite = intent.getBooleanExtra(INTENT_EXTRA_OVERWRITE, true);
		if(fromUri == null || toPath == null) {
			// One or more parameters is missing; report an error.
			sendError(fromUri, getString(R.string.error_invalid_parameters), intent);
			return;
		}
		// Start the actual download operation.
		File file = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
		// cancelled is checked before the file. A download stopped midway reports cancelled, even
		// when a target file was returned.
		if(cancelled) {
			sendCancelled(fromUri, intent);
		}
		else if(file != null) {
			// Reads the volatile field once, so both puts below use the same value.
			final String fromUri = this.fromUri;
			final String savePath = file.getAbsolutePath();
			// File created successfully; notify of the downloaded file.
			final Intent completedIntent = new Intent();
			completedIntent.setAction(BROADCAST_ACTION_DOWNLOADED);
			completedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			if(intent != null) {
				completedIntent.putExtras(intent.getExtras());
			}
			completedIntent.putExtra(BROADCAST_EXTRA_FROM_URI, fromUri);
			completedIntent.putExtra(BROADCAST_DOWNLOADED_PATH, savePath);
			broadcastManager.sendBroadcast(completedIntent);
		}
	}
	
	/**
	 * Returns the target on success. It also returns the target with no download and no
	 * DOWNLOADING broadcast when overwrite is false and the file exists. It returns null after an
	 * IOException, once the error has been broadcast. It throws IllegalArgumentException when a
	 * directory path has no usable file name.
	 */
	private File downloadFile(final String fromUri, final String path, final String acceptHeader, final Collection<String> unacceptableMimeTypes, final boolean overwrite, Intent originalIntent) {
		if(fromUri == null || path == null) return null;
		final File dest = new File(path);
		final File target;
		if(dest.isDirectory()) {
			// The target path is an existing directory, so this will use the From URI
			// to try and resolve a filename.
			final String filename = URLUtil.guessFileName(fromUri, null, null);
			if(filename == null) {
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			}
			target = new File(dest, filename);
		}
		else {
			target = dest;
		}
		if(!overwrite && target.exists()) {
			// No overwrite allowed, and the file already exists. Return the target path.
			return target;
		}
		// Fetch the file from the from URI specified in this request.
		final WifiManager.WifiLock lock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
		try {
			if(lock != null) {
				// Not reference-counted, so the single release below frees the lock however many
				// times it was acquired.
				lock.setReferenceCounted(false);
				try {
					lock.acquire();
				}
				catch(UnsupportedOperationException e) {
					e.printStackTrace();
				}
			}
			// Open connection to this URL and download.
			final String savePath = target.getAbsolutePath();
			final Intent downloadingIntent = new Intent();
			downloadingIntent.setAction(BROADCAST_ACTION_DOWNLOADING);
			downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
			if(originalIntent != null) {
				downloadingIntent.putExtras(originalIntent.getExtras());
			}
			downloadingIntent.putExtra(BROADCAST_EXTRA_FROM_URI, fromUri);
			downloadingIntent.putExtra(BROADCAST_DOWNLOADED_PATH, savePath);
			broadcastManager.sendBroadcast(downloadingIntent);
			// A fresh listener for each download, so a stop set on an earlier one carries no
			// further. A cancel that came before it stops it from the start.
			progressListener = new DownloadCallback(fromUri, new Intent(originalIntent));
			progressListener.stopped = cancelled;
			DownloadHelper.download(fromUri, target, acceptHeader, unacceptableMimeTypes, progressListener);
			return target;
		}
		catch(final IOException e) {
			e.printStackTrace();
			sendError(fromUri, e.getMessage(), originalIntent);
		}
		finally {
			// Released only when actually held, because the acquire above may have failed.
			if(lock != null && lock.isHeld()) {
				lock.release();
			}
		}
		return null;
	}
	
	private void sendCancelled(final String fromUri, final Intent originalIntent) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if(originalIntent != null) {
			intent.putExtras(originalIntent.getExtras());
		}
		intent.putExtra(BROADCAST_EXTRA_FROM_URI, fromUri);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void sendError(final String fromUri, final String message, final Intent originalIntent) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if(originalIntent != null) {
			intent.putExtras(originalIntent.getExtras());
		}
		intent.putExtra(BROADCAST_EXTRA_FROM_URI, fromUri);
		intent.putExtra(BROADCAST_ERROR_MESSAGE, message);
		broadcastManager.sendBroadcast(intent);
	}
}
