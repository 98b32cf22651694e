/*
 * Owns the socket, its reader and writer, the server info that holds the token, and the three
 * worker threads. Requests from the app (connect, attach, detach, doAction, getStatus) are passed
 * on to the Binder or Speaker thread. Events flow back through the callback methods to
 * openTalrarenDevice. The connection and stream accessors are synchronized so the threads see a
 * consistent socket and streams. onConnection and onDisconnection tell the workers about changes
 * in link state, and onDestroy stops them.
 */
package com.talraren.openvimar;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.HashMap;

/**
 * Connection state shared by three threads: Binder connects, Speaker sends and Listener receives.
 * The handler passes callbacks on to openTalrarenDevice.
 */
class OpenTalrarenHandler{

    private ServerInfo openTalrarenServer; // ci passo oggetto IP
    private OpenTalrarenDevice openTalrarenDevice; // interfaccia a vApp per comunicare eventi
    private OpenTalrarenClient openTalrarenClient = null; // identifica dispositivo client

    String productID;
    int protocolVersion;

    Socket connection = null;

    BufferedWriter out = null;
    BufferedReader in = null;
    boolean isConnected = false;

    Listener m_listener = null;
    Speaker m_speaker = null;
    Binder m_binder = null;

    /**
     * All three threads start inside the constructor, in the order binder, speaker, listener,
     * before connect is ever called.
     */
    public OpenTalrarenHandler(OpenTalrarenDevice btdevice_oggetto, ServerInfo server_oggetto, String pid, int pver) {

        openTalrarenDevice = btdevice_oggetto;
        openTalrarenServer = server_oggetto;
        productID = pid;
        protocolVersion = pver;

        // Thread connector tcp/ip da inizializzare one time quando viene creato openvimarhandler
        m_binder = new Binder(this);
        m_speaker = new Speaker(this);
        m_listener = new Listener(this);

        m_binder.start();
        m_speaker.start();
        m_listener.start();
    }

    public OpenTalrarenDevice getOpenTalrarenDevice() {
        return openTalrarenDevice;
    }

    public void setOpenTalrarenDevice(OpenTalrarenDevice openTalrarenDevice) {
        this.openTalrarenDevice = openTalrarenDevice;
    }

    public OpenTalrarenClient getOpenTalrarenClient() {
        return openTalrarenClient;
    }

    public void setOpenTalrarenServer(ServerInfo openTalrarenServer) {
        this.openTalrarenServer = openTalrarenServer;
    }

    public void setOpenTalrarenClient(OpenTalrarenClient openTalrarenClient) {
        this.openTalrarenClient = openTalrarenClient;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // funzioni di callback per comunicare eventi a chi ascolta (vApp)
    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    public synchronized void onChangeStatus(HashMap<Integer, OpenTalrarenObject> map)
    {   // callback esegue solo onchangestatus
        // Synchronized on the handler, so this callback and onStatusChange never run at the same
        // time as each other or as the synchronized stream accessors.
        openTalrarenDevice.onChangeStatus(map);
    }

    public synchronized void onStatusChange(String action, int object_id)
    {   // callback esegue onstatuschange
        openTalrarenDevice.onStatusChange(action, object_id);
    }

    public void onCommandResponse(String action_id, String response, HashMap<Integer, OpenTalrarenObject> map)
    {   // callback esegue oncommandresponse
        openTalrarenDevice.onCommandResponse(action_id, response, map);
    }

    /**
     * The token is cleared before the device is told, so isAuthenticated already returns false
     * inside onExpire.
     */
    public void onExpire(String response)
    {
        openTalrarenServer.setToken("");
        openTalrarenDevice.onExpire(response);
    }

    public void onError(String action_id, String error)
    {
        openTalrarenDevice.onError(action_id, error);
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // stato e canali della connessione tcp/ip
    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    public synchronized Socket getConnection() {
        return connection;
    }

    public boolean hasConnection() {
        return connection != null;
    }

    public boolean isConnected() {
        // With neither mobile nor Wi-Fi reported, the flag is forced to false and stays false
        // until setConnected(true) is called.
        if( !Globals.hasMobile && !Globals.hasWifi ){
            isConnected = false;
        }
        return isConnected;
    }

    // connesso o disconnesso invia questo messaggio
    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
        // This only notifies through onCommandResponse; openTalrarenDevice.onConnection and
        // onDisconnection are not called here.
        if( isConnected )
            onCommandResponse("", "CONNECTED", null);
        else
            onCommandResponse("", "DISCONNECTED", null);
    }

    public boolean isAuthenticated() {
        // Authentication means only that the server info holds a non-empty token. onExpire and
        // closeConnection both clear it.
        return (!openTalrarenServer.getToken().isEmpty());
    }

    /**
     * connection must already be set. On an IOException, both streams are set to null and false is
     * returned.
     */
    public synchronized boolean openChannels() {
        boolean res;
        try {
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            out = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
            res = true;
        }catch (IOException e){
            in = null;
            out = null;
            res = false;
        }
        return res;
    }

    public synchronized void setConnection(Socket connection) {
        this.connection = connection;
    }

    /**
     * The order is a DISCONNECTED response, then the device callback, then the three threads. Only
     * the binder receives the error flag.
     */
    public void onDisconnection(boolean error) {
        onCommandResponse("", "DISCONNECTED", null);
        openTalrarenDevice.onDisconnection();

        m_binder.onDisconnection(error);
        m_speaker.onDisconnection();
        m_listener.onDisconnection();


    }

    /**
     * The binder is not told here, only the speaker and the listener. The device receives the
     * error flag.
     */
    public void onConnection(boolean error) {
        onCommandResponse("", "CONNECTED", null);

        openTalrarenDevice.onConnection(error);

        m_speaker.onConnection();
        m_listener.onConnection();

    }

    // funzioni di lettura/scrittura protette perche condivise con Binder
    public synchronized BufferedWriter getOut() {
        return out;
    }

    public synchronized void setOut(BufferedWriter out) {
        this.out = out;
    }

    public synchronized BufferedReader getIn() {
        return in;
    }

    public synchronized void setIn(BufferedReader in) {
        this.in = in;
    }

    public ServerInfo getOpenTalrarenServer() {
        return openTalrarenServer;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // funzioni per inviare comandi dalla vApp
    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    // delega la connessione al thread binder
    public boolean connect() {
        // The result is whatever Binder.connect returns.
        return m_binder.connect();
    }

    // delega il comando al thread speaker
    public String attach() {
        return m_speaker.Attach();
    }

    // delega il comando al thread speaker
    public String detach() {
        return m_speaker.Detach();
    }


    public String doAction(HashMap<Integer, OpenTalrarenObject> objects) {
        return m_speaker.doAction(objects);
    }

    public String getStatus(HashMap<Integer, OpenTalrarenObject> objects) {
        return m_speaker.getStatus(objects);
    }


    /**
     * The reader, the writer and the socket are closed in that order. Whether or not a close
     * throws, finally clears the token, drops the references and reports DISCONNECTED through
     * setConnected(false).
     */
    public void closeConnection() {
        try {
            if (in != null) in.close();
            if (out != null) out.close();
            if (connection != null) connection.close();
        }catch (Exception ignore)
        {Log.w("OPEN_TALRAREN_LIB", "[VAPP_LIB] OPEN-TALRAREN Error closing streams for network");}
        finally{
            openTalrarenServer.setToken("");
            clearConnection();
            setConnected(false);
        }
    }

    /**
     * Only drops the references and closes nothing, so streams and the socket must be closed
     * first, as closeConnection does.
     */
    public void clearConnection() {
        in = null;
        out = null;
        connection = null;
    }

    /**
     * The speaker and listener are stopped before the binder.
     */
    public void onDestroy() {
        m_speaker.onDestroy();
        m_listener.onDestroy();
        // fa stop sul thread di binder
        m_binder.onDestroy();
    }
}
