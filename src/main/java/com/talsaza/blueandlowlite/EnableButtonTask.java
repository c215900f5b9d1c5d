/*
 * Runnable that enables one button when run; ScanStopTask posts it to the scan-for-devices button
 * so it runs on the UI thread.
 */
package com.talsaza.blueandlowlite;

import android.widget.Button;

class EnableButtonTask implements Runnable {

    final ScanStopTask owner;

    private final Button button;

    EnableButtonTask(final ScanStopTask owner, final Button b) {
        this.owner = owner;
        this.button = b;
    }

    @Override
    public final void run(){
        button.setEnabled(true);
    }
}
