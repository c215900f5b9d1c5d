/*
 * When run, drops the service's current device link and then shows the app's connection-limit
 * message using the given context.
 */
package com.talsaza.blueandlowlite;

import android.content.Context;

class DisconnectRunnable implements Runnable {
    final DeviceControlActivity activity;

    private final Context context;

    DisconnectRunnable(DeviceControlActivity activity, Context ctx) {
        this.activity = activity;
        context = ctx;
    }

    @Override
    public void run() {
            activity.bluetoothLeService.disconnect();
            ((TheApp) activity.getApplication()).showConnectLimitMessage(context);
        }
}
