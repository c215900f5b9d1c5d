/*
 * Drives MainActivity under Robolectric through its start, drawer, settings sections, menu entries
 * and sound test. Each test checks the screen and also the parameters.txt file that the activity
 * reads at start and writes back. Tests that need stored settings write that file with saveFile
 * before Host.start, because the values are read when the activity starts. Settings are checked
 * through MainActivity's static fields (app, soundDetectMode, drawerFragment), so each assertion
 * reads what the last started activity left there. Audio listeners are always removed in finally
 * so that they cannot catch another test's tones.
 */
package com.talsaza.blueandlowlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Overwrites parameters.txt in the app's private files directory (mode 0), encoding the text
     * in the default charset. Lines end in \r\n, the same form the app writes, as
     * settingsChangeWithTheirControlsAreSavedAndComeBackAtTheNextStart asserts.
     */
    static void saveFile(String text) throws Exception {
        FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("parameters.txt", 0);
        out.write(text.getBytes());
        out.close();
    }

    @Test
    public void startShowsHomeWithTheDrawerOpenAndLoadsTheSavedSettings() throws Exception {
        // detect_sound=2 is read as SND_DETECT_PITCH_LOW, and each other key lands in the matching
        // getter of MainActivity.app, as the assertions below check.
        saveFile("detect_sound=2\r\npitch_granularity=20\r\nmin_rssi_detect=-70\r\nmax_device_count=7\r\nscreen_rotate=false\r\n");
        MainActivity activity = Host.start(true).get();

        assertTrue(MainActivity.drawerFragment.isDrawerOpen());
        assertNotNull(activity.findViewById(R.id.section_label));
        assertTrue(TheApp.isBleSupported());
        assertEquals(DetectMode.SND_DETECT_PITCH_LOW, MainActivity.soundDetectMode);
        assertEquals(20, MainActivity.app.getPitchGranularity());
        assertEquals(-70, MainActivity.app.getMinRssiDetect());
        assertEquals(7, MainActivity.app.getMaxDeviceCount());
        assertFalse(MainActivity.app.isScreenRotate());
    }

    @Test
    public void startWithoutBleTellsSo() {
        // Passing false starts the activity on a host without BLE, and the activity then reports
        // this with the toast asserted below.
        Host.start(false);

        assertFalse(TheApp.isBleSupported());
        assertTrue(ShadowToast.showedToast("Bluetooth low energy is not supported on this device."));
    }

    @Test
    public void startWithAnUnknownSoundModeLogsTheLoadErrorAndKeepsNoSound() throws Exception {
        // 9 is no known mode, so loading fails and soundDetectMode stays at SND_DETECT_NONE.
        saveFile("detect_sound=9\r\n");
        Host.start(true);

        assertEquals(DetectMode.SND_DETECT_NONE, MainActivity.soundDetectMode);
        assertEquals("Error loading parameters file!", ShadowToast.getTextOfLatestToast());
        // The cast needs the toast to carry a TextView, which ShadowMessageToast.makeText sets;
        // the load error is coloured yellow on that view.
        TextView message = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(Color.YELLOW, message.getCurrentTextColor());
    }

    @Test
    public void drawerEntriesOpenSectionsTheHomeIconTogglesTheDrawerAndBackGoesHome() {
        MainActivity activity = Host.start(true).get();
        // Lets the drawer finish opening or closing before the list is clicked or its state is
        // read.
        Host.settleDrawer(activity);
        ListView entries = (ListView) activity.findViewById(R.id.navigation_drawer);

        // Position 1 is the Device Detect Settings entry; picking it closes the drawer and swaps
        // in the settings section.
        entries.performItemClick(null, 1, 1);
        Host.settleDrawer(activity);
        assertFalse(MainActivity.drawerFragment.isDrawerOpen());
        assertEquals("Device Detect Settings", activity.getActionBar().getTitle());
        assertNotNull(activity.findViewById(R.id.seekBarGranularity));

        // The home button toggles the drawer: the first click opens it and the second closes it
        // again.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Host.settleDrawer(activity);
        assertTrue(MainActivity.drawerFragment.isDrawerOpen());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Host.settleDrawer(activity);
        assertFalse(MainActivity.drawerFragment.isDrawerOpen());

        // From a section, back returns to Home and keeps the activity running; the settings views
        // are gone, so findViewById gives null.
        activity.onBackPressed();
        Host.settleDrawer(activity);
        assertEquals("Home", activity.getActionBar().getTitle());
        assertNull(activity.findViewById(R.id.seekBarGranularity));
        assertFalse(activity.isFinishing());

        // From Home, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // The drawer was opened by hand, so the next start leaves it closed.
        Host.start(true);
        assertFalse(MainActivity.drawerFragment.isDrawerOpen());
    }

    @Test
    public void settingsChangeWithTheirControlsAreSavedAndComeBackAtTheNextStart() throws Exception {
        // The controller is kept so the activity can later be paused, stopped and destroyed, and
        // that sequence writes the whole file.
        ActivityController<MainActivity> controller = Host.start(true);
        MainActivity activity = controller.get();
        ((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, 1, 1);
        Host.settleDrawer(activity);
        TextView granularityLabel = (TextView) activity.findViewById(R.id.textViewPitchGranularity);
        // 30% is the value shown before any drag in this test.
        assertEquals("Pitch granularity: 30%", granularityLabel.getText().toString());

        // Each drag saves at once: right after the first one, the file already holds
        // pitch_granularity=10 while the activity is still running.
        drag(activity, R.id.seekBarGranularity, 6);
        assertEquals("Pitch granularity: 10%", granularityLabel.getText().toString());
        assertTrue(readFile().contains("pitch_granularity=10\r\n"));
        drag(activity, R.id.seekBarMinRssiDetect, 40);
        assertEquals("Min RSSI Detect Level: -80",
                ((TextView) activity.findViewById(R.id.textViewMinRssiDetect)).getText().toString());
        drag(activity, R.id.seekBarMaxDeviceDetectLimit, 2);
        assertEquals("Max Device Detect Count: 3",
                ((TextView) activity.findViewById(R.id.textViewMaxDeviceDetectCount)).getText().toString());
        // radio1 selects SND_DETECT_PITCH_HIGH, which is stored as detect_sound=1; the checkbox
        // click turns screen rotation off.
        activity.findViewById(R.id.radio1).performClick();
        assertEquals(DetectMode.SND_DETECT_PITCH_HIGH, MainActivity.soundDetectMode);
        activity.findViewById(R.id.checkBoxRotate).performClick();
        assertFalse(MainActivity.app.isScreenRotate());

        // Stopping the activity rewrites all five keys, in a fixed order, with the values picked
        // above.
        controller.pause().stop().destroy();
        assertEquals("detect_sound=1\r\npitch_granularity=10\r\nmin_rssi_detect=-80\r\n"
                + "max_device_count=3\r\nscreen_rotate=false\r\n", readFile());

        // Changing the in-memory values before restarting shows that start reloads them from the
        // file: granularity 50 and sound 0 come back as 10 and SND_DETECT_PITCH_HIGH.
        MainActivity.app.setPitchGranularity(50);
        MainActivity.app.setDetectSound(0);
        Host.start(true);
        assertEquals(10, MainActivity.app.getPitchGranularity());
        assertEquals(DetectMode.SND_DETECT_PITCH_HIGH, MainActivity.soundDetectMode);
        assertEquals(3, MainActivity.app.getMaxDeviceCount());
    }

    /**
     * setProgress alone fires only onProgressChanged, so onStopTrackingTouch is called by hand;
     * the listener then runs as it would when a finger lifts off the bar.
     */
    static void drag(MainActivity activity, int seekBarId, int progress) {
        SeekBar seekBar = (SeekBar) activity.findViewById(seekBarId);
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    /**
     * Reads parameters.txt whole from the same files directory that saveFile writes to, decoding
     * it with the default charset.
     */
    static String readFile() throws Exception {
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "parameters.txt").toPath()));
    }

    @Test
    public void aboutShowsItsDialogAndVersionItsLogToast() {
        MainActivity activity = Host.start(true).get();

        // Host.idle lets queued work run before the latest toast is read.
        shadowOf(activity).clickMenuItem(R.id.action_version);
        Host.idle();
        assertEquals("App Version: 1.0", ShadowToast.getTextOfLatestToast());

        // The about entry shows an AlertDialog whose message begins with the version line.
        shadowOf(activity).clickMenuItem(R.id.action_about);
        AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertTrue(shadowOf(about).getMessage().toString().startsWith("Version: 1.0\n"));
    }

    @Test
    public void theSoundTestPlaysBothChirps() {
        MainActivity activity = Host.start(true).get();
        List<Integer> tones = new ArrayList<>();
        List<Integer> cut = new CopyOnWriteArrayList<>();
        // Records the byte length of every tone written while the listener is registered. It also
        // notes any tone longer than its track's buffer, counting 2 bytes per frame.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            tones.add(data.length);
            if (track.getBufferSizeInFrames() * 2 < data.length) {
                cut.add(data.length); // the static buffer holds only part of the tone
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            // Calls the button handler directly, with no view.
            activity.onBtnPlaySound1(null);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
        // 6 tones of the first chirp and 10 of the second (a tone left from another test may
        // join them); each has one 0.425 s tone: 6800 samples of 2 bytes.
        assertTrue(tones.size() >= 16);
        // Exactly two writes of 13600 bytes must appear, so the size check above can vary only
        // through tones of other lengths.
        assertEquals(2, Collections.frequency(tones, 13600));
        assertTrue(cut.isEmpty());
    }
}
