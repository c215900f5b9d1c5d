/*
 * Runnable that sets the seek bar to the stored granularity minus 4, undoing
 * GranularityChangeListener's shift; a stored 10 gives progress 6.
 */
package com.talsaza.blueandlowlite;

import android.widget.SeekBar;

class GranularityProgressTask implements Runnable {

    final SectionFragment fragment;

    private final SeekBar seekBar;

    GranularityProgressTask(final SectionFragment f, final SeekBar sk){
        fragment = f;
        seekBar = sk;
    }

    @Override
    public final void run(){
        seekBar.setProgress(MainActivity.app.getPitchGranularity() - 4);
    }
}
