/*
 * Connects the second temperature alarm pair (higher and lower alarm 2, each with an enabled flag
 * and a threshold) and the shared Dta value of a WiFi 29xx device to the inherited auxiliary alarm
 * editor. Its WiFiUIHelper reads the auxiliary settings with one command and writes five values
 * taken from the model when saving. Between onResume and onPause the fragment observes the
 * device's temperature alarm settings and copies each alarm 2 or Dta change into its selector on
 * the UI thread. The next button validates, commits with observers detached so the copy does not
 * echo back into the form, and then saves with done as the completion action. reloadData must run
 * before resume, because the helper is created there and used without a null check.
 */
package com.talraren.byclima.ui.fragments.device.vimarwifi29xx;

import android.util.Log;
import android.view.View;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.impl.vimarwifi29xx.AbstractWiFi29xxDevice;
import com.talraren.byclima.model.settings.observable.ObservableTempAlarmsSettings;
import com.talraren.byclima.model.settings.observable.wifi.WiFiTempAlarmsSettings;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.fragments.device.settings.AuxAlarmsSettingsFragment;

import java.util.Observable;
import java.util.Observer;

public class AuxAlarmsSettingsWiFi29xxFragment extends AuxAlarmsSettingsFragment implements Observer {

    /**
     * This helper is recreated on each reloadData and referenced by its own hooks through this
     * field.
     */
    private WiFiUIHelper wifiUIHelper;

    @Override
    protected AbstractWiFi29xxDevice getDevice() {
        return (AbstractWiFi29xxDevice) super.getDevice();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Observers are attached on resume and removed on pause, mirroring the helper's lifecycle
        // calls.
        addObservers();
        wifiUIHelper.onResume();
    }

    protected void addObservers() {
        getDevice().getTempAlarmsSettings().addObserver(this);
    }

    protected void deleteObservers() {
        getDevice().getTempAlarmsSettings().deleteObserver(this);
    }

    @Override
    public void onPause() {
        deleteObservers();
        wifiUIHelper.onPause();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // This guards against a destroy that happens before reloadData created the helper.
        if (wifiUIHelper != null)
            wifiUIHelper.onDestroy();

        super.onDestroy();
    }

    @Override
    protected void reloadData() {
        // The helper is set before super.reloadData runs, since its hooks read the field.
        wifiUIHelper = new WiFiUIHelper(getActivity(), getDevice()) {
            @Override
            protected void startReadingData() {
                // If the user cancels the load progress dialog, the fragment is popped.
                wifiUIHelper.showLoadProgressDialog(new PopFragmentOnCancelListener(
                        AuxAlarmsSettingsWiFi29xxFragment.this));
            }

            @Override
            protected void readData() {
                WiFiTempAlarmsSettings tempAlarmsSettings = AuxAlarmsSettingsWiFi29xxFragment.this.getDevice().getTempAlarmsSettings();
                try {
                    // The read fetches the auxiliary alarm set in one command; if creating it
                    // fails, the failure is only logged.
                    wifiUIHelper.addPendingCommand(tempAlarmsSettings.getAllAuxAlarmsSettingsAsync());
                } catch (AbstractWiFiDevice.AsyncWiFiOperationException ex) {
                    Log.e("WiFi", "AuxAlarmsSettingsWiFi29xxFragment:AsyncWiFiOperationException");
                }
            }

            @Override
            protected void saveData() {
                WiFiTempAlarmsSettings tempAlarmsSettings = AuxAlarmsSettingsWiFi29xxFragment.this.getDevice().getTempAlarmsSettings();
                try {
                    // The writes send the model's current values, so commit must have stored the
                    // form first. Order: higher alarm 2 enabled, its threshold, lower alarm 2
                    // enabled, its threshold, then Dta.
                    wifiUIHelper.addPendingCommand(tempAlarmsSettings.setHigherTempAlarm2EnabledAsync(tempAlarmsSettings.isHigherTempAlarm2Enabled()));
                    wifiUIHelper.addPendingCommand(tempAlarmsSettings.setHigherTempAlarm2ThresholdAsync(tempAlarmsSettings.getHigherTempAlarm2Threshold()));
                    wifiUIHelper.addPendingCommand(tempAlarmsSettings.setLowerTempAlarm2EnabledAsync(tempAlarmsSettings.isLowerTempAlarm2Enabled()));
                    wifiUIHelper.addPendingCommand(tempAlarmsSettings.setLowerTempAlarm2ThresholdAsync(tempAlarmsSettings.getLowerTempAlarm2Threshold()));
                    wifiUIHelper.addPendingCommand(tempAlarmsSettings.setDtaAsync(tempAlarmsSettings.getDta()));
                } catch (AbstractWiFiDevice.AsyncWiFiOperationException ex) {
                    Log.e("WiFi", "AlarmsSettingsWiFi29xxFragment:AsyncWiFiOperationException");
                    // A failure stops queueing at that command and aborts the save.
                    this.abortSavingData();
                }
            }
        };

        super.reloadData();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Keys are matched by identity, and only alarm 2 and Dta notifications update the form.
        if (arg == ObservableTempAlarmsSettings.OBSERVABLE_HTEMP_ALARM_2_ENABLED) {
            // Each update is posted so that selectors change on the UI thread, whichever thread
            // notified the observer.
            getHigherTemperatureAlarmEnabledSelector().post(new Runnable() {
                @Override
                public void run() {
                    getHigherTemperatureAlarmEnabledSelector().setSelectedItem(getHigherTemperatureAlarmEnabled());
                }
            });
        } else if (arg == ObservableTempAlarmsSettings.OBSERVABLE_HTEMP_ALARM_2_THRESHOLD) {
            getHigherTemperatureAlarmEnabledSelector().post(new Runnable() {
                @Override
                public void run() {
                    getHigherTemperatureThresholdSelector().setValue(getHigherTemperatureAlarmThreshold());
                }
            });
        } else if (arg == ObservableTempAlarmsSettings.OBSERVABLE_LTEMP_ALARM_2_ENABLED) {
            getLowerTemperatureAlarmEnabledSelector().post(new Runnable() {
                @Override
                public void run() {
                    getLowerTemperatureAlarmEnabledSelector().setSelectedItem(getLowerTemperatureAlarmEnabled());
                }
            });
        } else if (arg == ObservableTempAlarmsSettings.OBSERVABLE_LTEMP_ALARM_2_THRESHOLD) {
            getLowerTemperatureThresholdSelector().post(new Runnable() {
                @Override
                public void run() {
                    getLowerTemperatureThresholdSelector().setValue(getLowerTemperatureAlarmThreshold());
                }
            });
        } else if (arg == ObservableTempAlarmsSettings.OBSERVABLE_DTA) {
            getDtaSelector().post(new Runnable() {
                @Override
                public void run() {
                    // Dta is taken directly from the settings object.
                    getDtaSelector().setValue(getTempAlarmsSettings().getDta());
                }
            });
        }
    }

    @Override
    protected float getMinDtaValue() {
        // For this device, Dta runs from 0.0 to 10.0.
        return 0.0f;
    }

    @Override
    protected float getMaxDtaValue() {
        return 10.0f;
    }

    @Override
    protected View.OnClickListener createNextButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is committed or saved unless validate(true) passes.
                if (validate(true)) {
                    commit(true);
                    save();
                }
            }
        };
    }

    @Override
    public void commit(boolean callListener) {
        // Detaching first stops the model changes made by commit from being posted back into the
        // form; observers are attached again afterwards.
        deleteObservers();
        super.commit(callListener);
        addObservers();
    }

    @Override
    protected void save() {
        super.save();

        // Saving starts after the superclass save, and done is passed as the completion action.
        wifiUIHelper.startSavingData(new Runnable() {
            @Override
            public void run() {
                done();
            }
        });
    }
}
