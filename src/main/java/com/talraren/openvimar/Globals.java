/*
 * Process-wide static network state; NetworkMonitor's polling loop rewrites the connection, wifi,
 * mobile and internet flags.
 */
package com.talraren.openvimar;

/**
 * Internal class
 */
class Globals {
	static boolean force_remote_conn = false;
	static boolean hasMobile = false;
	static boolean hasWifi = false;	
	static boolean hasNetworkConnection = false;
	static boolean hasInternet = false;
	static int connectionType;

}
