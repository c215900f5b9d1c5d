/*
 * Inspection screen for one device picked in the scan list. onCreate reads the name and address
 * extras and binds BluetoothLeService; connection and disconnection then run through that service.
 * GattUpdateReceiver is registered only between onResume and onPause. It feeds state, service
 * lists and values back through updateStatus, clearUi, displayGattServices and displayData.
 * gattCharacteristics is rebuilt in step with the expandable list, so a click's group and child
 * positions index straight into it. One main-thread Handler holds the 120-second disconnect timer,
 * which is cancelled on a manual disconnect, on each new connect and on destroy.
 */
package com.talsaza.blueandlowlite;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Connects to one device through BluetoothLeService, shows its connection state and lists its GATT
 * services and characteristics. A clicked characteristic's value is shown below the state.
 */
public class DeviceControlActivity extends Activity {

	static final String TAG = DeviceControlActivity.class.getSimpleName();

	/**
	 * Package-private so the service connection can set it once bound. onDestroy clears it, and
	 * the menu's disconnect action assumes it is set.
	 */
	BluetoothLeService bluetoothLeService;
	/**
	 * Chooses which of the connect and disconnect menu items shows. It is set from outside this
	 * class as connection broadcasts arrive.
	 */
	boolean connected = false;
	/**
	 * One list of characteristics for each listed service, in the expandable list's order.
	 */
	ArrayList<ArrayList<BluetoothGattCharacteristic>> gattCharacteristics = new ArrayList<>();
	/**
	 * The characteristic whose notifications a click last turned on. It stays null when only
	 * readable characteristics are clicked.
	 */
	BluetoothGattCharacteristic notifyCharacteristic;
	/**
	 * Package-private so StatusTextUpdater can set the text.
	 */
	TextView statusView;

	private TextView dataView;
	private ExpandableListView gattServicesList;
	private String deviceAddress;
	private Handler handler;
	private final DeviceControlServiceConnection serviceConnection = new DeviceControlServiceConnection(this);
	private final GattUpdateReceiver gattUpdateReceiver = new GattUpdateReceiver(this);

	// -----------------------------------------------------------------------------------
	void connectToDevice() {
		// The logged result only shows whether the request was issued, not whether the device
		// connected.
		Log.d(TAG, "Connect request result=" + bluetoothLeService.connect(deviceAddress));
		// Disconnects after 120000 ms, the limit that TheApp.showConnectLimitMessage reports.
		handler.removeCallbacksAndMessages(null);
		// The clearing just above leaves at most one timer pending. Each connect therefore
		// restarts the full 120 s, and no earlier timer can cut a new connection short.
		handler.postDelayed(new DisconnectRunnable(this, this), 120000L);
	}

	// -----------------------------------------------------------------------------------
	void updateStatus(int resourceId) {
		// runOnUiThread runs the update at once on the UI thread and posts it from any other
		// thread, so callers need not care which thread they are on.
		runOnUiThread(new StatusTextUpdater(this, resourceId));
	}

	// -----------------------------------------------------------------------------------
	void clearUi() {
		// The cast selects the ExpandableListAdapter overload of setAdapter. A null there empties
		// the list, while the ListAdapter overload is not the one meant for this view.
		gattServicesList.setAdapter((SimpleExpandableListAdapter) null);
		dataView.setText(R.string.no_data);
	}

	// -----------------------------------------------------------------------------------
	void displayData(String data) {
		// A null value, such as a broadcast with no extra, leaves the previous text in place.
		if (data != null) {
			dataView.setText(data);
		}
	}

	// -----------------------------------------------------------------------------------
	private static HashMap<String, String> nameEntry(String uuid, String unknownName) {
		// The keys NAME and UUID must match the from array in displayGattServices. For example
		// "0000180a-…" gets the looked-up name "Device Information Service", and an unknown UUID
		// gets the fallback name passed in.
		HashMap<String, String> entry = new HashMap<>();
		entry.put("NAME", GattAttributes.lookupName(uuid, unknownName));
		entry.put("UUID", uuid);
		return entry;
	}

	// -----------------------------------------------------------------------------------
	void displayGattServices(List<BluetoothGattService> services) {
		// A null list means the service had no GATT client. The old list and characteristics are
		// then left unchanged.
		if (services == null) {
			return;
		}
		ArrayList<HashMap<String, String>> serviceNames = new ArrayList<>();
		ArrayList<ArrayList<HashMap<String, String>>> characteristicNames = new ArrayList<>();
		// A new list replaces the old one rather than clearing it, so each group index here
		// matches the adapter built below.
		gattCharacteristics = new ArrayList<>();

		for (BluetoothGattService service : services) {
			serviceNames.add(nameEntry(service.getUuid().toString(), getString(R.string.unknown_service)));
			ArrayList<HashMap<String, String>> names = new ArrayList<>();
			ArrayList<BluetoothGattCharacteristic> characteristics = new ArrayList<>();
			for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
				characteristics.add(characteristic);
				names.add(nameEntry(characteristic.getUuid().toString(), getString(R.string.unknown_characteristic)));
			}
			// Group i of the expandable list shows service i, and child j maps to
			// gattCharacteristics.get(i).get(j).
			gattCharacteristics.add(characteristics);
			characteristicNames.add(names);
		}

		String[] from = { "NAME", "UUID" };
		// simple_expandable_list_item_2 has the two text views text1 and text2, which show the
		// name and the UUID.
		int[] to = { android.R.id.text1, android.R.id.text2 };
		gattServicesList.setAdapter(new SimpleExpandableListAdapter(this,
				serviceNames, android.R.layout.simple_expandable_list_item_2, from, to,
				characteristicNames, android.R.layout.simple_expandable_list_item_2, from, to));
	}

	// -----------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gatt_services_characteristics);

		// A missing name extra gives a null title.
		setTitle(getIntent().getStringExtra("DEVICE_NAME"));
		deviceAddress = getIntent().getStringExtra("DEVICE_ADDRESS");
		((TextView) findViewById(R.id.device_address)).setText(deviceAddress);
		statusView = (TextView) findViewById(R.id.connection_state);
		dataView = (TextView) findViewById(R.id.data_value);
		gattServicesList = (ExpandableListView) findViewById(R.id.gatt_services_list);
		// The listener gets this activity so it can look up the clicked characteristic in
		// gattCharacteristics.
		gattServicesList.setOnChildClickListener(new GattCharacteristicClickListener(this));
		// Created on the main thread, so its runnables run there too.
		handler = new Handler();

		// DeviceControlServiceConnection connects to the device once the service is bound.
		bindService(new Intent(this, BluetoothLeService.class), serviceConnection, BIND_AUTO_CREATE);
	}

	// -----------------------------------------------------------------------------------
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		// Broadcasts sent while the activity is paused are not received, so state changes in that
		// time are not shown.
		registerReceiver(gattUpdateReceiver, filter);
	}

	// -----------------------------------------------------------------------------------
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(gattUpdateReceiver);
	}

	// -----------------------------------------------------------------------------------
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pending disconnect is dropped so it cannot run after the service has been unbound.
		handler.removeCallbacksAndMessages(null);
		unbindService(serviceConnection);
		// Cleared after unbinding, so nothing here keeps a reference to the service.
		bluetoothLeService = null;
	}

	// -----------------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.gatt_services, menu);
		// The menu reflects connected only when it is built, so a change in state needs the menu
		// to be rebuilt.
		menu.findItem(R.id.menu_connect).setVisible(!connected);
		menu.findItem(R.id.menu_disconnect).setVisible(connected);
		return true;
	}

	// -----------------------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_connect) {
			connectToDevice();
		} else if (id == R.id.menu_disconnect) {
			// A manual disconnect cancels the 120-second timer so it does not fire later.
			handler.removeCallbacksAndMessages(null);
			// Only the link is ended here. The status and the cleared list follow once the
			// disconnect broadcast arrives.
			bluetoothLeService.disconnect();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
