package com.talraren.byclima.ui.fragments.device.programming.wifi;

import android.util.Log;
import android.view.View;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.program.ObservableWeeklyProgram;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.programming.DailyProgramEditorFragment;
import com.talraren.byclima.ui.fragments.device.programming.SimpleWeeklyProgramEditorFragment;
import com.talraren.byclima.ui.fragments.device.vimarwifi29xx.PopFragmentOnCancelListener;

import java.util.Observable;
import java.util.Observer;

/**
 * Weekly program editor of a saved WiFi device: the program of the current thermoregulation mode
 * is read from the device, its days are edited from the grid, and next sends it back and closes.
 */
public class WiFiWeeklyProgramEditorFragment extends SimpleWeeklyProgramEditorFragment implements Observer {

    private WiFiUIHelper wifiUIHelper;

    /**
     * The program is read only once, so coming back from a daily editor keeps the edits instead
     * of reading the device's program again.
     */
    private boolean programRead = false;

    @Override
    protected AbstractWiFiDevice getDevice() {
        return (AbstractWiFiDevice) super.getDevice();
    }

    @Override
    public void onResume() {
        super.onResume();
        getDevice().getProgram().addObserver(this);
        wifiUIHelper.onResume();
    }

    @Override
    public void onPause() {
        getDevice().getProgram().deleteObserver(this);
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
                if (!programRead) {
                    wifiUIHelper.showLoadProgressDialog(new PopFragmentOnCancelListener(WiFiWeeklyProgramEditorFragment.this));
                }
            }

            @Override
            protected void readData() {
                AbstractWiFiDevice device = WiFiWeeklyProgramEditorFragment.this.getDevice();
                if (!programRead) {
                    try {
                        wifiUIHelper.addPendingCommand(device.getProgram().getWeeklyProgramAsync(
                                device.getTempRegulationSettings().getThermoregulationMode()));
                        programRead = true;
                    } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
                        Log.e("WiFi", "WiFiWeeklyProgramEditorFragment:AsyncWiFiOperationException");
                    }
                }
            }

            @Override
            protected void saveData() {
                AbstractWiFiDevice device = WiFiWeeklyProgramEditorFragment.this.getDevice();
                try {
                    wifiUIHelper.addPendingCommand(device.getProgram().setWeeklyProgramAsync(
                            device.getTempRegulationSettings().getThermoregulationMode()));
                } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
                    Log.e("WiFi", "WiFiWeeklyProgramEditorFragment:AsyncWiFiOperationException");
                }
            }
        };
        super.reloadData();
    }

    /**
     * The editor closes only after the device has answered the program upload.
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

    /**
     * No next step: the activity finishes and saves the device.
     */
    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel deviceModel) {
        return null;
    }

    @Override
    protected DailyProgramEditorFragment createDailyProgramEditorFragment() {
        return new WiFiDailyProgramEditorFragment();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data == ObservableWeeklyProgram.OBSERVABLE_DAILY_PROGRAM) {
            // The program read from the device arrives off the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetAdapter();
                }
            });
        }
    }

}
