/*
 * Gives typed read and write access to a single private SharedPreferences file and defines the key
 * names stored in it. Every write opens an editor and calls commit, which writes synchronously, so
 * the value is saved by the time the call returns. For a missing key, reads return the caller's
 * default, a new empty set, or null.
 */
package com.talraren.byclima.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PreferencesUtilities {
	private static final String PREFERENCES_NAME = "ByClimaPreferences";

	// Preferences keys
	public static final String LAST_DEVICE_PREFKEY = "lastDevice";
	public static final String VCLOUD_LAST_APP_VERSION_REGISTERED_PREFKEY = "vcloudLastAppVersionRegistered";
	public static final String INSTALLER_MODE_PREFKEY = "installerMode";
	public static final String VCLOUD_PENDING_ASSOCIATIONS_PREFKEY = "pendingVcloudAssociations";
	public static final String VCLOUD_PENDING_REMOVALS_PREFKEY = "pendingVcloudRemovals";
	public static final String VCLOUD_PENDING_LANGUAGE_CHANGES_PREFKEY = "pendingVcloudLanguageChanges";

	public static final String MIGRATED_FROM_OLD_APP = "migratedFromOldApp";

	private PreferencesUtilities() {
	}

	/**
	 * Every accessor goes through this one file name in MODE_PRIVATE, so all the keys below share
	 * one store.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void putLong(Context context, String key, long value) {
		SharedPreferences.Editor preferencesEditor = getPreferences(context).edit();
		preferencesEditor.putLong(key, value);
		preferencesEditor.commit();
	}

	/**
	 * The third argument is the default returned when the key is absent.
	 */
	public static long getLong(Context context, String key, long value) {
		SharedPreferences preferencesEditor = getPreferences(context);
		return preferencesEditor.getLong(key, value);
	}

	public static void remove(Context context, String key) {
		SharedPreferences.Editor preferencesEditor = getPreferences(context).edit();
		preferencesEditor.remove(key);
		preferencesEditor.commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences preferencesEditor = getPreferences(context);
		return preferencesEditor.getBoolean(key, defaultValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor preferencesEditor = getPreferences(context).edit();
		preferencesEditor.putBoolean(key, value);
		preferencesEditor.commit();
	}

	/**
	 * A missing key yields a new empty HashSet. A stored set is the one SharedPreferences holds,
	 * so callers that change it should copy it first.
	 */
	public static Set<String> getStringSet(Context context, String key) {
		SharedPreferences preferencesEditor = getPreferences(context);
		return preferencesEditor.getStringSet(key, new HashSet<String>());
	}

	public static void putStringSet(Context context, String key, Set<String> value) {
		SharedPreferences.Editor preferencesEditor = getPreferences(context).edit();
		preferencesEditor.putStringSet(key, value);
		preferencesEditor.commit();
	}

	/**
	 * Returns null when the key has never been stored.
	 */
	public static String getString(Context context, String key) {
		SharedPreferences preferences = getPreferences(context);
		return preferences.getString(key, null);
	}

	/**
	 * Passing a null value removes the key, so a later getString returns null.
	 */
	public static void putString(Context context, String key, String value) {
		SharedPreferences.Editor preferencesEditor = getPreferences(context).edit();
		preferencesEditor.putString(key, value);
		preferencesEditor.commit();
	}
}
