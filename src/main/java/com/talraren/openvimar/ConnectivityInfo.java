package com.talraren.openvimar;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/**
 * Connectivity queries on the application context given to OpenTalrarenManager, and the identity
 * of this app installation.
 */
class ConnectivityInfo {

	private static final String PREFERENCES = "openvimar";
	private static final String PREF_COMBINED_ID = "combined_id";
	private static final int HOST_CHECK_TIMEOUT = 5000;
	private static final int HTTPS_PORT = 443;

	/**
	 * Must be set before any query. While it is null the network queries report no connection, and
	 * getCombinedId returns a random ID that is not stored but stays cached for the process.
	 */
	static Context appContext;

	private static boolean mockMobile = false;
	private static String combinedId;

	public ConnectivityInfo() {
	}

	/**
	 * When set, a Wi-Fi connection is reported as mobile, so the remote path is taken.
	 */
	static void simulaMobile(boolean mock) {
		mockMobile = mock;
	}

	static WifiManager.MulticastLock multicastLock() {
		WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.createMulticastLock(PREFERENCES);
	}

	/**
	 * The identity this app sends as source and appid: a UUID derived from ANDROID_ID and the
	 * package name (a random one when ANDROID_ID is unavailable), kept in preferences so it stays
	 * the same for the whole installation.
	 */
	static synchronized String getCombinedId() {
		// Cached for the process after the first call; the method is synchronized, so two first
		// calls cannot create two IDs.
		if (combinedId != null) {
			return combinedId;
		}
		SharedPreferences preferences = appContext == null ? null : appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if (preferences != null) {
			combinedId = preferences.getString(PREF_COMBINED_ID, null);
		}
		if (combinedId == null) {
			String androidId = appContext == null ? null : Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			combinedId = androidId == null ? UUID.randomUUID().toString()
					: UUID.nameUUIDFromBytes((androidId + appContext.getPackageName()).getBytes(StandardCharsets.UTF_8)).toString();
			if (preferences != null) {
				// apply writes in the background; the cached field serves the calls in the
				// meantime.
				preferences.edit().putString(PREF_COMBINED_ID, combinedId).apply();
			}
		}
		return combinedId;
	}

	/**
	 * The first address of an active, non-loopback interface: IPv4 when useIPv4 is true, else IPv6
	 * without its zone. Empty when there is none.
	 */
	static String getEthIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!networkInterface.isUp() || networkInterface.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (useIPv4 && address instanceof Inet4Address) {
						// The first match in the system's interface order wins, whatever kind of
						// network it belongs to.
						return address.getHostAddress();
					}
					if (!useIPv4 && address instanceof Inet6Address) {
						String host = address.getHostAddress();
						int zone = host.indexOf('%');
						// The zone after '%' is dropped: "fe80::1%wlan0" becomes "fe80::1".
						return zone < 0 ? host : host.substring(0, zone);
					}
				}
			}
		} catch (Exception e) {
			// no interface can be read: no address
		}
		return "";
	}

	/**
	 * The host part of a URL, or the text itself when it is not a URL with a host.
	 */
	static String extractAddressFromUrl(String url) {
		try {
			String host = new URI(url).getHost();
			if (host != null) {
				return host;
			}
		} catch (Exception e) {
			// not a URL
		}
		return url;
	}

	/**
	 * True when the host's name resolves and the host answers: its HTTPS port accepts a
	 * connection, or failing that it is reachable (echo).
	 */
	static boolean hasInternetConnection(String host) {
		InetAddress address;
		try {
			// The lookup and up to two 5000 ms waits make this a blocking call of up to 10 s or
			// more.
			address = InetAddress.getByName(host);
		} catch (Exception e) {
			return false;
		}
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(address, HTTPS_PORT), HOST_CHECK_TIMEOUT);
			return true;
		} catch (Exception e) {
			// no HTTPS port: try a plain reachability check
		}
		try {
			return address.isReachable(HOST_CHECK_TIMEOUT);
		} catch (Exception e) {
			return false;
		}
	}

	static boolean hasNetworkConnection() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	static boolean isConnectedWifi() {
		NetworkInfo info = activeNetwork();
		// mockMobile makes this false even on Wi-Fi while isConnectedMobile becomes true, so the
		// two are never true at the same time.
		return !mockMobile && info != null && info.isConnected()
				&& (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
	}

	static boolean isConnectedMobile() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && (mockMobile || info.getType() == ConnectivityManager.TYPE_MOBILE);
	}

	private static NetworkInfo activeNetwork() {
		if (appContext == null) {
			return null;
		}
		ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// There is no active network info when the device has no network.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
