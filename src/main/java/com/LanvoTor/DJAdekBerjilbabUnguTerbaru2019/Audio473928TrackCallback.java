package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * Callback metadata track untuk Audio473928.
 */
final class Audio473928TrackCallback implements HtmlFetchTask.ResultListener {
	private final AudioItem item;
	private final Audio473928 owner;

	Audio473928TrackCallback(Audio473928 activity, AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}
	
	/**
	 * Metadata track tersedia untuk item ini.
	 * @param metaData track metadata.
	 */
	@Override
	public final void onResult(TrackMetadata metaData) {
	    owner.prepareTrackInfo(item, metaData);
	}

	/**
	 * Simpan alamat stream jika kodenya ERROR_FORMAT atau ERROR_CONNECTION.
	 */
	@Override
	public final void onError(String uri, int code) {
		new Audio473928ToastRunnable(owner).run();
		// Only HtmlFetchTask.ERROR_FORMAT and ERROR_CONNECTION store the stream's address. Other
		// codes leave the previous lastHtmlSource unchanged.
		if (code != HtmlFetchTask.ERROR_FORMAT && code != HtmlFetchTask.ERROR_CONNECTION) {
			return;
		} else {
			owner.lastHtmlSource = uri;
			return;
		}
	}
}
