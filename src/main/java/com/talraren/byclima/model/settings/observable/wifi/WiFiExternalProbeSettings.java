package com.talraren.byclima.model.settings.observable.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.OpenTalrarenDeviceInterface;
import com.talraren.byclima.model.settings.ExternalProbeSettings;
import com.talraren.byclima.model.settings.observable.ObservableExternalProbeSettings;
import com.talraren.openvimar.Chronotherm;
import com.talraren.openvimar.InvalidParametersException;

/**
 * Class that extends ObservableExternalProbeSettings and provides additional functionality to it.
 */
public class WiFiExternalProbeSettings
        extends ObservableExternalProbeSettings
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
    public WiFiExternalProbeSettings() {
        super();
    }

    /**
     * Sets the external probe mode using an OpenTalraren API call, and gets the result.
     * @param externalProbe option to set; passed also to setExternalProbe
     * @throws AsyncWiFiOperationException If the Chronotherm is missing or the provided data is no good
     */
    public String setExternalProbeAsync(ExternalProbeSettings.ExternalProbe externalProbe) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        // The local setting is changed first and is not rolled back if the device call fails.
        setExternalProbe(externalProbe);

        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        try {
            // "off" is the fallback for any value not matched below, so a new enum constant is
            // silently sent as "off" unless a case is added.
            String externalProbeAsString = "off";

            // Switching on a null externalProbe throws a NullPointerException, which is not
            // wrapped, after setExternalProbe has already stored the null.
            switch (externalProbe) {
                case VISUALIZATION:
                    externalProbeAsString = "vis";
                    break;
                case REGULATION:
                    externalProbeAsString = "ter";
                    break;
                case LIMIT:
                    externalProbeAsString = "lim";
                    break;
            }

            return openTalrarenChronotherm._setProbemode(externalProbeAsString);
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    /**
     * Sets the temperature limitation using an OpenTalraren API call, and gets the result.
     * @param limitation limitation to set; will also be passed to setLimitation
     * @throws AsyncWiFiOperationException If the Chronotherm is missing or the provided data is no good
     */
    public String setLimitationAsync(float limitation) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        setLimitation(limitation);

        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        try {
            return openTalrarenChronotherm._setTemplimit(limitation);
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    /**
     * Sets the external temperature limit alarm using an OpenTalraren API call, and gets the result.
     * @param externalProbeLimitAlarmEnabled limit alarm state; will also be passed to setTemperatureProbeLimitAlarm
     * @throws AsyncWiFiOperationException If the Chronotherm is missing or the provided data is no good
     */
    public String setTemperatureProbeLimitAlarmAsync(boolean externalProbeLimitAlarmEnabled) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        setTemperatureProbeLimitAlarm(externalProbeLimitAlarmEnabled);

        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        try {
            // Uses the generic alarm toggle with the "limitalarm" key, the same call the
            // temperature-alarm settings use with other keys.
            return openTalrarenChronotherm._setEnableAlarm("limitalarm", externalProbeLimitAlarmEnabled);
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    /**
     * Reads the external temperature using an OpenTalraren API call.
     * @throws AsyncWiFiOperationException If the Chronotherm is missing
     */
    public String getExternalTemperatureAsync() throws AbstractWiFiDevice.AsyncWiFiOperationException {
        // Read-only call: nothing local is changed, and InvalidParametersException is not caught
        // because this call is not declared to throw it.
        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        return openTalrarenChronotherm._readExtTemp();
    }

    //region Parcelable stuff
    protected WiFiExternalProbeSettings(Parcel in) {
        super(in);
    }

    /**
     * Parcelable creator; the Chronotherm link is not part of the parcel and must be set again
     * after unparcelling.
     */
    public static final Parcelable.Creator<WiFiExternalProbeSettings> CREATOR = new Parcelable.Creator<WiFiExternalProbeSettings>() {
        @Override
        public WiFiExternalProbeSettings createFromParcel(Parcel in) {
            return new WiFiExternalProbeSettings(in);
        }

        @Override
        public WiFiExternalProbeSettings[] newArray(int size) {
            return new WiFiExternalProbeSettings[size];
        }
    };
    //endregion
}
