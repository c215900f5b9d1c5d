/*
 * Names the sound effects that SoundRunnable turns into tone sequences.
 */
package com.talsaza.blueandlowlite;

enum SoundEffect {
    WAVE_SOUND_START, WAVE_SOUND_ACTION_OK, WAVE_SOUND_ACTION_ERROR, WAVE_SOUND_CHIRP1,
    WAVE_SOUND_CHIRP2, WAVE_SOUND_POPUP, WAVE_SOUND_CHIME
}
