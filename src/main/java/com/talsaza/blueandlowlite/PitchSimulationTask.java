/*
 * Plays the tones one after another on the calling thread, so run blocks until all are done.
 */
package com.talsaza.blueandlowlite;

import java.util.Random;

// plays five short tones, each up to 30% above the given frequency

class PitchSimulationTask implements Runnable {

    final MainActivity activity;

    private final double frequency;

    PitchSimulationTask(final MainActivity activity, final double f){
        this.activity = activity;
        frequency = f;
    }

    @Override
    public final void run(){
        Random rng = new Random();
        double freq = frequency;

        for( int i = 0; i < 5; ++i) {
           // Each tone is drawn afresh from the base; with a base of 1000, nextDouble in [0, 1)
           // gives 1000 up to just under 1300.
           freq = frequency + rng.nextDouble() * frequency * 0.3;
           TheApp.playTone(freq, .14);
           // The cast truncates 1010 * .14 = 141.4 to 141.
           TheApp.sleep((long) (1010*.14));
       }
    }
}
