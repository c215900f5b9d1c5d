/*
 * Keeps the app's minimum detect RSSI in step with its settings seek bar. Each progress change
 * stores the shifted value and refreshes the label, and releasing the thumb saves all parameters.
 */
package com.talsaza.blueandlowlite;

import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

class MinRssiChangeListener implements SeekBar.OnSeekBarChangeListener {

    final SectionFragment fragment;

    MinRssiChangeListener(final SectionFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged( SeekBar seekBar, int progressValue, boolean fromUser ) {
        if ( seekBar == fragment.getView().findViewById(R.id.seekBarMinRssiDetect) ) {
            // Progress is shifted down by 120, so progress 0 stores -120 and progress 40 stores
            // -80; MinRssiProgressTask adds the 120 back.
            MainActivity.app.setMinRssiDetect(progressValue - 120);
            TextView t  = (TextView)fragment.getView().findViewById(R.id.textViewMinRssiDetect );
            t.setText(String.format("Min RSSI Detect Level: %d", MainActivity.app.getMinRssiDetect()) );
        }
    }

    @Override
    public final void onStartTrackingTouch( SeekBar seekBar ) {
        // NO-OP
    }

    @Override
    public final void onStopTrackingTouch( SeekBar seekBar ) {
        if ( seekBar == fragment.getView().findViewById(R.id.seekBarMinRssiDetect) ) {
            try {
                // A failed save is only printed; the new value stays in memory.
                MainActivity.app.saveParameters();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
