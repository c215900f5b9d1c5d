/*
 * Robolectric tests of the scan list reached from the app's drawer, plus helpers that
 * DeviceControlActivityTest also uses. Device reports are injected through the LE scan callback
 * registered with the shadow adapter. Rows are read by asking the list adapter for a fresh view.
 * The tests cover the RSSI threshold and device cap with their toast, and a repeat report updating
 * its row. They also cover an immediate redraw, stopping by menu and after 300 seconds, the click
 * into inspection with back going home, and the Bluetooth-off path.
 */
package com.talsaza.blueandlowlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {

    /** Opens a drawer section of the started app; sections 3 and 4 start the scan list. */
    static ShadowActivity.IntentForResult openSection(MainActivity activity, int position) {
        // The drawer animation is run to its end first, so the list click lands on a settled
        // drawer.
        Host.settleDrawer(activity);
        ((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, position, position);
        // Drains the main looper so the section's activity start is recorded before it is read.
        Host.idle();
        // The section starts the scan list for a result, which the back-press test returns to
        // MainActivity.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** A device's report, heard 300 ms after the last, so the list redraws. */
    static void report(BluetoothDevice device, int rssi) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The report goes to the callback that startLeScan registered, with an empty scan record.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, rssi, new byte[0]);
    }

    static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // The shadow holds the name the scan list shows. A null name leaves it unset.
        shadowOf(device).setName(name);
        return device;
    }

    static String row(DeviceScanActivity scan, int position, int viewId) {
        // Passing a null convertView inflates a new row each call, so the text reflects the
        // adapter's current data.
        View row = scan.deviceListAdapter.getView(position, null, scan.getListView());
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    static Menu menuOf(DeviceScanActivity scan) {
        // A RoboMenu lets item visibility and action views be read without a real action bar.
        Menu menu = new RoboMenu(scan);
        scan.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void theScanListsDevicesHeardAtTheMinRssiUpToTheMaxCount() {
        MainActivity main = Host.start(true).get();
        // With the threshold at -80, a report at -60 is listed and one at -81 is not.
        MainActivity.app.setMinRssiDetect(-80);
        // A cap of 2 devices, so a third new address is refused.
        MainActivity.app.setMaxDeviceCount(2);
        ShadowActivity.IntentForResult started = openSection(main, 2);
        assertEquals(DeviceScanActivity.class.getName(), started.intent.getComponent().getClassName());
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class, started.intent).setup().get();
        assertEquals("Scan for Devices", scan.getTitle().toString());
        // onResume has already started the scan.
        assertTrue(scan.scanning);

        report(device("00:11:22:33:44:01", "Tag"), -60);
        report(device("00:11:22:33:44:02", "Far"), -81);
        // Only "Tag" is listed; "Far" at -81 falls below the threshold.
        assertEquals(1, scan.deviceListAdapter.getCount());
        assertEquals("Tag", row(scan, 0, R.id.device_name));
        assertEquals("00:11:22:33:44:01", row(scan, 0, R.id.device_address));
        // The RSSI is shown with three digits, so -60 becomes "-060".
        assertEquals("RSSI: -060", row(scan, 0, R.id.device_RSSI));
        View first = scan.deviceListAdapter.getView(0, null, scan.getListView());
        // The bar shows the magnitude: -60 gives progress 60.
        assertEquals(60, ((ProgressBar) first.findViewById(R.id.progressBarListRssi)).getProgress());

        report(device("00:11:22:33:44:01", "Tag"), -70);
        // A second report from the same address updates its row rather than adding one.
        assertEquals(1, scan.deviceListAdapter.getCount());
        assertEquals("RSSI: -070", row(scan, 0, R.id.device_RSSI));

        // A null name shows as "Unknown Device", and this second device reaches the cap of 2,
        // which raises the toast.
        report(device("00:11:22:33:44:03", null), -50);
        Host.idle();
        assertEquals("Unknown Device", row(scan, 1, R.id.device_name));
        assertEquals("The current maximum device-scan count is set for : 2 devices.", ShadowToast.getTextOfLatestToast());
        report(device("00:11:22:33:44:04", "Late"), -50);
        // A device heard after the cap is reached is not added.
        assertEquals(2, scan.deviceListAdapter.getCount());
    }

    @Test
    public void aDeviceHeardWithin300msOfTheLastRedrawShowsAtOnce() {
        MainActivity main = Host.start(true).get();
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class, openSection(main, 2).intent).setup().get();
        report(device("00:11:22:33:44:01", "Tag"), -60);
        // Idling here leaves the next report less than 300 ms after the last redraw.
        Host.idle();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback()
                .onLeScan(device("00:11:22:33:44:02", "Key"), -60, new byte[0]);
        // The list view is told of the change, not left to find it at its next layout.
        assertEquals(2, scan.getListView().getCount());
    }

    @Test
    public void theScanStopsByMenuAndAfter300Seconds() {
        MainActivity main = Host.start(true).get();
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class, openSection(main, 2).intent).setup().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // While scanning, the menu offers stop and shows the refresh spinner.
        Menu menu = menuOf(scan);
        assertTrue(menu.findItem(R.id.menu_stop).isVisible());
        assertNotNull(menu.findItem(R.id.menu_refresh).getActionView());

        shadowOf(scan).clickMenuItem(R.id.menu_stop);
        assertFalse(scan.scanning);
        // Stopping leaves no registered LE scan callback.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        menu = menuOf(scan);
        assertTrue(menu.findItem(R.id.menu_scan).isVisible());
        assertNull(menu.findItem(R.id.menu_refresh).getActionView());

        shadowOf(scan).clickMenuItem(R.id.menu_scan);
        assertTrue(scan.scanning);
        // After 300 s the StopScanRunnable ends the scan and shows the limit toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertFalse(scan.scanning);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals("To preserve phone battery life, device-scanning is limited to 300.0 seconds.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClickedDeviceOpensItsInspectionAndBackGoesHome() {
        MainActivity main = Host.start(true).get();
        ShadowActivity.IntentForResult started = openSection(main, 2);
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class, started.intent).setup().get();
        report(device("00:11:22:33:44:01", "Tag"), -60);

        scan.getListView().performItemClick(null, 0, 0);
        // Clicking a device stops the scan before the inspection screen starts.
        assertFalse(scan.scanning);
        Intent inspect = shadowOf(scan).getNextStartedActivity();
        assertEquals(DeviceControlActivity.class.getName(), inspect.getComponent().getClassName());
        assertEquals("00:11:22:33:44:01", inspect.getStringExtra("DEVICE_ADDRESS"));
        assertEquals("Tag", inspect.getStringExtra("DEVICE_NAME"));

        scan.onBackPressed();
        assertEquals(2, shadowOf(scan).getResultCode());
        // Feeding result 2 back to MainActivity switches it to the home section.
        shadowOf(main).receiveResult(started.intent, 2, null);
        Host.idle();
        assertNotNull(main.findViewById(R.id.section_label));
        // The home section's label shows and the seekBarGranularity view is absent.
        assertNull(main.findViewById(R.id.seekBarGranularity));
    }

    @Test
    public void withBluetoothOffTheListAsksToTurnItOnAndScansNothing() {
        MainActivity main = Host.start(true).get();
        // Bluetooth is turned off before the list is built, so onCreate asks to turn it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class, openSection(main, 2).intent).setup().get();

        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(scan).getNextStartedActivityForResult().intent.getAction());
        // onResume found Bluetooth off and started no scan.
        assertFalse(scan.scanning);
    }
}
