/*
 * Tracks the max-device seek bar. Each move updates the app's max device count and its label, and
 * the value is saved once the user releases the bar.
 */
package com.talsaza.blueandlowlite;

import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

/**
 * Listener for the max device detect limit seek bar, which chooses how many devices may be
 * detected before the user is alerted.
 */
class DeviceLimitSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final SectionFragment fragment;
    DeviceLimitSeekBarListener(SectionFragment sectionFragment) {
        fragment = sectionFragment;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // The bar is looked up in the fragment's view so that only the max-device bar reacts to
        // this listener.
        SeekBar sb = (SeekBar) fragment.getView().findViewById(R.id.seekBarMaxDeviceDetectLimit);
        if (seekBar == sb) {
            // Progress is zero-based, so progress 0 gives a maximum of 1 device and progress 4
            // gives 5.
            MainActivity.app.setMaxDeviceCount(i + 1);
            TextView countText = (TextView) fragment.getView().findViewById(R.id.textViewMaxDeviceDetectCount);
            countText.setText(String.format("Max Device Detect Count: %d", MainActivity.app.getMaxDeviceCount()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        SeekBar sb = (SeekBar) fragment.getView().findViewById(R.id.seekBarMaxDeviceDetectLimit);
        if (seekBar == sb) {
            // Saving only when tracking stops writes the parameters once per drag rather than on
            // every step.
            try {
                MainActivity.app.saveParameters();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
