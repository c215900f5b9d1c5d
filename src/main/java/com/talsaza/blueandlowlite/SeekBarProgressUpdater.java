package com.talsaza.blueandlowlite;

import android.widget.SeekBar;

/**
 * Runnable that updates the max device count seek bar position.
 */

class SeekBarProgressUpdater implements Runnable {
    final SectionFragment fragment;

    /**
     * Touches a view, so run it on the thread that owns that view.
     */
    SeekBarProgressUpdater(SectionFragment sectionFragment, SeekBar _seekBar) {
        fragment = sectionFragment;
        seekBar = _seekBar;
    }

    private final SeekBar seekBar;

    @Override
    public void run() {
        // Inverse of the listener's +1 mapping, e.g. a limit of 5 puts the bar at progress 4.
        seekBar.setProgress(MainActivity.app.getMaxDeviceCount() - 1);
    }
}
