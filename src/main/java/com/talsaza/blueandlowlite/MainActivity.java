package com.talsaza.blueandlowlite;

import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.IOException;

/**
 * Hosts the section fragments and the navigation drawer, and owns the BLE scan started from the
 * scan buttons. Several fields are static so that other classes can reach them through
 * MainActivity.
 */
public class MainActivity extends Activity implements NavigationDrawerCallbacks {

	/**
	 * Written by loadParameters and the radio buttons. Its ordinal is what gets stored through
	 * app.setDetectSound and saved in onPause.
	 */
	static DetectMode soundDetectMode = DetectMode.SND_DETECT_NONE;
	/**
	 * An empty string means no device is selected; setScanning checks for that case. Every section
	 * switch clears it.
	 */
	static CharSequence selectedDeviceAddress = "";

	boolean isScanning;

	BluetoothAdapter bluetoothAdapter = null;
	private Handler handler;
	BluetoothAdapter.LeScanCallback leScanCallback = new ScanCallback(this);

	static NavigationDrawerFragment drawerFragment;
	private CharSequence sectionTitle;
	static boolean isHomeSection;
	static TheApp app;
	private boolean showScanMenu;

	/**
	 * The preview tone plays on its own thread, so the click handler returns at once.
	 */
	private void playTone(double d) {
		Thread tone = new Thread(new PitchSimulationTask(this, d));
		tone.start();
	}

	// -----------------------------------------------------------------------------------
	public static void setDrawerPosition(int pos) {
		// Only updates the stored position, without checking a list item or switching fragments.
		// This throws if called before onCreate has set drawerFragment.
		drawerFragment.setCurrentPosition(pos);
	}

	// -----------------------------------------------------------------------------------
	/**
	 * Load the application parameters from internal storage. Reads a simple
	 * text file consisting of name=value pairs. If the parameters are not
	 * found, defaults are used.
	 */
	private boolean loadParameters() {
		boolean rc = false;
		try {
			app.loadParameters();

			// The stored value is a DetectMode ordinal. An out-of-range value throws
			// ArrayIndexOutOfBoundsException, which is caught below, so the method returns false
			// and the current mode is kept.
			DetectMode mode = DetectMode.values()[app.getDetectSound()];
			// Only these three modes are accepted; any other DetectMode leaves soundDetectMode
			// unchanged.
			switch (mode) {
			case SND_DETECT_NONE:
			case SND_DETECT_PITCH_HIGH:
			case SND_DETECT_PITCH_LOW:
				soundDetectMode = mode;
				break;
			default:
				break;
			}
			
			rc = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// False when loading or the mode lookup threw; onCreate then logs the failure and plays an
		// error sound.
		return rc;

	}

	// -----------------------------------------------------------------------------------
	public void updateActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(sectionTitle);
	}
	
	// -----------------------------------------------------------------------------------
	@Override
	public void onSectionSelected(int position) {
		// Every section switch clears the selected device, so a later scan starts with none set.
		selectedDeviceAddress = "";
		// Drawer positions start at 0 while sections start at 1, so position 0 opens section 1.
		getFragmentManager().beginTransaction()
				.replace(R.id.container, SectionFragment.newInstance(position + 1)).commit();
	}

	// -----------------------------------------------------------------------------------
	public void setOrientationLocked(boolean locked) {
		if (locked) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}


	// -----------------------------------------------------------------------------------
	public void setScanning(boolean scanStart) {
		
		// Only some section layouts contain these buttons; when they are absent, only the scan
		// state below changes.
		Button btnScan = (Button) findViewById(R.id.buttonScanForDevices);
		Button btnStopScan = (Button) findViewById(R.id.buttonStopScan);

		if (scanStart) {
			if (btnScan != null && btnStopScan != null) {
				btnScan.setEnabled(false);
				btnStopScan.setEnabled(true);
				
				// The two 1000 ms sleeps run on the calling thread, so this call returns about two
				// seconds later.
				if (selectedDeviceAddress.toString().equals("")) {
					TheApp.appendLog(this,"No selected device address was set.");
					TheApp.playSound(SoundEffect.WAVE_SOUND_ACTION_ERROR);
					TheApp.sleep(1000);
					TheApp.playSound(SoundEffect.WAVE_SOUND_ACTION_ERROR);
					TheApp.sleep(1000);
				}
			}
		} else {
			if (btnScan != null && btnStopScan != null) {
				btnScan.setEnabled(true);
				btnStopScan.setEnabled(false);
			}
		}

		// With Bluetooth off or absent, only the buttons change and no scan is started or stopped.
		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
			if (scanStart) {
				// Stops the scan automatically after 300000 ms (300 s), the limit that
				// TheApp.showScanLimitMessage reports.
				handler.postDelayed(new ScanStopTask(this, this), 300000L);

				isScanning = true;
				bluetoothAdapter.startLeScan(leScanCallback);
			} else {
				// The null token clears every pending callback and message on this handler, not
				// only the scan-stop task.
				handler.removeCallbacksAndMessages(null); // remove scan task
				isScanning = false;
				bluetoothAdapter.stopLeScan(leScanCallback);
			}
			// Makes onCreateOptionsMenu run again, so the progress indicator follows isScanning.
			invalidateOptionsMenu();
		}
	}
	
	// ----------------------------------------------------------
	/**
	 * This routine will set the title of the section and determine if the top-level menus are displayed.
	 * 
	 * @param sectionNumber - the section number to be set
	 */
	public void setSectionTitle(int sectionNumber) {

		// Section numbers start at 1. Only section 1 counts as home, and only section 3 shows the
		// scan menu item.
		isHomeSection=false;
		switch (sectionNumber) {
		case 1:
			sectionTitle = getString(R.string.title_section0);
			showScanMenu = false;
			isHomeSection=true;
			break;

		case 2:
			sectionTitle = getString(R.string.title_section1);
			showScanMenu = false;
			break;

		case 3:
			sectionTitle = getString(R.string.title_section2);
			showScanMenu = true;
			break;

		case 4:
			sectionTitle = getString(R.string.title_section3);
			showScanMenu = false;
			break;

		// An unknown number keeps the previous sectionTitle.
		default:
			isHomeSection=false;
			showScanMenu = false;
			break;
		}
	}

	// ----------------------------------------------------------
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		TheApp.appendLog(this,"onActivityResult called: requestCode = " + requestCode);
			
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled request, such as declining to turn on Bluetooth, starts no scan.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}

		switch (requestCode) {
		// Request code 3 matches the one passed to startActivityForResult in onBtnScanForDevices.
		case 3: // request to enable bluetooth
			this.setScanning(true);
			break;
		}
	}
	
	// -----------------------------------------------------------------------------------
	/**
	 * This routine will attempt to determine if the current section or nested
	 * section should be displayed when the back button on the device is
	 * pressed. Otherwise the parent section will be displayed, It will also
	 * control the backing up of the section fragment hierarchy.
	 */
	@Override
	public void onBackPressed() {

		// Any running scan stops before leaving the current section or the activity.
		setScanning(false);

		if (!isHomeSection) {
		
			// Keeps the drawer's stored position in step with the home section shown below.
			MainActivity.setDrawerPosition(0);

			// display the previous section fragment
			getFragmentManager().beginTransaction().replace(R.id.container, SectionFragment.newInstance(1)).commit();
			setSectionTitle(1);
			updateActionBar();
			setOrientationLocked(false); // turn orientation lock off

		} else {
			super.onBackPressed();
		}
	}

	// -----------------------------------------------------------------------------------
	/**
	 * Test handler that plays the two chirp sounds one after the other.
	 * 
	 * @param view - the view that was clicked
	 */
	public void onBtnPlaySound1(View view) {
		// Both sleeps run on the calling thread, so this handler returns only after about four
		// seconds.
		TheApp.playSoundAsync(SoundEffect.WAVE_SOUND_CHIRP1, true, true);
		TheApp.sleep(1000);
		TheApp.playSoundAsync(SoundEffect.WAVE_SOUND_CHIRP2, true, true);
		TheApp.sleep(3000);
	}

	// -----------------------------------------------------------------------------------
	public void onBtnScanForDevices(View v) {

		// If BLE communications are not enabled, then request that they
		// are enabled, and then try again as part of activity result processing
		// routine.
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Scanning resumes in onActivityResult once this request returns with a result other
			// than cancelled.
			startActivityForResult(enableBtIntent, 3);
		} else
			setScanning(true);
	}

	// ----------------------------------------------------------
	public void onBtnStopScan(View v) {
		// When no scan is running, the click does nothing.
		if (isScanning)
			setScanning(false);
	}

	// -----------------------------------------------------------------------------------
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// -----------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Stored statically so fragments and helper classes can reach the application as
		// MainActivity.app.
		MainActivity.app = (TheApp) getApplication();
		
		this.handler = new Handler();

		isHomeSection = true;
		// This must precede loadParameters and any appendLog call. It creates the handler and log
		// buffer, and without them appendLog drops its text.
		MainActivity.app.initialize(getPackageManager());

		if (!loadParameters()) {
			TheApp.appendLog(this, "Error loading parameters file!");
			TheApp.playSound(SoundEffect.WAVE_SOUND_ACTION_ERROR);
		}

		// The drawer fragment is declared in the layout, so it exists once setContentView has run.
		MainActivity.drawerFragment = (NavigationDrawerFragment) getFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		sectionTitle = getTitle();
		drawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		// create BLE manager and bluetooth adapter
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// getAdapter returns null on a device without Bluetooth; the other methods check
		// bluetoothAdapter for null.
		bluetoothAdapter = bluetoothManager.getAdapter();

		// check for BLE support and display error if not available
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			TheApp.setBleSupported(false);
			TheApp.playSound(SoundEffect.WAVE_SOUND_ACTION_ERROR);
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_LONG).show();
		} else {
			TheApp.setBleSupported(true);
		}
	}

	// -----------------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean rc = true;

		// While the drawer is open, the drawer fragment supplies the global menu instead.
		if (!drawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to the current
			// section.
			getMenuInflater().inflate(R.menu.main, menu);
			// menu_stop is always hidden here.
			menu.findItem(R.id.menu_stop).setVisible(false);

			updateActionBar();

			if (showScanMenu) {
				menu.findItem(R.id.menu_scan).setVisible(true);
			} else {
				menu.findItem(R.id.menu_scan).setVisible(false);
			}

			// setScanning calls invalidateOptionsMenu, so this spinner appears and disappears with
			// the scan.
			if (isScanning) {
				menu.findItem(R.id.menu_refresh).setActionView(
						R.layout.actionbar_indeterminate_progress);
			} else {
				menu.findItem(R.id.menu_refresh).setActionView(null);
			}
		} else {
			// hide parent menu when drawer is open
			rc = super.onCreateOptionsMenu(menu);
		}

		return rc;
	}

	// -----------------------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean rc = true;

		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_about) {
			TheApp.showAboutDialog(this);
			TheApp.playSound(SoundEffect.WAVE_SOUND_POPUP);
		} else if (id == R.id.menu_scan) {
			final Intent intent = new Intent(this, DeviceScanActivity.class);
			intent.putExtra("SECTION_TITLE", getString(R.string.title_section2));
			intent.putExtra("SELECTION_MODE", false);
			startActivity(intent);
			// super still handles the item after the scan activity starts, and its result is
			// returned.
			rc = super.onOptionsItemSelected(item);
		} else {
			rc = super.onOptionsItemSelected(item);
		}

		return rc;
	}

	// -----------------------------------------------------------------------------------
	@Override
	protected void onPause() {
		super.onPause();

		// Scanning stops whenever the activity leaves the foreground. Parameters are saved here so
		// the next start reloads them.
		setScanning(false);

		try {
			app.saveParameters();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// -----------------------------------------------------------------------------------
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch (view.getId()) {
		// Each case sets the mode only when its button became checked. Cases radio1 and radio2
		// play their preview tone either way.
		case R.id.radio0:
			if (checked) {
				soundDetectMode = DetectMode.SND_DETECT_NONE;
			}
			break;

		case R.id.radio1:
			if (checked) {
				soundDetectMode = DetectMode.SND_DETECT_PITCH_HIGH;
			}
			playTone(2700.0);
			break;

		case R.id.radio2:
			if (checked) {
				soundDetectMode = DetectMode.SND_DETECT_PITCH_LOW;
			}
			playTone(740.0);
			break;
		default:
	            break;
		}

		// The stored value is an ordinal, so reordering the DetectMode constants changes what
		// saved files mean.
		app.setDetectSound(soundDetectMode.ordinal());

	}
}
