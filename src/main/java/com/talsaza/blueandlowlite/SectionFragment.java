/*
 * Builds each section's screen from a section number stored in the fragment's arguments. onAttach
 * hands that number to MainActivity for the title, and onCreateView switches on it: some sections
 * inflate a layout and wire up its controls, and sections 3 and 4 only start DeviceScanActivity
 * for a result and show no view. onActivityResult then replaces the container with section 1 or
 * section 44. Settings and the selected device address are shared through static fields of
 * MainActivity.
 */
package com.talsaza.blueandlowlite;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class SectionFragment extends Fragment {

    /**
     * Fragments must be made here so that onAttach and onCreateView find "section_number"; a
     * fragment built without it has no arguments, and getArguments() returns null.
     */
    public static SectionFragment newInstance(int sectionNumber) {
        SectionFragment fragment = new SectionFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    /* called with the result of DeviceScanActivity */

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data) ;

        // Result code 2 is tested before the cancel check and returns to the home state, with
        // drawer position 0 and section 1, whatever the request code.
        if ( 2 == resultCode ) {
            MainActivity.isHomeSection = true;
            MainActivity.setDrawerPosition( 0 );
            getFragmentManager().beginTransaction().replace(R.id.container,
                    SectionFragment.newInstance(1)).commit();
        }
        else {
            // A cancelled result is ignored.
            if ( Activity.RESULT_CANCELED != resultCode ) {

                // Only request 4 from section 4 is handled; any other result for request 5 from
                // section 3 does nothing.
                switch ( requestCode ) {
                    case 4:
                        // address of the selected device is passed back in the result intent
                        MainActivity.selectedDeviceAddress = data.getStringExtra( "DEVICE_ADDRESS" );
                        // The address is stored before this replace because the section 44 view
                        // reads MainActivity.selectedDeviceAddress for its label.
                        getFragmentManager().beginTransaction().replace(R.id.container,
                                SectionFragment.newInstance(44)).commit();
                        break;
                }
            }
        }
    }

    /* passes the section number from the arguments to the activity to set its section title */

    @Override
    public void onAttach( Activity activity ) {
        // Attaching comes before onCreateView, so the title is set before the view is built.
        super.onAttach(activity);
        ((MainActivity) activity).setSectionTitle(getArguments().getInt("section_number"));
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState ) {
        // Sections 3 and 4 leave this null, so the fragment has no view of its own while
        // DeviceScanActivity runs.
        View rootView = null;

        Intent intent;
        SeekBar sk;

        switch ( getArguments().getInt( "section_number" )) {

            case 1:

                rootView = inflater.inflate(R.layout.fragment_main, container, false);
                break;

            case 2:
                rootView = inflater.inflate(R.layout.fragment_main22, container, false );
                TextView tv     = (TextView)rootView.findViewById(R.id.section_label);
                TextView t2     = (TextView)rootView.findViewById(R.id.textViewPitchGranularity);
                TextView t3     = (TextView)rootView.findViewById(R.id.textViewMinRssiDetect);
                TextView t4     = (TextView)rootView.findViewById(R.id.textViewMaxDeviceDetectCount);

                CheckBox rotChk = (CheckBox)rootView.findViewById(R.id.checkBoxRotate);

                tv.setText( "Device-detection Settings." );

                // setup pitch granularity seekbar

                sk = (SeekBar)rootView.findViewById(R.id.seekBarGranularity);

                // Each listener is set before its seek bar's progress task is posted, so the
                // posted setProgress, when it changes the progress, goes through the listener.
                // That writes back the same value and relabels. The post also means this runs
                // after onCreateView returns and getView() is set.
                sk.setOnSeekBarChangeListener(new GranularityChangeListener(this));

                sk.post(new GranularityProgressTask(this, sk));

                t2.post(new GranularityLabelTask(this, t2));

                // setup min RSSI detect seekbar

                sk = (SeekBar)rootView.findViewById(R.id.seekBarMinRssiDetect);

                sk.setOnSeekBarChangeListener(new MinRssiChangeListener(this));

                sk.post(new MinRssiProgressTask(this, sk));

                t3.post(new RssiTextUpdater(this, t3));

                // setup detect device count limit

                sk = (SeekBar)rootView.findViewById(R.id.seekBarMaxDeviceDetectLimit);

                sk.setOnSeekBarChangeListener(new DeviceLimitSeekBarListener(this));

                sk.post(new SeekBarProgressUpdater(this, sk));

                t4.post(new MaxDeviceCountUpdater(this, t4));

                RadioButton soundMode0 = (RadioButton)rootView.findViewById(R.id.radio0);
                RadioButton soundMode1 = (RadioButton)rootView.findViewById(R.id.radio1 );
                RadioButton soundMode2 = (RadioButton)rootView.findViewById(R.id.radio2 );

                // The default case also checks radio0, so any mode without its own case shows as
                // the first button.
                switch ( MainActivity.soundDetectMode ) {
                    case SND_DETECT_NONE:
                        soundMode0.setChecked(true);
                        break;
                    case SND_DETECT_PITCH_HIGH:
                        soundMode1.setChecked(true);
                        break;
                    case SND_DETECT_PITCH_LOW:
                        soundMode2.setChecked(true);
                        break;
                    default:
                        soundMode0.setChecked(true);
                        break;
                }

                // display checkbox from saved settings
                rotChk.setOnCheckedChangeListener(new RotateCheckListener(this));
                // The listener is set first, so when this changes the state, RotateCheckListener
                // writes the same saved value back.
                rotChk.setChecked(MainActivity.app.isScreenRotate());

                break;

            case 3:
                // Startting the activity from the fragment sends its result to this fragment's
                // onActivityResult, with request code 5 here and 4 for section 4.
                intent = new Intent( getActivity(), DeviceScanActivity.class );

                // title displayed on section screen
                intent.putExtra( "SECTION_TITLE", getString( R.string.title_section2 ));
                intent.putExtra( "SELECTION_MODE", false );

                startActivityForResult( intent, 5 );
                break;

            case 4:
                intent = new Intent( getActivity(), DeviceScanActivity.class );

                // title displayed on section screen
                intent.putExtra( "SECTION_TITLE", "Select Device" );
                // Here selection mode is true, and request code 4 is the one onActivityResult
                // reads a device address for.
                intent.putExtra( "SELECTION_MODE", true );

                startActivityForResult( intent, 4 );
                break;

            case 44:
                rootView = inflater.inflate( R.layout.fragment_main1, container, false );
                TextView lbl = (TextView) rootView.findViewById( R.id.section_label );
                lbl.setText( "Find selected device near your location. MAC = " +
                        MainActivity.selectedDeviceAddress );

                ProgressBar pb = (ProgressBar)rootView.findViewById( R.id.progressBarRssi );
                pb.post(new ProgressColorTask(this,pb));

                // The scan button is disabled when BLE is not supported, and the null check skips
                // this if the layout lacks it.
                if ( !TheApp.isBleSupported() ) {
                    Button btn = (Button)rootView.findViewById(R.id.buttonScanForDevices );
                    if ( null != btn ) {
                        btn.setEnabled( false );
                    }
                }

                // No scan runs when the view is built, so stop starts disabled; ScanStopTask later
                // enables scan and disables stop again.
                Button btn = (Button)rootView.findViewById(R.id.buttonStopScan );
                btn.setEnabled(false);

                // With the screen rotate setting on, the drawer is closed and the orientation is
                // requested as SCREEN_ORIENTATION_NOSENSOR.
                if ( MainActivity.app.isScreenRotate() ) {
                    MainActivity.drawerFragment.closeDrawer();
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                }
                break;

            default:

                // Sections without their own case show their number as the label; section 7 shows
                // "7".
                rootView = inflater.inflate( R.layout.fragment_main, container, false );
                TextView textView = (TextView) rootView.findViewById( R.id.section_label );
                textView.setText( Integer.toString( getArguments().getInt( "section_number" )) );
                break;
        }
        return rootView;
    }
}
