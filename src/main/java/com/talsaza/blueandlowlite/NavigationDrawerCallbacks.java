package com.talsaza.blueandlowlite;

/**
 * Callbacks for navigation drawer item selection.
 */
public interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onSectionSelected(int position);
}
