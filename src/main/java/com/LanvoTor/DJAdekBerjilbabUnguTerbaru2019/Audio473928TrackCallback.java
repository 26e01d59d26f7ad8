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
	 * Simpan sumber HTML jika kodenya -3 atau -1.
	 */
	@Override
	public final void onError(String htmlSource, int errorCode) {
		new Audio473928ToastRunnable(owner).run();
		// Only error codes -3 and -1 store the HTML source. Other codes leave the previous
		// lastHtmlSource unchanged.
		if (errorCode != -3 && errorCode != -1) {
			return;
		} else {
			owner.lastHtmlSource = htmlSource;
			return;
		}
	}
}
