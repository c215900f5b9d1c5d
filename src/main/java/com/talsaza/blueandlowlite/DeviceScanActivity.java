/*
 * Scan list started from a drawer section with a title and a SELECTION_MODE flag. onResume puts in
 * a fresh DeviceListAdapter and starts a scan, and onPause stops it. DeviceScanCallback, created
 * with this activity, receives the results, and the package-private counters and adapter are there
 * for it. The scanning flag drives the menu's scan, stop and spinner items through
 * invalidateOptionsMenu. A Handler's StopScanRunnable ends a scan after 300 seconds.
 */
package com.talsaza.blueandlowlite;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

/**
 * Lists the BLE devices heard while the screen shows. In selection mode a clicked device's address
 * is returned to the caller; otherwise the device is opened for inspection.
 */
public class DeviceScanActivity extends ListActivity {

	/**
	 * Static, so it is shared by every instance and set again by each onCreate.
	 */
	static TheApp app;

	int deviceCount;
	int scanResultCount;
	int updateCount;
	/**
	 * This flag stays false whenever Bluetooth is off or absent, because scanLeDevice returns
	 * before changing it.
	 */
	boolean scanning;

	BluetoothAdapter bluetoothAdapter;
	BluetoothAdapter.LeScanCallback leScanCallback = new DeviceScanCallback(this);
	DeviceListAdapter deviceListAdapter;

	private Handler handler;
	private boolean selectionMode;

	// -----------------------------------------------------------------------------------
	/**
	 * Starts or stops the LE scan; with Bluetooth off or absent nothing is scanned.
	 */
	void scanLeDevice(boolean enable) {
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			return;
		}
		if (enable) {
			// Stops the scan after 300000 ms, the limit that TheApp.showScanLimitMessage reports.
			handler.postDelayed(new StopScanRunnable(this, this), 300000L);
			// Set before the scan starts, so the menu redrawn below shows the stop item and the
			// spinner.
			scanning = true;
			bluetoothAdapter.startLeScan(leScanCallback);
		} else {
			// This removes every pending runnable on the handler, including the 300-second stop.
			handler.removeCallbacksAndMessages(null);
			scanning = false;
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
		// This rebuilds the options menu so its items follow the new scanning value.
		invalidateOptionsMenu();
	}

	// -----------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DeviceScanActivity.app = (TheApp) getApplication();
		handler = new Handler();
		setTitle(getIntent().getStringExtra("SECTION_TITLE"));
		selectionMode = getIntent().getBooleanExtra("SELECTION_MODE", false);

		bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// Once the request returns, onResume starts the scan if Bluetooth is on.
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			// The request is made only when Bluetooth is off or absent. The scan in onResume is
			// then skipped until Bluetooth is on.
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 3);
		}
	}

	// -----------------------------------------------------------------------------------
	@Override
	protected void onResume() {
		super.onResume();

		// Each resume starts from an empty list, so devices heard before leaving the screen are
		// not shown again.
		deviceListAdapter = new DeviceListAdapter(this);
		setListAdapter(deviceListAdapter);
		// Resets the device count used for the new list.
		deviceCount = 0;
		scanLeDevice(true);
	}

	// -----------------------------------------------------------------------------------
	@Override
	protected void onPause() {
		super.onPause();
		scanLeDevice(false);
	}

	// -----------------------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		// SectionFragment turns result 2 into the home section.
		setResult(2);
		// The result is set before the base class finishes the activity, so the caller receives 2
		// rather than a cancel.
		super.onBackPressed();
	}

	// -----------------------------------------------------------------------------------
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final BluetoothDevice device = deviceListAdapter.getDevice(position);
		// The scan stops before either leaving the screen or opening the device.
		scanLeDevice(false);

		if (selectionMode) {
			// In selection mode only the address goes back, under the DEVICE_ADDRESS key that
			// DeviceControlActivity also reads.
			setResult(RESULT_OK, new Intent().putExtra("DEVICE_ADDRESS", device.getAddress()));
			finish();
		} else {
			final Intent intent = new Intent(this, DeviceControlActivity.class);
			intent.putExtra("DEVICE_NAME", device.getName());
			intent.putExtra("DEVICE_ADDRESS", device.getAddress());
			startActivity(intent);
		}
	}

	// -----------------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// The about item in the shared main menu is always hidden on this screen.
		menu.findItem(R.id.action_about).setVisible(false);
		menu.findItem(R.id.menu_scan).setVisible(!scanning);
		menu.findItem(R.id.menu_stop).setVisible(scanning);
		if (scanning) {
			// While scanning, the refresh item shows an indeterminate progress view in place of
			// its icon.
			menu.findItem(R.id.menu_refresh).setActionView(R.layout.actionbar_indeterminate_progress);
		} else {
			menu.findItem(R.id.menu_refresh).setActionView(null);
		}
		return true;
	}

	// -----------------------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_scan) {
			// A new scan counts its devices from zero.
			deviceListAdapter.clear();
			deviceListAdapter.notifyDataSetChanged();
			deviceCount = 0;
			scanLeDevice(true);
		} else if (id == R.id.menu_stop) {
			scanLeDevice(false);
		}
		// Every item, handled or not, is reported as consumed.
		return true;
	}
}
