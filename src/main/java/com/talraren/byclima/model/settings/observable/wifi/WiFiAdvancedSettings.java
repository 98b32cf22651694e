package com.talraren.byclima.model.settings.observable.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.OpenTalrarenDeviceInterface;
import com.talraren.byclima.model.settings.observable.ObservableAdvancedSettings;
import com.talraren.openvimar.Chronotherm;
import com.talraren.openvimar.InvalidParametersException;

import java.util.TimeZone;

/**
 * Class that extends ObservableAdvancedSettings and provides additional functionality to it.
 */
public class WiFiAdvancedSettings
        extends ObservableAdvancedSettings
        implements OpenTalrarenDeviceInterface {
    //associated OpenTalraren Chronotherm to do async stuff in
    private Chronotherm openTalrarenChronotherm;

    //method from OpenTalrarenDeviceInterface to supply an OpenTalraren Chronotherm
    @Override
    public void setOpenTalrarenChronotherm(Chronotherm openTalrarenChronotherm) {
        this.openTalrarenChronotherm = openTalrarenChronotherm;
    }

    /**
     * Sets the local PIN of a WiFi device; using the OpenTalraren API.
     * @param pinCode PIN to change; passed also to setPinCode
     * @throws AsyncWiFiOperationException If the Chronotherm is missing or the provided data is no good
     */
    public String setPinCodeAsync(String pinCode) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        // The local value is updated before the device check, so it changes even when the call
        // later throws because no Chronotherm is attached.
        setPinCode(pinCode);

        // A missing Chronotherm is reported as the same exception as rejected parameters; callers
        // cannot tell the two apart.
        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        try {
            return openTalrarenChronotherm._setLocalPin(pinCode);
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    public String setTimeSyncAsync(boolean timeSynchronizationEnabled, TimeZone timeZone) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        // Both local values change before the Chronotherm check and stay changed if the method
        // throws.
        setTimeSync(timeSynchronizationEnabled);
        setTimeZone(timeZone);

        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        try {
            // The device receives the zone's ID string, not the TimeZone object; a null timeZone
            // fails here with a NullPointerException and is stored as null by the line above.
            return openTalrarenChronotherm._setSynctime(timeSynchronizationEnabled, timeZone.getID());
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    /**
     * Constructs with default data.
     */
    public WiFiAdvancedSettings() {
        super();
    }

    //region Parcelable stuff
    protected WiFiAdvancedSettings(Parcel in) {
        super(in);
    }

    /**
     * Required by Parcelable; the Chronotherm is not restored from a Parcel, so a recreated
     * instance needs setOpenTalrarenChronotherm before any async call.
     */
    public static final Parcelable.Creator<WiFiAdvancedSettings> CREATOR = new Parcelable.Creator<WiFiAdvancedSettings>() {
        @Override
        public WiFiAdvancedSettings createFromParcel(Parcel in) {
            return new WiFiAdvancedSettings(in);
        }

        @Override
        public WiFiAdvancedSettings[] newArray(int size) {
            return new WiFiAdvancedSettings[size];
        }
    };
    //endregion
}
