package com.talsaza.blueandlowlite;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * This class generates a stream of data corresponding to a pure tone, and sends it to the audio
 * subsystem with AudioTrack.write().  After playback is finished, AudioTrack.release() must
 * be called to free up resources, otherwise there may be "not enough free resources" for the next
 * playback.
 */
public class ToneGenerator {

    /**
     * Blocks the calling thread for roughly the tone length, so consecutive calls play one after
     * another.
     */
    public static void playTone(double freqStart, double durationSec,
                                 boolean isSweeping, boolean isSweepingUp) {

        final int sampleRate = 16000;
        // At 16000 samples per second, 0.15 s gives 2400 samples and 4800 bytes of 16-bit data.
        final int totalSamples = (int) (durationSec * sampleRate);
        double mySample[] = new double[totalSamples];
        int bufSize = totalSamples * 2;
        byte generatedSnd[] = new byte[bufSize];

        // Fill out the array
        double decayPoint = 1.0 / totalSamples;
        double scale = 0.01;
        for (int i = 0; i < totalSamples; ++i) {
            // Apply a gain slope to the signal (give increasing volume then decreasing volume)
            if (i < totalSamples / 5) {
                scale += (1.0 * decayPoint); // ramping up
                if (scale > 1.0) scale = 1.0;
            } else {
                scale -= (2.0 * decayPoint); // ramping down
                if (scale < 0.0) scale = 0.0;
            }
            // Equivalent to sin(2*pi*freq*i/sampleRate), using the current, possibly swept,
            // frequency.
            mySample[i] = Math.sin(2 * Math.PI * i / (sampleRate / freqStart)) * scale;
            // Bias the frequency drift as needed.
            if (isSweeping) {
                // Shifts the frequency by 0.25 Hz per sample, e.g. 600 Hz over a 2400-sample tone.
                final double tiltAmount = 0.25; // tweak amount.
                // Sweeping stops near 2 Hz going down and just below the sample rate going up.
                if (!isSweepingUp && freqStart > 2.0)
                    freqStart -= tiltAmount;
                if (isSweepingUp && freqStart < sampleRate - 1.0)
                    freqStart += tiltAmount;
            }
        }

        // Convert to 16 bit pcm sound array, assumes the sample buffer is normalised.
        int idx = 0;
        for (double dVal : mySample) {
            final int maxLevel = 0x7FFF; // 0x7FFF is absolute max.
            // Samples lie in -1..1, so the value fits in a signed 16-bit short.
            short val = (short) (dVal * maxLevel);
            // in 16 bit wav PCM, first byte is the low order byte.
            generatedSnd[idx++] = (byte) (val & 0x00ff);
            // Low byte first, then high byte, giving little-endian PCM.
            generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
        }

        @SuppressWarnings("deprecation")
        AudioTrack sound = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                bufSize, AudioTrack.MODE_STATIC);
        // In static mode the whole buffer is written before play() is called.
        sound.write(generatedSnd, 0, generatedSnd.length);
        try {
            sound.play();
            try {
                // Don't start firing notifications until done tone.
                long prefilterDelay = 20;
                // Extend the wait slightly past the tone duration.
                double extension = 1.01;
                // For a 0.15 s tone this waits 1.01 * 150 + 20 = 171 ms.
                long ms = (long) (extension * 1000.0 * durationSec + prefilterDelay);
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
        finally {
            // Set only after the wait, so no new beep is allowed while this one is still sounding.
            TheApp.setTimeoutEnabled(true); // beep is over, so ok to allow next beep.
            // Releasing frees the audio resources the next tone needs.
            sound.release();
        }
    }
}
