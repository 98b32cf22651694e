package com.talraren.byclima.ui.fragments.device.programming.wifi;

import android.util.Log;
import android.view.View;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.programming.DailyProgramEditorFragment;
import com.talraren.byclima.ui.fragments.device.programming.SimpleWeeklyProgramEditorFragment;

/**
 * Weekly program overview at the end of the WiFi add wizard: nothing is read, and next sends the
 * edited program to the device before the wizard goes on.
 */
public class WiFiSimpleWeeklyProgramEditorFragment extends SimpleWeeklyProgramEditorFragment {

    protected WiFiUIHelper wifiUIHelper;

    @Override
    protected AbstractWiFiDevice getDevice() {
        return (AbstractWiFiDevice) super.getDevice();
    }

    @Override
    public void onResume() {
        super.onResume();
        wifiUIHelper.onResume();
    }

    @Override
    public void onPause() {
        wifiUIHelper.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (wifiUIHelper != null) {
            wifiUIHelper.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void reloadData() {
        wifiUIHelper = new WiFiUIHelper(getActivity(), getDevice()) {
            @Override
            protected void startReadingData() {
                startReadingProgram();
            }

            @Override
            protected void readData() {
                readProgram();
            }

            @Override
            protected void saveData() {
                AbstractWiFiDevice device = WiFiSimpleWeeklyProgramEditorFragment.this.getDevice();
                try {
                    // The whole week is sent for the current thermoregulation mode.
                    wifiUIHelper.addPendingCommand(device.getProgram().setWeeklyProgramAsync(
                            device.getTempRegulationSettings().getThermoregulationMode()));
                } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
                    Log.e("WiFi", "WiFiSimpleWeeklyProgramEditorFragment:AsyncWiFiOperationException");
                    this.abortSavingData();
                }
            }
        };
        super.reloadData();
    }

    /**
     * Nothing is read in the add wizard: the program is the one being created.
     */
    protected void startReadingProgram() {
    }

    protected void readProgram() {
    }

    /**
     * The next step opens only after the device has answered the program upload.
     */
    @Override
    protected View.OnClickListener createNextButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate(true)) {
                    commit(true);
                    wifiUIHelper.startSavingData(new Runnable() {
                        @Override
                        public void run() {
                            AbstractDeviceEditorFragment fragment = createNextFragment();
                            pushEditorFragment(fragment);
                        }
                    });
                }
            }
        };
    }

    @Override
    protected DailyProgramEditorFragment createDailyProgramEditorFragment() {
        return new WiFiDailyProgramEditorFragment();
    }

}
