/*
 * When run, writes the app's current max device count into the TextView given at construction.
 */
package com.talsaza.blueandlowlite;

import android.widget.TextView;

class MaxDeviceCountUpdater implements Runnable {
    final SectionFragment fragment;

    MaxDeviceCountUpdater(SectionFragment sectionFragment, TextView _countView) {
        fragment = sectionFragment;
        countView = _countView;
    }

    private final TextView countView;

    @Override
    public void run() {
        countView.setText(String.format("Max Device detect Count: %d", MainActivity.app.getMaxDeviceCount()));
    }
}
