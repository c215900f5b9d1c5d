/*
 * Plays a SoundEffect as a fixed series of tones through ToneGenerator, passing the same sweep
 * flags to every tone. playTone sleeps until each tone finishes, so the tones play back to back
 * and block the running thread for their combined length.
 */
package com.talsaza.blueandlowlite;

class SoundRunnable implements Runnable {
    private final SoundEffect sound;
    /**
     * When true, each tone's frequency drifts by 0.25 Hz per sample inside playTone, downward
     * unless sweepUp is set.
     */
    private final boolean sweep;
    private final boolean sweepUp;

    SoundRunnable(SoundEffect _sound, boolean _sweep, boolean _sweepUp) {
        sound = _sound;
        sweep = _sweep;
        sweepUp = _sweepUp;
    }

    @Override
    public void run() {
        switch (sound) {
            case WAVE_SOUND_START:
                // Each tone waits 1.01 times its duration plus 20 ms. For this effect that is 171
                // ms and then 272 ms, so the thread is held about 443 ms.
                ToneGenerator.playTone(3500, 0.15, sweep, sweepUp);
                ToneGenerator.playTone(4000, 0.25, sweep, sweepUp);
                break;

            case WAVE_SOUND_ACTION_OK:
                ToneGenerator.playTone(3000, 0.15, sweep, sweepUp);
                ToneGenerator.playTone(4000, 0.15, sweep, sweepUp);
                ToneGenerator.playTone(3000, 0.3, sweep, sweepUp);
                break;

            case WAVE_SOUND_ACTION_ERROR:
                ToneGenerator.playTone(2500, 0.2, sweep, sweepUp);
                ToneGenerator.playTone(1600, 0.325, sweep, sweepUp);
                break;

            case WAVE_SOUND_CHIRP1:
                ToneGenerator.playTone(2000, 0.15, sweep, sweepUp);
                ToneGenerator.playTone(2500, 0.15, sweep, sweepUp);
                ToneGenerator.playTone(3000, 0.15, sweep, sweepUp);
                // This tone is the longest in the chirp at 0.425 s, so it sets the phrase's peak.
                // CHIRP2 opens with the same tone and then descends.
                ToneGenerator.playTone(5000, 0.425, sweep, sweepUp);
                ToneGenerator.playTone(4800, 0.25, sweep, sweepUp);
                ToneGenerator.playTone(5000, 0.25, sweep, sweepUp);
                break;

            case WAVE_SOUND_CHIRP2:
                ToneGenerator.playTone(5000, 0.425, sweep, sweepUp);
                ToneGenerator.playTone(3000, 0.15, sweep, sweepUp);
                ToneGenerator.playTone(2500, 0.15, sweep, sweepUp);
                ToneGenerator.playTone(2000, 0.15, sweep, sweepUp);
                ToneGenerator.playTone(2000, 0.15, sweep, sweepUp);
                ToneGenerator.playTone(2000, 0.15, sweep, sweepUp);
                ToneGenerator.playTone(2000, 0.15, sweep, sweepUp);
                ToneGenerator.playTone(3000, 0.15, sweep, sweepUp);
                ToneGenerator.playTone(2000, 0.15, sweep, sweepUp);
                ToneGenerator.playTone(2000, 0.15, sweep, sweepUp);
                break;

            case WAVE_SOUND_POPUP:
                // A single short high tone, used by DeviceListAdapter when the device limit is
                // reached.
                ToneGenerator.playTone(8500, 0.12, sweep, sweepUp);
                break;
        }
    }
}
