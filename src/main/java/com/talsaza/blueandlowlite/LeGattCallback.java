package com.talsaza.blueandlowlite;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

/**
 * Forwards GATT events to BluetoothLeService as broadcasts and keeps its connectionState in step.
 */
class LeGattCallback extends BluetoothGattCallback {
	
	final BluetoothLeService service;

	LeGattCallback(BluetoothLeService service) {
		super();
		this.service = service;
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		this.service.broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// 0 is BluetoothGatt.GATT_SUCCESS; failed reads send no broadcast.
		if (status == 0) {
			this.service.broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE",
					characteristic);
		}
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		// 2 and 0 are BluetoothProfile.STATE_CONNECTED and STATE_DISCONNECTED, and other states
		// are ignored. Service discovery starts only after connecting, and its result arrives in
		// onServicesDiscovered.
		if (newState == 2) {
			this.service.connectionState = 2;
			this.service.broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
			Log.i(BluetoothLeService.TAG, "Connected to GATT server.");
			Log.i(BluetoothLeService.TAG, "Attempting to start service discovery:" + this.service.bluetoothGatt.discoverServices());
			return;
		}
		if (newState == 0) {
			this.service.connectionState = 0;
			Log.i(BluetoothLeService.TAG, "Disconnected from GATT server.");
			this.service.broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		if (status == 0) {
			this.service.broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
			return;
		}
		Log.w(BluetoothLeService.TAG, "onServicesDiscovered received: " + status);
	}
}
