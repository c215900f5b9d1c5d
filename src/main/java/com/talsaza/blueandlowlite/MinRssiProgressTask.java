/*
 * Runnable that sets the seek bar to the stored minimum RSSI plus 120, undoing
 * MinRssiChangeListener's shift; -80 gives progress 40.
 */
package com.talsaza.blueandlowlite;

import android.widget.SeekBar;

class MinRssiProgressTask implements Runnable {

    final SectionFragment fragment;

    private final SeekBar seekBar;

    MinRssiProgressTask(final SectionFragment f, final SeekBar sk){
        fragment = f;
        seekBar = sk;
    }

    @Override
    public final void run() {
        seekBar.setProgress(MainActivity.app.getMinRssiDetect() + 120);
    }
}
