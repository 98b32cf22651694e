/*
 * Keeps the temperature alarm settings of a Wi-Fi device in the local model and sends each change
 * to the device through an attached Chronotherm, returning the Chronotherm's string reply. Every
 * setter first updates the inherited local value and only then checks for a Chronotherm. A missing
 * Chronotherm or an InvalidParametersException is reported as AsyncWiFiOperationException, and the
 * local value has already changed by then. Two read methods fetch the main and auxiliary alarm
 * groups in one call each. The Chronotherm must be supplied through setOpenTalrarenChronotherm
 * before any async call.
 */
package com.talraren.byclima.model.settings.observable.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.OpenTalrarenDeviceInterface;
import com.talraren.byclima.model.settings.observable.ObservableTempAlarmsSettings;
import com.talraren.openvimar.Chronotherm;
import com.talraren.openvimar.InvalidParametersException;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that extends ObservableTempAlarmsSettings and provides additional functionality to it.
 */
public class WiFiTempAlarmsSettings
        extends ObservableTempAlarmsSettings
        implements OpenTalrarenDeviceInterface {
    //associated OpenTalraren Chronotherm to do async stuff in
    private Chronotherm openTalrarenChronotherm;

    //method from OpenTalrarenDeviceInterface to supply an OpenTalraren Chronotherm
    @Override
    public void setOpenTalrarenChronotherm(Chronotherm openTalrarenChronotherm) {
        this.openTalrarenChronotherm = openTalrarenChronotherm;
    }

    /**
     * Constructs with default data.
     */
    public WiFiTempAlarmsSettings() {
        super();
    }

    /**
     * Reads the first alarm pair and the shared differential with a single readParam call. It
     * returns the raw reply without parsing it into this object, so the caller must apply the
     * values.
     */
    public String getAllAlarmsSettingsAsync() throws AbstractWiFiDevice.AsyncWiFiOperationException {
        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        // The capacity of 5 matches the five parameter names added below. The order of the list is
        // the order the names are passed to readParam.
        List<String> paramList = new ArrayList<>(5);

        paramList.add("hitempalarm");
        paramList.add("hitempprobethr");
        paramList.add("lowtempalarm");
        paramList.add("lowtempprobethr");
        paramList.add("tempalarmthermdiff");

        return openTalrarenChronotherm.readParam(paramList);
    }

    /**
     * Reads the auxiliary counterparts of the names used by getAllAlarmsSettingsAsync.
     * "tempalarmthermdiff" is in both lists, so both reads report the same differential value.
     */
    public String getAllAuxAlarmsSettingsAsync() throws AbstractWiFiDevice.AsyncWiFiOperationException {
        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        List<String> paramList = new ArrayList<>(5);

        paramList.add("hitempauxalarm");
        paramList.add("hitempauxprobethr");
        paramList.add("lowtempauxalarm");
        paramList.add("lowtempauxprobethr");
        paramList.add("tempalarmthermdiff");

        return openTalrarenChronotherm.readParam(paramList);
    }

    //region OpenTalraren async operations (to do on local Wi-Fi devices)
    public String setHigherTempAlarm1EnabledAsync(boolean higherTempAlarm1Enabled) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        // The local value is set before the null check. A call without a Chronotherm therefore
        // still changes the model and then throws, leaving the model ahead of the device.
        setHigherTempAlarm1Enabled(higherTempAlarm1Enabled);

        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        try {
            // The name "hitempalarm" must match the one read in getAllAlarmsSettingsAsync, so that
            // a later read returns what this call wrote.
            return openTalrarenChronotherm._setEnableAlarm("hitempalarm", higherTempAlarm1Enabled);
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    /**
     * Thresholds go through _setAlarmThreshold with the threshold names, while the enable flags go
     * through _setEnableAlarm with the alarm names. Mixing the two name sets would target the
     * wrong parameter.
     */
    public String setHigherTempAlarm1ThresholdAsync(float higherTempAlarm1Threshold) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        setHigherTempAlarm1Threshold(higherTempAlarm1Threshold);

        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        try {
            return openTalrarenChronotherm._setAlarmThreshold("hitempprobethr", higherTempAlarm1Threshold);
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    /**
     * This is the low-side counterpart of alarm 1. It pairs "lowtempalarm" with the threshold
     * "lowtempprobethr" that is set below.
     */
    public String setLowerTempAlarm1EnabledAsync(boolean lowerTempAlarm1Enabled) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        setLowerTempAlarm1Enabled(lowerTempAlarm1Enabled);

        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        try {
            return openTalrarenChronotherm._setEnableAlarm("lowtempalarm", lowerTempAlarm1Enabled);
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    public String setLowerTempAlarm1ThresholdAsync(float lowerTempAlarm1Threshold) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        setLowerTempAlarm1Threshold(lowerTempAlarm1Threshold);

        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        try {
            return openTalrarenChronotherm._setAlarmThreshold("lowtempprobethr", lowerTempAlarm1Threshold);
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    /**
     * Alarm 2 uses the "aux" parameter names that getAllAuxAlarmsSettingsAsync reads, not the
     * alarm 1 names.
     */
    public String setHigherTempAlarm2EnabledAsync(boolean higherTempAlarm2Enabled) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        setHigherTempAlarm2Enabled(higherTempAlarm2Enabled);

        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        try {
            return openTalrarenChronotherm._setEnableAlarm("hitempauxalarm", higherTempAlarm2Enabled);
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    /**
     * This writes "hitempauxprobethr", the high threshold of the auxiliary group.
     */
    public String setHigherTempAlarm2ThresholdAsync(float higherTempAlarm2Threshold) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        setHigherTempAlarm2Threshold(higherTempAlarm2Threshold);

        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        try {
            return openTalrarenChronotherm._setAlarmThreshold("hitempauxprobethr", higherTempAlarm2Threshold);
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    public String setLowerTempAlarm2EnabledAsync(boolean lowerTempAlarm2Enabled) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        setLowerTempAlarm2Enabled(lowerTempAlarm2Enabled);

        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        try {
            return openTalrarenChronotherm._setEnableAlarm("lowtempauxalarm", lowerTempAlarm2Enabled);
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    /**
     * This writes "lowtempauxprobethr", the low threshold of the auxiliary group.
     */
    public String setLowerTempAlarm2ThresholdAsync(float lowerTempAlarm2Threshold) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        setLowerTempAlarm2Threshold(lowerTempAlarm2Threshold);

        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        try {
            return openTalrarenChronotherm._setAlarmThreshold("lowtempauxprobethr", lowerTempAlarm2Threshold);
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    /**
     * Writes the differential to "tempalarmthermdiff". Both alarm groups read this single
     * parameter, so one call changes what both read methods report.
     */
    public String setDtaAsync(float dta) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        setDta(dta);

        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        try {
            // The differential uses the same threshold call as the probe thresholds, only with a
            // different parameter name.
            return openTalrarenChronotherm._setAlarmThreshold("tempalarmthermdiff", dta);
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }
    //endregion

    //region Parcelable stuff
    protected WiFiTempAlarmsSettings(Parcel in) {
        // Only the inherited state is read from the Parcel, so the Chronotherm is null after
        // recreation. setOpenTalrarenChronotherm must be called again before any async method, or
        // that method throws.
        super(in);
    }

    /**
     * Required by Parcelable; this rebuilds instances through the Parcel constructor above.
     */
    public static final Parcelable.Creator<WiFiTempAlarmsSettings> CREATOR = new Parcelable.Creator<WiFiTempAlarmsSettings>() {
        @Override
        public WiFiTempAlarmsSettings createFromParcel(Parcel in) {
            return new WiFiTempAlarmsSettings(in);
        }

        @Override
        public WiFiTempAlarmsSettings[] newArray(int size) {
            return new WiFiTempAlarmsSettings[size];
        }
    };
    //endregion
}
