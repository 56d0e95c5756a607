/*
 * Wraps an AudioManager effect constant behind named factories, so callers pick effects by
 * meaning; SoundService passes the constant to playSoundEffect.
 */
package ru.pelraro.util.sound;

import android.media.AudioManager;

/** A sound the app plays to mark the end of an action: one of the system's sound effects. */
public class SoundEffect {

    private final int effectType;

    private SoundEffect(int effectType) {
        this.effectType = effectType;
    }

    /** A folder was emptied. */
    public static SoundEffect folderCleaned() {
        return new SoundEffect(AudioManager.FX_KEYPRESS_DELETE);
    }

    public int getEffectType() {
        return effectType;
    }
}
