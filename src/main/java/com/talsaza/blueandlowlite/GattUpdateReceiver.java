package com.talsaza.blueandlowlite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles various events fired by the Service.
 * ACTION_GATT_CONNECTED: connected to a GATT server.
 * ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
 * ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
 * ACTION_DATA_AVAILABLE: received data from the device.
 */
class GattUpdateReceiver extends BroadcastReceiver {
    final DeviceControlActivity activity;

    GattUpdateReceiver(DeviceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // These action and extra strings must exactly match those used when the broadcasts are
        // sent.
        final String action = intent.getAction();
        if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            // The flag is set before the menu is invalidated, so the rebuilt menu reflects the new
            // state.
            activity.connected = true;
            activity.updateStatus(R.string.connected);
            activity.invalidateOptionsMenu();
        } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            activity.connected = false;
            activity.updateStatus(R.string.disconnected);
            activity.invalidateOptionsMenu();
            // Clears the displayed device data once the link is lost.
            activity.clearUi();
        } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            // Show all the supported services and characteristics on the user interface.
            activity.displayGattServices(activity.bluetoothLeService.getSupportedGattServices());
        } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            // The payload is read from the EXTRA_DATA string extra; if that extra is absent, null
            // is passed on.
            activity.displayData(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
        }
    }
}
