/*
 * Shows and edits the advanced settings of a Wi-Fi device: temperature regulation, antifreeze,
 * external probe and the device clock. Between onResume and onPause the fragment observes six
 * model objects, and update() copies each changed value onto its control. A WiFiUIHelper built in
 * reloadData reads every setting with one command and, on save, queues one command per setting.
 * The next button runs validate, commit and save in that order: commit copies the UI into the
 * model, and save sends the model to the device. While the manual date/time editor is visible, a
 * single-thread scheduled executor refreshes the date and time buttons every ten seconds.
 */
package com.talraren.byclima.ui.fragments.device.vimarwifi29xx;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.impl.vimarwifi29xx.AbstractWiFi29xxDevice;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.observable.ObservableAdvancedSettings;
import com.talraren.byclima.model.settings.observable.ObservableExternalProbeSettings;
import com.talraren.byclima.model.settings.observable.ObservableNetworkSettings;
import com.talraren.byclima.model.settings.observable.ObservableTempRegulationSettings;
import com.talraren.byclima.model.settings.observable.wifi.WiFiExternalProbeSettings;
import com.talraren.byclima.model.settings.observable.wifi.WiFiTempRegulationSettings;
import com.talraren.byclima.model.settings.program.ObservableWeeklyProgram;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.service.ui.DateUtilities;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.fragments.common.TimePickerDialogWithApi24Fix;
import com.talraren.byclima.ui.fragments.device.settings.AbstractAdvancedSettingsFragment;
import com.talraren.byclima.ui.fragments.device.settings.AbstractAntifreezeTimeSyncTempRegulationAdvancedSettingsFragment;
import com.talraren.byclima.ui.fragments.device.settings.ExternalProbeUIHelper;
import com.talraren.byclima.ui.views.ListDialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AdvancedSettingsWiFi29xxFragment extends AbstractAntifreezeTimeSyncTempRegulationAdvancedSettingsFragment
        implements Observer, ListDialogFragment.IListDialogFragment {

    /**
     * Period of the clock-button refresh; the executor's keep-alive is derived from it as twice
     * this value, so 20 seconds.
     */
    private static final long TIME_UPDATE_INTERVAL = 10; // seconds
    /**
     * One worker thread is enough because only the one refresh task is ever scheduled on it.
     */
    private static final int TIMER_POOL_SIZE = 1;

    private TextView manageProfilesTitle;
    private Button manageProfilesButton;

    /**
     * Holds the time-zone dialog only while it may be showing; onPause and the item callback
     * dismiss it and set this back to null.
     */
    private ListDialogFragment listDialogFragment;

    private TextView timeSyncTitle;

    private ViewGroup timeZoneLayout;
    private Button timeZoneButton;

    private ViewGroup dateTimeSetLayout;
    private Button timeSetButton;
    private Button dateSetButton;

    /**
     * Null whenever no refresh is running; stopTimeUpdate shuts the executor down and clears this
     * field.
     */
    private ScheduledThreadPoolExecutor timeUpdateTimer;

    /**
     * Created anew on every reloadData, so it is null until the first reload; onDestroy checks for
     * that case.
     */
    private WiFiUIHelper wifiUIHelper;

    private ExternalProbeUIHelper externalProbeUIHelper;

    public AdvancedSettingsWiFi29xxFragment() {
        // Built in the constructor rather than in reloadData, so bindSubviews can hand it the
        // views before any data is loaded.
        externalProbeUIHelper = new ExternalProbeUIHelper();
    }

    @Override
    protected AbstractWiFi29xxDevice getDevice() {
        // Narrows the base class's device so the 29xx-specific async setters are reachable; a
        // device of another type would throw ClassCastException here.
        return (AbstractWiFi29xxDevice) super.getDevice();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observers are registered before the helper resumes, so change notifications raised while
        // it resumes reach update().
        addObservers();
        wifiUIHelper.onResume();
        // Starts the refresh unconditionally; updateTimeOptionsVisibility later stops it again if
        // the manual editor is hidden.
        startTimeUpdate();
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_settings_advanced_wifi29xx;
    }

    protected void addObservers() {
        // Registers this fragment on the device and on five of its settings objects;
        // deleteObservers removes exactly the same six.
        AbstractWiFiDevice device = getDevice();
        device.addObserver(this);
        device.getProgram().addObserver(this);
        device.getAdvancedSettings().addObserver(this);
        device.getTempRegulationSettings().addObserver(this);
        device.getExternalProbeSettings().addObserver(this);
        device.getNetworkSettings().addObserver(this);
    }

    protected void deleteObservers() {
        // Removal order does not matter; after this call, no notification from these six objects
        // reaches update().
        AbstractWiFiDevice device = getDevice();
        device.getNetworkSettings().deleteObserver(this);
        device.getProgram().deleteObserver(this);
        device.getAdvancedSettings().deleteObserver(this);
        device.getTempRegulationSettings().deleteObserver(this);
        device.getExternalProbeSettings().deleteObserver(this);
        device.deleteObserver(this);
    }

    private void startTimeUpdate() {
        // Stopping first ensures a second call never leaves an earlier executor running alongside
        // the new one.
        stopTimeUpdate();
        TimeUpdateRunnable timeUpdateRunnable = new TimeUpdateRunnable();
        timeUpdateTimer = new ScheduledThreadPoolExecutor(TIMER_POOL_SIZE);
        // The 20-second keep-alive is longer than the 10-second period, so the worker is not idle
        // long enough to expire between runs.
        timeUpdateTimer.setKeepAliveTime(TIME_UPDATE_INTERVAL * 2,
                TimeUnit.SECONDS);
        // Lets the core thread end once the executor is idle, so a dropped executor does not keep
        // a thread alive.
        timeUpdateTimer.allowCoreThreadTimeOut(true);

        // An initial delay of zero fills the buttons at once; after that they refresh every
        // TIME_UPDATE_INTERVAL seconds.
        timeUpdateTimer.scheduleAtFixedRate(timeUpdateRunnable, 0, TIME_UPDATE_INTERVAL, TimeUnit.SECONDS);
    }

    private void stopTimeUpdate() {
        if (timeUpdateTimer != null) {
            // shutdownNow cancels the pending periodic task and interrupts a run in progress;
            // calling this twice is harmless because of the null check.
            timeUpdateTimer.shutdownNow();
            timeUpdateTimer = null;
        }
    }

    @Override
    public void onPause() {
        // The timer and observers are torn down before the base onPause, so neither touches views
        // while the fragment is paused.
        stopTimeUpdate();
        deleteObservers();
        if (listDialogFragment != null) {
            if (listDialogFragment.isAdded()) {
                // The state-loss variant is used because the fragment state may already have been
                // saved at this point in the lifecycle.
                listDialogFragment.dismissAllowingStateLoss();
            }
            listDialogFragment = null;
        }
        wifiUIHelper.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // wifiUIHelper is only assigned in reloadData, so it can still be null if the fragment is
        // destroyed before any reload.
        if (wifiUIHelper != null) {
            wifiUIHelper.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void bindSubviews(View view) {
        super.bindSubviews(view);
        manageProfilesTitle = (TextView) view.findViewById(R.id.buttontitle_profiles);
        manageProfilesButton = (Button) view.findViewById(R.id.button_profiles);

        timeSyncTitle = view.findViewById(R.id.field_time_sync_title);
        timeZoneLayout = view.findViewById(R.id.layout_datetime_timezone);
        timeZoneButton = view.findViewById(R.id.button_timezone);
        dateTimeSetLayout = view.findViewById(R.id.layout_datetime_editor);
        timeSetButton = view.findViewById(R.id.button_time_set);
        dateSetButton = view.findViewById(R.id.button_date_set);
        // The probe helper looks up its own views from the same root view.
        externalProbeUIHelper.bindSubviews(view);
    }

    @Override
    protected void reloadData() {
        // Inside these hooks, wifiUIHelper refers to the fragment field, which holds this same
        // helper once the assignment completes.
        wifiUIHelper = new WiFiUIHelper(getActivity(), getDevice()) {
            @Override
            protected void startReadingData() {
                // Shows a progress dialog whose cancel listener is bound to this fragment.
                wifiUIHelper.showLoadProgressDialog(new PopFragmentOnCancelListener(
                        AdvancedSettingsWiFi29xxFragment.this));
            }

            @Override
            protected void readData() {
                AbstractWiFi29xxDevice device = getDevice();
                try {
                    // One command fetches all advanced settings; on failure only a log line is
                    // written and nothing is queued.
                    wifiUIHelper.addPendingCommand(device.getAllAdvancedSettingsAsync());
                } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
                    Log.e("WiFi", "AdvancedSettings2911:AsyncWiFiOperationException");
                }
            }

            @Override
            protected void saveData() {
                AbstractWiFi29xxDevice device = getDevice();
                WiFiExternalProbeSettings extProbeSettings = device.getExternalProbeSettings();
                WiFiTempRegulationSettings tempRegSettings = device.getTempRegulationSettings();
                // Values are read from the model, so commit must have copied the UI into it before
                // saving starts.
                TimeZone timeZone = device.getAdvancedSettings().getTimeZone();
                boolean timeSync = device.getAdvancedSettings().isTimeSync();
                boolean enableCommandRx = device.getNetworkSettings().isVcloudEnabled();

                try {
                    // The antifreeze value is sent only in heating mode; in any other mode it is
                    // not queued at all.
                    if (tempRegSettings.getThermoregulationMode() == TempRegulationSettings.ThermoregulationType.HEATING) {
                        wifiUIHelper.addPendingCommand(
                                device.getProgram().setAntifreezeAsync(device.getProgram().getAntifreeze()));
                    }
                    wifiUIHelper.addPendingCommand(
                            tempRegSettings.setThermoregulationModeAsync(
                                    tempRegSettings.getThermoregulationMode()));
                    wifiUIHelper.addPendingCommand(
                            tempRegSettings.setRegulationTypeAsync(tempRegSettings.getRegulationType()));
                    wifiUIHelper.addPendingCommand(
                            tempRegSettings.setThermicSwitchAsync(tempRegSettings.getThermicSwitch()));
                    wifiUIHelper.addPendingCommand(
                            tempRegSettings.setPropBandAsync(tempRegSettings.getPropBand()));
                    wifiUIHelper.addPendingCommand(
                            tempRegSettings.setPeriodAsync(tempRegSettings.getPeriod()));
                    wifiUIHelper.addPendingCommand(
                            tempRegSettings.setTempOffsetAsync(tempRegSettings.getTempOffset()));

                    // With the network flag on, time sync and zone are sent, plus the clock when
                    // sync is off. With the flag off, only the clock is sent. Example: flag on and
                    // sync on queues just setTimeSyncAsync; flag off queues just
                    // setDeviceTimeAsync, and the zone is not sent.
                    if (enableCommandRx) {
                        wifiUIHelper.addPendingCommand(
                                device.getAdvancedSettings().setTimeSyncAsync(timeSync, timeZone));
                        if (!timeSync) {
                            wifiUIHelper.addPendingCommand(
                                    device.setDeviceTimeAsync(device.getDeviceTime()));
                        }
                    } else {
                        wifiUIHelper.addPendingCommand(device.setDeviceTimeAsync(device.getDeviceTime()));
                    }

                    // external probe
                    wifiUIHelper.addPendingCommand(
                            extProbeSettings.setExternalProbeAsync(extProbeSettings.getExternalProbe()));
                    wifiUIHelper.addPendingCommand(
                            extProbeSettings.setLimitationAsync(extProbeSettings.getLimitation()));
                    wifiUIHelper.addPendingCommand(
                            extProbeSettings.setTemperatureProbeLimitAlarmAsync(extProbeSettings.isTemperatureProbeLimitAlarm()));

                } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
                    Log.e("WiFi", "AdvancedSettings2911:AsyncWiFiOperationException");
                    // Any failure ends the try block, so the commands after it are never queued
                    // and the helper is told to abort the whole save.
                    this.abortSavingData();
                }
            }
        };

        super.reloadData();
        // Decides which time controls show, from the network flag and the time-sync selector.
        updateTimeOptionsVisibility();

        timeZoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String selectedTimezoneName = timeZoneButton.getText().toString();
                // A blank button label falls back to the model's zone ID, so the dialog always has
                // an item to preselect.
                if (selectedTimezoneName.trim().length() == 0) {
                    selectedTimezoneName = getDevice().getAdvancedSettings().getTimeZone().getID();
                }
                listDialogFragment = new ListDialogFragment();
                // The fragment is the dialog's listener; the pick arrives through onClick(String,
                // int) below.
                listDialogFragment.listener = AdvancedSettingsWiFi29xxFragment.this;
                listDialogFragment.selectedItem = selectedTimezoneName;
                listDialogFragment.show(getFragmentManager(), ListDialogFragment.class.getName());
            }

        });


        dateSetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on the date part of the device time currently held in the
                // model, read in the default time zone.
                final Date selectedDate = getDevice().getDeviceTime();
                Calendar selectedDateCalendar = Calendar.getInstance();
                selectedDateCalendar.setTime(selectedDate);
                DatePickerDialog dateDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                // The device time is read again when the date is set, so a time
                                // chosen meanwhile is kept. Example: 14:30 on 3 March, picking 10
                                // June, gives 14:30 on 10 June.
                                Date selectedDateTime = getDevice().getDeviceTime();
                                Calendar selectedDateCalendar = Calendar.getInstance();
                                selectedDateCalendar.setTime(selectedDateTime);

                                selectedDateCalendar.set(Calendar.YEAR, year);
                                // monthOfYear is zero-based, as is Calendar.MONTH, so it is stored
                                // without adjustment.
                                selectedDateCalendar.set(Calendar.MONTH, monthOfYear);
                                selectedDateCalendar.set(Calendar.DATE, dayOfMonth);

                                Date newSelectedDateTime = selectedDateCalendar.getTime();

                                // Changes only the model; the device receives the new time when
                                // saveData queues setDeviceTimeAsync.
                                getDevice().setDeviceTime(newSelectedDateTime);

                                updateTimeButtons();
                            }
                        },
                        selectedDateCalendar.get(Calendar.YEAR),
                        selectedDateCalendar.get(Calendar.MONTH),
                        selectedDateCalendar.get(Calendar.DATE));
                dateDialog.show();
            }


        });

        timeSetButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                final Date selectedDate = getDevice().getDeviceTime();
                Calendar selectedDateCalendar = Calendar.getInstance();
                selectedDateCalendar.setTime(selectedDate);
                // The 12- or 24-hour display follows the phone's own setting through
                // DateFormat.is24HourFormat.
                TimePickerDialog dateDialog = new TimePickerDialogWithApi24Fix(getActivity(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                                Date selectedDateTime = getDevice().getDeviceTime();
                                Calendar selectedDateCalendar = Calendar.getInstance();
                                selectedDateCalendar.setTime(selectedDateTime);

                                selectedDateCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                // Seconds and milliseconds are left as they were. Example:
                                // 09:15:42 with 18:05 picked gives 18:05:42.
                                selectedDateCalendar.set(Calendar.MINUTE, minute);

                                Date newSelectedDateTime = selectedDateCalendar.getTime();

                                getDevice().setDeviceTime(newSelectedDateTime);

                                updateTimeButtons();
                            }
                        },
                        selectedDateCalendar.get(Calendar.HOUR_OF_DAY),
                        selectedDateCalendar.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(getActivity()));
                dateDialog.show();
            }


        });

        // Fills both buttons once right away, without waiting for the first timer tick.
        updateTimeButtons();

        manageProfilesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        manageProfilesButton.setEnabled(false);

        AbstractWiFi29xxDevice device = getDevice();
        externalProbeUIHelper.reloadData(getActivity(), device);
    }

    @Override
    protected AbstractAdvancedSettingsFragment.OnAppModeSelectedListener createAppModeOnItemSelectedListener() {
        return new AbstractAdvancedSettingsFragment.OnAppModeSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                super.onItemSelected(parent, view, position, id);
                // After the base handling, the chosen Boolean is stored under the "installerMode"
                // preference on every selection.
                Boolean installerMode = (Boolean) getAppModeSelector().getSelectedItem();
                PreferencesUtilities.putBoolean(getActivity(),
                        "installerMode", installerMode);
            }
        };
    }

    @Override
    protected AdapterView.OnItemSelectedListener createOnTimeSyncItemSelectedListener() {
        return new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the visibility changes here; the model's time-sync flag is written during
                // commit, not on selection.
                updateTimeOptionsVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }


        };
    }

    @Override
    protected View.OnClickListener createNextButtonOnClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // validate always returns true here, so every tap commits the UI into the model
                // and then starts the save.
                if (validate(true)) {
                    commit(true);
                    save();
                }
            }
        };
    }

    @Override
    public void commit(boolean deep) {
        // Observers are removed while the UI is written into the model, so notifications from this
        // write do not call back into update() mid-commit.
        deleteObservers();
        super.commit(deep);

        AbstractWiFi29xxDevice device = getDevice();
        // The zone comes from the button label; TimeZone.getTimeZone returns GMT for an ID it does
        // not recognise, including a blank label.
        device.getAdvancedSettings().setTimeZone(TimeZone.getTimeZone(timeZoneButton.getText().toString()));
        externalProbeUIHelper.commit(device);
        addObservers();
    }

    @Override
    protected void save() {
        super.save();
        // The runnable calls done() and is handed to the helper as the completion callback of the
        // save.
        wifiUIHelper.startSavingData(new Runnable() {

            @Override
            public void run() {
                done();
            }
        });
    }

    @Override
    protected void refreshMeasurementUnit(SoundAspectSettings.TemperatureMeasurementUnit measurementUnit) {
        super.refreshMeasurementUnit(measurementUnit);
        // Forwarded so the probe helper's temperature fields use the same unit as the rest of the
        // screen.
        externalProbeUIHelper.refreshMeasurementUnit(measurementUnit);
    }


    @Override
    public void update(Observable observable, Object event) {

        // Runs for every event, whatever its type, so the zone label always tracks the model. UI
        // changes are posted because notifications need not come on the UI thread.
        timeZoneButton.post(new Runnable() {

            @Override
            public void run() {
                TimeZone timeZone = getDevice().getAdvancedSettings().getTimeZone();
                timeZoneButton.setText(timeZone.getID());
            }
        });

        // Events are matched by identity against the model's constants. Antifreeze and setpoint
        // events both refresh the antifreeze selector, and an unrecognised event changes only the
        // zone label.
        if (event == ObservableWeeklyProgram.OBSERVABLE_ANTIFREEZE || event == ObservableWeeklyProgram.OBSERVABLE_SETPOINTS) {
            getAntifreezeTemperatureSelector().post(new Runnable() {
                @Override
                public void run() {
                    float antifreezeTemperature = getDevice().getProgram().getAntifreeze();
                    getAntifreezeTemperatureSelector().setValue(antifreezeTemperature);
                }
            });
        } else if (event == ObservableAdvancedSettings.OBSERVABLE_TIME_SYNC) {
            getTimeSyncSelector().post(new Runnable() {
                @Override
                public void run() {
                    boolean timeSync = getDevice().getAdvancedSettings().isTimeSync();
                    getTimeSyncSelector().setSelectedItem(timeSync);
                }
            });
            // A change of sync state also switches between the zone picker and the manual editor,
            // and starts or stops the timer.
            updateTimeOptionsVisibility();
        } else if (event == AbstractWiFiDevice.OBSERVABLE_TIME) {
            // The device clock changed; both buttons are reposted with the new value.
            updateTimeButtons();
        } else if (event == ObservableTempRegulationSettings.OBSERVABLE_TEMP_OFFSET) {
            getTempOffsetSelector().post(new Runnable() {
                @Override
                public void run() {
                    float tempOffset = getDevice().getTempRegulationSettings().getTempOffset();
                    getTempOffsetSelector().setValue(tempOffset);
                }
            });
        } else if (event == ObservableTempRegulationSettings.OBSERVABLE_THERMOREGULATION_MODE) {
            getThermoregulationModeSelector().post(new Runnable() {
                @Override
                public void run() {
                    TempRegulationSettings.ThermoregulationType thermoregulationType = getDevice().getTempRegulationSettings().getThermoregulationMode();
                    getThermoregulationModeSelector().setSelectedItem(thermoregulationType);
                }
            });
        } else if (event == ObservableTempRegulationSettings.OBSERVABLE_REGULATION_TYPE) {
            getThermoregulationAlgorithmSelector().post(new Runnable() {
                @Override
                public void run() {
                    getThermoregulationAlgorithmSelector().setSelectedItem(getDevice().getTempRegulationSettings().getRegulationType());
                }
            });
        } else if (event == ObservableTempRegulationSettings.OBSERVABLE_THERMIC_SWITCH) {
            getThermicSwitchSelector().post(new Runnable() {
                @Override
                public void run() {
                    float thermicSwitch = getDevice().getTempRegulationSettings().getThermicSwitch();
                    getThermicSwitchSelector().setValue(thermicSwitch);
                }
            });
        } else if (event == ObservableTempRegulationSettings.OBSERVABLE_PROP_BAND) {
            getPropBandSelector().post(new Runnable() {
                @Override
                public void run() {
                    float propBand = getDevice().getTempRegulationSettings().getPropBand();
                    getPropBandSelector().setValue(propBand);
                }
            });
        } else if (event == ObservableTempRegulationSettings.OBSERVABLE_PERIOD) {
            getPeriodSelector().post(new Runnable() {
                @Override
                public void run() {
                    int period = getDevice().getTempRegulationSettings().getPeriod();
                    getPeriodSelector().setValue(period);
                }
            });
        } else if (event == ObservableExternalProbeSettings.OBSERVABLE_EXTERNAL_PROBE) {
            // The probe helper does its own posting to the UI thread.
            externalProbeUIHelper.postExternalProbe(getDevice().getExternalProbeSettings().getExternalProbe());
        } else if (event == ObservableExternalProbeSettings.OBSERVABLE_LIMITATION) {
            externalProbeUIHelper.postLimitation(getDevice().getExternalProbeSettings().getLimitation());
        } else if (event == ObservableExternalProbeSettings.OBSERVABLE_TEMPPROBE_LIMIT_ALARM_ENABLED) {
            boolean enabledTemperatureProbeLimitAlarm = getDevice().getExternalProbeSettings().isTemperatureProbeLimitAlarm();
            externalProbeUIHelper.postTemperatureProbeLimitAlarm(enabledTemperatureProbeLimitAlarm);
        } else if (event == ObservableNetworkSettings.OBSERVABLE_VCLOUD_ENABLED) {
            // The network flag decides whether the time-sync controls are shown at all.
            updateTimeOptionsVisibility();
        }
    }

    private void updateTimeOptionsVisibility() {
        // Wrapped in runOnUiThread because update() and reloadData may call this off the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any running timer is stopped first, so that at most one executor is alive.
                // The timer is started again below only when the manual editor is shown.
                stopTimeUpdate();
                boolean commandRxEnable = getDevice().getNetworkSettings().isVcloudEnabled();
                // Three cases. Flag off: sync controls hidden, editor shown, timer on. Flag on
                // with sync on: zone picker shown, editor hidden, timer off. Flag on with sync
                // off: editor shown, timer on.
                if (commandRxEnable) {
                    timeSyncTitle.setVisibility(View.VISIBLE);
                    getTimeSyncSelector().setVisibility(View.VISIBLE);
                    // Unboxing assumes the selector already holds a Boolean selection.
                    boolean timeDate = (Boolean) getTimeSyncSelector().getSelectedItem();
                    if (timeDate) {
                        timeZoneLayout.setVisibility(View.VISIBLE);
                        dateTimeSetLayout.setVisibility(View.GONE);
                    } else {
                        timeZoneLayout.setVisibility(View.GONE);
                        dateTimeSetLayout.setVisibility(View.VISIBLE);
                        startTimeUpdate();
                    }
                } else {
                    timeSyncTitle.setVisibility(View.GONE);
                    getTimeSyncSelector().setVisibility(View.GONE);
                    timeZoneLayout.setVisibility(View.GONE);
                    dateTimeSetLayout.setVisibility(View.VISIBLE);
                    startTimeUpdate();
                }
            }
        });
    }

    private void updateTimeButtons() {
        // The time is read once on the calling thread, possibly the timer thread, so both buttons
        // show the same instant.
        final Date date = getDevice().getDeviceTime();
        dateSetButton.post(new Runnable() {
            public void run() {
                dateSetButton.setText(DateUtilities.getString(getActivity(), date, DateUtilities.DateStyle.DATE));
            }
        });
        timeSetButton.post(new Runnable() {
            public void run() {
                timeSetButton.setText(DateUtilities.getString(getActivity(), date, DateUtilities.DateStyle.TIME));
            }
        });
    }

    @Override
    public void onClick(String selectedItem, int position) {
        // Only the label changes here; the model's time zone is set from this label in commit.
        timeZoneButton.setText(selectedItem);
        if (listDialogFragment != null) {
            if (listDialogFragment.isAdded()) {
                listDialogFragment.dismissAllowingStateLoss();
            }
            listDialogFragment = null;
        }
    }

    @Override
    public boolean validate(boolean deep) {
        return true;
    }

    /**
     * Runs on the executor thread; updateTimeButtons posts the actual view changes to the UI
     * thread.
     */
    private class TimeUpdateRunnable implements Runnable {

        @Override
        public void run() {
            // An exception thrown from a fixed-rate task cancels all of its later runs, so
            // catching here keeps the periodic refresh alive.
            try {
                updateTimeButtons();
            } catch (Exception exc) {
                // ignored
            }
        }
    }
}
