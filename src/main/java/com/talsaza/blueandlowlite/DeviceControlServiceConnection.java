/*
 * Binds the activity to the Bluetooth LE service: on connect it stores the service on the
 * activity, initializes it and then starts the device connection. If initialization fails, the
 * activity closes instead. On disconnect the activity's reference is cleared.
 */
package com.talsaza.blueandlowlite;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class DeviceControlServiceConnection implements ServiceConnection {

    final DeviceControlActivity activity;

    DeviceControlServiceConnection(DeviceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        activity.bluetoothLeService = ((LocalBinder) service).getService();
        if (!activity.bluetoothLeService.initialize()) {
            Log.e(DeviceControlActivity.TAG, "Unable to initialize Bluetooth");
            // Returning here keeps connectToDevice from running against a service that failed to
            // initialize.
            activity.finish();
            return;
        }
        // Connects to the device.
        activity.connectToDevice();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        activity.bluetoothLeService = null;
    }
}
