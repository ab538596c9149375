/*
 * Requests lasting audio focus on the music stream through the system AudioManager.
 */
package com.veldedex.mdk.video.exoplayer.drm;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks the system for audio focus for music playback.
 */
public class Audio {
    private final AudioManager audioManager;

    public Audio(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void requestAudioFocus() {
        // The null listener means focus loss is never reported back, and the result of the request
        // is ignored.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
}
