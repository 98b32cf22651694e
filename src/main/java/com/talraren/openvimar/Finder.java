package com.talraren.openvimar;

import android.util.Log;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.HashMap;

/**
 * Discovers devices by multicasting one request and collecting replies; only one search runs at a
 * time, guarded by isSearching.
 */
class Finder {

	private final int TIMEOUT_RECEIVE = 2000;
	private final int TIMEOUT_READ = 1000;
	private final int WAIT_SEARCH_TIME = 500;

	OpenTalrarenManager manager = null;
	MulticastSocket mSSDPSocket;
	SocketAddress mSSDPMulticastGroup;
	InetAddress broadcastAddress;  

	private long startTime = 0;
	HashMap <String, Binder>subscriptions = new HashMap <String, Binder>();
	boolean isSearching = false;

	public Finder(OpenTalrarenManager m) {
		manager = m;
	}

	/**
	 * Subscribe a device
	 * @param deviceID
	 * @param b Binder object
	 */
	public void subscribe(String deviceID, Binder b) {
		subscriptions.put(deviceID, b);
	}
	/**
	 * Remove a subscription
	 * @param deviceID
	 */
	public void unsubscribe(String deviceID) {
		if (subscriptions.containsKey(deviceID))
			subscriptions.remove(deviceID);
	}
	/**
	 * Returns false only when a search is already running; otherwise the search continues on a
	 * background thread and this returns true at once.
	 */
	synchronized boolean Search(final String imei, final String deviceID, final int searchMode) {
		try {

			if (isSearching)
				return false;
			else
				isSearching = true;

			MulticastSearch(imei, deviceID, searchMode);

		}
		catch (Exception e) {}

		return true;
	}

	boolean MulticastSearch(final String imei, final String deviceID, final int searchMode) {
		try {
			// The thread clears isSearching itself when it finishes, so the flag stays set for the
			// whole background search.
			new Thread(new Runnable() {
				public void run() {
					doInBackground(imei, deviceID, searchMode);
				}
			}).start();

		}
		catch (Exception e) {
			isSearching = false;
			Log.d("OPEN_TALRAREN_LIB", e.getLocalizedMessage());
		}

		return true;
	}

	// Runs the whole search process in background
	void doInBackground(String imei, String deviceID, int searchMode) {

		HashMap <String, ServerInfo> results = new HashMap <String, ServerInfo>();

		try {
			// Requests and replies use the same port and group, so the socket must be bound to
			// the discovery port (45222 unless openvimar.discovery.port) to hear the replies. A
			// unicast openvimar.discovery.address (a stand-in on this machine) answers the sender
			// directly, so the socket then takes any free port and joins no group.
			broadcastAddress = InetAddress.getByName(System.getProperty("openvimar.discovery.address", "239.192.39.238"));
			mSSDPSocket = new MulticastSocket(broadcastAddress.isMulticastAddress() ? discoveryPort() : 0);
			if (broadcastAddress.isMulticastAddress())
				mSSDPSocket.joinGroup(broadcastAddress);

			sendRequest();
			receiveResponse(imei, deviceID, searchMode, results);

			long deltaTime = (System.currentTimeMillis() - startTime);
			Log.e("OPEN_TALRAREN_LIB Finder search elapsed time: ", deltaTime + " ms");

		} 
		catch(Exception e) {
			Log.d("OPEN_TALRAREN_LIB", e.getLocalizedMessage());
			// Search error
			manager.onError(deviceID, "", "Search exception: " + e.getLocalizedMessage());
		}
		finally {

			// Leaving the group and closing always happen, even after an error, so the next search
			// can bind the port again.
			if (mSSDPSocket != null) {
				try {
					if (broadcastAddress.isMulticastAddress())
						mSSDPSocket.leaveGroup(broadcastAddress);
				} catch (IOException e) {
					e.printStackTrace();
				}

				mSSDPSocket.close();
			}

			// Only a search with no deviceID gets the result map; a search for one device reports
			// through its Binder instead.
			if (deviceID == null || deviceID.isEmpty())
				manager.onSearchResult(results);

			// Cleared last, so a new search cannot start while this socket is still open.
			isSearching = false;
		}
	}

	public void sendRequest() throws IOException  {

		byte[] payload = new byte[] {(byte)0x7a, (byte)0x55, (byte)0x00, (byte)0x02, (byte)0x00, (byte)0x01, (byte)0x00, (byte)0x01, (byte)0x00};
		// The checksum is appended to the nine-byte request before sending.
		payload = CRC16.addCRC16(payload);
		DatagramPacket hi = new DatagramPacket(payload, payload.length, 
				broadcastAddress, discoveryPort());


		// TTL 2 lets the request cross at most one router.
		mSSDPSocket.setTimeToLive(2);


		// Taken just before send, so the logged elapsed time covers the send and the full receive
		// window.
		startTime = System.currentTimeMillis();
		mSSDPSocket.send(hi);
		Log.w("OPEN_TALRAREN_LIB", "Search request transmitted");
	}

	private static int discoveryPort() {
		return Integer.getInteger("openvimar.discovery.port", 45222);
	}

	public void receiveResponse(String imei, String deviceID, int searchMode, HashMap <String,ServerInfo> map) throws IOException  {
		// The window is 2000 ms after the last valid packet, and each read blocks for at most 1000
		// ms, so silence ends the loop within about 3 s.
		long dieTime = System.currentTimeMillis() + TIMEOUT_RECEIVE;
		mSSDPSocket.setSoTimeout(TIMEOUT_READ);

		while (System.currentTimeMillis() < dieTime) {
			// Replies are exactly 26 bytes; a longer datagram is cut to 26 and then has to pass
			// the CRC check.
			DatagramPacket response = new DatagramPacket(new byte[26], 26, 
					broadcastAddress, 45222);
			try {
				mSSDPSocket.receive(response);
			} catch (SocketTimeoutException ste) {
				continue;
			}

			response.getAddress().getHostAddress();

			if (response.getData() == null)
				continue;
			// Reset timeout to receive next response.
			dieTime = System.currentTimeMillis() + TIMEOUT_RECEIVE;

			byte[] data = response.getData();

			if (data != null)	{
				// Packets that do not start with 0x7b are skipped, so the device's own outgoing
				// request, which starts with 0x7a, is ignored.
				if (data[0] != 0x7b)
					continue;

				if (data.length != 26) {
					Log.w("OPEN_TALRAREN_LIB", "Search response received - Wrong lenght");
					continue;
				}

				if(!CRC16.checkCRC16(data)) {
					Log.w("OPEN_TALRAREN_LIB", "Search response received - Wrong CRC");
					continue;
				}
				Log.w("OPEN_TALRAREN_LIB", "Search response received");

				ServerInfo si = new ServerInfo();

				// PRODUCT TAG - bytes 2 and 3 (swapped)
				si.setProduct("" + data[3] + data[2]);

				// FIRMWARE VERSION
				si.setFwVersion(data[4] + "." + data[5]);

				// IP Address
				byte ip[]= new byte[4];
				System.arraycopy(data, 8, ip, 0, ip.length);
				// swap byte order
				byte temp = ip[0];
				ip[0] = ip[3];
				ip[3] = temp;
				temp = ip[1];
				ip[1] = ip[2];
				ip[2] = temp;
				si.setIpAddress(InetAddress.getByAddress(ip).getHostAddress());
				// IP Port
				byte port[]= new byte [] {data[12], data[13]};
				// The masking makes the port unsigned: bytes 0xC3 0x50 give 50000 rather than a
				// negative value.
				si.setIpPort( new BigInteger (port).intValue() & 0xFFFF);
				// Unique ID
				StringBuilder sb = new StringBuilder();
				// MAC Address
				for(int i=0; i< 6; i++) {
					sb.append(String.format("%02x%s", data[i +14], ((i < 5) ?   ":" : "")));
				}
				si.setUniqueID(sb.toString().toUpperCase());

				// MODE
				si.setMode(data[20]);
				// STATUS
				si.setStatus( new BigInteger (new byte [] {data[21], data[22]}).intValue());
				// RETURN CODE
				si.setReturnCode(data[23]);
				Log.w("OPEN_TALRAREN_LIB", "Finder-> deviceID: " + si.getUniqueID() +  " ProductTag: " + si.getProduct() + " IPAddress: " + si.getIpAddress() + " IPPort: " + si.getIpPort());

				// if product tag does not match, discards it
				if (!si.getProduct().equals(imei)){
					Log.w("OPEN_TALRAREN_LIB", "Found device with ProductTag " + si.getProduct() + " but " + imei + " was expected. Skipping.");
					continue;
				}

				// A null deviceID is treated like an empty one, as in the caller's finally block.
				if (deviceID == null || deviceID.isEmpty()) {
					// Only ALL collects every matching device; each of the other modes stops at
					// the first device that qualifies.
					if (searchMode == OpenTalrarenManager.SEARCH_MODE_ALL) { 
						map.put(si.getUniqueID(), si);
					}
					else if (searchMode == OpenTalrarenManager.SEARCH_MODE_ASSOC) {
						// Skip devices which are not in Association mode
						if ((data[22] & 0x01) > 0) {
							map.put(si.getUniqueID(), si);
							break;
						}
					}
					else if (searchMode == OpenTalrarenManager.SEARCH_MODE_CONFIG) {
						// Skip devices which are not in Configuration mode
						if ((data[22] & 0x02) > 0) {
							map.put(si.getUniqueID(), si);
							break;
						}
					}
					else if (searchMode == OpenTalrarenManager.SEARCH_MODE_BOTH) {
						if (((data[22] & 0x01) > 0) && ((data[22] & 0x02) > 0)) {
							map.put(si.getUniqueID(), si);
							break;
						}
					}
					else if (searchMode == OpenTalrarenManager.SEARCH_MODE_NONE) {
						map.put(si.getUniqueID(), si);
						break;
					}

				}
				// Search for a specific device
				else {
					// Device in Association mode
					if (searchMode == OpenTalrarenManager.SEARCH_MODE_ASSOC) {
						// Skip devices which are not in Association mode
						if ((data[22] & 0x01) > 0) {
							
							// If the device is already subscribed and exist, call onError (only for this specific device, separating from the global callback invocation)
							OpenTalrarenDevice dev = manager.getDevice(si.getUniqueID());
							if (dev != null) {
								Log.w("OPEN_TALRAREN_LIB", "Finder: device exist: " + si.getUniqueID());
								// An already known device is reported as error "-1" both to the
								// manager and to that device, but the Binder still receives the
								// result, marked as existing.
								manager.onError(deviceID, "-1", si.getUniqueID());
								dev.onError("-1", si.getUniqueID());
								si.setExist(true);
							}
							
							Binder b = subscriptions.get(deviceID);
							if (b != null)
								// If found inside the subscriptions: FOUND
								b.onSearchResult(si);
							else
								Log.w("OPEN_TALRAREN_LIB", "Finder: OnSearchResult not found for: " + deviceID);

							break;
						}
					}
					// Device in Configuration mode
					else if (searchMode == OpenTalrarenManager.SEARCH_MODE_CONFIG) {
						// Skip devices which are not in Configuration mode
						if ((data[22] & 0x02) > 0) {


							OpenTalrarenDevice dev = manager.getDevice(si.getUniqueID());
							if (dev != null) {
								// If the device is already subscribed and exist, call onError (only for this specific device, separating from the global callback invocation)
								Log.w("OPEN_TALRAREN_LIB", "Finder: device exist: " + si.getUniqueID());
								manager.onError(deviceID, "-1", si.getUniqueID());
								dev.onError("-1", si.getUniqueID());
								si.setExist(true);
							}

							Binder b = subscriptions.get(deviceID);
							if (b != null) 
								b.onSearchResult(si);
							else
								Log.w("OPEN_TALRAREN_LIB", "Finder: OnSearchResult not found for: " + deviceID);

							break;
						}
					}
					// Device in both modes
					else if (searchMode == OpenTalrarenManager.SEARCH_MODE_BOTH) {
						// Skip devices which are not in Association and Configuration mode
						if (((data[22] & 0x01) > 0) && ((data[22] & 0x02) > 0)) {
							// The result goes to the Binder, as the map is not delivered when
							// deviceID is not empty.
							Binder b = subscriptions.get(deviceID);
							if (b != null)
								b.onSearchResult(si);
							else
								Log.w("OPEN_TALRAREN_LIB", "Finder: OnSearchResult not found for: " + deviceID);
							break;
						}
					}

					// NO specific search is defined but if the device is subscribed, we send it to the callback
					else if (searchMode == OpenTalrarenManager.SEARCH_MODE_NONE) {
						// Looked up by the reply's own ID, not by deviceID, so every subscribed
						// device that answers is notified.
						Binder b = subscriptions.get(si.getUniqueID());
						if (b != null)
							b.onSearchResult(si);
						else
							Log.w("OPEN_TALRAREN_LIB", "Finder: OnSearchResult not found for: " + si.getUniqueID());

						// Stops early only when the requested device itself answers.
						if (si.getUniqueID().equals(deviceID))
							break;
					}
				}
			}
		}
	}
}
