/*
 * Holds a device record's network configuration. This covers the unique ID and password, the cloud
 * flag and notification language, the current Wi-Fi network with its security, four keys and
 * active key index, a scanned network list, DHCP or static IP settings, a pending new password and
 * a replaced device's unique ID. The unique ID and password are also exposed as a ServerInfo that
 * is built once and reused, so setters touching those values update that cached object. The object
 * passes between Android components as a Parcelable, with writeToParcel and the Parcel constructor
 * handling fields in the same order.
 */
package com.talraren.byclima.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.DatabaseObject;
import com.talraren.byclima.model.device.Language;
import com.talraren.openvimar.ServerInfo;

import java.util.ArrayList;
import java.util.List;

public class NetworkSettings extends DatabaseObject implements Parcelable {
	private String uniqueId;
	private String password;
	// Keeps a cached version of password and uniqueId information strings
	private ServerInfo cachedServerInfo;
	private boolean vcloudEnabled;
	private Language notificationsLanguage;
	/**
	 * Defaults are an empty network name, OPEN security, four empty keys and key index 1, so a
	 * fresh object parcels these fields without nulls.
	 */
	private String currentWiFiNetwork = "";
	private WiFiSecurity currentWiFiSecurity = WiFiSecurity.OPEN;
	/**
	 * Holds four entries by default and after setCurrentWiFiKeys. The Parcel constructor reads
	 * into this array in place, which relies on the written array having the same length.
	 */
	private String[] currentWiFiKeys = {"", "", "", ""};
	private int currentWiFiKeyIndex = 1;
	/**
	 * Null until set. After a parcel round trip it is always a non-null list, possibly empty.
	 */
	private List<WiFiNetwork> wifiNetworksList;
	private boolean dhcpEnabled;
	private String staticIp;
	private String staticNetmask;
	private String staticGateway;
	private String newPassword;
	private String replacedDeviceUniqueId;

	/**
	 * One entry of a scanned network list, holding its ESSID and security. It is immutable and is
	 * parcelled as a string followed by the security's int code.
	 */
	public static class WiFiNetwork implements Parcelable {
		public final String essId;
		public final WiFiSecurity security;

		public WiFiNetwork (String essId, WiFiSecurity security) {
			this.essId = essId;
			this.security = security;
		}

		private WiFiNetwork (Parcel in) {
			essId = in.readString();
			security = WiFiSecurity.getFromValue(in.readInt());
		}

		@Override
		public int describeContents () {
			return 0;
		}

		@Override
		public void writeToParcel (Parcel dest, int flags) {
			dest.writeString(essId);
			dest.writeInt(security.getValue());
		}

		@SuppressWarnings("unused")
		public static final Parcelable.Creator<WiFiNetwork> CREATOR = new Parcelable.Creator<WiFiNetwork>() {
			@Override
			public WiFiNetwork createFromParcel (Parcel in) {
				return new WiFiNetwork(in);
			}

			@Override
			public WiFiNetwork[] newArray (int size) {
				return new WiFiNetwork[size];
			}
		};
	}

	public enum WiFiSecurity {
		OPEN (0),
		WPA (1),
		WPA2 (2),
		WEP (3),
		WPA_ENTERPRISE (4),
		WPA2_ENTERPRISE (5);

		private int value;

		WiFiSecurity (int value) {
			this.value = value;
		}

		public int getValue () {
			return value;
		}

		/**
		 * 0 and any code outside 1–5 fall back to OPEN, so 9, for example, reads back as OPEN.
		 */
		public static WiFiSecurity getFromValue (int value) {
			switch (value) {
				case 1:
					return WPA;
				case 2:
					return WPA2;
				case 3:
					return WEP;
				case 4:
					return WPA_ENTERPRISE;
				case 5:
					return WPA2_ENTERPRISE;
				case 0:
				default:
					return OPEN;
			}
		}
	}

	public NetworkSettings () {
	}

	public String getUniqueId () {
		return uniqueId;
	}

	public void setUniqueId (String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getPassword () {
		return password;
	}

	/**
	 * Also updates an already built ServerInfo, so getServerInfo keeps returning the current
	 * password.
	 */
	public void setPassword (String password) {
		this.password = password;
		if (cachedServerInfo != null) {
			cachedServerInfo.setPassword(password);
		}
	}

	/**
	 * Builds the ServerInfo lazily from uniqueId and password on the first call, then returns that
	 * same object. A null or empty password is left out of it. Later changes reach the cached
	 * object only via setPassword and setReplacedDeviceUniqueId; setUniqueId alone leaves it as it
	 * is.
	 */
	public ServerInfo getServerInfo () {
		if (cachedServerInfo == null) {
			ServerInfo serverInfo = new ServerInfo();
			serverInfo.setUniqueID(uniqueId);
			if ((password != null) && (password.length() > 0)) {
				serverInfo.setPassword(password);
			}
			cachedServerInfo = serverInfo;
		}
		return cachedServerInfo;
	}

	/**
	 * Copies the ID and password into the fields before adopting the given object as the cache.
	 * setPassword runs while any earlier cache is still in place, so that earlier object receives
	 * the new password too.
	 */
	public void setServerInfo (ServerInfo serverInfo) {
		setUniqueId(serverInfo.getUniqueID());
		setPassword(serverInfo.getPassword());
		cachedServerInfo = serverInfo;
	}

	public boolean isVcloudEnabled () {
		return vcloudEnabled;
	}

	public void setVcloudEnabled (boolean vcloudEnabled) {
		this.vcloudEnabled = vcloudEnabled;
	}

	public Language getNotificationsLanguage () {
		return notificationsLanguage;
	}

	public void setNotificationsLanguage (Language notificationsLanguage) {
		this.notificationsLanguage = notificationsLanguage;
	}

	public String getCurrentWiFiNetwork () {
		return currentWiFiNetwork;
	}

	public void setCurrentWiFiNetwork (String currentWiFiNetwork) {
		this.currentWiFiNetwork = currentWiFiNetwork;
	}

	public WiFiSecurity getCurrentWiFiSecurity () {
		return currentWiFiSecurity;
	}

	public void setCurrentWiFiSecurity (WiFiSecurity currentWiFiSecurity) {
		this.currentWiFiSecurity = currentWiFiSecurity;
	}

	public String[] getCurrentWiFiKeys () {
		return currentWiFiKeys;
	}

	public void setCurrentWiFiKeys (String key1, String key2, String key3, String key4) {
		currentWiFiKeys = new String[]{key1, key2, key3, key4};
	}

	/**
	 * Clamps the index to the range 1–4: 0 becomes 1, 7 becomes 4, and 3 stays 3.
	 */
	public void setCurrentWiFiKeyIndex (int toIndex) {
		currentWiFiKeyIndex = toIndex < 1 ? 1 : (toIndex > 4 ? 4 : toIndex);
	}

	public int getCurrentWiFiKeyIndex () {
		return currentWiFiKeyIndex;
	}

	public List<WiFiNetwork> getWiFiNetworksList () {
		return wifiNetworksList;
	}

	public void setWiFiNetworksList (List<WiFiNetwork> networkArray) {
		wifiNetworksList = networkArray;
	}

	public boolean isDhcpEnabled () {
		return dhcpEnabled;
	}

	public void setDhcpEnabled (boolean dhcpEnabled) {
		this.dhcpEnabled = dhcpEnabled;
	}

	public String getStaticIp () {
		return staticIp;
	}

	public String getStaticNetmask () {
		return staticNetmask;
	}

	public String getStaticGateway () {
		return staticGateway;
	}

	public void setStaticIpConfiguration (String ip, String netmask, String gateway) {
		staticIp = ip;
		staticNetmask = netmask;
		staticGateway = gateway;
	}

	public String getNewPassword () {
		return newPassword;
	}

	/**
	 * Keeps a new password only when it differs from the current one; null or a value equal to
	 * password stores null. With password "abc", for example, passing "abc" clears the field.
	 */
	public void setNewPassword (String newPassword) {
		if ((newPassword != null) && !newPassword.equals(password)) {
			this.newPassword = newPassword;
		} else {
			this.newPassword = null;
		}
	}

	public String getReplacedDeviceUniqueId () {
		return replacedDeviceUniqueId;
	}

	/**
	 * Clears the unique ID on an already built ServerInfo, while the uniqueId field itself is left
	 * unchanged.
	 */
	public void setReplacedDeviceUniqueId (String replacedDeviceUniqueId) {
		this.replacedDeviceUniqueId = replacedDeviceUniqueId;
		if (cachedServerInfo != null) {
			cachedServerInfo.setUniqueID(null);
		}
	}

	/**
	 * Reads fields in the order writeToParcel writes them. cachedServerInfo is not parcelled, so
	 * getServerInfo rebuilds it on demand.
	 */
	protected NetworkSettings (Parcel in) {
		setId(in.readLong());
		uniqueId = in.readString();
		password = in.readString();
		// Booleans travel as 1 or 0, and only 1 reads back as true.
		vcloudEnabled = in.readInt() == 1;
		notificationsLanguage = Language.getFromValue(in.readInt());
		currentWiFiNetwork = in.readString();
		currentWiFiSecurity = WiFiSecurity.getFromValue(in.readInt());
		// Fills the existing four-element array in place rather than allocating a new one.
		in.readStringArray(currentWiFiKeys);
		// The index is taken as written, without the clamp that setCurrentWiFiKeyIndex applies.
		currentWiFiKeyIndex = in.readInt();
		dhcpEnabled = in.readInt() == 1;
		staticIp = in.readString();
		staticNetmask = in.readString();
		staticGateway = in.readString();
		newPassword = in.readString();
		wifiNetworksList = new ArrayList<>();
		in.readTypedList(wifiNetworksList, WiFiNetwork.CREATOR);
		replacedDeviceUniqueId = in.readString();
	}

	@Override
	public int describeContents () {
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags) {
		dest.writeLong(getId());
		dest.writeString(uniqueId);
		dest.writeString(password);
		dest.writeInt(vcloudEnabled ? 1 : 0);
		// A null language is written as ENGLISH, so it reads back as ENGLISH.
		dest.writeInt(((notificationsLanguage == null) ? Language.ENGLISH : notificationsLanguage).getValue());
		dest.writeString(currentWiFiNetwork);
		dest.writeInt(currentWiFiSecurity.getValue());
		dest.writeStringArray(currentWiFiKeys);
		dest.writeInt(currentWiFiKeyIndex);
		dest.writeInt(dhcpEnabled ? 1 : 0);
		dest.writeString(staticIp);
		dest.writeString(staticNetmask);
		dest.writeString(staticGateway);
		dest.writeString(newPassword);
		dest.writeTypedList(wifiNetworksList);
		dest.writeString(replacedDeviceUniqueId);
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<NetworkSettings> CREATOR = new Parcelable.Creator<NetworkSettings>() {
		@Override
		public NetworkSettings createFromParcel (Parcel in) {
			return new NetworkSettings(in);
		}

		@Override
		public NetworkSettings[] newArray (int size) {
			return new NetworkSettings[size];
		}
	};
}
