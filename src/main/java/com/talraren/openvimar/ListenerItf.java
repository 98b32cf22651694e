package com.talraren.openvimar;

import java.util.HashMap;

/**
 * Callback interface for API activities
 */
public interface ListenerItf {
	/**
	 * @param deviceID
	 * @param action
	 */
	void onExpire(String deviceID, String action);
	/**
	 * @param deviceID
	 * @param errorCode
	 * @param errorMessage
	 */
	void onError(String deviceID, String errorCode, String errorMessage);
	/**
	 * Event called when a device responds to a command
	 * @param deviceID
	 * @param payloadType
	 * @param message
	 * @param states
	 */
	void onCommandResponse(String deviceID, String payloadType, String message, HashMap <Integer, OpenTalrarenObject> states);
	/**
	 * Event called when the status of a device has changed
	 * @param deviceID
	 * @param states
	 */
	void onChangeStatus(String deviceID, HashMap <Integer, OpenTalrarenObject> states);
	/**
	 * Event called when the connection method changed
	 * @param deviceID
	 * @param ipAddress
	 * @param connType
	 */
	void onChangeConnection(String deviceID, String ipAddress, int connType);
	/**
	 * Event called when the state of a device changes
	 * @param deviceID
	 * @param state
	 */
	void onDeviceStatusChange(String deviceID, Constants.openTalrarenStates state);
	/**
	 * Event called when a device is found
	 * @param deviceID
	 * @param deviceType
	 */
	void onDeviceFound(String deviceID, String deviceType);

}
