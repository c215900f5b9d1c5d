package com.talsaza.blueandlowlite;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Drawer listing four sections. It reports selections to the host activity through
 * NavigationDrawerCallbacks and keeps the selected position across recreation.
 */
public class NavigationDrawerFragment extends Fragment  {

	private NavigationDrawerCallbacks callbacks;
	android.support.v4.app.ActionBarDrawerToggle drawerToggle;

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private View drawerView;

	/**
	 * Position in the list, starting at 0; MainActivity adds 1 to get the section number.
	 */
	private int currentPosition = 0;
	private boolean hasSavedState;
	/**
	 * Read from the default shared preferences in onCreate. When it is false and there is no saved
	 * state, setUp opens the drawer on start.
	 */
	boolean userLearnedDrawer;

	// -----------------------------------------------------------------------------------
	final void selectItem(int position) {

		// Stored first, so onSaveInstanceState keeps it even before the list or the layout exists.
		currentPosition = position;

		// onCreate calls this before onCreateView and setUp, so the list and the layout can still
		// be null here.
		if (null != drawerList) {
			drawerList.setItemChecked(position, true);
		}
		if (null != drawerLayout) {
			drawerLayout.closeDrawer(drawerView);
		}
		// Null after onDetach, so a late selection reaches no activity.
		if (null != callbacks) {
			callbacks.onSectionSelected(position);
		}
	}

	// -----------------------------------------------------------------------------------
	private void showGlobalActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle(R.string.app_name);
	}

	// -----------------------------------------------------------------------------------
	private ActionBar getActionBar() {
		// getActivity returns null when the fragment is detached, so this needs an attached
		// activity.
		return getActivity().getActionBar();
	}

	// ----------------------------------------------------------
	public void setCurrentPosition(int currentPosition){
		// Only the stored value changes; the checked list item stays as it was.
		this.currentPosition = currentPosition;
	}

	// -----------------------------------------------------------------------------------
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// The host must call this after setContentView, since it looks up views in the activity.
		drawerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;

		// set a custom shadow that overlays the main content when the drawer
		// opens
		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// ActionBarDrawerToggle provides convenient helpers for tying together
		// the
		// prescribed interactions between a top-level sliding drawer and the
		// action bar app icon.
		drawerToggle = new DrawerToggle(
				this, /* fragment */
				getActivity(), /* host Activity */
				this.drawerLayout, /* DrawerLayout object */
				R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
				R.string.navigation_drawer_open, /* "open drawer" description for accessibility */
				R.string.navigation_drawer_close /* "close drawer" description for accessibility */
				);

		// If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
		if (!userLearnedDrawer && !hasSavedState) {
			this.drawerLayout.openDrawer(drawerView);
		}

		// Defer code dependent on restoration of previous instance state.
		this.drawerLayout.post(new DrawerOpenRunnable(this));

		// Routing drawer events to the toggle keeps the action bar icon in step with the drawer.
		this.drawerLayout.setDrawerListener(drawerToggle);
	}

	// ----------------------------------------------------------
	public boolean isDrawerOpen() {
		// Returns false before setUp has run.
		return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
	}

	// ----------------------------------------------------------
	public void closeDrawer() {
		// Throws NullPointerException if called before setUp.
		drawerLayout.closeDrawers();
	}

	// -----------------------------------------------------------------------------------
	// Fragment
	// -----------------------------------------------------------------------------------
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Indicate that this fragment would like to influence the set of
		// actions in the action bar.
		setHasOptionsMenu(true);
	}

	// -----------------------------------------------------------------------------------
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement NavigationDrawerCallbacks; the failed cast is
			// rethrown with a clearer message.
			callbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
			"Activity must implement NavigationDrawerCallbacks.");
		}
	}

	// -----------------------------------------------------------------------------------
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	// -----------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read in the flag indicating whether or not the user has demonstrated
		// awareness of the drawer.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		userLearnedDrawer = sp.getBoolean("navigation_drawer_learned", false);

		// Only a restored instance sets hasSavedState, which stops setUp from opening the drawer
		// again after recreation.
		if (savedInstanceState != null) {
			// This key matches the one written in onSaveInstanceState.
			currentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
			hasSavedState = true;
		}

		// Select either the default item (0) or the last selected item.
		selectItem(currentPosition);
	}

	// -----------------------------------------------------------------------------------
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// If the drawer is open, show the global app actions in the action bar.
		// See also
		// showGlobalActionBar, which controls the top-left area of the action
		// bar.
		if (null != drawerLayout && isDrawerOpen()) {
			inflater.inflate(R.menu.global, menu);
			showGlobalActionBar();
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	// -----------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The order of the four entries must match the sections that MainActivity opens for each
		// position plus 1.
		drawerList = (ListView) inflater.inflate(
				R.layout.fragment_navigation_drawer, container, false);
		drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
		drawerList.setAdapter(new ArrayAdapter(
				getActionBar().getThemedContext(),
				android.R.layout.simple_list_item_activated_1,
				android.R.id.text1, new String[] {
						getString(R.string.nav_section0),
						getString(R.string.nav_section1),
						getString(R.string.nav_section2),
						getString(R.string.nav_section3), }));
		// Restores the check mark for a position chosen before the view existed.
		drawerList.setItemChecked(currentPosition, true);
		return drawerList;
	}

	// -----------------------------------------------------------------------------------
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that selections after detaching are not delivered to the old activity.
		callbacks = null;
	}

	// -----------------------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// True means the item was handled; only items not handled here go to super.
		boolean rc = true;
		// the parent menu item selection will still go to the parent,
		// even though the drawer is open.

		if (drawerToggle.onOptionsItemSelected(item)) {
			// handle the clicks when the menu item is in the drawer
		} else if (item.getItemId() == R.id.action_version) {
			TheApp.appendLog(getActivity(), "App Version: " + TheApp.versionName);
			TheApp.playSound(SoundEffect.WAVE_SOUND_POPUP);
		} else {
			rc = super.onOptionsItemSelected(item);
		}

		return rc;
	}

	// -----------------------------------------------------------------------------------
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this back when the fragment is recreated.
		outState.putInt("selected_navigation_drawer_position", currentPosition);
	}

}
