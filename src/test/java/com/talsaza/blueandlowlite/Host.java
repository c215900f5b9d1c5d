/*
 * Test helpers that every test goes through. start must come first: it sets BLE support, turns
 * Bluetooth on and registers one real BluetoothLeService as the answer to bindService. It also
 * resets the TheApp statics that carry over between tests, then builds and drains the launcher.
 * idle drains the main looper, and settleDrawer steps the clock in frame-sized slices.
 */
package com.talsaza.blueandlowlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The host's setup for a run: a phone with BLE and Bluetooth on, whose system binds the app's own
 * service; then the launcher activity starts.
 */
final class Host {

    static ActivityController<MainActivity> start(boolean bleSupported) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, bleSupported);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        // A bind to BluetoothLeService receives this instance's binder, so the activity talks to
        // the service created here.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        // TheApp's statics outlive a test in the same sandbox: the device limit and the report timer.
        MainActivity.app = (TheApp) app;
        MainActivity.app.setMaxDeviceCount(5);
        TheApp.measureElapsed();
        TheApp.markStart();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Drains the work that MainActivity posted while starting.
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the drawer's open or close animation run to its end. */
    static void settleDrawer(MainActivity activity) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // 100 steps of 16 ms give 1.6 s of frames. Each computeScroll advances the drawer's
        // scroller to the current clock time.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }
}
