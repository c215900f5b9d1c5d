package com.talsaza.blueandlowlite;

import android.bluetooth.BluetoothDevice;

class DeviceFoundRunnable implements Runnable {
    final DeviceScanCallback callback;

    private final int rssi;
    private final BluetoothDevice device;

    DeviceFoundRunnable(DeviceScanCallback scanCallback, int _rssi, BluetoothDevice _device) {
        callback = scanCallback;
        rssi = _rssi;
        device = _device;
    }

    @Override
    public void run() {
        // only update the device list if power level is at or above the threshold.
        if (rssi >= DeviceScanActivity.app.getMinRssiDetect()) {
            // The device is recorded on every qualifying report; a new device is shown at once,
            // but RSSI changes are redrawn only after 300 on TheApp's timer.
            callback.activity.deviceListAdapter.addDevice(device, rssi);
            if (TheApp.measureElapsed() >= 300L) {
                // This timer is shared with ScanCallback, so each class's reset also affects the
                // other's throttling.
                TheApp.markStart();
                callback.activity.deviceListAdapter.notifyDataSetChanged();
                // Counts how many times the list has been redrawn.
                callback.activity.updateCount++;
            }
        }
    }
}
