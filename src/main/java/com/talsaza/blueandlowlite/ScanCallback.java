package com.talsaza.blueandlowlite;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ProgressBar;
import android.widget.TextView;

class ScanCallback implements BluetoothAdapter.LeScanCallback {

    final MainActivity activity;

    ScanCallback(MainActivity act) {
        activity = act;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {

        // Only reports from the selected device are handled, and only while a new beep is allowed.
        if (TheApp.isTimeoutEnabled() && // ok to update audio params.
                MainActivity.selectedDeviceAddress.toString().equals(
                    device.getAddress())) {
            // Throttling: ignores reports that arrive before 300 has passed on TheApp's shared
            // timer.
            if (TheApp.measureElapsed() < 300L) {
                return;
            }
            TheApp.markStart();
            //  assume there is only one device found with the correct address...
            TextView rssiLabel = (TextView) activity.findViewById(R.id.textViewRSSI);
            // bind value to the power width slider
            ProgressBar slider = (ProgressBar) activity.findViewById(R.id.progressBarRssi);
            // Quantises the RSSI; for example, a granularity of 50 turns -67 into (int)(-33.5) =
            // -33 and then -66, because the casts truncate toward zero.
            double tuningFactor = MainActivity.app.getPitchGranularity() / 100.0;
            int discreteRssi = (int) (rssi * tuningFactor);
            int adjustedRssi = (int) (discreteRssi / tuningFactor);
            // Shifts the RSSI onto the bar range and clamps it to 0..80, e.g. -66 gives 44.
            int offsetRssi = 110 + adjustedRssi;
            if (offsetRssi < 0)
                offsetRssi = 0;
            if (offsetRssi > 80) {
                offsetRssi = 80;
            }

            // Map the adjusted RSSI onto a tone frequency for the current detect mode.
            double frequency = 0;
            switch (MainActivity.soundDetectMode) {
                case SND_DETECT_PITCH_HIGH:
                    // With an adjusted RSSI of -66: 7200 + (-16) * 123 = 5232 Hz.
                    frequency = 7200 + (50 + adjustedRssi) * 123;
                    break;
                case SND_DETECT_PITCH_LOW:
                    // Map the RSSI range linearly onto a lower frequency range.
                    frequency = 2616 + (50 + adjustedRssi) * 40.26;
                    break;
                // Any other mode leaves the frequency at 0, which selects the longer 0.36 duration
                // below.
                default:
                    break;
            }
            // The duration of the generated beep depends on the frequency.
            double duration = (frequency < 400.0) ? 0.36 : 0.18;
            // Post the update on the main thread.
            activity.runOnUiThread(new RssiUpdateTask(this, device, frequency, duration, rssiLabel, rssi, slider, offsetRssi));
        }
    }
}
