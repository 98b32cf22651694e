/*
 * Callbacks for wifi and mobile connect and disconnect transitions.
 */
package com.talraren.openvimar;

interface NetworkMonitorItf {


	public void onConnectedWifi();

	public void onDisconnectedWifi();

	public void onConnectedMobile();

	public void onDisconnectedMobile();
}
