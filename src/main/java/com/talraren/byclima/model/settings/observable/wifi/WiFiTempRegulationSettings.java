/*
 * Exposes a thermostat's regulation settings and, for a Wi-Fi device, sends each change on to an
 * attached Chronotherm. Each async setter first records the new value through the inherited
 * setter, then needs the chronotherm set through setOpenTalrarenChronotherm. It hands back the
 * string that the chronotherm call returns. A missing chronotherm and an
 * InvalidParametersException from the library both surface as AsyncWiFiOperationException, so
 * callers handle one exception type.
 */
package com.talraren.byclima.model.settings.observable.wifi;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.OpenTalrarenDeviceInterface;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.observable.ObservableTempRegulationSettings;
import com.talraren.openvimar.Chronotherm;
import com.talraren.openvimar.InvalidParametersException;

public class WiFiTempRegulationSettings extends ObservableTempRegulationSettings implements OpenTalrarenDeviceInterface {
    /**
     * Stays null until setOpenTalrarenChronotherm is called; until then every async setter throws
     * after updating the local value.
     */
    private Chronotherm openTalrarenChronotherm;

    public WiFiTempRegulationSettings() {

    }

    @Override
    public void setOpenTalrarenChronotherm(Chronotherm openTalrarenChronotherm) {
        this.openTalrarenChronotherm = openTalrarenChronotherm;
    }

    /**
     * The local mode is changed before the null check, so it holds the new value even when the
     * exception is thrown.
     */
    public String setThermoregulationModeAsync(TempRegulationSettings.ThermoregulationType thermoregulationMode) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        setThermoregulationMode(thermoregulationMode);
        if(openTalrarenChronotherm == null) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
        try {
            String value;
            // Only COOLING maps to "cond"; HEATING and any other value, null included, are sent as
            // "heat".
            if (thermoregulationMode == TempRegulationSettings.ThermoregulationType.COOLING) {
                value = "cond";
            } else {
                value = "heat";
            }
            return openTalrarenChronotherm._setThermmode(value);
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    public String setRegulationTypeAsync(TempRegulationSettings.RegulationType regulationType) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        setRegulationType(regulationType);
        if(openTalrarenChronotherm == null) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
        try {
            String value;
            // Only PROPORTIONAL maps to "pid"; every other regulation type is sent as "on_off".
            if (regulationType == TempRegulationSettings.RegulationType.PROPORTIONAL) {
                value = "pid";
            } else {
                value = "on_off";
            }
            return openTalrarenChronotherm._setRegalgo(value);
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    public String setThermicSwitchAsync(float thermicSwitch) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        setThermicSwitch(thermicSwitch);
        if(openTalrarenChronotherm == null) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
        try {
            return openTalrarenChronotherm._setThermdiff(thermicSwitch);
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    public String setPropBandAsync(float propBand) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        // The device takes band and period in one call, so the current period is resent unchanged
        // with the new band.
        return setPropBandAndPeriodAsync(propBand, getPeriod());
    }

    public String setPeriodAsync(int period) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        // Pairs the new period with the current proportional band for the combined device call.
        return setPropBandAndPeriodAsync(getPropBand(), period);
    }

    /**
     * Both local values are stored before the device call, so a failure leaves them set even
     * though the device was not updated.
     */
    public String setPropBandAndPeriodAsync(float propBand, int period) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        setPropBand(propBand);
        setPeriod(period);
        if(openTalrarenChronotherm == null) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
        try {
            return openTalrarenChronotherm._setPropbandRegPeriod(propBand, period);
        } catch (InvalidParametersException e) {
            // Only this setter and setTempOffsetAsync log the library's message before converting
            // the exception.
            Log.e("WiFi", e.getLocalizedMessage());
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    public String setTempOffsetAsync(float tempOffset) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        setTempOffset(tempOffset);
        if(openTalrarenChronotherm == null) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
        try {
            return openTalrarenChronotherm._setRegoffset(tempOffset);
        } catch (InvalidParametersException e) {
            Log.e("WiFi", e.getLocalizedMessage());
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    /**
     * Reads only what the superclass wrote; this constructor reads no chronotherm from the parcel.
     */
    protected WiFiTempRegulationSettings(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<WiFiTempRegulationSettings> CREATOR = new Parcelable.Creator<WiFiTempRegulationSettings>() {
        @Override
        public WiFiTempRegulationSettings createFromParcel(Parcel in) {
            return new WiFiTempRegulationSettings(in);
        }

        @Override
        public WiFiTempRegulationSettings[] newArray(int size) {
            return new WiFiTempRegulationSettings[size];
        }
    };
}
