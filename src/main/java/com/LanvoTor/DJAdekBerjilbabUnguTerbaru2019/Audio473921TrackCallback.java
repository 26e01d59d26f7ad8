/*
 * Connects an HtmlFetchTask to Audio473921 for one item and turns its outcome into either the info
 * display or the failure toast.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * Bound to one item: results are forwarded together with that item, and the failed uri is kept
 * only for ERROR_FORMAT and ERROR_CONNECTION.
 */
final class Audio473921TrackCallback implements HtmlFetchTask.ResultListener {
    final Audio473921 audio;
    final AudioItem item;

    Audio473921TrackCallback(final Audio473921 audio, final AudioItem audioitem)
    {
        this.audio = audio;
        item = audioitem;
    }

    @Override // implémentée en classe, définie dans l'interface HtmlFetchTask.ResultListener
    public final void onResult(final TrackMetadata result)
    {
        // Sends the metadata as received together with the item held since construction, so the
        // item shown is the one this fetch was started for.
        audio.showTrackInfo(item, result);
    }

    @Override // implémentée en classe, définie dans l'interface HtmlFetchTask.ResultListener
    public final void onError(final String uri, final int code)
    {
        // Any failed fetch is told by the error toast; onResult then shows the item alone.
        new Audio473921ToastRunnable(audio).run();
        // Any other code is dropped, leaving lastBadHtml unchanged.
        if(code == HtmlFetchTask.ERROR_FORMAT || code == HtmlFetchTask.ERROR_CONNECTION)
            audio.lastBadHtml = uri;
    }
}
