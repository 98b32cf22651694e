package com.talraren.byclima.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Queries about the phone and this app.
 */
public class DeviceUtilities {

	private DeviceUtilities() {}

	public static boolean hasWiFi(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
	}

	public static boolean hasTelephony(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/**
	 * True when the phone has an active network connection.
	 */
	public static boolean hasConnectivity(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService can return null; that counts as offline rather than throwing.
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives null, which also counts as no connectivity.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * The app's versionName, or an empty string when it can't be read; never null.
	 */
	public static String getApplicationVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionName may be null, and the empty string keeps the never-null promise.
			return info.versionName != null ? info.versionName : "";
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to the empty string so callers need not handle the checked exception.
			return "";
		}
	}

	/**
	 * The app's label, as shown in the launcher.
	 */
	public static String getMainApplicationName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
