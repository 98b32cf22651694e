package com.talraren.openvimar;

/**
 * Library-wide flags and the states shared by the device machines.
 */
public class Constants {

	/**
	 * False only in test mode (OpenTalrarenManager.setTestMode): the machines then skip the
	 * automatic attach, reconnect and keep-alive steps.
	 */
	static boolean productionMode = true;

	/**
	 * Labels of OpenTalrarenDevice.getConnectionState(), indexed by its value.
	 */
	static final String[] states = {"OFFLINE", "ONLINE LOCAL", "ONLINE REMOTE WIFI", "ONLINE REMOTE MOBILE"};

	/**
	 * How a state trigger is queued: NONE at the tail, LOW and HIGHEST ahead of what is pending.
	 */
	public enum TRIGGER_PRIORITY {
		/**
		 * NONE waits behind every pending trigger; a step that has to run before what is already
		 * queued needs LOW or HIGHEST.
		 */
		NONE,
		LOW,
		HIGHEST
	}

	/**
	 * States of an OpenTalrarenDevice, reported through ListenerItf.onDeviceStatusChange.
	 */
	public enum openTalrarenStates {
		/**
		 * The names reach listeners unchanged, so renaming one changes what they receive.
		 */
		STAND_BY,
		NOT_CONNECTED,
		WAITING_CONNECTION,
		CONNECTED_LOCAL,
		CONNECTED_REMOTE,
		DISCONNECTED,
		NOT_AUTH,
		WAITING_AUTHENTICATION,
		AUTHENTICATED,
		DISCOVERED,
		REGISTERED,
		PAUSED,
		CHANGE_CONNECTION,
		SHUTTING_DOWN,
		WAITING_DETACH,
		DETACHED,
		STOP_MACHINES,
		WAITING_STOP,
		CLOSING_CONNECTION,
		STOPPED,
		DESTROYED
	}
}
