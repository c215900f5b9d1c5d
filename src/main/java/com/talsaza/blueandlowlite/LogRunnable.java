/*
 * Shows everything gathered in TheApp.logBuffer as one long toast with yellow text, then empties
 * the buffer.
 */
package com.talsaza.blueandlowlite;

import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

class LogRunnable implements Runnable {
    final TheApp app;

    LogRunnable(TheApp _app) {
        app = _app;
    }

    @Override
    public void run() {
        Toast toast = Toast.makeText(TheApp.context, TheApp.logBuffer.toString(), Toast.LENGTH_LONG);
        TextView tv = (TextView)toast.getView().findViewById(android.R.id.message);
        tv.setTextColor(Color.YELLOW);
        toast.show();
        // Emptying the buffer after showing it means the next toast carries only entries appended
        // since this one.
        TheApp.logBuffer.setLength(0);
    }
}
