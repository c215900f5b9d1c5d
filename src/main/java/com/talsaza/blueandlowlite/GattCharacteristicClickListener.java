/*
 * Handles taps on characteristic rows by finding the characteristic at the group/child position in
 * the activity's nested list. A readable characteristic gets a read request after any active
 * notification is switched off. A notifiable one becomes the activity's notify characteristic and
 * has notifications enabled.
 */
package com.talsaza.blueandlowlite;

import android.bluetooth.BluetoothGattCharacteristic;
import android.view.View;
import android.widget.ExpandableListView;

class GattCharacteristicClickListener implements ExpandableListView.OnChildClickListener {
    final DeviceControlActivity activity;

    GattCharacteristicClickListener(DeviceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // With no characteristic list loaded, the method returns false so the click is not
        // consumed.
        if (activity.gattCharacteristics != null)
        {
            final BluetoothGattCharacteristic characteristic =
                    activity.gattCharacteristics.get(groupPosition).get(childPosition);
            final int charaProp = characteristic.getProperties();
            // If a characteristic is both readable and notifiable, the earlier notification is
            // cleared and a read is issued. This one then becomes the notify characteristic in the
            // next block.
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                // If there is an active notification on a characteristic, clear it first.
                if (activity.notifyCharacteristic != null) {
                    activity.bluetoothLeService.setCharacteristicNotification(
                            activity.notifyCharacteristic, false);
                    activity.notifyCharacteristic = null;
                }
                activity.bluetoothLeService.readCharacteristic(characteristic);
            }
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                activity.notifyCharacteristic = characteristic;
                activity.bluetoothLeService.setCharacteristicNotification(
                        characteristic, true);
            }
            if (characteristic.getUuid().toString().equals(GattAttributes.alertLevelUuid)) {
                // TODO. implement.
                return true;
            }
            // Any click with a loaded list is reported as handled.
            return true;
        }
        return false;
    }
}
