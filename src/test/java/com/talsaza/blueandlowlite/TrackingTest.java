/*
 * Tests tracking mode from the app's start. track() opens the scan section, picks one device in
 * DeviceScanActivity and hands the result back to MainActivity, which then follows only that
 * address. report() feeds a scan result to the activity's leScanCallback and polls for the tone it
 * writes, and pitch() measures that tone's frequency, so tests can match pitch to signal strength.
 * Other tests cover a failing AudioTrack, the 300-second scan limit and turning Bluetooth on.
 * Tones are collected in CopyOnWriteArrayList, and shadow listeners and flags are reset in
 * finally.
 */
package com.talsaza.blueandlowlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.ActivityInfo;
import android.media.AudioTrack;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * The one address the tracking screen is given; reports from any other address are ignored, as
     * the first test checks.
     */
    static final String ADDRESS = "00:11:22:33:44:01";

    /** From the app's start: section 4, the device heard and picked, the tracking screen. */
    static MainActivity track() {
        MainActivity main = Host.start(true).get();
        // openSection's index 3 is the fourth drawer entry, and the activity starts
        // DeviceScanActivity for a result with SELECTION_MODE true.
        ShadowActivity.IntentForResult started = DeviceScanActivityTest.openSection(main, 3);
        assertTrue(started.intent.getBooleanExtra("SELECTION_MODE", false));
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class, started.intent).setup().get();
        // The device is heard at -60, so it appears at row 0, which the click then picks.
        DeviceScanActivityTest.report(DeviceScanActivityTest.device(ADDRESS, "Tag"), -60);
        scan.getListView().performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // The scan's result intent is delivered back to MainActivity by hand, as a return would
        // deliver it, and Host.idle runs what that queues.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        Host.idle();
        return main;
    }

    /** The tone's pitch, from the sign changes of its sounding part. */
    static double pitch(byte[] pcm) {
        // first is the index of the first non-zero sample and last the index of the last sign
        // change; zero samples are skipped, so silence neither counts as a change nor resets the
        // sign.
        int changes = 0, first = -1, last = -1, sign = 0;
        for (int i = 0; i < pcm.length / 2; i++) {
            // Rebuilds each little-endian 16-bit sample: the low byte is masked to stay unsigned,
            // while the high byte keeps its sign.
            short sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            if (sample != 0) {
                int s = sample > 0 ? 1 : -1;
                if (sign != 0 && s != sign) {
                    changes++;
                    last = i;
                }
                if (first < 0) {
                    first = i;
                }
                sign = s;
            }
        }
        // Two sign changes make one cycle, and the span is timed at 16000 samples per second: 200
        // changes over 1600 samples give 100 / 0.1 s = 1000 Hz. The tone needs at least one sign
        // change, or last stays -1.
        return changes / 2.0 / ((last - first) / 16000.0);
    }

    static byte[] report(MainActivity main, BluetoothDevice device, int rssi, List<byte[]> tones) throws Exception {
        // Waits at most 100 × 20 ms = 2 s for TheApp.isTimeoutEnabled() to turn true before
        // sending the next report.
        for (int i = 0; i < 100 && !TheApp.isTimeoutEnabled(); i++) {
            Thread.sleep(20); // the last tone still sounds
        }
        int before = tones.size();
        // Moves the main looper 300 ms forward so that timed work the activity has queued runs
        // before the report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Calls the callback directly, as the adapter would, with an empty scan record.
        main.leScanCallback.onLeScan(device, rssi, new byte[0]);
        // Then waits up to another 2 s for the listener to add a tone; the result is the first
        // tone after the report, or null if none came.
        for (int i = 0; i < 100 && tones.size() == before; i++) {
            Thread.sleep(20);
        }
        return tones.size() > before ? tones.get(before) : null;
    }

    @Test
    public void thePickedDeviceIsTrackedByItsSignalWithATone() throws Exception {
        MainActivity main = track();
        assertTrue(((TextView) main.findViewById(R.id.section_label)).getText().toString().endsWith(ADDRESS));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, main.getRequestedOrientation());
        // Granularity 10% and SND_DETECT_PITCH_HIGH fix the pitches worked out in the comments
        // below.
        MainActivity.app.setPitchGranularity(10);
        MainActivity.soundDetectMode = DetectMode.SND_DETECT_PITCH_HIGH;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // Scanning registers the activity's own leScanCallback as the adapter's single LE scan
        // callback.
        main.findViewById(R.id.buttonScanForDevices).performClick();
        assertTrue(main.isScanning);
        assertSame(main.leScanCallback, shadowOf(adapter).getSingleLeScanCallback());

        List<byte[]> tones = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            // 5760 bytes are 2880 samples, which last that long at 16000 samples per second;
            // writes of any other length are not kept.
            if (data.length == 5760) { // 0.18 s
                tones.add(data);
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        TextView label = (TextView) main.findViewById(R.id.textViewRSSI);
        ProgressBar bar = (ProgressBar) main.findViewById(R.id.progressBarRssi);
        try {
            // A report from another address changes neither the label nor the sound.
            report(main, adapter.getRemoteDevice("00:11:22:33:44:99"), -40, tones);
            assertEquals("RSSI:", label.getText().toString());
            assertTrue(tones.isEmpty());

            // Granularity 10%: -60 stays -60, 7200 + (50 - 60) * 123 = 5970 Hz.
            byte[] near = report(main, adapter.getRemoteDevice(ADDRESS), -60, tones);
            assertEquals("RSSI: -60", label.getText().toString());
            assertEquals(50, bar.getProgress());
            // 150 Hz is the tolerance allowed for the sign-change estimate.
            assertEquals(5970, pitch(near), 150);
            // -75 becomes -70: 4740 Hz.
            byte[] far = report(main, adapter.getRemoteDevice(ADDRESS), -75, tones);
            assertEquals("RSSI: -75", label.getText().toString());
            assertEquals(40, bar.getProgress());
            assertEquals(4740, pitch(far), 150);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }

        // Stopping removes the callback from the adapter and swaps which scan button is enabled.
        main.findViewById(R.id.buttonStopScan).performClick();
        assertFalse(main.isScanning);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertTrue(main.findViewById(R.id.buttonScanForDevices).isEnabled());
        assertFalse(main.findViewById(R.id.buttonStopScan).isEnabled());
    }

    @Test
    public void aToneThatFailsToPlayIsReleasedAndTrackingGoesOn() throws Exception {
        MainActivity main = track();
        MainActivity.soundDetectMode = DetectMode.SND_DETECT_PITCH_HIGH;
        main.findViewById(R.id.buttonScanForDevices).performClick();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        List<byte[]> tones = new CopyOnWriteArrayList<>();
        List<AudioTrack> tracks = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            tracks.add(track);
            tones.add(data);
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        // Makes every AudioTrack.play throw IllegalStateException until the flag is reset in
        // finally; the flag is static and would otherwise carry into later tests.
        ShadowAudioTrack.enableIllegalStateOnPlay(true);
        try {
            // Two reports are sent, and the second still updates the label, so a failed play does
            // not stop tracking.
            report(main, device, -60, tones);
            report(main, device, -75, tones);
            assertEquals("RSSI: -75", ((TextView) main.findViewById(R.id.textViewRSSI)).getText().toString());
            // The first track was released after its play failed, which leaves it uninitialized.
            assertEquals(AudioTrack.STATE_UNINITIALIZED, tracks.get(0).getState());
        } finally {
            ShadowAudioTrack.enableIllegalStateOnPlay(false);
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void theTrackingScanStopsAfter300Seconds() {
        MainActivity main = track();
        main.findViewById(R.id.buttonScanForDevices).performClick();

        // Advancing the looper 300 s runs the scan limit, which stops the scan, enables the scan
        // button again and shows the battery toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertFalse(main.isScanning);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertTrue(main.findViewById(R.id.buttonScanForDevices).isEnabled());
        assertEquals("To preserve phone battery life, device-scanning is limited to 300.0 seconds.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withBluetoothOffScanAsksToTurnItOnAndScansOnlyOnceItIsOn() {
        MainActivity main = track();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off, a scan click asks for ACTION_REQUEST_ENABLE with request code 3
        // instead of scanning.
        shadowOf(adapter).setEnabled(false);

        main.findViewById(R.id.buttonScanForDevices).performClick();
        ShadowActivity.IntentForResult refused = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, refused.intent.getAction());
        assertEquals(3, refused.requestCode);
        // A cancelled answer leaves the scan off.
        shadowOf(main).receiveResult(refused.intent, Activity.RESULT_CANCELED, null);
        assertFalse(main.isScanning);

        main.findViewById(R.id.buttonScanForDevices).performClick();
        ShadowActivity.IntentForResult accepted = shadowOf(main).getNextStartedActivityForResult();
        // The adapter is turned on before RESULT_OK is delivered, so the activity finds Bluetooth
        // on when it handles the result and starts scanning.
        shadowOf(adapter).setEnabled(true);
        shadowOf(main).receiveResult(accepted.intent, Activity.RESULT_OK, null);
        assertTrue(main.isScanning);
        assertSame(main.leScanCallback, shadowOf(adapter).getSingleLeScanCallback());
    }
}
