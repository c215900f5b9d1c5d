/*
 * Application object holding process-wide state: a parameter set persisted as name=value lines in
 * a private file, a log buffer drained through a Handler, elapsed-time helpers, and
 * fire-and-forget sound and tone threads. initialize must run first, because it creates the
 * Handler, log buffer and log Runnable that appendLog needs; until then, appended text is dropped.
 * loadParameters fills the fields from the file and saveParameters writes them back with the same
 * string-resource keys. maxDeviceCount, like the log and timing fields, is static and shared by
 * all instances, while the other parameters live on the instance.
 */
package com.talsaza.blueandlowlite;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class TheApp extends Application {

	private static PackageManager packageManager;
	public static String versionName;
	/**
	 * Static, though it is read and written through instance methods; it is shown in the about
	 * dialog and persisted with the other parameters, and stays 5 when the file does not supply
	 * it.
	 */
	private static int maxDeviceCount = 5;

	static Context context = null;
	private static WindowManager.LayoutParams layoutParams = null;

	private static MediaPlayer mediaPlayer = null;

	private static boolean soundPlaying = false;
	private static boolean soundLooping = false;
	private static StringBuffer logText = new StringBuffer("Log:\n\n");
	private static boolean statusFlag = false;
	private static boolean bleSupported = false;
	/**
	 * Text queued by appendLog; null until initialize runs, and emptied in place by clearLog.
	 */
	static StringBuffer logBuffer;
	private static Runnable logRunnable;
	/**
	 * Created in initialize and bound to the Looper of the thread that called it, so logRunnable
	 * runs on that thread.
	 */
	private static Handler handler;
	/**
	 * Millisecond readings of SystemClock.elapsedRealtime shared by measureElapsed and markStart.
	 */
	private static long currentTime = 0;
	private static long startTime = 0;
	private static long elapsedTime = 0;
	private static boolean timeoutEnabled = true;

	/**
	 * Defaults kept when the parameter file is absent, shorter than 4 bytes, or lacks the matching
	 * key.
	 */
	private int detectSound = 0;
	private int pitchGranularity = 30;
	private int minRssiDetect = -85;
	private boolean screenRotate = true;
	private float lastValue = -1;

	// ----------------------------------------------------------
	public static void playTone(double hertz, double duration) {

		// Each call starts a new thread and returns at once, so overlapping calls run
		// concurrently; the thread is neither kept nor joined.
		Thread tone = new Thread(new ToneRunnable(hertz, duration));
		tone.start();
	}

	// -----------------------------------------------------------------------------------
	public static void sleep(long msec) {
		try {
			Thread.sleep(msec);
		} catch (InterruptedException e) {
			// The interrupt is printed and swallowed, and Thread.sleep clears the interrupt status
			// when it throws, so the caller cannot see it.
			e.printStackTrace();
		}
	}

	// ----------------------------------------------------------
	public static void appendLog(Context context, String text) {

		// Saved before the null check, so it is updated even when the text is dropped.
		TheApp.context = context;

		// Before initialize, handler and logBuffer are null and the text is discarded. No line
		// break is added, so callers supply their own.
		if (handler != null && logBuffer != null) {
			logBuffer.append(text);
			// Posting hands the work to the Handler's thread, whichever thread appendLog was
			// called on; the same Runnable is posted on every call.
			handler.post(logRunnable);
		}
	}

	// ----------------------------------------------------------
	public static void playSound(SoundEffect snd) {
		// This also starts a thread and returns at once; it only turns the sweep off.
		playSoundAsync(snd, false, false);
	}

	// ----------------------------------------------------------
	public static void playSoundAsync(SoundEffect snd, boolean sweep,
			boolean sweepUp) {

		// A new thread per sound, started and not kept; playSound comes through here with both
		// sweep flags false.
		final Thread sound = new Thread(new SoundRunnable(snd, sweep,
				sweepUp));
		sound.start();
	}

	// ----------------------------------------------------------
	public static void setBleSupported(boolean supported) {
		TheApp.bleSupported = supported;
	}

	// ----------------------------------------------------------------------------------//
	/**
	 * This routine will display the about dialog, for the application.
	 * 
	 * @param context
	 *            - the context
	 */
	public static void showAboutDialog(Context context) {
		StringBuilder msg = new StringBuilder();
		// The text embeds versionName, which prints as null if initialize could not read it, and
		// the current maxDeviceCount; for example, 5 gives "5 devices.".
		msg.append("Version: " + TheApp.versionName)
				.append("\nCopyright 2014, 2015\nNorthwind Apps.\n\n")
				.append("Notes:\n\n")

				.append("If you have other Bluetooth low energy apps running, you may have to temporarily stop or uninstall them, to detect their devices.")
				.append("\n\n")

				.append("The maximum BLE devices displayed in a scan is: ")
				.append(String
						.format("%d devices. (adjust this from the \"Device Detect Settings\" screen)",
								maxDeviceCount)).append("\n\n")

				.append("This software was tested on: Samsung S3, Samsung S6, Google Nexus 5, and a Samsung Note Pro 12.2 tablet (Android 4.3.x, 4.4.2, and 5.0.2)")
				.append("\n\n")

				.append("Use the \"Device Detect Settings\" section to setup device-detection parameters, such as: rssi-based audio frequency alerts, minimum rssi detect-level, and max BLE detected device count.")
				.append("\n\n")

				.append("When the scanned list of devices is being displayed, depending on the selected mode, click on a device to begin \"inspecting\" or \"tracking\" the device.")
				.append("\n\n")

				.append("Device inspection offers limited support for viewing services and characteristics.")
				.append("\n\n\n")

				.append("Updates and Bug-fixes:\n\n")

				.append("Fixed startup crash for Android 5.0.x devices (Samsung).")
				.append("\n\n")

				.append("Inspection and tracking screens auto-rotation can be disabled in settings.")
				.append("\n\n")

				.append("\"Attack-decay\" audio envelope, for tracking RSSI, to reduce harsh pops and clicks.")
				.append("\n\n")

				.append("Timeout for device scan and tracking is increased to 300 seconds. Timeout for device connect and inspection is implemented at 120 seconds.")
				.append("\n\n")

				.append("Devices without a name (Unknown Device) will now update their progess bars.")
				.append("\n\n")

				.append("The screen is now only updated every 300 milliseconds, to reduce the loading on the UI.")
				.append("\n");

		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setMessage(msg);
		dlg.setTitle("Info for \"Blue and Low - lite\"");
		// A null listener makes Close simply dismiss the dialog.
		dlg.setPositiveButton("Close", null);
		dlg.create().show();
	}

	// ----------------------------------------------------------
	public static void setTimeoutEnabled(boolean timeoutEnabled) {
		TheApp.timeoutEnabled = timeoutEnabled;
	}

	// ----------------------------------------------------------
	public static boolean isBleSupported() {
		return bleSupported;
	}

	// ----------------------------------------------------------
	public static void clearLog() {
		if (logBuffer != null)
			logBuffer.setLength(0);
	}

	// ----------------------------------------------------------
	public static boolean isTimeoutEnabled() {
		return timeoutEnabled;
	}

	// ----------------------------------------------------------
	public static long measureElapsed() {
		// Samples the clock on each call and returns milliseconds since startTime; a mark at
		// 120000 and a call at 125000 return 5000, and with startTime still 0 the result is time
		// since boot.
		currentTime = SystemClock.elapsedRealtime();
		elapsedTime = currentTime - startTime;
		return elapsedTime;
	}

	// ----------------------------------------------------------
	public static void markStart() {
		// Copies the time sampled by the latest measureElapsed, not a fresh reading, so
		// measureElapsed must run just before this to mark "now"; before any measureElapsed call,
		// currentTime is 0.
		startTime = currentTime;

	}

	// ----------------------------------------------------------
	public int getMaxDeviceCount() {
		return maxDeviceCount;
	}

	// ----------------------------------------------------------
	public void setMaxDeviceCount(int count) {
		TheApp.maxDeviceCount = count;
	}

	// ----------------------------------------------------------
	public void showScanLimitMessage(Context context)
	{
		TheApp.playSound(SoundEffect.WAVE_SOUND_POPUP);
		// The 300.0 matches the 300000 ms ScanStopTask delay that MainActivity.setScanning posts;
		// "%,1.1f" prints one decimal, for example 300.0, with the locale's separator.
		TheApp.appendLog(context,String.format(
				"To preserve phone battery life, device-scanning is limited to %,1.1f seconds.",
				300.0));
	}
	
	// ----------------------------------------------------------
	public void initialize(PackageManager pm) {

		// MainActivity.onCreate calls this before loadParameters and before any appendLog meant to
		// reach the log.
		packageManager = pm;

		try {
			// On NameNotFoundException, versionName keeps its earlier value (null on the first
			// call) and setup continues.
			versionName = packageManager.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// On the first call logBuffer is still null, so nothing is cleared; the new buffer below
		// starts empty either way.
		TheApp.clearLog();

		// The no-argument Handler needs a Looper on the calling thread, such as the main thread.
		handler = new Handler();
		logBuffer = new StringBuffer("");

		logRunnable = new LogRunnable(this);
	}

	// ----------------------------------------------------------
	public void setScreenRotate(boolean screenRotate) {
		this.screenRotate = screenRotate;
	}

	// ----------------------------------------------------------
	public int getMinRssiDetect() {
		return minRssiDetect;
	}

	// ----------------------------------------------------------
	public void setMinRssiDetect(int minRssiDetect) {
		this.minRssiDetect = minRssiDetect;
	}

	// ----------------------------------------------------------
	public void showConnectLimitMessage(Context context)
	{
		TheApp.playSound(SoundEffect.WAVE_SOUND_POPUP);
		// Same format as the scan message; 120.0 prints as 120.0.
		TheApp.appendLog(context,String.format(
				"To preserve device battery life, device-connection is limited to %,1.1f seconds.",
				120.0));
	}

	// ----------------------------------------------------------
	public int getPitchGranularity() {
		return pitchGranularity;
	}

	// ----------------------------------------------------------
	public void setPitchGranularity(int pitchGranularity) {
		this.pitchGranularity = pitchGranularity;
	}

	// ----------------------------------------------------------
	public int getDetectSound() {
		return detectSound;
	}

	// ----------------------------------------------------------
	public void setDetectSound(int detectSound) {
		this.detectSound = detectSound;
	}

	// ----------------------------------------------------------
	public boolean isScreenRotate() {
		return screenRotate;
	}

	// ----------------------------------------------------------
	/**
	 * This routine will save the application control parameters to internal
	 * storage. It creates a simple text file consisting of name=value pairs.
	 * 
	 * @throws IOException
	 *             - an input/output exception
	 */
	public void saveParameters() throws IOException {

		// loadParameters matches the same string resources, so each key written here is read back;
		// the lines end in CRLF, which readLine splits correctly.
		String fname = getString(R.string.parameters_filename); // name of the
		// disk
		// file
		StringBuffer buffer = new StringBuffer(); // buffer to hold parameter
		// file text

		buffer.append(getString(R.string.parameters_detect_sound) + "="
				+ detectSound + "\r\n");
		buffer.append(getString(R.string.parameters_pitch_granularity) + "="
				+ pitchGranularity + "\r\n");
		buffer.append(getString(R.string.parameters_min_rssi_detect) + "="
				+ minRssiDetect + "\r\n");
		buffer.append(getString(R.string.parameters_max_device_count) + "="
				+ maxDeviceCount + "\r\n");
		// Written as true or false; Boolean.valueOf reads any other text back as false.
		buffer.append(getString(R.string.parameters_screen_rotate) + "="
				+ screenRotate + "\r\n");

		// MODE_PRIVATE replaces any existing file, so each save rewrites the whole set. The bytes
		// use the platform default charset, as FileReader does on load.
		FileOutputStream fos = openFileOutput(fname, MODE_PRIVATE);
		fos.write(buffer.toString().getBytes());
		fos.close();
	}

	// ----------------------------------------------------------
	/**
	 * This routine will load the application control parameters from internal
	 * storage. It reads a simple text file consisting of name=value pairs.
	 * 
	 * @throws FileNotFoundException
	 *             - an exception
	 */
	public void loadParameters() throws FileNotFoundException {

		ContextWrapper cw = new ContextWrapper(this);
		// Same location that openFileOutput in saveParameters writes to: the app's private files
		// directory.
		String filesDir = cw.getFilesDir() + "/"
				+ getString(R.string.parameters_filename);

		// File.length gives 0 for a missing file, so absence skips loading and the defaults stay;
		// a FileReader failure on an existing file propagates as FileNotFoundException.
		if (new File(filesDir).length() >= 4) { // a very short file is, at
			// best, a stub
			BufferedReader in = new BufferedReader(new FileReader(filesDir));

			String line = "";
			// name and value persist across lines: an empty line reapplies the previous pair, and
			// a line with no "=" pairs its text with the previous value.
			String name = "";
			String value = "";
			try {
				while ((line = in.readLine()) != null) {
					// Splits on "=" and skips empty tokens, so "key=-85" gives key and -85, and
					// text after a second "=" is ignored.
					StringTokenizer tk = new StringTokenizer(line, "=");

					if (tk.hasMoreTokens())
						name = tk.nextToken();
					if (tk.hasMoreTokens())
						value = tk.nextToken();

					// Names that match no key are skipped. A non-numeric value throws
					// NumberFormatException, which is not caught here: parsing stops with earlier
					// lines applied, and MainActivity.loadParameters reports the failure.
					if (name.contentEquals(getString(R.string.parameters_max_device_count)))
						setMaxDeviceCount(Integer.valueOf(value));
					else if (name.contentEquals(getString(R.string.parameters_detect_sound)))
						setDetectSound(Integer.valueOf(value));
					else if (name.contentEquals(getString(R.string.parameters_pitch_granularity)))
						setPitchGranularity(Integer.valueOf(value));
					else if (name.contentEquals(getString(R.string.parameters_min_rssi_detect)))
						setMinRssiDetect(Integer.valueOf(value));
					else if (name.contentEquals(getString(R.string.parameters_screen_rotate))) {
						setScreenRotate(Boolean.valueOf(value));
					}
				}
			} catch (IOException e1) {
				// A read error ends parsing, keeping the values applied so far.
				e1.printStackTrace();
			} finally {
				try {
					// Runs on every exit, including a NumberFormatException from a bad value.
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// -----------------------------------------------------------------------------------
	@Override
	public void onCreate() {
		super.onCreate();
	}

}
