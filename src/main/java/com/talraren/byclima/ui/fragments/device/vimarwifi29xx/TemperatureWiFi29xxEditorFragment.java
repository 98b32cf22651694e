/*
 * Edits the absence, economy and comfort set points of a Wi-Fi 29xx device program. reloadData
 * builds a WiFiUIHelper that reads the set points for the current thermoregulation mode and, on
 * save, writes the three program values back in that same mode. onResume and onPause use the
 * helper without a null check, so reloadData must run before them. While resumed the fragment
 * observes the program, and update copies new set points into the three selectors. The next button
 * commits, saves devices that already have an ID, and pushes the next editor once the helper
 * finishes saving.
 */
package com.talraren.byclima.ui.fragments.device.vimarwifi29xx;

import android.util.Log;
import android.view.View;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.device.impl.vimarwifi29xx.AbstractWiFi29xxDevice;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.program.ObservableWeeklyProgram;
import com.talraren.byclima.model.settings.program.WiFiWeeklyProgram;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.AbstractEcometerTemperatureEditorFragment;
import com.talraren.byclima.ui.fragments.device.connect.WiFiProgrammingTypeFragment;

import java.util.Observable;
import java.util.Observer;

public class TemperatureWiFi29xxEditorFragment extends AbstractEcometerTemperatureEditorFragment implements Observer {

    private WiFiUIHelper wifiUIHelper;

    @Override
    protected AbstractWiFi29xxDevice getDevice() {

        return (AbstractWiFi29xxDevice) super.getDevice();
    }

    @Override
    public void onResume() {

        super.onResume();
        addObservers();
        wifiUIHelper.onResume();
    }

    protected void addObservers() {

        getDevice().getProgram().addObserver(this);
    }

    protected void deleteObservers() {

        getDevice().getProgram().deleteObserver(this);
    }

    @Override
    public void onPause() {

        deleteObservers();
        wifiUIHelper.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {

        if (wifiUIHelper != null) {
            this.wifiUIHelper.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void reloadData() {

        // A new helper is built on every reload and replaces the previous instance.
        wifiUIHelper = new WiFiUIHelper(getActivity(), getDevice()) {

            @Override
            protected void startReadingData() {

                wifiUIHelper.showLoadProgressDialog(new PopFragmentOnCancelListener(TemperatureWiFi29xxEditorFragment.this));
            }

            @Override
            protected void readData() {

                AbstractWiFi29xxDevice device = TemperatureWiFi29xxEditorFragment.this.getDevice();

                try {
                    // Set points are requested for the thermoregulation mode currently held in the
                    // device settings, the same mode saveData writes with.
                    wifiUIHelper.addPendingCommand(device.getProgram().
                            getSetPointsAsync(device.getTempRegulationSettings().getThermoregulationMode()));
                } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
                    Log.e("WiFi", "TemperatureWiFi29xxEditorFragment:AsyncWiFiOperationException");
                }
            }

            @Override
            protected void saveData() {

                AbstractWiFiDevice device = TemperatureWiFi29xxEditorFragment.this.getDevice();
                WiFiWeeklyProgram program = device.getProgram();
                TempRegulationSettings.ThermoregulationType tempRegulationType = device.getTempRegulationSettings().getThermoregulationMode();

                try {
                    // Sends whatever absence, economy and comfort values the program holds at save
                    // time. If queueing fails, the save is stopped through abortSavingData.
                    wifiUIHelper.addPendingCommand(program.setSetPointsAsync(tempRegulationType,
                            program.getAbsence(), program.getEconomy(), program.getComfort()));
                } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
                    Log.e("WiFi", "TemperatureWiFi29xxEditorFragment:AsyncWiFiOperationException");
                    this.abortSavingData();
                }
            }
        };

        super.reloadData();
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel deviceModel) {

        // -1 marks a device that has not been saved yet
        return (getDevice().getId() == -1L ? new WiFiProgrammingTypeFragment() : null);
    }

    @Override
    public void update(Observable observable, Object data) {

        // Any other payload is ignored. The work goes through runOnUiThread because Observable
        // calls update on the notifying thread.
        if (data == ObservableWeeklyProgram.OBSERVABLE_SETPOINTS) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The three selectors are written while their ranges are unlocked; the ranges
                    // are reset right after, and the colours are reset last.
                    unlockSelectorRanges();
                    getAbsenceSelector().setValue(getDevice().getProgram().getAbsence());
                    getEconomySelector().setValue(getDevice().getProgram().getEconomy());
                    getComfortSelector().setValue(getDevice().getProgram().getComfort());
                    resetSelectorRanges();
                    resetColors();
                }
            });
        }
    }

    @Override
    public void commit(boolean isTemporary) {

        // Observers are removed around the base commit so that program changes made during it do
        // not reach update and overwrite the selectors the user just edited. They are re-added
        // afterwards.
        deleteObservers();
        super.commit(isTemporary);
        addObservers();
    }

    @Override
    protected View.OnClickListener createNextButtonOnClickListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Invalid input stops here, with nothing committed or sent.
                if (validate(true)) {
                    commit(true);

                    // Only a device that already has an ID is saved locally before the device
                    // write; a new device with ID -1 skips this step.
                    if (getDevice().getId() != -1L) {
                        save();
                    }

                    // The next editor is pushed from the helper's completion callback, so
                    // navigation waits for the device write. For a saved device,
                    // createNextFragment returns null.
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
}
