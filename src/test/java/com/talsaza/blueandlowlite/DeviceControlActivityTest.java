/*
 * Robolectric tests of the inspection screen, reached the way a user would reach it. Host starts
 * the app, section 3 opens the scan list, a simulated report is clicked, and the intent that click
 * starts builds DeviceControlActivity. accept drives the shadow GATT to connect with given
 * services. The tests then read the status text, the expandable list, the data view, the
 * notification state and the latest toast. linkLost plays the stack's report that follows the
 * app's own disconnect.
 */
package com.talsaza.blueandlowlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivityTest {

    /**
     * The same address that the scan list reports and the inspection screen shows.
     */
    static final String ADDRESS = "00:11:22:33:44:01";

    /**
     * Expands a 16-bit id into the Bluetooth base UUID, for example "180a" gives
     * 0000180a-0000-1000-8000-00805f9b34fb.
     */
    static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /** From the app's start: section 3, the device heard and clicked, its inspection screen. */
    static DeviceControlActivity inspect() {
        MainActivity main = Host.start(true).get();
        // Drawer position 2 is section 3, which starts the scan list.
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class,
                DeviceScanActivityTest.openSection(main, 2).intent).setup().get();
        DeviceScanActivityTest.report(DeviceScanActivityTest.device(ADDRESS, "Tag"), -60);
        // The single device heard sits at position 0, and clicking it starts the inspection intent
        // read below.
        scan.getListView().performItemClick(null, 0, 0);
        ActivityController<DeviceControlActivity> controller =
                Robolectric.buildActivity(DeviceControlActivity.class, shadowOf(scan).getNextStartedActivity()).setup();
        // Idling delivers the bind, which starts the connection that accept then completes.
        Host.idle();
        return controller.get();
    }

    /** The device accepts the connection and offers its services. */
    static BluetoothGatt accept(DeviceControlActivity activity, BluetoothGattService... services) {
        // The client that connect created inside the bound service.
        BluetoothGatt gatt = activity.bluetoothLeService.bluetoothGatt;
        for (BluetoothGattService service : services) {
            // The services are registered before the connection change, so they are there to be
            // found when discovery runs.
            shadowOf(gatt).addDiscoverableService(service);
        }
        // Status 0 with new state 2 means a successful change to STATE_CONNECTED.
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(0, 2);
        Host.idle();
        return gatt;
    }

    /** The phone's stack tells of the link that the app's disconnect ended. */
    static void linkLost(BluetoothGatt gatt) {
        // This requires the app's disconnect to have already dropped the shadow link.
        assertFalse(shadowOf(gatt).isConnected());
        // New state 0 is STATE_DISCONNECTED, which sends the disconnected broadcast.
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(0, 0);
        Host.idle();
    }

    static String status(DeviceControlActivity activity) {
        return activity.statusView.getText().toString();
    }

    @SuppressWarnings("unchecked")
    static String name(Object entry) {
        // Each entry is a map built by nameEntry, so NAME holds the looked-up or fallback name.
        return ((Map<String, String>) entry).get("NAME");
    }

    @Test
    public void inspectionConnectsListsServicesShowsAReadValueAndDisconnects() {
        BluetoothGattService info = new BluetoothGattService(uuid("180a"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic maker = new BluetoothGattCharacteristic(uuid("2a29"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        maker.setValue("Acme");
        info.addCharacteristic(maker);
        // Id ffe1 is not in the name table, so its row shows the unknown characteristic text.
        info.addCharacteristic(new BluetoothGattCharacteristic(uuid("ffe1"), 0, 0));

        DeviceControlActivity activity = inspect();
        assertEquals("Tag", activity.getTitle().toString());
        assertEquals(ADDRESS, ((TextView) activity.findViewById(R.id.device_address)).getText().toString());
        BluetoothGatt gatt = accept(activity, info);
        assertEquals("Connected", status(activity));
        assertTrue(activity.connected);

        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.gatt_services_list);
        ExpandableListAdapter services = list.getExpandableListAdapter();
        assertEquals("Device Information Service", name(services.getGroup(0)));
        assertEquals("Manufacturer Name String", name(services.getChild(0, 0)));
        assertEquals("Unknown Characteristic", name(services.getChild(0, 1)));

        list.expandGroup(0);
        // With group 0 expanded, flat position 1 is its first child, the readable "Acme"
        // characteristic.
        list.performItemClick(null, 1, 0);
        Host.idle();
        // The text, a newline, then one two-digit hex pair and a space per byte, including the
        // last.
        assertEquals("Acme\n41 63 6D 65 ", ((TextView) activity.findViewById(R.id.data_value)).getText().toString());
        // A characteristic that only reads turns no notification on.
        assertNull(activity.notifyCharacteristic);

        shadowOf(activity).clickMenuItem(R.id.menu_disconnect);
        linkLost(gatt);
        assertEquals("Disconnected", status(activity));
        assertFalse(activity.connected);
        // A null adapter shows the list was cleared after the disconnect.
        assertNull(list.getExpandableListAdapter());
    }

    @Test
    public void theConnectionEndsAfter120Seconds() {
        DeviceControlActivity activity = inspect();
        BluetoothGatt gatt = accept(activity);

        // Advancing the main looper 120 s runs the pending DisconnectRunnable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        linkLost(gatt);
        assertEquals("Disconnected", status(activity));
        assertEquals("To preserve device battery life, device-connection is limited to 120.0 seconds.",
                ShadowToast.getTextOfLatestToast());

        // Reconnecting creates a new GATT client, and accept works on that new one.
        shadowOf(activity).clickMenuItem(R.id.menu_connect);
        accept(activity);
        assertEquals("Connected", status(activity));
    }

    @Test
    public void aNotifyingCharacteristicTurnsItsDeviceNotificationsOnAndShowsTheHeartRate() {
        BluetoothGattService heart = new BluetoothGattService(uuid("180d"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rate = new BluetoothGattCharacteristic(uuid("2a37"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // 2902 is the client characteristic configuration descriptor that
        // setCharacteristicNotification writes.
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE);
        rate.addDescriptor(config);
        heart.addCharacteristic(rate);

        DeviceControlActivity activity = inspect();
        BluetoothGatt gatt = accept(activity, heart);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.gatt_services_list);
        list.expandGroup(0);
        list.performItemClick(null, 1, 0);
        assertEquals(rate, activity.notifyCharacteristic);
        // The descriptor holds the enable value because the click turned notifications on.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());

        // Flags bit 0 set: the rate is a 16-bit value, 0x012C.
        rate.setValue(new byte[] { 0x01, 0x2C, 0x01 });
        // The shadow's callback is called directly, just as the stack would report a notification.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, rate);
        Host.idle();
        assertEquals("300", ((TextView) activity.findViewById(R.id.data_value)).getText().toString());
    }
}
