/*
 * Connects the first temperature alarm pair (higher and lower alarm 1, each with an enabled flag
 * and a threshold) and the Dta value of a WiFi 29xx device to the inherited alarm editor. A
 * WiFiUIHelper queues one command that reads all alarm settings, and on save it queues five write
 * commands built from the values held in the model. While the fragment is resumed it observes the
 * device's temperature alarm settings and posts each changed value into its selector. The next
 * button validates the form, commits it to the model with observers detached, and then starts the
 * save with done as the completion action. reloadData must create the helper before onResume or
 * onPause dereference it.
 */
package com.talraren.byclima.ui.fragments.device.vimarwifi29xx;

import android.util.Log;
import android.view.View;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.impl.vimarwifi29xx.AbstractWiFi29xxDevice;
import com.talraren.byclima.model.settings.observable.ObservableTempAlarmsSettings;
import com.talraren.byclima.model.settings.observable.wifi.WiFiTempAlarmsSettings;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.fragments.device.settings.AlarmsSettingsFragment;

import java.util.Observable;
import java.util.Observer;

public class AlarmsSettingsWiFi29xxFragment extends AlarmsSettingsFragment implements Observer {

    /**
     * This field is replaced on every reloadData, and the anonymous hooks read it rather than
     * this.
     */
    private WiFiUIHelper wifiUIHelper;

    @Override
    protected AbstractWiFi29xxDevice getDevice() {
        return (AbstractWiFi29xxDevice) super.getDevice();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Observing only between onResume and onPause keeps model changes from reaching a paused
        // view.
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
        // This is null when the fragment is destroyed before reloadData ran.
        if (wifiUIHelper != null)
            wifiUIHelper.onDestroy();

        super.onDestroy();
    }

    @Override
    protected void reloadData() {
        // The helper is assigned before super.reloadData so that its hooks can use the field if
        // the superclass starts a read.
        wifiUIHelper = new WiFiUIHelper(getActivity(), getDevice()) {
            @Override
            protected void startReadingData() {
                // Cancelling the load dialog pops this fragment.
                wifiUIHelper.showLoadProgressDialog(new PopFragmentOnCancelListener(
                        AlarmsSettingsWiFi29xxFragment.this));
            }

            @Override
            protected void readData() {
                WiFiTempAlarmsSettings tempAlarmsSettings = AlarmsSettingsWiFi29xxFragment.this.getDevice().getTempAlarmsSettings();
                try {
                    // A failure to create the read command is only logged, and nothing is queued.
                    wifiUIHelper.addPendingCommand(tempAlarmsSettings.getAllAlarmsSettingsAsync());
                } catch (AbstractWiFiDevice.AsyncWiFiOperationException ex) {
                    Log.e("WiFi", "AlarmsSettingsWiFi29xxFragment:AsyncWiFiOperationException");
                }
            }

            @Override
            protected void saveData() {
                WiFiTempAlarmsSettings tempAlarmsSettings = AlarmsSettingsWiFi29xxFragment.this.getDevice().getTempAlarmsSettings();
                try {
                    // Each setter sends the value already held in the model, so commit must copy
                    // the form into the model before saving starts. Commands are queued in this
                    // order: higher enabled, higher threshold, lower enabled, lower threshold,
                    // Dta.
                    wifiUIHelper.addPendingCommand(tempAlarmsSettings.setHigherTempAlarm1EnabledAsync(tempAlarmsSettings.isHigherTempAlarm1Enabled()));
                    wifiUIHelper.addPendingCommand(tempAlarmsSettings.setHigherTempAlarm1ThresholdAsync(tempAlarmsSettings.getHigherTempAlarm1Threshold()));
                    wifiUIHelper.addPendingCommand(tempAlarmsSettings.setLowerTempAlarm1EnabledAsync(tempAlarmsSettings.isLowerTempAlarm1Enabled()));
                    wifiUIHelper.addPendingCommand(tempAlarmsSettings.setLowerTempAlarm1ThresholdAsync(tempAlarmsSettings.getLowerTempAlarm1Threshold()));
                    wifiUIHelper.addPendingCommand(tempAlarmsSettings.setDtaAsync(tempAlarmsSettings.getDta()));
                } catch (AbstractWiFiDevice.AsyncWiFiOperationException ex) {
                    Log.e("WiFi", "AlarmsSettingsWiFi29xxFragment:AsyncWiFiOperationException");
                    // After the first failure, the remaining commands in the list are not queued
                    // and the save is aborted.
                    this.abortSavingData();
                }
            }
        };

        super.reloadData();
    }

    @Override
    public void update(Observable o, Object arg) {
        // arg is compared by reference with the setting keys, so notifications for other keys,
        // such as the alarm 2 ones, change nothing here.
        if (arg == ObservableTempAlarmsSettings.OBSERVABLE_HTEMP_ALARM_1_ENABLED) {
            // post runs the update on the selector's UI thread, so observers can be notified from
            // any thread.
            getHigherTemperatureAlarmEnabledSelector().post(new Runnable() {
                @Override
                public void run() {
                    getHigherTemperatureAlarmEnabledSelector().setSelectedItem(getHigherTemperatureAlarmEnabled());
                }
            });
        } else if (arg == ObservableTempAlarmsSettings.OBSERVABLE_HTEMP_ALARM_1_THRESHOLD) {
            getHigherTemperatureAlarmEnabledSelector().post(new Runnable() {
                @Override
                public void run() {
                    getHigherTemperatureThresholdSelector().setValue(getHigherTemperatureAlarmThreshold());
                }
            });
        } else if (arg == ObservableTempAlarmsSettings.OBSERVABLE_LTEMP_ALARM_1_ENABLED) {
            getLowerTemperatureAlarmEnabledSelector().post(new Runnable() {
                @Override
                public void run() {
                    getLowerTemperatureAlarmEnabledSelector().setSelectedItem(getLowerTemperatureAlarmEnabled());
                }
            });
        } else if (arg == ObservableTempAlarmsSettings.OBSERVABLE_LTEMP_ALARM_1_THRESHOLD) {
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
                    // Dta is read straight from the settings object rather than through a fragment
                    // getter.
                    getDtaSelector().setValue(getTempAlarmsSettings().getDta());
                }
            });
        }
    }

    @Override
    protected float getMinDtaValue() {
        // Dta values for this device range from 0.0 to 10.0.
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
                // Nothing is committed or sent unless validation passes; true asks validate to
                // show a dialog.
                if (validate(true)) {
                    commit(true);
                    save();
                }
            }
        };
    }

    @Override
    public void commit(boolean callListener) {
        // Observers are detached while the form is copied into the model, so the resulting
        // notifications do not post values back into the selectors being read. They are reattached
        // afterwards.
        deleteObservers();
        super.commit(callListener);
        addObservers();
    }

    @Override
    protected void save() {
        super.save();

        // The superclass save runs first, then the queued writes start, and done runs as their
        // completion action.
        wifiUIHelper.startSavingData(new Runnable() {
            @Override
            public void run() {
                done();
            }
        });
    }
}
