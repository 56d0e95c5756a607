/*
 * Each from call builds a service holding the AudioManager; play hands the effect's constant to
 * AudioManager.playSoundEffect.
 */
package ru.pelraro.util.sound;

import android.content.Context;
import android.media.AudioManager;

/** Plays the app's sound effects, at the volume the user set for them. */
public class SoundService {

    private final AudioManager audioManager;

    private SoundService(Context context) {
        // Taken from the application context, so the service does not hold on to a caller's
        // activity.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static SoundService from(Context context) {
        return new SoundService(context);
    }

    public void play(SoundEffect effect) {
        audioManager.playSoundEffect(effect.getEffectType());
    }
}
