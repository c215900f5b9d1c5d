package com.talsaza.blueandlowlite;

import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * View holder for device-scanned records. Used to show records of detected Bluetooth devices.
 */
class DeviceViewHolder {
    /**
     * Cached child views of one list row, so findViewById runs only when the row is first
     * inflated.
     */
    TextView nameView;
    TextView addressView;
    TextView rssiView;
    ProgressBar progressBar;
}
