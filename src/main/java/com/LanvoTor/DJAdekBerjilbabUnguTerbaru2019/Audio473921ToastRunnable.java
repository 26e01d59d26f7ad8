/*
 * Gives Audio473921 its feedback when track info cannot be fetched.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.widget.Toast;

/**
 * Failure path: removes dialog 3 and shows a long toast instead of the info dialog.
 */
final class Audio473921ToastRunnable implements Runnable {
    final Audio473921 audio;

    Audio473921ToastRunnable(final Audio473921 audio)
    {
        this.audio = audio;
    }

    @Override // implémentée en classe, définie dans l'interface Runnable
    public final void run()
    {
        // Dialog 3 is removed before the toast, so it does not stay on screen behind the message.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
