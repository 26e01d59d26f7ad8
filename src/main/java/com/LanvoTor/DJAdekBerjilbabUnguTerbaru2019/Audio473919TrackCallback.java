/*
 * Listens for an HtmlFetchTask on behalf of one AudioItem. A result goes to
 * Audio473919.showTrackInfo together with that item; an error runs the toast path at once and can
 * record the failing uri.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

final class Audio473919TrackCallback implements HtmlFetchTask.ResultListener {
    final Audio473919 activity;
    final AudioItem audioItem;

    Audio473919TrackCallback(final Audio473919 activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(final TrackMetadata result) {
        // The metadata is passed on as received, so any null handling rests with showTrackInfo.
        this.activity.showTrackInfo(this.audioItem, result);
    }

    @Override
    public final void onError(final String uri, final int code) {
        // Any failed fetch is told by the error toast; onResult then shows the item alone.
        new Audio473919ToastRunnable(this.activity).run();
        // Only these two codes store the uri in lastBadHtml; any other code leaves it as it was.
        if (code != HtmlFetchTask.ERROR_FORMAT && code != HtmlFetchTask.ERROR_CONNECTION) {
            return;
        }
        this.activity.lastBadHtml = uri;
    }
}
