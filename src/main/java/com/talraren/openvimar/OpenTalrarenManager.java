package com.talraren.openvimar;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.HashMap;

/**
 * @brief Usare questa classe per gestire uno o più OpenTalrarenDevice
 * Permette di gestire lo stato della connessione
 * Fornisce i metodi per la ricerca dei devici e per aggiungere
 * alla lista della gestione i devici trovati
 */

public class OpenTalrarenManager implements ListenerItf {
    private ListenerItf listener;
    private SearchItf searchListener;
    private DebugItf debugListener;
    private HashMap<String, OpenTalrarenDevice> devicesList = new HashMap<String, OpenTalrarenDevice>();
    public static Finder m_finder;
    private OpenTalrarenClient client = null;
    private NetworkMonitor netMon;
    private boolean isShuttingDown = false;
    WifiManager.MulticastLock multicastLock;
    ///////////////////////////////////////////////////////////////////////

    public static String VCloudAddress = "https://vcloud2.talraren.com/vcloud/services/bywebendpoint";


    // modalita di ricerca
    public static int SEARCH_MODE_CONFIG = 1;
    public static int SEARCH_MODE_ASSOC = 2;
    public static int SEARCH_MODE_BOTH = 3;
    public static int SEARCH_MODE_NONE = 4;
    public static int SEARCH_MODE_ALL = 5;

    /**
     * @param mockMobile true fa risultare la connessione attiva da mobile anche se è via wifi
     */

    public static void simulaMobile(boolean mockMobile) {
        ConnectivityInfo.simulaMobile(mockMobile);

    }


    /////////////////////////////////////////////////////////////////////////
    /**
     * @param appContext Context usato dal thread asincrono di monitoraggio delle connessioni
     * @param username   verra proposto dal metodo connect, se non viene sovrascritto
     * @param password   verra proposto dal metodo connect, se non viene sovrascritto
     * @param uniqueID   verra proposto dal metodo connect, se non viene sovrascritto
     * @throws InvalidParametersException le stringhe sono obbligatorie
     */
    public OpenTalrarenManager(Context appContext, String username, String password, String uniqueID) throws InvalidParametersException {
        // The context is checked before the strings, so a null context is reported first even when
        // the strings are null too.
        if (appContext == null)
            throw new InvalidParametersException("Context is null");

        if (username == null || password == null || uniqueID == null)
            throw new InvalidParametersException("String is null");
        // The client is built before any side effect, so an invalid argument leaves no lock or
        // monitor thread behind.
        client = new OpenTalrarenClient(username, password, uniqueID);
        // This sets a static field, so the last manager created decides the context used by every
        // instance.
        ConnectivityInfo.appContext = appContext;
        multicastLock = ConnectivityInfo.multicastLock();
        // The lock stays held until onDestroy releases it; a manager that is dropped without
        // onDestroy keeps it.
        multicastLock.acquire();
        if(multicastLock.isHeld()) {
            Log.w("OPEN_TALRAREN_LIB", "acquired multicastLock");
        }
        // m_finder is static, so creating a second manager replaces the finder the first one
        // searches with.
        m_finder = new Finder(this);
        netMon = new NetworkMonitor();
        netMon.start();
    }

    public static boolean hasWifi() {
        return Globals.hasWifi;
    }
    public static boolean hasMobile() {
        return Globals.hasMobile;
    }
    public static boolean hasInternet() {
        return Globals.hasInternet;
    }

    /**
     * @param x true per attivare la modalità di test
     */
    public void setTestMode(boolean x) {
        // This flag is global, so it switches every manager and device at once, not only this one.
        Constants.productionMode = !x;
    }

    /**
     * VCloud
     * @return Il VCloud creato e aggiunto al manager
     * @throws InvalidParametersException se il listener è nullo
     */

    public VCloud createDefaultVCloudDevice(ListenerItf listener) throws InvalidParametersException {
        // UniqueID utilizzato dai device Talraren cloud
        String uniqueID = VCloud.DEFAULT_VCLOUD_ID;
        // The new ServerInfo already carries the default cloud credentials from its constructor;
        // they are set again here explicitly.
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setUserName(VCloud.DEFAULT_VCLOUD_USERNAME);
        serverInfo.setPassword(VCloud.DEFAULT_VCLOUD_PASSWORD);
        serverInfo.setUniqueID(uniqueID);
        serverInfo.setRemote(true);
        VCloud vCloud = new VCloud(serverInfo, listener);
        // If a device with the same uniqueID is already managed, addDevice ignores this one and
        // the returned VCloud is never started or subscribed.
        addDevice(vCloud);
        return vCloud;
    }

    public VCloud getVCloud(String uniqueId) throws InvalidParametersException {
        // The key is checked first so a missing ID throws before a null device is used.
        if (devicesList.containsKey(uniqueId) == false)
            throw new InvalidParametersException("UniqueID not found");
        OpenTalrarenDevice d = devicesList.get(uniqueId);
        if (d.isVcloud()== false)
            throw new InvalidParametersException("This device is not a VCloud");

        return (VCloud) d;
    }

    private void setListener(ListenerItf listener) {
        this.listener = listener;
    }

    public void setSearchListener(SearchItf sListener) {
        searchListener = sListener;
    }

    public void setDebugListener(DebugItf listener) {
        debugListener = listener;
    }


    /**
     * @param subnet Usare una subnet in formato 192.168.2. oppure 172.16.-1.
     * @param mode usare una delle costanti definite in questa classe:
     *             SEARCH_MODE_CONFIG ricerca solo i device in modalita di configurazione (led lampeggiante)
     *             SEARCH_MODE_ASSOC ricerca solo i device associati al VCloud
     *             SEARCH_MODE_BOTH sia i device in configurazione sia i device associati
     * @return il risultato di Finder.Search
     */

    public boolean search(String subnet, int mode) {
        // An empty filter is passed, which means search without filtering.
        return m_finder.Search(subnet, "", mode);
    }


    // ricerca con un filtro
    private void searchDevice(String subnet, String filter, int mode) {
        m_finder.Search(subnet, filter, mode);
    }


    /**
     * Avvia la comunicazione con tutti i device
     */
    public void startCommunication() {
        for (OpenTalrarenDevice d : devicesList.values()) {
            try {
                // On InvalidManagerException the manager is attached again and the call is retried
                // once; a second failure is ignored.
                d.startCommunication();
            } catch (InvalidManagerException e) {
                d.setOpenTalrarenManager(this);
                try {
                    d.startCommunication();
                } catch (InvalidManagerException e1) {
                }
            }
        }
    }

    /**
     * Ferma la comunicazione con tutti i device
     */
    public void stopCommunication() {
        for (OpenTalrarenDevice d : devicesList.values()) {
            d.stopCommunication();
        }
    }

    /**
     * Ferma la comunicazione con tutti i device.
     * Libera tutti i device.
     * Bisogna creare un nuovo manager per poter riavviare la connessione
     */
    public void onDestroy() {
        // The flag is set first so that callbacks arriving while devices are torn down are not
        // passed on to listeners.
        isShuttingDown = true;
        if (multicastLock != null && multicastLock.isHeld() )
            multicastLock.release();
        // The monitor is stopped and the devices destroyed but devicesList is not cleared, so this
        // manager cannot be reused.
        netMon.onDestroy();

        for (OpenTalrarenDevice d : devicesList.values()) {
            d.onDestroy();
        }
    }

    /**
     * Aggiunge un device allo Manager. Il Manager ne viene proprietario
     * @param device
     */
    public void addDevice(OpenTalrarenDevice device) {
        // Il parametro passato alla funzione è per riutilizzare il device
        // nella gestione Manager/device
        if (devicesList.containsKey(device.getOpenTalraren().getOpenTalrarenServer().getUniqueID()) == false) {
            // The key is read from device.getOpenTalraren().getOpenTalrarenServer(), which must match
            // the ID used later by getDevice and removeDevice.
            devicesList.put(device.getOpenTalraren().getOpenTalrarenServer().getUniqueID(), device);
            // The current static address is pushed into each new device, overriding the default
            // held by its ServerInfo.
            device.getOpenTalrarenServer().setVCloudAddress(VCloudAddress);
            device.setOpenTalrarenManager(this);
            device.subscribe(this);
            // start() runs last, after the manager is set and subscribed, so early events already
            // reach this manager.
            device.start();
        }
    }

    /**
     * Toglie un device dalla gestione Manager
     * @param uniqueID
     */
    public void removeDevice(String uniqueID) {
        if (devicesList.containsKey(uniqueID)) {
            OpenTalrarenDevice d = devicesList.get(uniqueID);
            // Communication is stopped and the subscription dropped before destroy, so no event
            // from the device arrives after it is removed.
            d.stopCommunication();
            d.unsubscribe(this);
            d.onDestroy();
            devicesList.remove(uniqueID);
        }
    }

    /**
     * Cambio un id di un device già gestito
     * @param oldUniqueID
     * @param newUniqueID
     */
    public void substDevice(String oldUniqueID, String newUniqueID) {
        // Only the map key changes; the ServerInfo inside the device keeps its old uniqueID.
        if (devicesList.containsKey(oldUniqueID)) {
            OpenTalrarenDevice d = devicesList.get(oldUniqueID);
            devicesList.remove(oldUniqueID);
            // If newUniqueID is already in use, the device stored under it is overwritten and no
            // longer managed.
            devicesList.put(newUniqueID, d);
        }
    }

    public void changeVCloudAddress(String VCloudAddress) {
        // The address is static, so it also applies to devices added later and to other managers.
        OpenTalrarenManager.VCloudAddress = VCloudAddress;
        // Modifica l'indirizzo di tutti i device gestiti
        for (OpenTalrarenDevice d : devicesList.values()) {
            d.getOpenTalrarenServer().setVCloudAddress(VCloudAddress);
        }
    }

    public OpenTalrarenDevice getDevice(String uniqueID) {
        return devicesList.get(uniqueID);
    }

    public String getCombinedId() {
        return ConnectivityInfo.getCombinedId();
    }

    public String getVCloudAddress() {
        return VCloudAddress;
    }

    public void setVCloudAddress(String address) {
        // Unlike changeVCloudAddress, devices already managed keep their old address.
        VCloudAddress = address;
    }

    OpenTalrarenClient getClient() {
        return client;
    }

    void setClient(OpenTalrarenClient client) {
        this.client = client;
    }

    NetworkMonitor getNetMon() {
        return netMon;
    }

    void setNetMon(NetworkMonitor netMon) {
        this.netMon = netMon;
    }

    /**
     * Connette tutti i device
     */
    public void connect() {
        for (OpenTalrarenDevice d : devicesList.values()) {
            try {
                // On InvalidManagerException the manager is attached again and connect is retried
                // once; a second failure is ignored.
                d.connect();
            } catch (InvalidManagerException e) {
                d.setOpenTalrarenManager(this);
                try {
                    d.connect();
                } catch (InvalidManagerException e1) {
                }
            }
        }
    }


    /**
     * Chiude la connessione di tutti i devici
     */
    public void disconnect() {
        for (OpenTalrarenDevice d : devicesList.values()) {
            d.disconnect();
        }
    }

    public void onSearchResult(HashMap<String, ServerInfo> searchResult) {
        // Search results are not synchronized, unlike the other callbacks, and are dropped after
        // onDestroy.
        if(isShuttingDown) return;
        if (searchListener != null) {
            searchListener.onSearchResult(searchResult);
        }
    }

    @Override
    public synchronized void onChangeConnection(String uniqueID, String name, int status) {
        if(isShuttingDown) return;
        // setListener is private, so listener stays null here unless it is set inside this class.
        if (listener != null) {
            listener.onChangeConnection(uniqueID, name, status);
        }
    }

    @Override
    public synchronized void onExpire(String uniqueID, String error) {
        if(isShuttingDown) return;
        if (listener != null) {
            listener.onExpire(uniqueID, error);
        }
    }

    @Override
    public synchronized void onChangeStatus(String uniqueID, HashMap<Integer, OpenTalrarenObject> responseData) {
        if(isShuttingDown) return;
        if (listener != null) {
            listener.onChangeStatus(uniqueID, responseData);
        }
    }

    synchronized void onStatusChange(String uniqueID, String oldStatus, int newStatus) {
        if(isShuttingDown) return;
        if (debugListener != null) {
            debugListener.onStatusChange(uniqueID, oldStatus, newStatus);
        }
    }

    @Override
    public synchronized void onCommandResponse(String uniqueID, String result, String data, HashMap<Integer, OpenTalrarenObject> response) {
        if(isShuttingDown) return;
        if (listener != null) {
            listener.onCommandResponse(uniqueID, result, data, response);
        }
    }

    @Override
    public synchronized void onError(String uniqueID, String method, String error) {
        if(isShuttingDown) return;
        if (listener != null) {
            listener.onError(uniqueID, method, error);
        }
    }

    @Override
    public synchronized void onDeviceStatusChange(String uniqueID, Constants.openTalrarenStates openTalrarenState) {
        if(isShuttingDown) return;
        if (listener != null) {
            listener.onDeviceStatusChange(uniqueID, openTalrarenState);
        }
    }

    @Override
    public synchronized void onDeviceFound(String uniqueId, String deviceType) {
        if(isShuttingDown) return;
        if (listener != null) {
            listener.onDeviceFound(uniqueId, deviceType);
        }
    }

}
