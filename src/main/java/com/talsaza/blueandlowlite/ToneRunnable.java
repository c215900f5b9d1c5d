package com.talsaza.blueandlowlite;

/**
 * Plays a single tone of the given frequency and duration.
 */
class ToneRunnable implements Runnable {
    private final double frequency;
    private final double duration;

    ToneRunnable(double freq, double dur) {
        frequency = freq;
        duration = dur;
    }

    @Override
    public void run() {
        // Plays one plain tone with no frequency sweep, blocking this thread for its duration.
        ToneGenerator.playTone(frequency, duration, false, false);
    }
}
