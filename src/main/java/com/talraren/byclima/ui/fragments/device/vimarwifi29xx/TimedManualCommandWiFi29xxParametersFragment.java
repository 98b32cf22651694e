/*
 * Sets a manual temperature on a Wi-Fi 29xx device, optionally limited to a number of hours (at
 * most 48). The device's current operation mode comes from an activity extra. That mode decides
 * both how reloadData prepares the program and where readData gets the starting manual value.
 * Saving sends either a timed or a plain manual control command built from the program, and done
 * is called once the helper completes. The helper is created in reloadData and used without null
 * checks in onResume, onPause and save, so reloadData must run first.
 */
package com.talraren.byclima.ui.fragments.device.vimarwifi29xx;

import android.util.Log;
import android.view.View;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.impl.vimarwifi29xx.AbstractWiFi29xxDevice;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.model.settings.program.AbstractProgram;
import com.talraren.byclima.model.settings.program.ObservableWeeklyProgram;
import com.talraren.byclima.model.settings.program.WeeklyProgram;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.fragments.device.parameters.TimedManualCommandParametersFragment;

import java.util.Observable;
import java.util.Observer;

public class TimedManualCommandWiFi29xxParametersFragment extends TimedManualCommandParametersFragment implements Observer {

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
    protected int getMaxTimedManualHours() {

        // Upper bound, in hours, for the timed manual duration.
        return 48;
    }

    private CommandType getCurrentOperationMode() {

        // Maps the mode string from the launching activity to a CommandType. readData treats a
        // null result as an unknown mode.
        return CommandType.getFromValue(getActivity().getIntent().getExtras().getString("com.talraren.byclima.SimpleCommandActivity.Extra.CURRENT_OPERATION_MODE"));
    }

    @Override
    protected void reloadData() {

        final CommandType currentOperationMode = getCurrentOperationMode();

        wifiUIHelper = new WiFiUIHelper(getActivity(), getDevice()) {

            @Override
            protected void startReadingData() {

                wifiUIHelper.showLoadProgressDialog(new PopFragmentOnCancelListener(TimedManualCommandWiFi29xxParametersFragment.this));
            }

            @Override
            protected void readData() {

                AbstractWiFi29xxDevice device = TimedManualCommandWiFi29xxParametersFragment.this.getDevice();
                WeeklyProgram program = device.getProgram();

                // For an unknown mode nothing is read, and the progress dialog simply closes.
                if (currentOperationMode == null) {

                    this.dismissProgressDialog();
                } else if (currentOperationMode == CommandType.DEVICE_AUTO) {

                    // In automatic mode no request is sent. The manual value starts at the
                    // temperature of the set point the program schedules for the device's current
                    // time.
                    float value = program.getTemperature(program.getSetPointType(device.getDeviceTime()));
                    program.setManual(value);
                    this.dismissProgressDialog();
                } else if (currentOperationMode == CommandType.DEVICE_MANUAL) {

                    try {
                        // When the device is already in manual mode, its current manual value is
                        // fetched.
                        wifiUIHelper.addPendingCommand(device.getProgram().getCurrentManualAsync());
                    } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
                        Log.e("WiFi", "SoundAspectSettings2911:AsyncWiFiOperationException");
                        this.dismissProgressDialog();
                    }
                } else {

                    try {
                        // Any other mode fetches the manual value stored for the current
                        // thermoregulation mode.
                        wifiUIHelper.addPendingCommand(device.getProgram().
                                getManualAsync(device.getTempRegulationSettings().getThermoregulationMode()));
                    } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
                        Log.e("WiFi", "SoundAspectSettings2911:AsyncWiFiOperationException");
                        this.dismissProgressDialog();
                    }
                }
            }

            @Override
            protected void saveData() {

                AbstractWiFiDevice device = TimedManualCommandWiFi29xxParametersFragment.this.getDevice();
                AbstractProgram program = device.getProgram();
                float manual = program.getManual();
                // A timed manual sends the duration in hours together with the temperature;
                // otherwise a plain manual command is sent. If either command fails to queue, the
                // save is aborted.
                if (program.isTimedManual()) {

                    int hours = program.getTimedManualDuration();
                    try {
                        wifiUIHelper.addPendingCommand(device.setTimedManualControlModeAsync(manual, hours));
                    } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
                        Log.e("WiFi", "TimedManualCommandWiFi29xxParametersFragment:AsyncWiFiOperationException");
                        this.abortSavingData();
                    }
                } else {

                    try {
                        wifiUIHelper.addPendingCommand(device.setManualControlModeAsync(manual));
                    } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
                        Log.e("WiFi", "TimedManualCommandWiFi29xxParametersFragment:AsyncWiFiOperationException");
                        this.abortSavingData();
                    }
                }
            }
        };

        AbstractProgram program = getDevice().getProgram();
        // Timed manual is cleared and the mode selector is disabled unless the device is in
        // automatic mode or already in a timed manual. Example: DEVICE_MANUAL with isTimedManual
        // true keeps both. DEVICE_MANUAL without a timed manual, a null mode, or any other mode
        // sets timed manual to false.
        if ((currentOperationMode != CommandType.DEVICE_MANUAL || !program.isTimedManual()) &&
                currentOperationMode != CommandType.DEVICE_AUTO) {

            program.setTimedManual(false);

            disableModeSelector();
        }

        super.reloadData();
    }

    @Override
    protected View.OnClickListener createNextButtonOnClickListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // With valid input the values are committed and saved; done is reached only
                // through the callback in save.
                if (validate(true)) {
                    commit(true);
                    save();
                }
            }
        };
    }

    @Override
    public void commit(boolean isTemporary) {

        // Observers are removed during the base commit so that program changes it makes do not
        // reach update and reset the temperature selector. They are re-added afterwards.
        deleteObservers();
        super.commit(isTemporary);
        addObservers();
    }

    @Override
    protected void save() {

        super.save();
        // done runs only after the helper has finished sending the manual command.
        wifiUIHelper.startSavingData(new Runnable() {
            @Override
            public void run() {

                done();
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {

        // Only the manual-value payload is handled. The selector is set through post because
        // Observable calls update on the notifying thread.
        if (data == ObservableWeeklyProgram.OBSERVABLE_MANUAL) {

            getTemperatureSelectorView().post(new Runnable() {
                @Override
                public void run() {

                    getTemperatureSelectorView().setValue(getDevice().getProgram().getManual());
                }
            });
        }
    }
}
