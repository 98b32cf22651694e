/*
 * A background thread polls connectivity every two seconds while isRunning is set, but only while
 * someone is subscribed. Each poll reads ConnectivityInfo, stores the result in Globals and
 * forwards changes to every subscriber through the same NetworkMonitorItf callbacks this class
 * implements. Callbacks run on the monitor thread. Each callback iterates over a snapshot of the
 * subscriber set.
 */
package com.talraren.openvimar;

import android.util.Log;

import java.util.HashMap;

class NetworkMonitor extends Thread implements NetworkMonitorItf {

	ConnectivityInfo info = new ConnectivityInfo();
	public boolean isRunning = true;

	final int POLL_TIME = 2000; 
	/**
	 * Keyed by the subscriber itself, so subscribing twice keeps a single entry.
	 */
	HashMap <NetworkMonitorItf, NetworkMonitorItf> subscriptions = new HashMap <NetworkMonitorItf, NetworkMonitorItf> ();

	public NetworkMonitor() {
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	/**
	 * The interrupt wakes the sleep, and the InterruptedException handler ends run; clearing the
	 * flag also stops the loop at its next check.
	 */
	public void onDestroy() {
		isRunning = false;
		this.interrupt();
	}

	public void subscribe(final NetworkMonitorItf n) {
		synchronized (subscriptions) {
			subscriptions.put(n, n);
		}
	}

	public void unsubscribe(final NetworkMonitorItf n) {
		synchronized (subscriptions) {
			subscriptions.remove(n);
		}
	}

	/**
	 * Copies under the lock so callbacks run without holding it, and subscribe or unsubscribe
	 * calls made from a callback do not disturb the loop.
	 */
	private NetworkMonitorItf[] snapshot() {
		synchronized (subscriptions) {
			return subscriptions.values().toArray(new NetworkMonitorItf[0]);
		}
	}
	@Override
	public void run(){
		while(isRunning)
		{
			try
			{
				Thread.sleep(POLL_TIME);
				// No one needs NetworkMonitor -> skip the check
				if(subscriptions.isEmpty())
					continue;

				// NetworkConnection
				boolean hasNetworkConnection = ConnectivityInfo.hasNetworkConnection();

				if( hasNetworkConnection) {
					Globals.hasNetworkConnection = hasNetworkConnection;

					// Wifi
					boolean isWifiOnline = ConnectivityInfo.isConnectedWifi();
					// Wifi and mobile callbacks fire only on a change from the previous value
					// stored in Globals.
					if(isWifiOnline != Globals.hasWifi) {
						Globals.hasWifi = isWifiOnline;

						if(Globals.hasWifi)
							onConnectedWifi();
						else
							onDisconnectedWifi();
					}

					// Mobile
					boolean isMobileOnline = ConnectivityInfo.isConnectedMobile();
					if(isMobileOnline != Globals.hasMobile) {
						Globals.hasMobile = isMobileOnline;

						if(Globals.hasMobile)
							onConnectedMobile();
						else
							onDisconnectedMobile();
					}
					// Internet
					Globals.hasInternet = true;

				}
				else {

					// While offline, both disconnect callbacks fire on every poll, not only on the
					// transition.
					Globals.hasNetworkConnection = hasNetworkConnection;

					// Disconnected Wifi
					Globals.hasWifi = false;
					onDisconnectedWifi();

					// Disconnected Mobile
					Globals.hasMobile = false;
					onDisconnectedMobile();

					//No Internet
					Globals.hasInternet = false;
				}


			}
			catch(Exception e)
			{
				// If interrupted, the thread is destroyed
				if (e.getClass() == InterruptedException.class) {
					// Any other exception is swallowed and polling continues.
					Log.w("OPEN_TALRAREN_LIB", "NETWORKMONITOR DESTROYED");
					return;
				}
			}
		}
		Log.w("OPEN_TALRAREN_LIB", "NETWORKMONITOR DESTROYED");
	}

	/**
	 * Refreshes the wifi and mobile flags without notifying subscribers, so the next poll sees no
	 * change and stays silent.
	 */
	public void updateNetworkState(){
		Globals.hasWifi = ConnectivityInfo.isConnectedWifi();
		Globals.hasMobile = ConnectivityInfo.isConnectedMobile();
	}

	@Override
	public void onConnectedWifi() {

		if (subscriptions != null && !subscriptions.isEmpty()) {
			for (NetworkMonitorItf n : snapshot()) 
				n.onConnectedWifi();
		}
	}

	@Override
	public void onDisconnectedWifi() {

		if (subscriptions != null && !subscriptions.isEmpty()) {
			for (NetworkMonitorItf n : snapshot()) 
				n.onDisconnectedWifi();
		}
	}
	@Override
	public void onConnectedMobile() {

		if (subscriptions != null && !subscriptions.isEmpty()) {
			for (NetworkMonitorItf n : snapshot()) 
				n.onConnectedMobile();
		}
	}

	@Override
	public void onDisconnectedMobile() {
		if (subscriptions != null && !subscriptions.isEmpty()) {
			for (NetworkMonitorItf n : snapshot()) 
				n.onDisconnectedMobile();
		}
	}

}
