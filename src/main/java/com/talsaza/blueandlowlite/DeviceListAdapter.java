/*
 * Backs the scan list with two parallel lists that stay index-aligned: devices and rssiValues.
 * addDevice either appends a new device, keeping to the app's max device count, or overwrites the
 * RSSI of a known one. getView then renders the name, address and RSSI at a position. New devices
 * redraw the list at once, while RSSI-only changes wait for the caller's notifyDataSetChanged.
 */
package com.talsaza.blueandlowlite;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

class DeviceListAdapter extends BaseAdapter {
    final DeviceScanActivity activity;

    private ArrayList<BluetoothDevice> devices;
    private ArrayList<Integer> rssiValues;
    private LayoutInflater inflater;

    public DeviceListAdapter(DeviceScanActivity activity) {
        this.activity = activity;
        devices = new ArrayList<>();
        rssiValues = new ArrayList<>();
        inflater = activity.getLayoutInflater();
    }

    public BluetoothDevice getDevice(int position) {
        return devices.get(position);
    }

    public void clear() {
        devices.clear();
        rssiValues.clear();
    }

    public void addDevice(BluetoothDevice device, Integer rssi) {
        // if the device is not already in the list, just add it.
        if (!devices.contains(device)) {
            // Alert the user once the maximum device count is reached.
            activity.deviceCount++;
            // With a maximum of 3, the third new device makes the count 3, plays the popup and
            // logs the limit. A fourth makes it 4 and fails the next check, so that device is not
            // stored.
            if (activity.deviceCount == DeviceScanActivity.app.getMaxDeviceCount()) {
                TheApp.playSound(SoundEffect.WAVE_SOUND_POPUP);
                TheApp.appendLog(activity.getApplicationContext(),
                        String.format("The current maximum device-scan count is set for : %d devices.",
                                DeviceScanActivity.app.getMaxDeviceCount()));
            }
            // Non dup device, only add if device count not exceeded yet..
            if (activity.deviceCount <= DeviceScanActivity.app.getMaxDeviceCount()) {
                devices.add(device);
                rssiValues.add(rssi);
                notifyDataSetChanged();
            }
        } else {
            // indexOf finds the same slot in rssiValues because both lists are appended together.
            // No redraw happens here; DeviceFoundRunnable throttles it.
            rssiValues.set(devices.indexOf(device), rssi);
        }
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DeviceViewHolder viewHolder;
        // Inflated rows cache their child views in a DeviceViewHolder tag, so recycled rows skip
        // the findViewById calls.
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_device, null);
            viewHolder = new DeviceViewHolder();
            viewHolder.addressView = (TextView) view.findViewById(R.id.device_address);
            viewHolder.nameView = (TextView) view.findViewById(R.id.device_name);
            viewHolder.rssiView = (TextView) view.findViewById(R.id.device_RSSI);
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.progressBarListRssi);
            viewHolder.progressBar.getProgressDrawable().
                    setColorFilter(Color.argb(255, 0, 150, 200), PorterDuff.Mode.OVERLAY);
            view.setTag(viewHolder);
        } else {
            viewHolder = (DeviceViewHolder) view.getTag();
        }

        BluetoothDevice device = devices.get(i);
        final String deviceName = device.getName();
        if (deviceName != null && deviceName.length() > 0)
            viewHolder.nameView.setText(deviceName);
        else
            viewHolder.nameView.setText(R.string.unknown_device);
        viewHolder.addressView.setText(device.getAddress());
        // A negative RSSI such as -70 is zero-padded to four characters including the sign: "RSSI:
        // -070".
        viewHolder.rssiView.setText(String.format("RSSI: %04d", rssiValues.get(i)));
        // The RSSI is shifted onto a non-negative bar value, so -70 becomes progress 50.
        viewHolder.progressBar.setProgress(120 + rssiValues.get(i));
        return view;
    }
}
