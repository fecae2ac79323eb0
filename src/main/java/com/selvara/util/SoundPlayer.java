/*
 * Plays a short tone after a decode through a ToneGenerator created on first use, and raw sound
 * resources through one MediaPlayer at a time. The enabled flag gates both play methods, and
 * disable also frees a sound that is still playing. A failure in either player is logged as a
 * warning instead of being thrown.
 */
package com.selvara.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;

/**
 * Success beep and help sounds of the scan screen. Nothing plays while disabled.
 */
public class SoundPlayer {

    /**
     * Tone length in milliseconds, passed to startTone.
     */
    private static final int BEEP_MS = 150;

    private final Context context;
    private boolean enabled = true;
    private ToneGenerator toneGenerator;
    private MediaPlayer mediaPlayer;

    public SoundPlayer(Context context) {
        // Prefers the application context and falls back to the given one when that is null;
        // MediaPlayer.create loads raw resources with it.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
        // Frees a sound that is playing; the tone generator is kept and reused after enable.
        releasePlayer();
    }

    /**
     * Short beep after a successful decode.
     */
    public void play() {
        if (!enabled) {
            return;
        }
        try {
            if (toneGenerator == null) {
                // Built on the first beep and reused afterwards; a RuntimeException from the
                // constructor is caught below, so the next beep tries again.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
        } catch (RuntimeException e) {
            RLog.w("SoundPlayer", "beep failed: " + e.getMessage());
        }
    }

    /**
     * Plays a raw sound resource; a null or 0 id plays nothing.
     */
    public void play(Integer rawResId) {
        if (!enabled || rawResId == null || rawResId == 0) {
            return;
        }
        // Only one MediaPlayer is held, so a sound still playing is released before the next one
        // starts.
        releasePlayer();
        try {
            // MediaPlayer.create returns null when the resource cannot be played, which the check
            // below skips.
            mediaPlayer = MediaPlayer.create(context, rawResId);
            if (mediaPlayer != null) {
                // Frees the player as soon as playback ends, leaving mediaPlayer null.
                mediaPlayer.setOnCompletionListener(mp -> releasePlayer());
                mediaPlayer.start();
            }
        } catch (RuntimeException e) {
            RLog.w("SoundPlayer", "sound " + rawResId + " failed: " + e.getMessage());
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
