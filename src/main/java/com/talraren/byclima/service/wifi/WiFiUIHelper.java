/*
 * Drives a screen's read and save exchanges with one WiFi device through the shared WiFiManager,
 * and shows a progress dialog until the sent commands are answered. onResume registers the device,
 * then either reads at once when the connection is already REGISTERED or starts communication and
 * waits for onDeviceStatusChange to report REGISTERED before reading. Reads and saves each
 * register a short-lived extra listener that removes answered ids from pendingCommands, and the
 * dialog closes when the set empties. onPause undoes the registration only when onResume got a
 * connection going. Subclasses supply startReadingData, readData and saveData.
 */
package com.talraren.byclima.service.wifi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.openvimar.Constants;
import com.talraren.openvimar.InvalidParametersException;
import com.talraren.openvimar.ListenerItf;
import com.talraren.openvimar.OpenTalrarenObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Helper class per gestire le comunicazioni con l'Openvimar di tipo "Leggi
 * dati/Scrivi dati" (tipicamente da/verso il cronotermostato)
 */
public abstract class WiFiUIHelper implements ListenerItf {

    private final AbstractWiFiDevice device;
    private final Context context;
    private ProgressDialog progressDialog;

    /**
     * Set only by onResume, either when data is read at once or from the startCommunication
     * result, and it gates the unregistering in onPause.
     */
    private boolean connectionInitialized = false;
    /**
     * Holds ids added by addPendingCommand; responses remove their request id and errors remove
     * the second error argument. With ids A and B pending, a response to A leaves one entry and
     * the dialog stays open, while a response to B empties the set and closes it.
     */
    private Set<String> pendingCommands = new HashSet<>();
    /** The listener of the save in progress, removed by {@link #abortSavingData()}. */
    private ListenerItf savingListener;

    public WiFiUIHelper(Context context, AbstractWiFiDevice device) {
        this.context = context;
        this.device = device;
    }

    /**
     * Implementa quello che deve fare la classe per registrarsi per il riceving
     * e eventuale chiedere di far partire la comunicazione
     */
    public void onResume() {
        try {
            final WiFiManager wifiManager = WiFiManager.getInstance(context);
            if (device != null) {
                wifiManager.registerDevice(device);
            }

            // Runs on every resume, before any read and even when device is null.
            startReadingData();

            // isCommunicationReady is true only when the manager already holds an entry for this
            // unique id in REGISTERED state.
            if ((device != null) && wifiManager.isCommunicationReady(device)) {
                Log.d("WiFi", " * Connection reported as Ready: calling readData() now");
                prepareReadingListener();
                readData();
                connectionInitialized = true;
            } else if (device != null) {
                Log.d("WiFi", " * Connection needs to be re-estabilished: waiting for completion before calling readData()");
                // The helper joins as a listener before communication is started, so a REGISTERED
                // status reported after the start reaches onDeviceStatusChange; the registration
                // succeeds because registerDevice above created the manager entry.
                wifiManager.registerExtraListener(device.getNetworkSettings().getUniqueId(), this);
                // True when the device was registered and its communication started or was already
                // running.
                connectionInitialized = wifiManager.startCommunication(device);
            }

        } catch (InvalidParametersException e) {
            Log.e("WiFi", "WiFiUIHelper:" + "InvalidParametersException");
            e.printStackTrace();
            connectionInitialized = false;
        }
    }

    /**
     * Da invocare nel metodo onPause() della classe che utilizza il WiFiHelper
     */
    public void onPause() {
        onPause(false);
    }

    /**
     * Da invocare nel metodo onPause() della classe che utilizza il WiFiHelper
     */
    public void onPause(boolean stopImmediately) {
        try {
            final WiFiManager wifiManager = WiFiManager.getInstance(context);
            if (connectionInitialized) {
                dismissProgressDialog();
                wifiManager.unregisterExtraListener(device.getNetworkSettings().getUniqueId(), this);
                // Without stopImmediately the manager stops communication only after its delay,
                // and only when no registered device is left, so a quick resume cancels that
                // pending stop and reuses the link.
                wifiManager.unregisterDevice(device, stopImmediately);
            }
        } catch (InvalidParametersException e) {
            Log.e("WiFi", "WiFiUIHelper:" + "InvalidParametersException");
        }
    }

    /**
     * Da invocare nel metodo onDestroy() della classe che utilizza il
     * WiFiHelper
     */
    public void onDestroy() {
        // Unlike dismissProgressDialog, this keeps pendingCommands and the dialog reference.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected abstract void startReadingData();

    /**
     * Metodo da implementare nella classe figlia che specifica cosa deve essere
     * letto dal device.
     */
    protected abstract void readData();

    public void showLoadProgressDialog(DialogInterface.OnCancelListener cancelListener) {
        // The dialog can be cancelled only when a cancel listener is given.
        progressDialog = ProgressDialog.show(context, null, context.getString(R.string.progress_wifi_read), true, cancelListener != null, cancelListener);
    }

    private void showSaveProgressDialog() {
        progressDialog = ProgressDialog.show(context, null, context.getString(R.string.progress_wifi_save), true, false);
    }

    public void dismissProgressDialog() {
        // Clearing the set stops ids left from an earlier exchange from holding the next dialog
        // open.
        pendingCommands.clear();
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                // errori nella chiusura del dialog ignorati
            } finally {
                // The reference is dropped even when dismiss throws, so a later dismiss won't
                // touch that dialog.
                progressDialog = null;
            }
        }
    }

    public void addPendingCommand(String requestOrigin) {
        Log.d("WiFi", "Adding message " + requestOrigin + " to progress queue");
        pendingCommands.add(requestOrigin);
    }

    @Override
    public void onDeviceStatusChange(String deviceId, Constants.openTalrarenStates status) {
        // Other states are ignored; the helper removes itself first, so a later REGISTERED event
        // doesn't trigger a second read.
        if (status == Constants.openTalrarenStates.REGISTERED) {
            Log.d("WiFi", " * Connection re-estabilished: calling readData() now...");
            try {
                WiFiManager.getInstance(context).unregisterExtraListener(device.getNetworkSettings().getUniqueId(), this);
            } catch (InvalidParametersException e) {
                Log.e("WiFi", "WiFiUIHelper:" + "InvalidParametersException");
            }
            prepareReadingListener();
            readData();
        }
    }

    /**
     * Must be called before readData so responses to the commands it sends are counted. If
     * readData adds no pending id, the first response or error finds the set empty and closes the
     * dialog.
     */
    protected void prepareReadingListener() {
        try {
            final String deviceId = device.getNetworkSettings().getUniqueId();
            final WiFiManager wifiManager = WiFiManager.getInstance(context);
            wifiManager.registerExtraListener(deviceId, new SimpleWifiListener() {
                @Override
                public void onCommandResponse(String commandName, String requestId, String deviceId,
                        HashMap<Integer, OpenTalrarenObject> objects) {
                    removePendingCommand(requestId);
                }

                @Override
                public void onError(String deviceUniqueId, String errorMessage, String commandRequest) {
                    removePendingCommand(errorMessage);
                }

                private void removePendingCommand(String commandRequest) {
                    pendingCommands.remove(commandRequest);
                    Log.d("WiFi", "Removing message " + commandRequest + " from progress queue");
                    Log.d("WiFi", "Progress queue: " + pendingCommands);
                    if (pendingCommands.size() == 0) {
                        // Removing the listener inside its own callback works because WiFiManager
                        // delivers events over a copy of the listener set.
                        wifiManager.unregisterExtraListener(deviceId, this);
                        dismissProgressDialog();
                    }
                }
            });
        } catch (InvalidParametersException e) {
            Log.e("WiFi", "WiFiUIHelper:" + "InvalidParametersException");
            dismissProgressDialog();
        }

    }

    public void startSavingData(Runnable onSuccessRunnable) {
        startSavingData(onSuccessRunnable, true);
    }

    public void startSavingData(Runnable onSuccessRunnable, boolean autodismiss) {
        showSaveProgressDialog();
        // The listener is registered before saveData sends anything, so no response can arrive
        // unobserved.
        prepareSavingListener(onSuccessRunnable, autodismiss);
        saveData();
    }

    private void prepareSavingListener(Runnable onSuccessRunnable, boolean autodismiss) {
        try {
            final String deviceId = device.getNetworkSettings().getUniqueId();
            final WiFiManager wifiManager = WiFiManager.getInstance(context);
            // Kept in a field so abortSavingData can remove it; a newer save replaces the
            // reference.
            wifiManager.registerExtraListener(deviceId, savingListener = new SimpleWifiListener() {
                @Override
                public void onCommandResponse(String commandName, String requestId, String deviceId,
                                              HashMap<Integer, OpenTalrarenObject> objects) {
                    removePendingCommand(requestId);
                }

                @Override
                public void onError(String deviceUniqueId, String errorMessage, String commandRequest) {
                    // Once set, the flag stays for the rest of this save, so a later success
                    // response can't run the success callback.
                    failed = true;
                    removePendingCommand(errorMessage);
                }

                private boolean failed = false;

                private void removePendingCommand(String commandRequest) {
                    pendingCommands.remove(commandRequest);
                    Log.d("WiFi", "Removing message " + commandRequest + " from progress queue");
                    Log.d("WiFi", "Progress queue: " + pendingCommands);
                    if (pendingCommands.size() == 0) {
                        wifiManager.unregisterExtraListener(deviceId, this);
                        // The success callback runs before the dialog is dismissed, and only when
                        // no error response arrived; after an error the dialog is always dismissed.
                        if (onSuccessRunnable != null && !failed) {
                            onSuccessRunnable.run();
                        }
                        // With autodismiss false, a successful save leaves the dialog open for the
                        // caller to close.
                        if (autodismiss || failed) {
                            WiFiUIHelper.this.dismissProgressDialog();
                        }
                    }
                }
            });
        } catch (InvalidParametersException e) {
            Log.e("WiFi", "WiFiUIHelper:" + "InvalidParametersException");
            dismissProgressDialog();
        }

    }

    protected abstract void saveData();

    /**
     * For saveData when a command can't be queued: the save ends without its success callback,
     * so the dialog closes and a later response doesn't run it.
     */
    public void abortSavingData() {
        try {
            WiFiManager.getInstance(context).unregisterExtraListener(device.getNetworkSettings().getUniqueId(), savingListener);
        } catch (InvalidParametersException e) {
            Log.e("WiFi", "WiFiUIHelper:" + "InvalidParametersException");
        }
        dismissProgressDialog();
    }

    /**
     * Eventi non gestiti
     */
    @Override
    public void onChangeConnection(String m, String m2, int status) {
    }

    @Override
    public void onChangeStatus(String deviceid, HashMap<Integer, OpenTalrarenObject> objects) {
    }

    @Override
    public void onCommandResponse(String deviceid, String commandName, String commandTag, HashMap<Integer, OpenTalrarenObject> objects) {
    }

    @Override
    public void onError(String method, String deviceIdentifier, String commandUniqueIdentifier) {
    }

    @Override
    public void onExpire(String method, String deviceid) {
    }

    /**
     * Nothing to do here, as WiFiManager already rewrites the unique id of each device registered
     * under the old id, so later getUniqueId calls in this helper return the new id.
     */
    @Override
    public void onDeviceFound(String oldId, String newId) {
    }

}
