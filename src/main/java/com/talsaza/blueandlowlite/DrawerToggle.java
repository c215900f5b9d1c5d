package com.talsaza.blueandlowlite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Drawer toggle that refreshes the options menu when the drawer opens or closes, and remembers
 * that the user has opened the drawer.
 */
class DrawerToggle extends ActionBarDrawerToggle {
    final NavigationDrawerFragment fragment;

    DrawerToggle(NavigationDrawerFragment navigationDrawerFragment, Activity activity, DrawerLayout drawerLayout, int drawerIcon, int openResourceId, int closeResourceId) {
        super(activity, drawerLayout, drawerIcon, openResourceId, closeResourceId);
        fragment = navigationDrawerFragment;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // The base class is called first so the toggle's indicator state is updated even when the
        // fragment is gone.
        super.onDrawerClosed(drawerView);
        // getActivity() is not usable once the fragment is detached, so nothing more is done then.
        if (!fragment.isAdded()) {
            return;
        }

        fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (!fragment.isAdded()) {
            return;
        }

        // The flag is written only once, the first time the drawer is opened.
        if (!fragment.userLearnedDrawer) {
            // The user opened the drawer; store this flag.
            fragment.userLearnedDrawer = true;
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(fragment.getActivity());
            // apply() writes the preference asynchronously; the in-memory flag is already set
            // above.
            sp.edit().putBoolean("navigation_drawer_learned", true).apply();
        }

        fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }
}
