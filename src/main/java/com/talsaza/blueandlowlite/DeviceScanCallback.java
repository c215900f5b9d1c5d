/*
 * Counts every LE scan report on the scanning thread. It then hands the device and RSSI to the UI
 * thread, where DeviceFoundRunnable filters them and updates the list.
 */
package com.talsaza.blueandlowlite;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

// LE scan callback for the device scan activity.
class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {

    final DeviceScanActivity activity;

    DeviceScanCallback(DeviceScanActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
        // Device scan callback.
        activity.scanResultCount++;
        // List and adapter changes must happen on the UI thread, so they are posted rather than
        // done here.
        activity.runOnUiThread(new DeviceFoundRunnable(this, rssi, device));
    }
}
