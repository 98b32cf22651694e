package com.talraren.openvimar;

/**
 * Receives the state changes of a device's machines, for debugging.
 */
public interface DebugItf {

	/**
	 * @param uniqueId the device
	 * @param message  the change, as logged
	 * @param source   the machine: 1 device, 2 binder, 3 speaker, 4 listener
	 */
	void onStatusChange(String uniqueId, String message, int source);
}
