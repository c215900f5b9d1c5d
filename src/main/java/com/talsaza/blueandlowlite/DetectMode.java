package com.talsaza.blueandlowlite;

/**
 * List of different modes of operation supported by the application.
 */
enum DetectMode {
    /**
     * With this mode ScanCallback leaves the tone frequency at 0.
     */
    SND_DETECT_NONE,
    SND_DETECT_PITCH_HIGH,  // detect using high-frequency sound.
    SND_DETECT_PITCH_LOW    // detect using low-frequency sound.
}
