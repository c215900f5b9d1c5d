package com.talsaza.blueandlowlite;

/**
 * Runnable subclass used to update a status text resource ID into a TextView.
 */
class StatusTextUpdater implements Runnable {
    final DeviceControlActivity activity;

    StatusTextUpdater(DeviceControlActivity activity, int sid) {
        this.activity = activity;
        resourceId = sid;
    }

    private final int resourceId;

    @Override
    public void run() {
        // setText(int) treats the value as a string resource id.
        activity.statusView.setText(resourceId);
    }
}
