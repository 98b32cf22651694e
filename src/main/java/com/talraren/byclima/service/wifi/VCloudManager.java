/*
 * Keeps a saved backlog of cloud operations (app registration, push token, device association,
 * device removal, notification language) and sends it over one VCloud connection. The connection
 * is started when work is pending and stopped once nothing is left. The enqueue methods add work,
 * save the device queues to preferences and start the connection. When the connection reports
 * REGISTERED, a single worker thread drains the queues and records each returned message id
 * against its device id. Responses and errors arrive on the listener, which clears completed
 * entries or puts failed ones back, then stops the connection when every queue and in-flight map
 * is empty.
 */
package com.talraren.byclima.service.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.service.DeviceUtilities;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.openvimar.Constants;
import com.talraren.openvimar.InvalidManagerException;
import com.talraren.openvimar.InvalidParametersException;
import com.talraren.openvimar.ListenerItf;
import com.talraren.openvimar.OpenTalrarenManager;
import com.talraren.openvimar.OpenTalrarenObject;
import com.talraren.openvimar.ServerInfo;
import com.talraren.openvimar.VCloud;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Gestisce le code delle operazioni da inviare a VCloud (registrazione app, token push,
 * associazione, rimozione e lingua delle notifiche dei dispositivi).
 */
public class VCloudManager {

    /**
     * Connection lifecycle: STOPPED to STARTING when startIfNeeded begins communication, to
     * WORKING on a REGISTERED status, to STOPPING in stopQueues, and back to STOPPED on STAND_BY;
     * a rejected start falls back to STOPPED.
     */
    private enum VCloudLifecycle {
        STARTING, WORKING, STOPPING, STOPPED
    }

    /**
     * Holds the app version last confirmed as registered; the constructor compares it with the
     * running version to decide whether to register again.
     */
    private final static String PREF_VCLOUD_LAST_APP_VERSION_REGISTERED = "vcloudLastAppVersionRegistered";

    /**
     * Prefix shared by the three preference keys under which the device queues are saved as string
     * sets.
     */
    private static final String PREF_PENDING_VCLOUD_QUEUES_PREFIX = "pendingVcloud";
    private static final String PREF_PENDING_VCLOUD_REMOVALS = PREF_PENDING_VCLOUD_QUEUES_PREFIX + "Removals";
    private static final String PREF_PENDING_VCLOUD_ASSOCIATIONS = PREF_PENDING_VCLOUD_QUEUES_PREFIX + "Associations";
    private static final String PREF_PENDING_VCLOUD_LANGUAGE_CHANGES = PREF_PENDING_VCLOUD_QUEUES_PREFIX + "LanguageChanges";

    /**
     * Fixed crono id passed with each device removal request.
     */
    private static final String VCLOUD_CRONO_ID = "cronowifi";
    /**
     * Source tag sent with the app registration and with each device association.
     */
    private static final String VCLOUD_SOURCE_APP = "Android";

    private final static String VCLOUD_LANGUAGE_ITALIAN = "it-IT";
    private final static String VCLOUD_LANGUAGE_ENGLISH = "en-GB";

    /**
     * Cloud connection created in the constructor with vcloudListener, which receives its
     * responses, errors and status changes.
     */
    private final VCloud vcloud;

    private final Context context;

    /**
     * Current worker: startWorkerIfNeeded starts another only when this is null or finished, and
     * stopQueues drops the reference.
     */
    private Thread onRegisteredThread = null;

    /**
     * The worker reads this between steps, so moving it away from WORKING makes the worker stop
     * sending at its next check.
     */
    private VCloudLifecycle connectionStatus = VCloudLifecycle.STOPPED;

    /**
     * Each kind of work has a queue of device unique ids waiting to be sent and a map from the
     * message id returned by the cloud to the device id in flight. A response removes the map
     * entry; an error or a stop moves the id back into the queue.
     */
    private PriorityBlockingQueue<String> addedDevicesUniqueIds = new PriorityBlockingQueue<>();
    private Map<String, String> addedDevicesMessages = new HashMap<>();
    private PriorityBlockingQueue<String> removedDevicesUniqueIds = new PriorityBlockingQueue<>();
    private Map<String, String> removedDevicesMessages = new HashMap<>();
    private PriorityBlockingQueue<String> languageChangedDevicesUniqueIds = new PriorityBlockingQueue<>();
    private Map<String, String> languageChangedDevicesMessages = new HashMap<>();
    /**
     * The push token waiting to be sent, and the message id of its request while in flight; the
     * token is cleared when that request succeeds or cannot be built.
     */
    private String pendingGcmToken = null;
    private String pendingGcmTokenMessage = null;
    /**
     * Stays true until a registration of the current app version succeeds;
     * pendingAppRegistrationMessage holds the message id while that registration is in flight.
     */
    private boolean shouldRegisterApp = false;
    private String pendingAppRegistrationMessage = null;

    /**
     * Registers the cloud connection with the given manager, decides whether the app must register
     * again, restores the saved device queues and starts the connection if any of that work is
     * pending. The push token is not restored, so it waits for enqueuePushToken.
     */
    VCloudManager(Context context, OpenTalrarenManager openTalrarenManager) throws InvalidParametersException {
        this.context = context;
        ServerInfo info = new ServerInfo();
        info.setUserName("usercloud");
        info.setPassword("<VCLOUD_PASSWORD>");
        info.setUniqueID("vcloud");
        info.setVCloudAddress(openTalrarenManager.getVCloudAddress());
        info.setRemote(true);
        // vcloudListener is set by a field initializer, so it is already assigned here even though
        // it is declared further down: field initializers run before the constructor body.
        vcloud = new VCloud(info, vcloudListener);
        openTalrarenManager.addDevice(vcloud);

        String appVersionRegistered = PreferencesUtilities.getString(context, PREF_VCLOUD_LAST_APP_VERSION_REGISTERED);
        String currentAppVersion = DeviceUtilities.getApplicationVersion(context);
        // Any stored version other than the running one, such as an older version after an update,
        // makes shouldRegisterApp true.
        shouldRegisterApp = !currentAppVersion.equals(appVersionRegistered);
        Log.d("VCloudOperation", "Should register app: " + shouldRegisterApp);

        loadQueues();

        startIfNeeded();
    }

    /**
     * Starts communication only from STOPPED and only when some work is pending. While working it
     * starts a new worker when none is alive; a repeat call while starting does nothing.
     */
    private synchronized void startIfNeeded() {
        try {
            // While working, new work only needs a live worker: the worker loop exits once nothing
            // can be sent, so without this a finished worker would leave fresh items unsent.
            if (connectionStatus == VCloudLifecycle.WORKING) {
                startWorkerIfNeeded();
            }
            if (connectionStatus != VCloudLifecycle.STOPPED) {
                return;
            }

            // In-flight message ids are not checked here: they exist only while the connection
            // runs, and stopQueues moves them back into the queues.
            if (addedDevicesUniqueIds.size() > 0
                    || removedDevicesUniqueIds.size() > 0
                    || pendingGcmToken != null
                    || languageChangedDevicesUniqueIds.size() > 0
                    || shouldRegisterApp
                    ) {
                connectionStatus = VCloudLifecycle.STARTING;
                Log.d("VCloudOperation", "Starting queue...");
                vcloud.startCommunication();
            }

        } catch (InvalidManagerException e) {
            // A start that the connection rejects returns to STOPPED, so the next enqueue or error
            // tries again.
            connectionStatus = VCloudLifecycle.STOPPED;
        }
    }

    /**
     * In-flight messages are moved back into their queues and saved, so work whose response never
     * came is sent again on the next start. The cloud connection is stopped outside this
     * object's lock: its callbacks take the connection's lock and then this one.
     */
    void stop() {
        stopQueues();
        vcloud.stopCommunication();
    }

    private synchronized void stopQueues() {
        // Dropping the reference lets the next WORKING phase start a fresh worker; the old worker
        // leaves its loop because the status is no longer WORKING.
        onRegisteredThread = null;
        Log.d("VCloudOperation", "Stopping queue...");

        // The app registration flag and the push token stay set, so clearing only their message
        // ids makes both be sent again after the next start.
        pendingAppRegistrationMessage = null;
        pendingGcmTokenMessage = null;
        // The map values are device ids, so every in-flight request goes back into its queue; a
        // response that arrives later finds no map entry and changes nothing.
        removedDevicesUniqueIds.addAll(removedDevicesMessages.values());
        removedDevicesMessages.clear();
        addedDevicesUniqueIds.addAll(addedDevicesMessages.values());
        addedDevicesMessages.clear();
        languageChangedDevicesUniqueIds.addAll(languageChangedDevicesMessages.values());
        languageChangedDevicesMessages.clear();

        persistQueues();

        // STOPPING makes startIfNeeded return early until the STAND_BY status sets STOPPED and
        // starts again if new work arrived in the meantime.
        connectionStatus = VCloudLifecycle.STOPPING;
    }

    /** Stops outside this object's lock, as stop() needs, once nothing is left to send. */
    private void stopIfNeeded() {
        if (shouldStop()) {
            stop();
        }
    }

    /** True while the connection runs and nothing is left to send or waiting for its answer. */
    private synchronized boolean shouldStop() {
        // viene fermato solo se si è fermato ogni invio
        if ((connectionStatus == VCloudLifecycle.STARTING || connectionStatus == VCloudLifecycle.WORKING)
                && !shouldRegisterApp
                && pendingAppRegistrationMessage == null
                && pendingGcmToken == null
                && pendingGcmTokenMessage == null
                && removedDevicesUniqueIds.isEmpty()
                && removedDevicesMessages.isEmpty()
                && addedDevicesUniqueIds.isEmpty()
                && addedDevicesMessages.isEmpty()
                && languageChangedDevicesUniqueIds.isEmpty()
                && languageChangedDevicesMessages.isEmpty()
                ) {
            return true;
        } else {
            Log.d("VCloudOperation", "NOT stopping queue: pendingGcmToken==" + pendingGcmToken
                    + ", removedDevices: " + removedDevicesUniqueIds.size() + "/" + removedDevicesMessages.size()
                    + ", addedDevices: " + addedDevicesUniqueIds.size() + "/" + addedDevicesMessages.size()
            );
            return false;
        }
    }

    private synchronized void startWorkerIfNeeded() {
        // Only one worker thread runs at a time; a REGISTERED event or new work while it is still
        // running does not start a second one.
        if (onRegisteredThread == null || !onRegisteredThread.isAlive()) {
            onRegisteredThread = new OnRegisteredThread();
            onRegisteredThread.start();
        }
    }

    /**
     * A queued removal of the same device is cancelled before the association is queued, so the
     * latest queued request for a device wins. The queue may hold the same id twice, but the saved
     * set holds it once.
     */
    public synchronized void enqueueDeviceAssociation(String uniqueId) {
        Log.d("VCloudOperation", "Enqueuing association for device " + uniqueId);

        removedDevicesUniqueIds.remove(uniqueId);
        addedDevicesUniqueIds.add(uniqueId);

        persistQueues();

        startIfNeeded();
    }

    /**
     * Drops any queued association and language change for the device, since a removed device
     * needs neither; requests already in flight are left as they are.
     */
    public synchronized void enqueueDeviceDeletion(String uniqueId) {
        Log.d("VCloudOperation", "Enqueuing deletion for device " + uniqueId);

        addedDevicesUniqueIds.remove(uniqueId);
        languageChangedDevicesUniqueIds.remove(uniqueId);
        removedDevicesUniqueIds.add(uniqueId);

        persistQueues();

        startIfNeeded();
    }

    /**
     * The token replaces any earlier unsent one and is kept only in memory, unlike the device
     * queues, so it is lost if the process ends before it is sent.
     */
    public synchronized void enqueuePushToken(String pushToken) {
        pendingGcmToken = pushToken;

        startIfNeeded();
    }

    public synchronized void enqueueDeviceNotificationsLanguage(String uniqueId) {
        Log.d("VCloudOperation", "Enqueuing notifications language setting for device " + uniqueId);
        // Nothing is queued when the device already waits for an association (which sends the
        // language too), a language change or a removal. For example, calling this right after
        // enqueueDeviceAssociation adds nothing, though the queues are still saved and a start is
        // still tried.
        if (!addedDevicesUniqueIds.contains(uniqueId)
                && !languageChangedDevicesUniqueIds.contains(uniqueId)
                && !removedDevicesUniqueIds.contains(uniqueId)) {
            languageChangedDevicesUniqueIds.add(uniqueId);
        }

        persistQueues();

        startIfNeeded();
    }

    /**
     * Mappa l'enum nella stringa per vcloud
     */
    private String getLanguageString(Language language) {
        // italiano se selezionato, altrimenti inglese
        return language == Language.ITALIAN ? VCLOUD_LANGUAGE_ITALIAN : VCLOUD_LANGUAGE_ENGLISH;
    }

    /**
     * Returns the message id the cloud assigns to the request; the worker stores it to match the
     * later response or error.
     */
    private String associateDevice(String uniqueId, String cacs, Language notificationsLanguage) throws InvalidParametersException {
        Log.d("VCloudOperation", "Associating device " + uniqueId);

        String language = getLanguageString(notificationsLanguage);

        return vcloud._setDeviceAssociation(cacs, VCLOUD_SOURCE_APP, uniqueId, language);
    }

    /**
     * A removal needs only the fixed crono id and the device id; the returned message id becomes
     * the key in removedDevicesMessages.
     */
    private String deleteDevice(String uniqueId) throws InvalidParametersException {
        Log.d("VCloudOperation", "Removing device " + uniqueId);
        return vcloud._setRemoveDevice(VCLOUD_CRONO_ID, uniqueId);
    }

    private String setPushToken(String pushToken) throws InvalidParametersException {
        Log.d("Gcm", "Putting push token " + pushToken);
        return vcloud._setPushToken(pushToken);
    }

    /**
     * Only the language string reaches the cloud call; the device id is used for logging.
     */
    private String setDeviceNotificationsLanguage(String uniqueId, Language notificationsLanguage) throws InvalidParametersException {
        Log.d("VCloudOperation", "Changing notifications language for device " + uniqueId);

        String language = getLanguageString(notificationsLanguage);

        return vcloud._setLang(language);
    }

    /**
     * Registers this app install by name, version, package and source tag; on success the listener
     * saves the running version.
     */
    private String associateApplication() throws InvalidParametersException {
        Log.d("VCloudOperation", "Associating application");
        String appName = DeviceUtilities.getMainApplicationName(context);
        String appVersion = DeviceUtilities.getApplicationVersion(context);
        final String packageName = context.getPackageName();
        return vcloud._setDeviceRegistration(appName, appVersion, packageName, VCLOUD_SOURCE_APP);
    }

    /**
     * Each queue is cleared before loading, so calling this again does not duplicate ids; only the
     * device queues are restored.
     */
    private synchronized void loadQueues() {
        removedDevicesUniqueIds.clear();
        removedDevicesUniqueIds.addAll(PreferencesUtilities.getStringSet(context, PREF_PENDING_VCLOUD_REMOVALS));
        addedDevicesUniqueIds.clear();
        addedDevicesUniqueIds.addAll(PreferencesUtilities.getStringSet(context, PREF_PENDING_VCLOUD_ASSOCIATIONS));
        languageChangedDevicesUniqueIds.clear();
        languageChangedDevicesUniqueIds.addAll(PreferencesUtilities.getStringSet(context, PREF_PENDING_VCLOUD_LANGUAGE_CHANGES));
    }

    /**
     * Each queue is copied into a new set, so the saved value is a snapshot of the ids waiting to
     * be sent; in-flight ids are saved only after stopQueues moves them back.
     */
    private synchronized void persistQueues() {
        PreferencesUtilities.putStringSet(context, PREF_PENDING_VCLOUD_REMOVALS, new HashSet<>(removedDevicesUniqueIds));
        PreferencesUtilities.putStringSet(context, PREF_PENDING_VCLOUD_ASSOCIATIONS, new HashSet<>(addedDevicesUniqueIds));
        PreferencesUtilities.putStringSet(context, PREF_PENDING_VCLOUD_LANGUAGE_CHANGES, new HashSet<>(languageChangedDevicesUniqueIds));
    }

    /**
     * Extends SimpleWifiListener, so callbacks not overridden here only log.
     */
    private final ListenerItf vcloudListener = new SimpleWifiListener() {

        @Override
        public void onCommandResponse(String vcloudId, String messageId, String originalMessageId, HashMap<Integer, OpenTalrarenObject> objects) {
            Log.d("VCloudOperation", "VCloudManager: onCommandResponse: " + messageId + " (" + vcloudId + ")");

            // Checks the message id against each kind of in-flight request; a match ends that
            // request.
            synchronized (VCloudManager.this) {
                if (messageId.equals(pendingAppRegistrationMessage)) {
                    Log.d("VCloudOperation", "APP REGISTRATION OK");
                    pendingAppRegistrationMessage = null;
                    // Clearing the flag and saving the running version prevent re-registration on
                    // later starts of this version.
                    shouldRegisterApp = false;
                    PreferencesUtilities.putString(context,
                            PREF_VCLOUD_LAST_APP_VERSION_REGISTERED,
                            DeviceUtilities.getApplicationVersion(context));
                }

                if (messageId.equals(pendingGcmTokenMessage)) {
                    Log.d("Gcm", "GCM PUT OK");
                    pendingGcmTokenMessage = null;
                    // The token is cleared only here or when its request cannot be built, so a
                    // failed send keeps it for another try.
                    pendingGcmToken = null;
                }

                String uniqueId = removedDevicesMessages.remove(messageId);
                if (uniqueId != null) {
                    Log.d("VCloudOperation", "REMOVED DEVICE OK");
                }
                uniqueId = addedDevicesMessages.remove(messageId);
                if (uniqueId != null) {
                    Log.d("VCloudOperation", "ADDED DEVICE OK");
                }
                uniqueId = languageChangedDevicesMessages.remove(messageId);
                if (uniqueId != null) {
                    Log.d("VCloudOperation", "CHANGED DEVICE NOTIFICATION LANGUAGE OK");
                }
            }

            // Called outside the lock because stop() must not hold it; stops the connection once
            // this response leaves nothing to send or wait for.
            stopIfNeeded();

            persistQueues();
        }

        @Override
        public void onError(String vcloudId, String messageId, String errors) {
            Log.d("VCloudOperation", "VCloudManager: onError: " + messageId + " (" + vcloudId + ")");

            synchronized (VCloudManager.this) {
                if (messageId.equals(pendingAppRegistrationMessage)) {
                    Log.e("VCloudOperation", "APP REGISTRATION ERROR: " + errors);
                    pendingAppRegistrationMessage = null;
                    // non resetta shouldRegisterApp per riprovare
                }
                // The token stays pending, so the worker sends it again. The removed key belongs
                // to the shared preferences named after the package, and commit() writes the
                // change synchronously.
                if (messageId.equals(pendingGcmTokenMessage)) {
                    Log.e("Gcm", "GCM PUT ERROR: " + errors);
                    pendingGcmTokenMessage = null;

                    SharedPreferences prefs = context.getSharedPreferences(
                            context.getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("PROPERTY_SHOULD_CLEAN_FCM_TOKEN");
                    editor.commit();
                }

                // The first map holding the message id wins, and the failed device id goes back
                // into its queue and is saved for a retry.
                String deviceId = removedDevicesMessages.remove(messageId);
                if (deviceId != null) {
                    Log.e("VCloudOperation", "REMOVED DEVICES ERROR: " + errors);
                    removedDevicesUniqueIds.add(deviceId);
                    persistQueues();
                } else {
                    deviceId = addedDevicesMessages.remove(messageId);
                    if (deviceId != null) {
                        Log.e("VCloudOperation", "ADDED DEVICES ERROR: " + errors);
                        addedDevicesUniqueIds.add(deviceId);
                        persistQueues();
                    } else {
                        deviceId = languageChangedDevicesMessages.remove(messageId);
                        if (deviceId != null) {
                            Log.e("VCloudOperation", "CHANGE DEVICE LANGUAGE ERROR: " + errors);
                            languageChangedDevicesUniqueIds.add(deviceId);
                            persistQueues();
                        }
                    }
                }
            }

            // startIfNeeded gives re-queued work a new worker while WORKING, and stopIfNeeded then
            // stops only if nothing remains. For example, after a failed removal of a device, its
            // id is back in the queue, so the connection stays open and the worker sends it again.
            startIfNeeded();
            stopIfNeeded();
        }

        @Override
        public void onChangeConnection(String deviceId, String status, int code) {
            if (status.equals(0)) {
                stop();
            }
        }

        @Override
        public void onDeviceStatusChange(String vcloudId, Constants.openTalrarenStates newStatus) {
            Log.d("VCloudOperation", "VCloudManager: onDeviceStatusChange: " + newStatus + " (" + vcloudId + ")");
            // REGISTERED completes a start and lets the worker send; statuses other than these two
            // are only logged.
            if (newStatus == Constants.openTalrarenStates.REGISTERED) {
                connectionStatus = VCloudLifecycle.WORKING;
                startWorkerIfNeeded();
            } else if (newStatus == Constants.openTalrarenStates.STAND_BY) {
                connectionStatus = VCloudLifecycle.STOPPED;
                // work queued while stopping starts a new session
                startIfNeeded();
            }
        }

    };

    /**
     * Drains pending work while the connection is WORKING. Each pass sends the app registration,
     * then the push token, then every queued removal, association and language change, taking the
     * manager's lock around each send.
     */
    private class OnRegisteredThread extends Thread {

        @Override
        public void run() {
            // The loop repeats while anything can still be sent, so work queued during a pass is
            // picked up; requests already in flight do not keep it looping.
            while (connectionStatus == VCloudLifecycle.WORKING && (
                    (shouldRegisterApp && pendingAppRegistrationMessage == null)
                            || (pendingGcmToken != null && pendingGcmTokenMessage == null)
                            || !removedDevicesUniqueIds.isEmpty()
                            || !addedDevicesUniqueIds.isEmpty()
                            || !languageChangedDevicesUniqueIds.isEmpty()
            )) {

                // Each step checks the status again, so a stop during a pass halts further sends.
                if (connectionStatus == VCloudLifecycle.WORKING && shouldRegisterApp
                        && pendingAppRegistrationMessage == null) {
                    try {
                        synchronized (VCloudManager.this) {
                            pendingAppRegistrationMessage = associateApplication();
                        }
                        Log.d("VCloudOperation", "Message id " + pendingAppRegistrationMessage);
                    } catch (InvalidParametersException ex) {
                        // A request that cannot be built clears the flag without saving the
                        // version, so registration is tried again only when the manager is next
                        // constructed.
                        shouldRegisterApp = false;
                        pendingAppRegistrationMessage = null;
                    }
                }

                if (connectionStatus == VCloudLifecycle.WORKING && pendingGcmToken != null
                        && pendingGcmTokenMessage == null) {
                    try {
                        synchronized (VCloudManager.this) {
                            pendingGcmTokenMessage = setPushToken(pendingGcmToken);
                        }
                        Log.d("VCloudOperation", "Message id " + pendingGcmTokenMessage);
                    } catch (InvalidParametersException e) {
                        // A token that cannot be sent is dropped until enqueuePushToken supplies
                        // another.
                        pendingGcmToken = null;
                        pendingGcmTokenMessage = null;
                    }
                }

                while (connectionStatus == VCloudLifecycle.WORKING) {
                    // poll() takes the head in natural string order, not in enqueue order: ids
                    // queued as "b2" then "a1" are sent as "a1", "b2".
                    String uniqueId = removedDevicesUniqueIds.poll();
                    if (uniqueId == null) {
                        break;
                    }
                    try {
                        synchronized (VCloudManager.this) {
                            String messageId = deleteDevice(uniqueId);
                            Log.d("VCloudOperation", "Message id " + messageId);
                            // Mapping the message id to the device lets onCommandResponse complete
                            // it and lets onError or stopQueues put it back.
                            removedDevicesMessages.put(messageId, uniqueId);
                        }
                    } catch (InvalidParametersException ex) {
                        // la rimozione viene scartata
                    }
                }

                // Associations are sent after all removals; a device whose removal was queued had
                // its association removed from this queue by enqueueDeviceDeletion.
                while (connectionStatus == VCloudLifecycle.WORKING) {
                    String uniqueId = addedDevicesUniqueIds.poll();
                    if (uniqueId == null) {
                        break;
                    }
                    // The device is read from the database at send time, so the association uses
                    // its current cloud identifier and notification language.
                    AbstractWiFiDevice switchDevice = DaoService.getInstance(context)
                            .getWiFiDeviceByUniqueId(uniqueId);
                    if (switchDevice != null) {
                        try {
                            String cacs = switchDevice.getDeviceDescriptor().getVCloudIdentifier();
                            synchronized (VCloudManager.this) {
                                String messageId = associateDevice(uniqueId, cacs, switchDevice.getNetworkSettings().getNotificationsLanguage());
                                Log.d("VCloudOperation", "Message id " + messageId);
                                addedDevicesMessages.put(messageId, uniqueId);
                            }
                        } catch (InvalidParametersException ex) {
                            // poll() has already taken this id, so this removes only a copy queued
                            // again since then; the failed association is not retried.
                            addedDevicesUniqueIds.remove(uniqueId);
                        }
                    } else {
                        // dispositivo non più presente nel database
                        addedDevicesUniqueIds.remove(uniqueId);
                    }
                }

                // Language changes go last and, like associations, read the device's current
                // notification language from the database.
                while (connectionStatus == VCloudLifecycle.WORKING) {
                    String uniqueId = languageChangedDevicesUniqueIds.poll();
                    if (uniqueId == null) {
                        break;
                    }
                    AbstractWiFiDevice switchDevice = DaoService.getInstance(context)
                            .getWiFiDeviceByUniqueId(uniqueId);
                    if (switchDevice != null) {
                        try {
                            synchronized (VCloudManager.this) {
                                String messageId = setDeviceNotificationsLanguage(uniqueId, switchDevice.getNetworkSettings().getNotificationsLanguage());
                                Log.d("VCloudOperation", "Message id " + messageId);
                                languageChangedDevicesMessages.put(messageId, uniqueId);
                            }
                        } catch (InvalidParametersException ex) {
                            languageChangedDevicesUniqueIds.remove(uniqueId);
                        }
                    } else {
                        // dispositivo non più presente nel database
                        languageChangedDevicesUniqueIds.remove(uniqueId);
                    }
                }
            }
            // Runs after the loop exits for either reason. It stops the connection only when
            // nothing is queued or waiting for an answer, so a worker that ends with requests in
            // flight leaves the connection open for their responses.
            stopIfNeeded();
        }
    }

}
