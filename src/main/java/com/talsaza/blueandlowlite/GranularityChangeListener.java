/*
 * Keeps the app's pitch granularity in step with the settings seek bar. Each progress change
 * stores the shifted value and refreshes the percent label, and releasing the thumb saves all
 * parameters.
 */
package com.talsaza.blueandlowlite;

import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

class GranularityChangeListener implements SeekBar.OnSeekBarChangeListener {

    final SectionFragment fragment;

    GranularityChangeListener(final SectionFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged( SeekBar seekBar, int progressValue, boolean fromUser ) {
        // The seek bar is compared with the one in the fragment's current layout, so events from
        // any other seek bar are ignored.
        if ( seekBar == fragment.getView().findViewById(R.id.seekBarGranularity) ) {
            // Progress is shifted by 4, so progress 0 stores 4 and progress 16 stores 20;
            // GranularityProgressTask subtracts the same 4 when loading.
            MainActivity.app.setPitchGranularity( progressValue + 4 );
            TextView t  = (TextView)fragment.getView().findViewById( R.id.textViewPitchGranularity );
            t.setText( String.format("Pitch granularity: %d%%", MainActivity.app.getPitchGranularity()) );
        }
    }

    @Override
    public final void onStartTrackingTouch( SeekBar seekBar ) {
        // NO-OP
    }

    @Override
    public final void onStopTrackingTouch( SeekBar seekBar ) {
        if ( seekBar == fragment.getView().findViewById(R.id.seekBarGranularity) ) {
            try {
                // Saving happens only on release, not on every drag step; a failed save is only
                // printed and the value already set stays in memory.
                MainActivity.app.saveParameters();
            } catch (IOException ex ) {
                ex.printStackTrace();
            }
        }
    }
}
