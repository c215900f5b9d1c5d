/*
 * Passes each checked-state change of the rotate check box straight to the app's screen rotate
 * setting; unlike the seek bar listeners, it does not save parameters.
 */
package com.talsaza.blueandlowlite;

import android.widget.CompoundButton;

class RotateCheckListener implements CompoundButton.OnCheckedChangeListener {

    final SectionFragment fragment;

    RotateCheckListener(final SectionFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
        MainActivity.app.setScreenRotate( isChecked );
    }
}
