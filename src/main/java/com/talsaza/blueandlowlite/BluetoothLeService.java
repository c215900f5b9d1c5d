/*
 * Keeps one BluetoothGatt client for the app and reports what happens on it as broadcasts.
 * initialize must find the adapter first, or connect refuses every address. connect closes any
 * earlier client and opens a new one. Read, notification and service-list calls then act on that
 * client and do nothing while it is null. LeGattCallback receives this service and reports results
 * through broadcastUpdate. The characteristic form of broadcastUpdate decodes a heart rate
 * measurement and sends any other value as text plus a hex dump.
 */
package com.talsaza.blueandlowlite;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Bound service that manages the connection to one GATT server. LeGattCallback turns the GATT
 * events into the broadcasts that GattUpdateReceiver handles.
 */
public class BluetoothLeService extends Service {

	static final String TAG = BluetoothLeService.class.getSimpleName();

	/**
	 * Starts disconnected. In this class only connect changes it, setting it to connecting once
	 * the request is issued.
	 */
	int connectionState = BluetoothProfile.STATE_DISCONNECTED;
	/**
	 * The only GATT client. It is null before connect and after close, and every method that uses
	 * it checks for null first. It is package-private, and the tests read it to drive the
	 * simulated device.
	 */
	BluetoothGatt bluetoothGatt;

	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Every onBind returns this same binder, so all bound clients reach this one instance.
	 */
	private final IBinder binder = new LocalBinder(this);

	// -----------------------------------------------------------------------------------
	void broadcastUpdate(String action) {
		sendBroadcast(new Intent(action));
	}

	// -----------------------------------------------------------------------------------
	void broadcastUpdate(String action, BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);

		if (GattAttributes.heartRateMeasurementUuid.equals(characteristic.getUuid().toString())) {
			// Bit 0 of the flags byte tells whether the rate is one byte or two.
			int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			// Worked example: the value bytes 01 2C 01 have flags 01, so bit 0 is set and the rate
			// is read as UINT16 from offset 1. getIntValue reads it little-endian as 0x012C, which
			// is 300.
			int format = ((flags & 0x01) != 0) ? BluetoothGattCharacteristic.FORMAT_UINT16
					: BluetoothGattCharacteristic.FORMAT_UINT8;
			int heartRate = characteristic.getIntValue(format, 1);
			// The heart rate is sent as decimal text under the same extra key as other values, so
			// the receiver handles both the same way.
			intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", String.valueOf(heartRate));
		} else {
			// Any other value is shown as text, followed by its bytes in hex.
			final byte[] data = characteristic.getValue();
			// With a null or empty value the broadcast still goes out, but it carries no extra.
			if (data != null && data.length > 0) {
				// Each byte takes three characters: two hex digits and a space.
				StringBuilder hex = new StringBuilder(data.length * 3);
				for (byte b : data) {
					// With %X, a negative byte prints as its unsigned value, so 0xFF gives "FF",
					// not a sign-extended form.
					hex.append(String.format("%02X ", b));
				}
				// The bytes are decoded with the platform charset. For example "Acme" becomes
				// "Acme\n41 63 6D 65 ", keeping the trailing space.
				intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", new String(data) + "\n" + hex);
			}
		}
		sendBroadcast(intent);
	}

	// -----------------------------------------------------------------------------------
	public boolean initialize() {
		// getSystemService can return null, so both a missing manager and a missing adapter end in
		// the same false result.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = (bluetoothManager == null) ? null : bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	// -----------------------------------------------------------------------------------
	/**
	 * Connects to the GATT server of the device with this address. The result arrives in
	 * LeGattCallback.onConnectionStateChange.
	 */
	public boolean connect(String address) {
		// This holds until initialize has succeeded, and also when the caller has no address.
		if (bluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// Each connection gets a new GATT client, so the old one is closed first.
		close();
		// With autoConnect false this is a direct connection attempt, not a wait in the background
		// for the device to appear.
		bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, new LeGattCallback(this));
		// The true result only means the request was issued. The link's outcome comes later
		// through the callback.
		connectionState = BluetoothProfile.STATE_CONNECTING;
		return true;
	}

	// -----------------------------------------------------------------------------------
	public void disconnect() {
		if (bluetoothGatt != null) {
			// The client is kept so the stack can report the link's end. The next connect or
			// unbind closes it.
			bluetoothGatt.disconnect();
		}
	}

	// -----------------------------------------------------------------------------------
	public void close() {
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			// Nulling it turns every later call into a no-op until connect runs again.
			bluetoothGatt = null;
		}
	}

	// -----------------------------------------------------------------------------------
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (bluetoothGatt != null) {
			// The value does not come back here. It arrives asynchronously in the callback, which
			// broadcasts it.
			bluetoothGatt.readCharacteristic(characteristic);
		}
	}

	// -----------------------------------------------------------------------------------
	/**
	 * Turns notifications on or off, on this side and, through the client config descriptor, on
	 * the device, which sends none without it.
	 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (bluetoothGatt == null) {
			return;
		}
		bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		// Without the client configuration descriptor, notifications are enabled only on this side
		// and nothing is written to the device.
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(GattAttributes.clientConfigUuid));
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			bluetoothGatt.writeDescriptor(descriptor);
		}
	}

	// -----------------------------------------------------------------------------------
	public List<BluetoothGattService> getSupportedGattServices() {
		// A null return means there is no client yet. displayGattServices treats it as nothing to
		// show.
		return (bluetoothGatt == null) ? null : bluetoothGatt.getServices();
	}

	// -----------------------------------------------------------------------------------
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	// -----------------------------------------------------------------------------------
	@Override
	public boolean onUnbind(Intent intent) {
		// The GATT client is released when the last client unbinds.
		close();
		// The base class result is returned unchanged, so no rebind callback is requested.
		return super.onUnbind(intent);
	}
}
