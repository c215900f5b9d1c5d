package com.talsaza.blueandlowlite;

import android.bluetooth.BluetoothDevice;
import android.widget.ProgressBar;
import android.widget.TextView;

// plays a tone for the detected device when the value is in range, then shows the RSSI
// on the label and the progress bar.

class RssiUpdateTask implements Runnable {

    final ScanCallback owner;

    private final BluetoothDevice device;
    private final double duration, frequency;
    private final TextView rssiLabel;
    private final int rssi;
    private final ProgressBar progressBar;
    private final int progress;

    RssiUpdateTask(final ScanCallback owner, final BluetoothDevice device, final double frequency,
                   final double duration, final TextView rssiLabel, final int rssi, final ProgressBar progressBar,
                   final int progress )
    {
        this.owner = owner;
        this.device = device;
        this.frequency = frequency;
        this.duration = duration;
        this.rssiLabel = rssiLabel;
        this.rssi = rssi;
        this.progressBar = progressBar;
        this.progress = progress;
    }

    @Override
    public final void run() {

        // The tone plays only with a device and a frequency strictly between 50 and 9000 (bounds
        // excluded). The timeout is switched off before the tone starts.
        if ( device != null ) {
            if ( frequency > 50 && frequency < 9000 ) {
                TheApp.setTimeoutEnabled(false);
                TheApp.playTone(frequency, duration);
            }
        }

        // The label and bar update on every run, even when no tone plays or the device is null.
        rssiLabel.setText("RSSI: " + String.valueOf(rssi));
        progressBar.setProgress(progress);
    }
}
