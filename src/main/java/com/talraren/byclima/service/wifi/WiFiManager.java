package com.talraren.byclima.service.wifi;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.Alarm;
import com.talraren.byclima.service.AlarmManager;
import com.talraren.byclima.service.DeviceUtilities;
import com.talraren.openvimar.Chronotherm;
import com.talraren.openvimar.Constants;
import com.talraren.openvimar.InvalidManagerException;
import com.talraren.openvimar.InvalidParametersException;
import com.talraren.openvimar.ListenerItf;
import com.talraren.openvimar.OpenTalrarenManager;
import com.talraren.openvimar.OpenTalrarenObject;
import com.talraren.openvimar.ServerInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Singleton that owns one OpenTalrarenManager and maps each device unique id to a DeviceInfo holding
 * the Chronotherm, its parser and the extra listeners. Every event from the library goes through
 * wifiListener and is routed by that id.
 */
public class WiFiManager {
	public static final String ASSOCIATION_FAKE_UNIQUEID = "ASSOCIATION_DEVICE";
	public static final String CONFIGURATION_FAKE_UNIQUEID = "CONFIGURATION_DEVICE";

	public static final int SCHEDULED_START_DELAY = 1000; // millisecondi
	public static final int SUBSTITUTION_RESTART_DELAY = 5000; // millisecondi
	private static final int SCHEDULED_STOP_DELAY = 30000; // millisecondi

	private static final String MANUFACTURER_TAG = "Talraren";
	private static WiFiManager instance = null;

	private final OpenTalrarenManager openTalrarenManager;
	private VCloudManager vcloudManager;

	/**
	 * Keyed by the device unique id. Entries move to a new key in onDeviceFound, so callers that
	 * hold an id may find it replaced.
	 */
	private final Map<String, DeviceInfo> activeDevices = new HashMap<>();
	private final Map<String, Runnable> onDeviceDestroyRunnables = new HashMap<>();
	/**
	 * At most one pending delayed stop per id. registerDevice, deleteDevice and onDeviceFound must
	 * cancel or move it, or a stale stop would close communication that is in use again.
	 */
	private final Map<String, Runnable> scheduledStopRunnables = new HashMap<>();
	private Handler scheduledStopHandler;

	// === Application Context ===
	private final Context context;

	/**
	 * Keeps only the application context, so the singleton does not hold an Activity. The Handler
	 * is bound to the looper of the calling thread, which runs every scheduled stop.
	 */
	private WiFiManager(Context context) throws InvalidParametersException {
		this.context = context.getApplicationContext();
		scheduledStopHandler = new Handler();

		final String apkPackage = context.getPackageName();
		final String version = DeviceUtilities.getApplicationVersion(this.context);

		openTalrarenManager = new OpenTalrarenManager(this.context, MANUFACTURER_TAG, apkPackage, version);
		openTalrarenManager.setVCloudAddress(context.getResources().getString(R.string.vcloud_url));
		// A VCloudManager failure is only logged, so vcloudManager can stay null while the manager
		// itself is still usable.
		try {
			vcloudManager = new VCloudManager(context, openTalrarenManager);
			Log.d("WiFi", "VCloud created");
		} catch (Exception e) {
			Log.e("WiFi", "VCloud NOT created");
		}
		Log.d("WiFi", "Manager created");
	}

	/**
	 * The first caller's context builds the instance. Later contexts are ignored until destroy()
	 * sets instance back to null.
	 */
	public static synchronized WiFiManager getInstance(Context context)
			throws InvalidParametersException {
		if (instance == null) {
			instance = new WiFiManager(context);
		}

		return instance;
	}

	/**
	 * Ferma tutte le comunicazioni con tutti i dispositivi.
	 */
	public void stopAllCommunications() {
		openTalrarenManager.stopCommunication();
	}

	@Override
	protected void finalize() throws Throwable {
		destroy();
		super.finalize();
	}

	/**
	 * Crea un nuovo Device
	 */
	public synchronized boolean createDevice(ServerInfo serverInfo, String deviceTag) {
		final String uid = serverInfo.getUniqueID();
		DeviceInfo deviceInfo = activeDevices.get(uid);
		if (deviceInfo == null) {
			try {
				{
					Log.d("WiFi", "WiFiManager: creating device " + uid);
					// The server info must carry the manager's VCloud address before the
					// Chronotherm is built from it.
					serverInfo.setVCloudAddress(openTalrarenManager.getVCloudAddress());

					final Chronotherm openTalrarenChronotherm = new Chronotherm(serverInfo, deviceTag, wifiListener);

					Log.d("WiFi", "WiFiManager: * add new device to openTalrarenManager");
					openTalrarenManager.addDevice(openTalrarenChronotherm);
					Log.d("WiFi", "WiFiManager: * adding to internal structure");
					deviceInfo = new DeviceInfo(context, openTalrarenChronotherm);
					// The device is added to openTalrarenManager before it is put in the map. A
					// failure in addDevice therefore leaves no map entry behind.
					activeDevices.put(uid, deviceInfo);
				}
			} catch (InvalidParametersException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Elimina un device
	 * */
	public synchronized void deleteDevice(String uniqueid, Runnable onDeviceDestroy) {
		Log.d("WiFi", "WiFiManager: removing device " + uniqueid);
		if (uniqueid != null) {
			final DeviceInfo deviceInfo = activeDevices.get(uniqueid);
			cancelDelayedStopRunnable(uniqueid);
			if (deviceInfo != null) {
				deviceInfo.extraListeners.clear();
				// elimino i dispositivi rimasti al parser.
				for (AbstractWiFiDevice existingDevice : deviceInfo.deviceParser.getRegisteredDevices()) {
					existingDevice.setOpenTalrarenChronotherm(null);
				}
				deviceInfo.deviceParser.unregisterAllDevices();
				Log.d("WiFi", "WiFiManager: * stopping communication");
				stopCommunication(uniqueid);
				activeDevices.remove(uniqueid);
				Log.d("WiFi", "WiFiManager: * removing from manager");
				if (onDeviceDestroy != null) {
					onDeviceDestroyRunnables.put(uniqueid, onDeviceDestroy);
				}
			}
			// Called even when no entry exists, so the library also drops devices this map never
			// held.
			openTalrarenManager.removeDevice(uniqueid);
			Log.d("WiFi", "done");
		}
	}

	/**
	 * Associa il device al manager. Insieme al registerListener abilita la
	 * ricezione di richieste di attach/detach, configurazione e del consumo
	 * relativo ad una comunicazione già in corso (es: cronotermostato)
	 * 
	 * @param device
	 *            il device da associare
	 */
	public synchronized boolean registerDevice(AbstractWiFiDevice device) {
		return registerDevice(device, false);
	}

	/**
	 * Associa il device al manager. Insieme al registerListener abilita la
	 * ricezione di richieste di attach/detach, configurazione e del consumo
	 * relativo ad una comunicazione già in corso (es: cronotermostato)
	 * 
	 * @param device
	 *            il device da associare
	 */
	public synchronized boolean registerDevice(AbstractWiFiDevice device, boolean neededByBackgroundService) {
		final String deviceUid = device.getNetworkSettings().getUniqueId();
		cancelDelayedStopRunnable(deviceUid);
		if (createDevice(device.getNetworkSettings().getServerInfo(), device.getDeviceDescriptor().getProductTag())) {
			Log.d("WiFi", "WiFiManager: registering device " + deviceUid);
			final DeviceInfo deviceInfo = activeDevices.get(deviceUid);
			deviceInfo.isNeededByBackgroundService |= neededByBackgroundService;

			device.setOpenTalrarenChronotherm(deviceInfo.openTalrarenDevice);
			deviceInfo.deviceParser.registerDevice(device);
			return true;
		}
		return false;
	}

	/**
	 * Disassocia il device dal manager.
	 * 
	 * @param device
	 *            il device da disassociare
	 * @param stopImmediately
	 *            ferma subito la comunicazione invece di ritardarne lo stop
	 */
	public synchronized void unregisterDevice(AbstractWiFiDevice device, boolean stopImmediately) {
		unregisterDevice(device, stopImmediately, false);
	}

	/**
	 * Disassocia il device dal manager.
	 * 
	 * @param device
	 *            il device da disassociare
	 * @param stopImmediately
	 *            ferma subito la comunicazione invece di ritardarne lo stop
	 */
	public synchronized void unregisterDevice(AbstractWiFiDevice device, boolean stopImmediately, boolean fromBackgroundService) {
		final String uniqueId = device.getNetworkSettings().getUniqueId();
		Log.d("WiFi", "WiFiManager: unregistering device " + uniqueId);
		final DeviceInfo deviceInfo = activeDevices.get(uniqueId);
		if (deviceInfo != null) {
			if (fromBackgroundService && deviceInfo.isNeededByBackgroundService) {
				deviceInfo.isNeededByBackgroundService = false;
			}
			if (!deviceInfo.isNeededByBackgroundService) {
				deviceInfo.deviceParser.unregisterDevice(device);
				final Set<AbstractWiFiDevice> registeredDevices = deviceInfo.deviceParser.getRegisteredDevices();
				Log.d("WiFi", "WiFiManager: * registered devices remaining in parser: " + registeredDevices);
				// Communication is stopped only when the last registered device leaves the parser.
				// Even the immediate path goes through the handler, so the stop runs after the
				// current call returns.
				if (registeredDevices.size() == 0) {
					cancelDelayedStopRunnable(uniqueId);
					final ScheduledStopRunnable runnable = new ScheduledStopRunnable(uniqueId);

					if (stopImmediately) {
						// Lo stop deve avvenire subito. Niente più differita
						Log.d("WiFi", "WiFiManager: * stopping immediately");
						scheduledStopRunnables.put(uniqueId, runnable);
						scheduledStopHandler.post(runnable);
					} else {
						// Lo stop avviene dopo un po' di tempo, in modo da
						// evitare di stoppare e riavviare la comunicazione in
						// successione
						scheduledStopRunnables.put(uniqueId, runnable);
						Log.d("WiFi", "WiFiManager: * starting delayed communication stop timer...");
						scheduledStopHandler.postDelayed(runnable, SCHEDULED_STOP_DELAY);
					}
				}
			}
		}
		device.setOpenTalrarenChronotherm(null);
	}

	/**
	 * Inizio a monitorare un device. Prima assocerà il device al parser del
	 * manager, poi avvierà la comunicazione con il device.
	 * 
	 * @param device
	 *            l'oggetto che implementa AbstractWiFiDevice che deve
	 *            rappresentare il device
	 * @return true se la comunicazione è stata avviata con successo
	 */
	public boolean startCommunication(AbstractWiFiDevice device) {
		return startCommunication(device, false);
	}

	/**
	 * Inizio a monitorare un device. Prima assocerà il device al parser del
	 * manager, poi avvierà la comunicazione con il device.
	 * 
	 * @param device
	 *            l'oggetto che implementa AbstractWiFiDevice che deve
	 *            rappresentare il device
	 * @return true se la comunicazione è stata avviata con successo
	 */
	public boolean startCommunication(AbstractWiFiDevice device, boolean neededByBackgroundService) {
		if (registerDevice(device, neededByBackgroundService)) {
			return startCommunication(device.getNetworkSettings().getUniqueId());
		}
		return false;
	}

	/**
	 * Avvia o riavvia la comunicazione
	 * 
	 * @param uniqueid
	 *            l'id univoco del device
	 * @return true se la comunicazione è stata aperta con successo
	 */
	public synchronized boolean startCommunication(String uniqueid) {
		boolean ok = false;
		final DeviceInfo deviceInfo = activeDevices.get(uniqueid);
		if (deviceInfo != null) {
			try {
				if (!deviceInfo.openTalrarenDevice.isDeviceStarted()) {
					deviceInfo.openTalrarenDevice.startCommunication();
				}
				ok = true;
			} catch (InvalidManagerException e) {
				Log.e("WiFi", "WiFiManager... whoops this should not have happened");
			}
		}
		return ok;
	}

	/**
	 * Ferma la comunicazione col device
	 * 
	 * @param uniqueid
	 *            l'id univoco del device
	 */
	public synchronized void stopCommunication(String uniqueid) {
		// se c'era già una stop programmata
		scheduledStopRunnables.remove(uniqueid);
		final DeviceInfo deviceInfo = activeDevices.get(uniqueid);
		if (deviceInfo != null) {
			deviceInfo.openTalrarenDevice.stopCommunication();
		}
	}

	private void cancelDelayedStopRunnable(final String uniqueid) {
		final Runnable runnable = scheduledStopRunnables.get(uniqueid);
		if (runnable != null) {
			Log.d("WiFi", " * stopping running delayed communication stop timer...");
			scheduledStopHandler.removeCallbacks(runnable);
			scheduledStopRunnables.remove(uniqueid);
		}
	}

	/**
	 * Registra un listener a cui vengono inviati gli eventi della WiFi, in
	 * aggiunta al fatto che vengono passati anche al parser a seguito del
	 * metodo registerDevice(AbstractWiFiDevice device)
	 * 
	 * @param listener
	 *            l'interfaccia al punto di ricezione dei messaggi wifi.
	 */
	public synchronized boolean registerExtraListener(String deviceUniqueId, ListenerItf listener) {
		Log.d("WiFi", "WiFiManager: registering extra listener " + listener + " for device " + deviceUniqueId);
		final DeviceInfo deviceInfo = activeDevices.get(deviceUniqueId);
		if (deviceInfo != null) {
			deviceInfo.extraListeners.add(listener);
			return true;
		}
		return false;
	}

	/**
	 * Disabilita un listener dalla ricezione degli eventi della WiFi.
	 *
	 * @param listener
	 *            l'interfaccia al punto di ricezione dei messaggi wifi.
	 */
	public synchronized void unregisterExtraListener(String deviceUniqueId, ListenerItf listener) {
		Log.d("WiFi", "WiFiManager: deregistering extra listener " + listener + " from device " + deviceUniqueId);
		final DeviceInfo deviceInfo = activeDevices.get(deviceUniqueId);
		if (deviceInfo != null) {
			deviceInfo.extraListeners.remove(listener);
		}
	}

	public VCloudManager getVCloudManager() {
		return vcloudManager;
	}

	public boolean isCommunicationReady(AbstractWiFiDevice device) {
		boolean isReady = false;
		final DeviceInfo deviceInfo = activeDevices.get(device.getNetworkSettings().getUniqueId());
		// Ready means only that the library state is REGISTERED. A device that is started but not
		// yet registered counts as not ready.
		if (deviceInfo != null && deviceInfo.openTalrarenDevice.getOpenTalrarenState() == Constants.openTalrarenStates.REGISTERED) {
			isReady = true;
		}
		return isReady;
	}

	/**
	 * Disassocia tutti i device correntemente associati col Manager. Inoltre
	 * ferma tutte le comunicazioni correnti.
	 */
	public synchronized void destroy() {
		Log.d("WiFiManager", "Terminating Manager");
		scheduledStopRunnables.clear();
		onDeviceDestroyRunnables.clear();
		for (DeviceInfo devInfo : activeDevices.values()) {
			devInfo.extraListeners.clear();
			devInfo.deviceParser.setParsedAlarmHandler(null);
			devInfo.deviceParser.getRegisteredDevices().clear();
		}
		activeDevices.clear();
		if (vcloudManager != null) {
			vcloudManager.stop();
		}
		openTalrarenManager.stopCommunication();
		openTalrarenManager.onDestroy();
		// finalize() destroys an old manager again: it must not drop a newer one
		if (instance == this)
			instance = null;
		Log.d("WiFiManager", "==== Manager TERMINATED ====");
	}

	public String getAppId() {
		return openTalrarenManager.getCombinedId();
	}

	private final ListenerItf wifiListener = new ListenerItf() {

		@Override
		public void onExpire(String id, String msg) {
			Log.e("WiFi", "WiFiManager: onExpire: " + msg);
			final DeviceInfo deviceInfo = activeDevices.get(id);
			if (deviceInfo != null) {
				// Each loop runs over a copy of the listener set, because listeners often
				// unregister themselves inside the callback. That would otherwise modify the set
				// during iteration.
				for (ListenerItf listener : new HashSet<>(deviceInfo.extraListeners)) {
					if (listener != null) {
						listener.onExpire(id, msg);
					}
				}
			}
		}

		@Override
		public void onError(String id, String msg, String uniqueIdParsed) {
			Log.e("WiFi", "WiFiManager: " + msg + " " + id + " onError :" + uniqueIdParsed);
			DeviceInfo deviceInfo = activeDevices.get(id);
			// When the failing id equals the parsed id, the error is sent to the temporary
			// association device, or else to the configuration device, instead of the device
			// itself.
			if (id.equals(uniqueIdParsed)) {
				deviceInfo = activeDevices.get(ASSOCIATION_FAKE_UNIQUEID);
				if (deviceInfo == null) {
					deviceInfo = activeDevices.get(CONFIGURATION_FAKE_UNIQUEID);
				}
			}
			if (deviceInfo != null) {
				for (ListenerItf listener : new HashSet<>(deviceInfo.extraListeners)) {
					if (listener != null) {
						listener.onError(id, msg, uniqueIdParsed);
					}
				}
			}
		}

		@Override
		public void onDeviceStatusChange(String id, Constants.openTalrarenStates status) {
			Log.d("WiFi", "WiFiManager: onDeviceStatusChange: " + status + " (" + id + ")");
			final DeviceInfo deviceInfo = activeDevices.get(id);
			if (deviceInfo != null) {
				for (ListenerItf listener : new HashSet<>(deviceInfo.extraListeners)) {
					if (listener != null) {
						listener.onDeviceStatusChange(id, status);
					}
				}
			}
			// A destroy callback runs at most once. It is removed before it runs.
			if (status == Constants.openTalrarenStates.DESTROYED) {
                final Runnable runnable = onDeviceDestroyRunnables.get(id);
                if (runnable != null) {
                    onDeviceDestroyRunnables.remove(id);
                    runnable.run();
                }
            }
		}

		@Override
		public void onCommandResponse(String command, String msg, String id, HashMap<Integer, OpenTalrarenObject> objects) {
			Log.d("WiFi", "WiFiManager: onCommandResponse: " + id + " (" + command + ")");
			// In this callback the device id arrives in the first parameter, named command. The
			// parser sees the response before the extra listeners do.
			final DeviceInfo deviceInfo = activeDevices.get(command);

			if (deviceInfo != null) {
				final WiFiParser wifiParser = deviceInfo.deviceParser;
				if (id.startsWith("ATTACH")) {
					Log.d("ATT", "Attach response received for device " + command);
				}
				if (wifiParser != null) {
					wifiParser.parseResponse(id, objects);
				}
				for (ListenerItf listener : new HashSet<>(deviceInfo.extraListeners)) {
					if (listener != null) {
						listener.onCommandResponse(command, msg, id, objects);
					}
				}
			}
		}

		@Override
		public void onChangeStatus(String id, HashMap<Integer, OpenTalrarenObject> objects) {
			Log.d("WiFi", "WiFiManager: onChangeStatus");
			final DeviceInfo deviceInfo = activeDevices.get(id);
			if (deviceInfo != null) {
				final WiFiParser parser = deviceInfo.deviceParser;
				if (parser != null) {
					parser.parseObjects(objects);
				}
				for (ListenerItf listener : new HashSet<>(deviceInfo.extraListeners)) {
					if (listener != null) {
						listener.onChangeStatus(id, objects);
					}
				}
			}
		}

		@Override
		public void onChangeConnection(String command, String id, int status) {
			Log.d("WiFi", "WiFiManager: onChangeConnection: status " + status);
			final DeviceInfo deviceInfo = activeDevices.get(command);
			if (deviceInfo != null) {
				for (ListenerItf listener : new HashSet<>(deviceInfo.extraListeners)) {
					if (listener != null) {
						listener.onChangeConnection(command, id, status);
					}
				}
			}
		}

		/**
		 * Riindirizza dal device temporaneo (es. in caso di associazione) al
		 * device corretto
		 */
		@Override
		public void onDeviceFound(String oldId, String newId) {
			Log.d("WiFi", "WiFiManager: onDeviceFound: " + oldId + " -> " + newId);
			// This locks the anonymous listener, not the WiFiManager. The WiFiManager methods
			// synchronize on the manager itself, so the two do not exclude each other.
			synchronized (this) {
				final Runnable oldDelayedStopRunnable = scheduledStopRunnables.get(oldId);
				cancelDelayedStopRunnable(oldId);

				// A pending stop moves to the new id with a fresh full delay of 30000 ms instead
				// of the time that was left.
				if (oldDelayedStopRunnable != null) {
					final ScheduledStopRunnable newDelayedStopRunnable = new ScheduledStopRunnable(newId);
					scheduledStopRunnables.put(newId, newDelayedStopRunnable);
					Log.d("WiFi", "WiFiManager: * (re)starting delayed communication stop timer...");
					scheduledStopHandler.postDelayed(newDelayedStopRunnable, SCHEDULED_STOP_DELAY);
				}
				final Runnable oldDestroyRunnable = onDeviceDestroyRunnables.remove(oldId);
                if (oldDestroyRunnable != null) {
                    onDeviceDestroyRunnables.put(newId, oldDestroyRunnable);
                }
				final DeviceInfo deviceInfo = activeDevices.remove(oldId);
				if (deviceInfo != null) {
					final Chronotherm newChrono = (Chronotherm) openTalrarenManager.getDevice(newId);
					for (AbstractWiFiDevice device : deviceInfo.deviceParser.getRegisteredDevices()) {
						// A replaced id is recorded only for real devices, not for the temporary
						// association and configuration ids.
						if (!oldId.equals(ASSOCIATION_FAKE_UNIQUEID) && !oldId
								.equals(CONFIGURATION_FAKE_UNIQUEID)) {
							device.getNetworkSettings().setReplacedDeviceUniqueId(oldId);
						}
						device.getNetworkSettings().setUniqueId(newId);
						if (newChrono != null) {
							device.setOpenTalrarenChronotherm(newChrono);
						}
					}
					// If the library has no Chronotherm for newId yet, the old one is kept. The
					// entry is still re-keyed to newId.
					if (newChrono != null) {
						deviceInfo.openTalrarenDevice = newChrono;
					}
					activeDevices.put(newId, deviceInfo);

					for (ListenerItf listener : new HashSet<>(deviceInfo.extraListeners)) {
						if (listener != null) {
							listener.onDeviceFound(oldId, newId);
						}
					}
				}
			}
		}

	};

	private static class DeviceInfo {

		final WiFiParser deviceParser;
		final Set<ListenerItf> extraListeners = new HashSet<>();

		Chronotherm openTalrarenDevice;
		boolean isNeededByBackgroundService;

		public DeviceInfo(Context context, Chronotherm openTalrarenChronotherm) {
			this.openTalrarenDevice = openTalrarenChronotherm;
			deviceParser = new WiFiParser();
			// The alarm handler reads openTalrarenDevice each time it runs, so alarms follow the
			// Chronotherm swapped in by onDeviceFound.
			deviceParser.setParsedAlarmHandler(new WiFiParser.ParsedAlarmHandler() {
				@Override
				public void onAlarmReceived(Alarm.AlarmType alarmType, boolean isActive, long timestamp,
						String deviceModel, String info) {
					final AlarmManager alarmManager = AlarmManager.getInstance(context);
					alarmManager.createAlarm(openTalrarenDevice.getUniqueid(), timestamp, alarmType, isActive, "",
							deviceModel, info);
				}
			});
		}

	}

	private class ScheduledStopRunnable implements Runnable {

		private final String uniqueId;

		public ScheduledStopRunnable(String uniqueId) {
			this.uniqueId = uniqueId;
		}

		@Override
		public void run() {
			Log.d("WiFi", "WiFiManager: * stopping communication (delayed)");
			stopCommunication(uniqueId);
		}
	}

}
