package com.talraren.byclima.model.settings.observable.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.OpenTalrarenDeviceInterface;
import com.talraren.byclima.model.settings.observable.ObservableNetworkSettings;
import com.talraren.openvimar.Chronotherm;
import com.talraren.openvimar.InvalidParametersException;

/**
 * Class that extends ObservableNetworkSettings and provides additional functionality to it.
 */
public class WiFiNetworkSettings
        extends ObservableNetworkSettings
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
    public WiFiNetworkSettings() {
        super();
    }

    /**
     * Queries the WiFiDevice for VCloud settings and returns API response.
     * @throws AsyncWiFiOperationException If the associated Chronotherm is null
     */
    public String isVcloudEnabledAsync() throws AbstractWiFiDevice.AsyncWiFiOperationException {
        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        // Returns the raw device response; this class does not parse it into its own VCloud
        // setting.
        return openTalrarenChronotherm._readVCloud();
    }

    /**
     * Sets the VCloud using an OpenTalraren API call, and gets the result.
     * @param vCloudEnabled VCloud to set; also passed to setVcloudEnabled
     * @throws AsyncWiFiOperationException If the Chronotherm is missing or the provided data is no good
     */
    public String setVcloudEnabledAsync(boolean vCloudEnabled) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        // Local flag is updated even if the device check or call below fails.
        setVcloudEnabled(vCloudEnabled);

        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        try {
            // The device takes the flag as the string "1" or "0".
            return openTalrarenChronotherm._setVCloud(vCloudEnabled ? "1" : "0");
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    /**
     * Sets the network PIN of a WiFi device; using the OpenTalraren API.
     * @throws AsyncWiFiOperationException If the Chronotherm is missing or the provided data is no good
     */
    public String setPasswordAsync(String password) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        // Unlike the other setters, no local value is stored; only the device is updated.
        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        try {
            return openTalrarenChronotherm._setNetworkPin(password);
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    public String getWiFiListAsync() throws AbstractWiFiDevice.AsyncWiFiOperationException {
        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        return openTalrarenChronotherm._readSSIDList();
    }

    public String getAllCurrentWiFiParamsAsync() throws AbstractWiFiDevice.AsyncWiFiOperationException {
        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        return openTalrarenChronotherm._readWlanParam();
    }

    public String setAllCurrentWiFiParamsAsync() throws AbstractWiFiDevice.AsyncWiFiOperationException {
        if (openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        // Indexes 0 to 3 are read below, so getCurrentWiFiKeys must return at least four entries
        // or this throws ArrayIndexOutOfBoundsException.
        String[] wiFiKeys = getCurrentWiFiKeys();
        boolean dhcpEnabled = isDhcpEnabled();

        try {
            // With DHCP on, the IP, netmask and gateway are sent as empty strings; with it off,
            // the stored static values are sent. The security type goes as its numeric value in
            // decimal text, e.g. a value of 3 becomes "3".
            return openTalrarenChronotherm._setWlan(
                    getCurrentWiFiNetwork(), String.valueOf(getCurrentWiFiSecurity().getValue()),
                    wiFiKeys[0], wiFiKeys[1], wiFiKeys[2], wiFiKeys[3],
                    getCurrentWiFiKeyIndex(), dhcpEnabled ? "1" : "0",
                    dhcpEnabled ? "" : getStaticIp(), dhcpEnabled ? "" : getStaticNetmask(), !dhcpEnabled ? getStaticGateway() : ""
            );
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    //region Parcelable stuff
    protected WiFiNetworkSettings(Parcel in) {
        super(in);
    }

    /**
     * Parcelable creator; the Chronotherm is not restored and must be supplied again.
     */
    public static final Parcelable.Creator<WiFiNetworkSettings> CREATOR = new Parcelable.Creator<WiFiNetworkSettings>() {
        @Override
        public WiFiNetworkSettings createFromParcel(Parcel in) {
            return new WiFiNetworkSettings(in);
        }

        @Override
        public WiFiNetworkSettings[] newArray(int size) {
            return new WiFiNetworkSettings[size];
        }
    };
    //endregion
}
