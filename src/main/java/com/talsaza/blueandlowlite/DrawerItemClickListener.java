/*
 * Passes the position of a clicked drawer row to the fragment's selectItem.
 */
package com.talsaza.blueandlowlite;

import android.view.View;
import android.widget.AdapterView;

/**
 * Drawer list view on-item-click listener class instance.
 */
class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    final NavigationDrawerFragment fragment;

    DrawerItemClickListener(NavigationDrawerFragment navigationDrawerFragment) {
        fragment = navigationDrawerFragment;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        // i is the adapter position of the clicked row. The row id l is not used.
        fragment.selectItem(i);
    }
}
