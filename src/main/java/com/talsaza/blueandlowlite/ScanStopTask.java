/*
 * The button changes are posted and so run later on the UI thread, while the scanning flag is
 * cleared, the scan stops and the menu is invalidated at once. The context is used only for the
 * message shown at the end.
 */
package com.talsaza.blueandlowlite;

import android.content.Context;
import android.widget.Button;

// stops the LE scan, resets the scan buttons and shows the scan limit message.

class ScanStopTask implements Runnable {

    final MainActivity activity;

    private final Context context;

    ScanStopTask(final MainActivity activity, final Context context){
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void run() {
        Button btnScanForDevices = (Button) activity.findViewById(R.id.buttonScanForDevices);
        Button btnStopScan = (Button) activity.findViewById(R.id.buttonStopScan);

        // findViewById returns null when the activity's current layout lacks the button, so that
        // post is then skipped.
        if ( btnScanForDevices != null )
            btnScanForDevices.post(new EnableButtonTask(this, btnScanForDevices));
        if ( btnStopScan != null )
            btnStopScan.post(new DisableButtonTask(this, btnStopScan));

        activity.isScanning = false;
        activity.bluetoothAdapter.stopLeScan(activity.leScanCallback);
        // The options menu is invalidated only after isScanning has been cleared above.
        activity.invalidateOptionsMenu();

        MainActivity.app.showScanLimitMessage( context );
    }
}
