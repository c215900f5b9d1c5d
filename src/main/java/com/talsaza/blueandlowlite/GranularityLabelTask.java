/*
 * Runnable that fills the granularity label from the stored value when run; a stored 12 shows as
 * "Pitch granularity: 12%".
 */
package com.talsaza.blueandlowlite;

import android.widget.TextView;

class GranularityLabelTask implements Runnable {

    final SectionFragment fragment;
    private final TextView label;

    GranularityLabelTask(final SectionFragment fragment, final TextView tv){
        this.fragment = fragment;
        label = tv;
    }

    @Override
    public final void run() {
        label.setText(String.format("Pitch granularity: %d%%", MainActivity.app.getPitchGranularity()));
    }
}
