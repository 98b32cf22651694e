package com.talraren.byclima.model.settings.observable.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.OpenTalrarenDeviceInterface;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.model.settings.observable.ObservableSoundAspectSettings;
import com.talraren.openvimar.Chronotherm;
import com.talraren.openvimar.InvalidParametersException;

/**
 * Class that extends ObservableSoundAspectSettings and provides additional functionality to it.
 */
public class WiFiSoundAspectSettings
        extends ObservableSoundAspectSettings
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
    public WiFiSoundAspectSettings() {
        super();
    }

    /**
     * Sets the temperature measurement unit using an OpenTalraren API call, and gets the result.
     * @param temperatureMeasurementUnit measurement unit to set; also passed to setMeasurementUnit
     * @throws AsyncWiFiOperationException If the Chronotherm is missing or the provided data is no good
     */
    public String setMeasurementUnitAsync(SoundAspectSettings.TemperatureMeasurementUnit temperatureMeasurementUnit) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        // The local unit is updated before the device check and stays updated if the call throws.
        setMeasurementUnit(temperatureMeasurementUnit);

        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        try {
            //depending on unit
            String unit = "c";

            // Every unit other than FAHRENHEIT, including null, is sent as Celsius "c".
            if (temperatureMeasurementUnit == SoundAspectSettings.TemperatureMeasurementUnit.FAHRENHEIT)
                unit = "f";

            return openTalrarenChronotherm._setTempunit(unit);
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    /**
     * Enables or disables sound alerts using an OpenTalraren API call, and gets the result.
     * @param soundAlarmsEnabled alerts mode to set; also passed to setSoundAlertsEnabled
     * @throws AsyncWiFiOperationException If the Chronotherm is missing or the provided data is no good
     */
    public String setSoundAlertsEnabledAsync(boolean soundAlarmsEnabled) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        setSoundAlertsEnabled(soundAlarmsEnabled);

        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        try {
            // The device expects the flag as the string "1" or "0".
            return openTalrarenChronotherm._setSoundfeed(soundAlarmsEnabled ? "1" : "0");
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    /**
     * Sets display brightness using an OpenTalraren API call, and gets the result.
     * @param displayBrightness backlight level; also passed to setDisplayBrightness
     * @throws AsyncWiFiOperationException If the Chronotherm is missing or the provided data is no good
     */
    public String setDisplayBrightnessAsync(int displayBrightness) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        setDisplayBrightness(displayBrightness);

        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        try {
            // The level is passed on as given; any range check is left to setDisplayBrightness and
            // the device, which may reject it with InvalidParametersException.
            return openTalrarenChronotherm._setBacklightLevel(displayBrightness);
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    //region Parcelable stuff
    protected WiFiSoundAspectSettings(Parcel in) {
        super(in);
    }

    /**
     * Parcelable creator; the Chronotherm link is not carried in the parcel.
     */
    public static final Parcelable.Creator<WiFiSoundAspectSettings> CREATOR = new Parcelable.Creator<WiFiSoundAspectSettings>() {
        @Override
        public WiFiSoundAspectSettings createFromParcel(Parcel in) {
            return new WiFiSoundAspectSettings(in);
        }

        @Override
        public WiFiSoundAspectSettings[] newArray(int size) {
            return new WiFiSoundAspectSettings[size];
        }
    };
    //endregion
}
