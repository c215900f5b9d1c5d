/*
 * When run, syncs the fragment's drawer toggle indicator with the drawer's current open or closed
 * state.
 */
package com.talsaza.blueandlowlite;

class DrawerOpenRunnable implements Runnable {
    final NavigationDrawerFragment fragment;

    DrawerOpenRunnable(NavigationDrawerFragment navigationDrawerFragment) {
        fragment = navigationDrawerFragment;
    }

    @Override
    public void run() {
        fragment.drawerToggle.syncState();
    }
}
