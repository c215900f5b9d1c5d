/*
 * Sets the given TextView from the application's current minimum RSSI detect level; for example,
 * -85 shows "Min RSSI Detect Level: -85".
 */
package com.talsaza.blueandlowlite;

import android.widget.TextView;

class RssiTextUpdater implements Runnable {
	
	final SectionFragment fragment;
	private final TextView rssiView;

	RssiTextUpdater(SectionFragment fragment, TextView rssiView) {
		this.fragment = fragment;
		this.rssiView = rssiView;
	}

	@Override
	public void run() {
		this.rssiView.setText(String.format("Min RSSI Detect Level: %d", MainActivity.app.getMinRssiDetect()));
	}
}
