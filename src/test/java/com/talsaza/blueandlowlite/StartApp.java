/*
 * Starts MainActivity as a launch would, then prints the action-bar title, whether the navigation
 * drawer is open, and each drawer entry in list order; it asserts nothing.
 */
package com.talsaza.blueandlowlite;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host: the launcher activity opens, and what its screen shows is printed.
 * Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Host.start(true).get();
        System.out.println("Action bar: " + activity.getActionBar().getTitle());
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        System.out.println("Drawer " + (MainActivity.drawerFragment.isDrawerOpen() ? "(open):" : "(closed):"));
        // getItemAtPosition returns each item of the drawer's adapter, which is printed through
        // its toString.
        for (int i = 0; i < drawer.getCount(); i++) {
            System.out.println("  " + drawer.getItemAtPosition(i));
        }
    }
}
