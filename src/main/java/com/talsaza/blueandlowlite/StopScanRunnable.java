/*
 * Ends a running LE scan: it clears the activity's scanning flag, stops the adapter scan,
 * refreshes the options menu so it reflects the stopped state, and then shows the app's scan-limit
 * message.
 */
package com.talsaza.blueandlowlite;

import android.content.Context;

class StopScanRunnable implements Runnable {
    final DeviceScanActivity activity;

    private final Context context;

    StopScanRunnable(DeviceScanActivity activity, Context ctx) {
        this.activity = activity;
        context = ctx;
    }

    @Override
    public void run() {
        activity.scanning = false;
        // stopLeScan is given the activity's own leScanCallback, since the adapter stops the scan
        // that was started with that callback.
        activity.bluetoothAdapter.stopLeScan(activity.leScanCallback);
        activity.invalidateOptionsMenu();
        DeviceScanActivity.app.showScanLimitMessage(context);
    }
}
