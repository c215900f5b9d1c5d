package com.talsaza.blueandlowlite;

import android.os.Binder;

/**
 * Binder that gives clients access to the BluetoothLeService.
 */
public class LocalBinder extends Binder {
    final BluetoothLeService service;

    /**
     * Holds the service instance so bound clients can call it directly.
     */
    public LocalBinder(BluetoothLeService bluetoothLeService) {
        service = bluetoothLeService;
    }

    BluetoothLeService getService() {
        return service;
    }
}
