package com.talraren.byclima.ui.fragments.device.programming.wifi;

import android.util.Log;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.program.ObservableWeeklyProgram;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.vimarwifi29xx.PopFragmentOnCancelListener;

import java.util.Observable;
import java.util.Observer;

/**
 * Weekly program editor of a saved WiFi device: the program of the current thermoregulation mode
 * is read from the device, its days are edited from the grid, and next sends it back and closes.
 */
public class WiFiWeeklyProgramEditorFragment extends WiFiSimpleWeeklyProgramEditorFragment implements Observer {

    /**
     * The program is read only once, so coming back from a daily editor keeps the edits instead
     * of reading the device's program again.
     */
    private boolean programRead = false;

    @Override
    public void onResume() {
        // Registered only while resumed and removed in onPause, so no update reaches the adapter
        // of a paused fragment.
        getDevice().getProgram().addObserver(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        getDevice().getProgram().deleteObserver(this);
        super.onPause();
    }

    @Override
    protected void startReadingProgram() {
        // The loading dialog is shown only before the first read; later resumes keep the edited
        // program and show no dialog.
        if (!programRead) {
            wifiUIHelper.showLoadProgressDialog(new PopFragmentOnCancelListener(this));
        }
    }

    @Override
    protected void readProgram() {
        AbstractWiFiDevice device = getDevice();
        if (!programRead) {
            try {
                wifiUIHelper.addPendingCommand(device.getProgram().getWeeklyProgramAsync(
                        device.getTempRegulationSettings().getThermoregulationMode()));
                // Set only after the command was queued, so when the async call throws, the next
                // readProgram tries again.
                programRead = true;
            } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
                Log.e("WiFi", "WiFiWeeklyProgramEditorFragment:AsyncWiFiOperationException");
            }
        }
    }

    /**
     * No next step: the activity finishes and saves the device.
     */
    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel deviceModel) {
        return null;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only the daily-program notification rebuilds the grid; every other notification is
        // ignored.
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
