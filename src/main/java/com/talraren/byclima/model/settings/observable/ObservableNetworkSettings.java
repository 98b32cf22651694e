/*
 * Adds observer notification to network settings: the vcloud flag, notification language, current
 * Wi-Fi network, security, keys, key index, the Wi-Fi network list, the DHCP flag and the static
 * IP configuration. Most setters compare against the current value, then store and notify with
 * their own token. The network list, keys and static IP setters notify on every call without
 * comparing. Keys and static IP each have a protected overload with a notify flag, so a caller can
 * store values without telling observers. No fields are added, so parceling is left to the base
 * class.
 */
package com.talraren.byclima.model.settings.observable;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.model.settings.NetworkSettings;

import java.util.List;

/**
 * Observable implementation of NetworkSettings
 *
 */
public class ObservableNetworkSettings extends NetworkSettings {

    public static final Object OBSERVABLE_VCLOUD_ENABLED = new Object();
    public static final Object OBSERVABLE_NOTIFICATIONS_LANGUAGE = new Object();
    public static final Object OBSERVABLE_CURRENT_WIFI_NETWORK = new Object();
    public static final Object OBSERVABLE_CURRENT_WIFI_SECURITY = new Object();
    public static final Object OBSERVABLE_CURRENT_WIFI_KEYS = new Object();
    public static final Object OBSERVABLE_CURRENT_WIFI_KEY_INDEX = new Object();
    public static final Object OBSERVABLE_CURRENT_WIFI_LIST = new Object();
    public static final Object OBSERVABLE_CURRENT_WIFI_DHCP = new Object();
    public static final Object OBSERVABLE_CURRENT_WIFI_STATICIP_CONFIG = new Object();

    @Override
    public void setVcloudEnabled(boolean vcloudEnabled){
        // Plain boolean comparison, so setting the same flag twice notifies only once.
        if (vcloudEnabled != isVcloudEnabled()){
            super.setVcloudEnabled(vcloudEnabled);
            setChanged();
            notifyObservers(OBSERVABLE_VCLOUD_ENABLED);
        }
    }

    @Override
    public void setNotificationsLanguage(Language notificationsLanguage){
        // Calls equals on the new value, so an equal but different Language instance does not
        // notify.
        if (!notificationsLanguage.equals(getNotificationsLanguage())){
            super.setNotificationsLanguage(notificationsLanguage);
            setChanged();
            notifyObservers(OBSERVABLE_NOTIFICATIONS_LANGUAGE);
        }
    }

    @Override
    public void setCurrentWiFiNetwork(String currentWiFiNetwork){
        String current = getCurrentWiFiNetwork();
        // A null current network always counts as a change; otherwise String equality decides.
        if (current==null || !current.equals(currentWiFiNetwork)){
            super.setCurrentWiFiNetwork(currentWiFiNetwork);
            setChanged();
            notifyObservers(OBSERVABLE_CURRENT_WIFI_NETWORK);
        }
    }

    @Override
    public void setCurrentWiFiSecurity(WiFiSecurity currentWiFiSecurity){
        // Compared by reference, so only a different WiFiSecurity value notifies.
        if (currentWiFiSecurity != getCurrentWiFiSecurity()){
            super.setCurrentWiFiSecurity(currentWiFiSecurity);
            setChanged();
            notifyObservers(OBSERVABLE_CURRENT_WIFI_SECURITY);
        }
    }

    @Override
    public void setCurrentWiFiKeys(String wifiKey1, String wifiKey2, String wifiKey3, String wifiKey4){
        // The public entry always passes true, so it notifies even when the four keys match the
        // stored ones.
        setCurrentWiFiKeys(true,wifiKey1,wifiKey2,wifiKey3,wifiKey4);
    }

    /**
     * With notify false the keys are stored but observers are not told; the flag is checked only
     * after the superclass has stored the keys.
     */
    protected void setCurrentWiFiKeys(boolean notify, String wifiKey1, String wifiKey2, String wifiKey3, String wifiKey4){
        super.setCurrentWiFiKeys(wifiKey1, wifiKey2, wifiKey3, wifiKey4);
        if (notify) {
            setChanged();
            notifyObservers(OBSERVABLE_CURRENT_WIFI_KEYS);
        }
    }

    @Override
    public void setCurrentWiFiKeyIndex(int currentWiFiKeyIndex){
        // Integer comparison: setting index 2 while 2 is stored does nothing.
        if (currentWiFiKeyIndex != getCurrentWiFiKeyIndex()){
            super.setCurrentWiFiKeyIndex(currentWiFiKeyIndex);
            setChanged();
            notifyObservers(OBSERVABLE_CURRENT_WIFI_KEY_INDEX);
        }
    }

    @Override
    public void setWiFiNetworksList(List<WiFiNetwork> wiFiNetworksList){
        // Makes no comparison with the current list, so every call notifies, even when the same
        // list is passed again.
        super.setWiFiNetworksList(wiFiNetworksList);
        setChanged();
        notifyObservers(OBSERVABLE_CURRENT_WIFI_LIST);
    }

    @Override
    public void setDhcpEnabled(boolean dhcpEnabled){
        if (dhcpEnabled != isDhcpEnabled()) {
            super.setDhcpEnabled(dhcpEnabled);
            setChanged();
            notifyObservers(OBSERVABLE_CURRENT_WIFI_DHCP);
        }
    }

    @Override
    public void setStaticIpConfiguration(String ipAddress, String netMask, String gateway){
        setStaticIpConfiguration(true,ipAddress,netMask,gateway);
    }

    /**
     * Follows the same pattern as the keys overload: it stores through the superclass, then
     * notifies only when asked to.
     */
    protected void setStaticIpConfiguration(boolean notify, String ipAddress, String netMask, String gateway){
        super.setStaticIpConfiguration(ipAddress, netMask, gateway);
        if(notify) {
            setChanged();
            notifyObservers(OBSERVABLE_CURRENT_WIFI_STATICIP_CONFIG);
        }
    }

    // Parcelable code
    public static final Parcelable.Creator<ObservableNetworkSettings> CREATOR
            = new Parcelable.Creator<ObservableNetworkSettings>() {
        @Override
        public ObservableNetworkSettings createFromParcel(Parcel in) {
            return new ObservableNetworkSettings(in);
        }

        @Override
        public ObservableNetworkSettings[] newArray(int size) {
            return new ObservableNetworkSettings[size];
        }
    };

    @SuppressWarnings("UnusedDeclaration")
    public ObservableNetworkSettings() {
    }

    protected ObservableNetworkSettings(Parcel in) {
        super(in);
    }
}
