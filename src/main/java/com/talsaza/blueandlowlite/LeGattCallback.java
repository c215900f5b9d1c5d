/*
 * Relays Bluetooth GATT callbacks to its BluetoothLeService as broadcasts, and keeps the service's
 * connectionState in step with connects and disconnects. A connect sends the connected broadcast
 * and then starts service discovery, whose result comes back through onServicesDiscovered.
 * Successful reads and characteristic change notifications both become data-available broadcasts
 * that carry the characteristic.
 */
package com.talsaza.blueandlowlite;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

class LeGattCallback extends BluetoothGattCallback {
	
	final BluetoothLeService service;

	LeGattCallback(BluetoothLeService service) {
		this.service = service;
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// Change notifications carry no status, so every change is broadcast, using the same
		// action as a successful read.
		this.service.broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// Failed reads send no broadcast.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			this.service.broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE",
					characteristic);
		}
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		// States other than connected and disconnected are ignored. Service discovery starts only
		// after connecting, and its result arrives in onServicesDiscovered.
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			// In both branches connectionState is written before the broadcast is sent.
			this.service.connectionState = BluetoothProfile.STATE_CONNECTED;
			this.service.broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
			Log.i(BluetoothLeService.TAG, "Connected to GATT server.");
			Log.i(BluetoothLeService.TAG, "Attempting to start service discovery:" + this.service.bluetoothGatt.discoverServices());
			return;
		}
		if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			this.service.connectionState = BluetoothProfile.STATE_DISCONNECTED;
			Log.i(BluetoothLeService.TAG, "Disconnected from GATT server.");
			this.service.broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			this.service.broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
			return;
		}
		// A failed discovery only logs the status code, and listeners get no broadcast.
		Log.w(BluetoothLeService.TAG, "onServicesDiscovered received: " + status);
	}
}
