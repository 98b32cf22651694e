/*
 * Runs one device's connection to its server as a thread-driven state machine, with every network
 * step delegated to an OpenTalrarenHandler. Callers such as connect, attach, detach,
 * changeConnection, onConnection and onDestroy never switch state directly: they queue a target
 * state through triggerTo. Each pass of run() applies at most one queued state, then runs that
 * state's case, which usually acts on the handler and queues the next state. Server data arriving
 * through onChangeStatus and onCommandResponse is merged into a last-known object image and
 * forwarded to subscribed listeners. setOpenTalrarenManager must be called before
 * startCommunication or connect, and doAction and getStatus reach the handler only while the state
 * is REGISTERED.
 */
package com.talraren.openvimar;

import android.util.Log;

import com.talraren.openvimar.Constants.TRIGGER_PRIORITY;
import com.talraren.openvimar.Constants.openTalrarenStates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Class OpenTalrarenDevice.
 */
public class OpenTalrarenDevice extends Thread {

    /**
     * Timeouts in milliseconds, armed by setTimeout and checked by isTimeoutElapsed: 10 s to wait
     * for a detach, 60 s for authentication after attach, and 60 s armed when a connect starts.
     */
    private final int TIMEOUT_DETACH = 10000;
    private final int TIMEOUT_ATTACH = 60000;
    /**
     * Interval between keep-alive polls while REGISTERED on a remote connection; DISCOVERED arms
     * it, so the first poll goes out about 16 s after registration.
     */
    private final int POLL_PERIOD = 16000;
    private final int TIMEOUT_CONNECTION = 60000;
    /**
     * Copied into retryCount whenever a local or remote connection is reported in production mode.
     */
    private final int RETRY_AUTENTICATION = 3;
    private int retryCount = 0;
    /**
     * Created in the constructor with this device; every connect, attach, detach and request goes
     * through it.
     */
    private OpenTalrarenHandler handler;                    /* the handler to the server */
    /**
     * Keyed by the listener itself, so subscribing the same listener twice leaves one entry and it
     * is notified once per event.
     */
    private HashMap<ListenerItf, ListenerItf> subscriptions = new HashMap<ListenerItf, ListenerItf>();
    private DebugItf debugCallback = null;            /* the callback for debug */
    private OpenTalrarenManager openTalrarenManager = null;    /* the manager */
    /**
     * Gates the run loop; start() sets it before the thread begins, and stopThread clears it so
     * the loop ends after its current pass.
     */
    private boolean isRunning = false;                /* the state of thread */
    /**
     * Set when SHUTTING_DOWN runs and read by DETACHED and CLOSING_CONNECTION to choose the path
     * to STOPPED; nothing in this class clears it again.
     */
    private boolean shuttingDown = false;
    /**
     * Pause in milliseconds used by every waiting state, so an idle pass of the loop costs 100 ms
     * instead of spinning.
     */
    private final int SLEEP_TIME = 100;

    /**
     * Number of prioritized (non-NONE) triggers still counted as pending; while above zero, new
     * LOW triggers go behind the queue head instead of in front of it.
     */
    private int activePriority = 0;
    /**
     * One timer shared by every state: setTimeout records the start time and period here, so
     * arming a new timeout discards the previous one.
     */
    private long startTime = 0;
    private int timeout = 0;

    /**
     * Key used both for the single object built by outgoing requests and for looking up parameters
     * in the image.
     */
    private int ObjectID = 0;

    private boolean isVcloud = false;

    /**
     * Marks a local/remote switch in progress; set by changeConnection and retryConnection,
     * cleared when NOT_CONNECTED runs and after DETACHED performs the switch.
     */
    private boolean changeConnection = false;
    /**
     * Starts at -1, outside the 0 to 3 range of getConnectionState, so the first pass of run()
     * always reports the connection state to listeners.
     */
    private int currenConnectionState = -1;

    /**
     * Connection kind flags; no path in this class sets both to true, and getConnectionState gives
     * the local one precedence.
     */
    private boolean connectedLocal = false;
    private boolean connectedRemote = false;

    private boolean redirectedMobile = false;

    /**
     * Guards triggerQueue in poll and triggerTo, since triggers come both from the run loop and
     * from callers outside it.
     */
    private Object lock = new Object();

    /**
     * Guards startCommunication and stopCommunication so each registration runs only once per
     * start/stop pair.
     */
    public boolean started = false;

    /**
     * Last known image of the device objects, keyed by object id
     */
    private ConcurrentHashMap<Integer, OpenTalrarenObject> objects = new ConcurrentHashMap<Integer, OpenTalrarenObject>();

    /**
     * STAND_BY is both the starting state and the state start() queues before the thread begins.
     */
    private final openTalrarenStates initial_state = openTalrarenStates.STAND_BY;
    private openTalrarenStates openvimar_state = initial_state;

    /**
     * Pending target states; run() removes one from the head per pass, so head position decides
     * which transition happens next.
     */
    private LinkedList<openTalrarenStates> triggerQueue = new LinkedList<openTalrarenStates>();

    /**
     * <p/>
     * Create a new OpenTalrarenDevice
     *
     * @param info      the ServerInfo
     * @param machineId the id of single machine
     * @throws InvalidParametersException the exception if a wrong parameter is specified
     */
    public OpenTalrarenDevice(ServerInfo info, String machineId, int objectID) throws InvalidParametersException {
        // A null ServerInfo is rejected before the handler is built, so handler is never left
        // unset by the constructor.
        if (info == null)
            throw new InvalidParametersException("ServerInfo is null");

        handler = new OpenTalrarenHandler(this, info, machineId, objectID);
    }

    /**
     * Gets the OpenTalrarenHandler.
     *
     * @return the OpenTalrarenHandler instance
     */
    OpenTalrarenHandler getOpenTalraren() {
        return handler;
    }

    /**
     * Set the OpenTalrarenHandler
     *
     * @param m_handler, the handler instance
     */
    void setOpenTalraren(OpenTalrarenHandler m_handler) {
        this.handler = m_handler;
    }

    /**
     * Gets the OpenTalrarenManager.
     *
     * @return the OpenTalrarenManager instance
     */
    OpenTalrarenManager getOpenTalrarenManager() {
        return openTalrarenManager;
    }

    /**
     * Sets the OpenTalrarenManager
     *
     * @param manager, the manager instance
     */
    void setOpenTalrarenManager(OpenTalrarenManager manager) {
        this.openTalrarenManager = manager;
        // The manager must not be null here because its client is handed straight to the handler.
        handler.setOpenTalrarenClient(manager.getClient());
    }

    /**
     * Gets the objects image.
     *
     * @return the objects image
     */
    ConcurrentHashMap<Integer, OpenTalrarenObject> getObjects() {
        return objects;
    }

    int getObjectID() {
        return ObjectID;
    }

    void setObjectID(int objectID) {
        this.ObjectID = objectID;
    }

    public void setPassword(String password) {
        handler.getOpenTalrarenServer().setPassword(password);
    }

    void setDebugCallback(DebugItf callback) {
        debugCallback = callback;
    }

    public openTalrarenStates getOpenTalrarenState() {
        return openvimar_state;
    }

    void setOpenTalrarenState(openTalrarenStates state) {
        // A null state, which poll() returns on an empty queue, and a repeat of the current state
        // are both ignored, so no listener hears a duplicate change.
        if (state != null && state != openvimar_state) {
            String message = "Device Status changed: " + state + " (FROM:" + openvimar_state + ") priority: " + activePriority;

            Log.w("OPEN_TALRAREN_LIB " + handler.getOpenTalrarenServer().getHumanName() + ":" + handler.getOpenTalrarenServer().getUniqueID(), message);

            openvimar_state = state;

            // Example: with activePriority at 2, a real change to REGISTERED leaves it at 1; a
            // change with activePriority at 0 leaves it at 0.
            if (activePriority > 0) activePriority--;

            // Within this class it is called only from run(), so the debug callback (colour 1) and
            // then all listeners are notified on the device thread.
            onStatusChange(message, 1);
            onDeviceStatusChange(state);
        }
    }

    private openTalrarenStates poll() {
        synchronized (lock) {
            // Removes and returns the head under the lock, or null when nothing is pending.
            return triggerQueue.poll();
        }
    }

    private synchronized void triggerTo(openTalrarenStates openvimar_state2, TRIGGER_PRIORITY priority) {
        synchronized (lock) {
            // A request for the current state is dropped only when nothing is pending; with
            // entries queued it is still added, because those entries may move the state away
            // first.
            if (!triggerQueue.isEmpty() || openvimar_state != openvimar_state2) {
                if (priority != TRIGGER_PRIORITY.NONE) {
                    // HIGHEST, or any prioritized trigger when none is counted as pending, jumps
                    // to the front. Otherwise, example: queue [A, B] with activePriority 1 and a
                    // LOW trigger C gives [A, C, B], keeping the earlier prioritized head first.
                    if (activePriority == 0 || priority == TRIGGER_PRIORITY.HIGHEST) {
                        triggerQueue.addFirst(openvimar_state2);
                    } else {
                        try {
                            // LinkedList.add(1, x) throws when the list is empty, which happens
                            // when activePriority is still above zero but its triggers were
                            // already consumed without a state change; the catch then puts the
                            // trigger at the front.
                            triggerQueue.add(1, openvimar_state2);
                        } catch (IndexOutOfBoundsException e) {
                            triggerQueue.addFirst(openvimar_state2);
                        }
                    }

                    // Counts pending prioritized triggers. setOpenTalrarenState takes one off for
                    // every real state change, never going below zero.
                    activePriority++;
                } else {
                    // NONE triggers are plain follow-ups and go to the tail, behind any
                    // prioritized request.
                    triggerQueue.addLast(openvimar_state2);
                }
            }
        }
    }

    /**
     * Each pass reports a changed connection kind, applies at most one queued state, then runs the
     * case for the current state; the loop ends only through stopThread.
     */
    public void run() {

        while (isRunning) {
            try {

                if (currenConnectionState != getConnectionState()) {
                    // The assignment inside the call stores the new value before logging, and the
                    // value (0 to 3) indexes Constants.states.
                    onChangeConnection("", currenConnectionState = getConnectionState());
                    Log.e("OPEN_TALRAREN_LIB", handler.getOpenTalrarenServer().getUniqueID() + ": Change connection state to: " + Constants.states[currenConnectionState]);
                }

                // poll() returns null on an empty queue, and setOpenTalrarenState ignores null. The
                // current state then stays and its case runs again on every pass, so waiting
                // states sleep SLEEP_TIME (100 ms) to avoid busy-looping.
                setOpenTalrarenState(poll());

                switch (openvimar_state) {
                    case STAND_BY:
                        Thread.sleep(SLEEP_TIME);
                        break;

                    // Starts a connect on the handler and waits in WAITING_CONNECTION; that state
                    // only sleeps and is left when onConnection, onDisconnection or another caller
                    // queues a new state.
                    case NOT_CONNECTED:
                        changeConnection = false;
                        setTimeout(TIMEOUT_CONNECTION);
                        handler.connect();
                        triggerTo(openTalrarenStates.WAITING_CONNECTION, TRIGGER_PRIORITY.LOW);
                        break;

                    case WAITING_CONNECTION:
                        Thread.sleep(SLEEP_TIME);
                        break;

                    // In production mode a fresh local connection clears the token, re-subscribes
                    // the binder to the network monitor and queues NOT_AUTH to authenticate again;
                    // otherwise the state just idles.
                    case CONNECTED_LOCAL:
                        if (Constants.productionMode) {
                            handler.getOpenTalrarenServer().setToken("");
                            subscribe(openTalrarenManager.getNetMon());
                            retryCount = RETRY_AUTENTICATION;
                            triggerTo(openTalrarenStates.NOT_AUTH, TRIGGER_PRIORITY.LOW);
                        } else {
                            Thread.sleep(SLEEP_TIME);
                        }
                        break;

                    // Same sequence as CONNECTED_LOCAL, run when the connection is remote.
                    case CONNECTED_REMOTE:
                        if (Constants.productionMode) {
                            handler.getOpenTalrarenServer().setToken("");
                            subscribe(openTalrarenManager.getNetMon());
                            retryCount = RETRY_AUTENTICATION;
                            triggerTo(openTalrarenStates.NOT_AUTH, TRIGGER_PRIORITY.LOW);
                        } else {
                            Thread.sleep(SLEEP_TIME);
                        }
                        break;

                    // In production mode a disconnection retries the connect after one 100 ms
                    // pause; NONE puts it behind any pending prioritized request.
                    case DISCONNECTED:
                        Thread.sleep(SLEEP_TIME);
                        if (Constants.productionMode) {
                            triggerTo(openTalrarenStates.NOT_CONNECTED, TRIGGER_PRIORITY.NONE);
                        }
                        break;

                    // Arms the 60 s authentication timer before asking the handler to attach, so
                    // WAITING_AUTHENTICATION measures from the attach request.
                    case NOT_AUTH:
                        setTimeout(TIMEOUT_ATTACH);
                        handler.attach();
                        triggerTo(openTalrarenStates.WAITING_AUTHENTICATION, TRIGGER_PRIORITY.NONE);
                        break;

                    // Three outcomes: connection lost goes back to NOT_CONNECTED; still
                    // unauthenticated keeps sleeping until 60 s pass, then retries NOT_AUTH
                    // (outside production mode it waits without limit); authenticated moves to
                    // AUTHENTICATED.
                    case WAITING_AUTHENTICATION:
                        if (!handler.isConnected()) {
                            triggerTo(openTalrarenStates.NOT_CONNECTED, TRIGGER_PRIORITY.NONE);
                        } else if (!handler.isAuthenticated()) {
                            if (!isTimeoutElapsed() || !Constants.productionMode) {
                                Thread.sleep(SLEEP_TIME);
                            } else {
                                Log.e("OPEN_TALRAREN_LIB Device", "TIMEOUT_AUTHENTICATION");
                                triggerTo(openTalrarenStates.NOT_AUTH, TRIGGER_PRIORITY.NONE);
                            }
                        } else {
                            triggerTo(openTalrarenStates.AUTHENTICATED, TRIGGER_PRIORITY.NONE);
                        }
                        break;

                    // AUTHENTICATED, DISCOVERED and REGISTERED follow each other on consecutive
                    // passes with no work of their own besides arming the poll timer.
                    case AUTHENTICATED:
                        triggerTo(openTalrarenStates.DISCOVERED, TRIGGER_PRIORITY.NONE);
                        break;

                    case DISCOVERED:
                        triggerTo(openTalrarenStates.REGISTERED, TRIGGER_PRIORITY.NONE);
                        setTimeout(POLL_PERIOD);
                        break;

                    case REGISTERED:
                        /* remote connections are kept alive by polling */
                        if (connectedRemote) {
                            // Each pass sleeps 100 ms, so a poll goes out within about 100 ms
                            // after the 16 s period ends; local connections are never polled.
                            if (isTimeoutElapsed()) {
                                handler.m_speaker.Poll();
                                setTimeout(POLL_PERIOD);
                            }
                        }
                        Thread.sleep(SLEEP_TIME);
                        break;

                    // Idles until active() queues REGISTERED; doAction and getStatus return empty
                    // strings meanwhile.
                    case PAUSED:
                        Thread.sleep(SLEEP_TIME);
                        break;

                    case CHANGE_CONNECTION:
                        // An authenticated session is detached first and given 10 s; otherwise
                        // DETACHED follows at once, where the changeConnection flag selects the
                        // switch.
                        if (handler.isAuthenticated()) {
                            handler.detach();
                            setTimeout(TIMEOUT_DETACH);
                            triggerTo(openTalrarenStates.WAITING_DETACH, TRIGGER_PRIORITY.HIGHEST);
                        } else {
                            triggerTo(openTalrarenStates.DETACHED, TRIGGER_PRIORITY.HIGHEST);
                        }
                        break;

                    // Three shutdown paths: already disconnected destroys the listener and speaker
                    // and goes straight to STOPPED; authenticated detaches first; connected but
                    // unauthenticated goes to DETACHED, which finishes the teardown.
                    case SHUTTING_DOWN:

                        shuttingDown = true;

                        if (!handler.isConnected()) {
                            handler.m_listener.onDestroy();
                            handler.m_speaker.onDestroy();
                            triggerTo(openTalrarenStates.STOPPED, TRIGGER_PRIORITY.HIGHEST);
                        } else if (handler.isAuthenticated()) {
                            handler.detach();
                            setTimeout(TIMEOUT_DETACH);
                            triggerTo(openTalrarenStates.WAITING_DETACH, TRIGGER_PRIORITY.HIGHEST);
                        } else {
                            triggerTo(openTalrarenStates.DETACHED, TRIGGER_PRIORITY.HIGHEST);
                        }
                        break;

                    case WAITING_DETACH:
                        // Waits while the session is still authenticated and under 10 s have
                        // passed; the inner break leaves the switch, so DETACHED is queued only
                        // once the detach completes or times out.
                        if (handler.isAuthenticated()) {
                            if (!isTimeoutElapsed()) {
                                Thread.sleep(SLEEP_TIME);
                                break;
                            }
                        }
                        triggerTo(openTalrarenStates.DETACHED, TRIGGER_PRIORITY.HIGHEST);
                        break;

                    case DETACHED:

                        // Shutdown wins over a pending connection switch; both paths end up
                        // closing through CLOSING_CONNECTION or reconnecting, never both.
                        if (shuttingDown) {
                            handler.m_listener.onDestroy();
                            handler.m_speaker.onDestroy();
                            triggerTo(openTalrarenStates.CLOSING_CONNECTION, TRIGGER_PRIORITY.HIGHEST);
                        } else if (changeConnection) {
                            /* notify the disconnection to graphics */
                            handler.m_listener.onDisconnection();
                            handler.m_speaker.onDisconnection();

                            changeConnection = false;

                            // Example: connected remotely with a switch requested, connectedLocal
                            // becomes true, CONNECTED_LOCAL is queued and the session
                            // re-authenticates locally. With neither flag set, the connection is
                            // closed and the device waits for a new one.
                            if (connectedRemote) {
                                connectedLocal = true;
                                connectedRemote = false;
                            } else if (connectedLocal) {
                                connectedLocal = false;
                                connectedRemote = true;
                            }

                            if (connectedLocal) {
                                triggerTo(openTalrarenStates.CONNECTED_LOCAL, TRIGGER_PRIORITY.LOW);
                            } else if (connectedRemote) {
                                triggerTo(openTalrarenStates.CONNECTED_REMOTE, TRIGGER_PRIORITY.LOW);
                            } else {
                                handler.closeConnection();
                                triggerTo(openTalrarenStates.WAITING_CONNECTION, TRIGGER_PRIORITY.LOW);
                            }
                        } else {
                            // In production mode a plain detach tears everything down through
                            // STOP_MACHINES; otherwise the device reconnects to whichever kind of
                            // connection it still has.
                            if (Constants.productionMode) {
                                disconnect();
                            } else {
                                if (connectedLocal) {
                                    triggerTo(openTalrarenStates.CONNECTED_LOCAL, TRIGGER_PRIORITY.LOW);
                                } else if (connectedRemote) {
                                    triggerTo(openTalrarenStates.CONNECTED_REMOTE, TRIGGER_PRIORITY.LOW);
                                } else {
                                    disconnect();
                                }
                            }
                        }
                        break;

                    // Asks the binder, listener and speaker to stop; WAITING_STOP then checks all
                    // three every 100 ms and only closes the connection once every one reports
                    // stopped.
                    case STOP_MACHINES:
                        handler.m_binder.stopMachine();
                        handler.m_listener.stopMachine();
                        handler.m_speaker.stopMachine();
                        triggerTo(openTalrarenStates.WAITING_STOP, TRIGGER_PRIORITY.HIGHEST);
                        break;

                    case WAITING_STOP:
                        if (handler.m_binder.isStopped() && handler.m_listener.isStopped() && handler.m_speaker.isStopped()) {
                            triggerTo(openTalrarenStates.CLOSING_CONNECTION, TRIGGER_PRIORITY.HIGHEST);
                        } else {
                            Thread.sleep(SLEEP_TIME);
                        }
                        break;

                    case CLOSING_CONNECTION:

                        // Closing is skipped when already disconnected, but the listener and
                        // speaker are always told of the disconnection and both flags are cleared.
                        if (handler.isConnected()) handler.closeConnection();

                        handler.m_listener.onDisconnection();
                        handler.m_speaker.onDisconnection();
                        connectedLocal = false;
                        connectedRemote = false;

                        // Next state: STOPPED when shutting down, a fresh connect when a switch is
                        // pending, otherwise STAND_BY.
                        if (shuttingDown) {
                            triggerTo(openTalrarenStates.STOPPED, TRIGGER_PRIORITY.HIGHEST);
                        } else if (changeConnection) {
                            triggerTo(openTalrarenStates.NOT_CONNECTED, TRIGGER_PRIORITY.LOW);
                        } else {
                            triggerTo(openTalrarenStates.STAND_BY, TRIGGER_PRIORITY.LOW);
                        }
                        break;

                    case STOPPED:
                        while (!triggerQueue.isEmpty()) triggerQueue.clear();
                        triggerTo(openTalrarenStates.DESTROYED, TRIGGER_PRIORITY.HIGHEST);
                        break;

                    case DESTROYED:
                        // Clears the queue and isRunning, so the loop exits after this pass and
                        // logs the destruction.
                        stopThread();
                        break;
                }
            } catch (Exception e) {
                // An interrupted sleep ends the thread; any other exception is dropped and the
                // same state runs again on the next pass.
                if (e.getClass() == InterruptedException.class) {
                    stopThread();
                }
            }
        }
        Log.w("OPEN_TALRAREN_LIB", "DEVICE DESTROYED");
    }

    /**
     * Gets the human name.
     *
     * @return the human name
     */
    public String getHumanName() {
        return handler.getOpenTalrarenServer().getHumanName();
    }

    /**
     * Sets the human name.
     *
     * @param humanName the new human name
     */
    public void setHumanName(String humanName) {
        handler.getOpenTalrarenServer().setHumanName(humanName);
    }


    /**
     * build action message and send to server.
     *
     * @param action       the action (example: SETVALUE)
     * @param actionValue  the action value
     * @param actionTarget the action target (actuator)
     * @return the response from the server, empty if the device is not registered
     */
    String doAction(String actionTarget, String action, String actionValue) {

        // Builds a one-object map keyed by ObjectID holding one item named after the target.
        // Example: writeParam("X", "1") sends object ObjectID with item "X", action SETVALUE,
        // value "1".
        HashMap<Integer, OpenTalrarenObject> doActionObj = new HashMap<Integer, OpenTalrarenObject>();
        OpenTalrarenObject oStatus = new OpenTalrarenObject(ObjectID);
        OpenTalrarenItem param = new OpenTalrarenItem(oStatus);
        param.setName(actionTarget);
        param.setAction(action);
        param.setAction_value(actionValue);
        oStatus.getItems().put(actionTarget, param);
        doActionObj.put(ObjectID, oStatus);

        return doAction(doActionObj);
    }

    /**
     * this method send sync the messagge SETVALUE
     *
     * @param paramName:  it's the parameter to be set
     * @param actionValue: the value to be set to parameter
     */
    String writeParam(String paramName, String actionValue) {
        return doAction(paramName, "SETVALUE", actionValue);
    }

    /**
     * This method ask sync paramName to remote device, then method will return the given value
     *
     * @param paramNames: container of all names to be requested
     */
    String getStatus(List<String> paramNames) {

        // One item per requested name with no action set; a repeated name replaces the earlier
        // item under the same key.
        HashMap<Integer, OpenTalrarenObject> status = new HashMap<Integer, OpenTalrarenObject>();
        OpenTalrarenObject oStatus = new OpenTalrarenObject(ObjectID);

        for (String key : paramNames) {
            OpenTalrarenItem param = new OpenTalrarenItem(oStatus);
            param.setName(key);
            oStatus.getItems().put(key, param);
        }

        status.put(ObjectID, oStatus);

        return getStatus(status);
    }

    /**
     * This method retrive the value of paramName, if exist
     *
     * @param param: the name of parameter to be retrieved
     * @return: class OpenTalrarenItem
     */
    OpenTalrarenItem getParam(String param) {

        // Reads only the local image and sends nothing; returns null when the object or the named
        // item has not been received yet.
        OpenTalrarenItem ret = null;

        if (objects.containsKey(ObjectID)) {
            OpenTalrarenObject robot = objects.get(ObjectID);
            if (robot.getItems() != null)
                if (robot.getItems().containsKey(param))
                    ret = robot.getItems().get(param);
        }

        return ret;

    }

    /**
     * This method doGetStatus sync and recived a message form server
     *
     * @param param: the name of param to be requested
     * @return: the value of the param
     */
    String readParam(String param) {
        // Wraps the single name in a list so it follows the same request path as several names.
        List<String> params = new ArrayList<String>();
        params.add(param);
        return getStatus(params);
    }

    String readParam(List<String> params) {
        return getStatus(params);
    }

    String readAllParam() {
        // Sends this device's object with no items added, asking the server for its status without
        // naming parameters.
        HashMap<Integer, OpenTalrarenObject> doActionObj = new HashMap<Integer, OpenTalrarenObject>();
        OpenTalrarenObject oStatus = new OpenTalrarenObject(ObjectID);
        doActionObj.put(ObjectID, oStatus);
        return getStatus(doActionObj);
    }

    public boolean isVcloud() {
        return isVcloud;
    }

    void setVcloud(boolean isVcloud) {
        this.isVcloud = isVcloud;
    }

    void setVCloud(VCloud device) {
        // Copies the four remote-cloud settings from the other device's ServerInfo into this
        // device's.
        this.getOpenTalrarenServer().setVCloudAddress(device.getOpenTalrarenServer().getVCloudAddress());
        this.getOpenTalrarenServer().setVCloudUserName(device.getOpenTalrarenServer().getVCloudUserName());
        this.getOpenTalrarenServer().setVCloudPassword(device.getOpenTalrarenServer().getVCloudPassword());
        this.getOpenTalrarenServer().setVCloudUniqueID(device.getOpenTalrarenServer().getVCloudUniqueID());
    }

    /**
     * Gets the openTalraren server.
     *
     * @return the openTalraren server
     */
    ServerInfo getOpenTalrarenServer() {
        return getOpenTalraren().getOpenTalrarenServer();
    }

    /**
     * Requests a switch between local and remote connection
     */
    void changeConnection(boolean local) {
        // The flag is set before the trigger so that CHANGE_CONNECTION, and the DETACHED state
        // after it, take the switch branch.
        changeConnection = true;
        triggerTo(openTalrarenStates.CHANGE_CONNECTION, TRIGGER_PRIORITY.HIGHEST);
    }

    void retryConnection(boolean local) {
        // Marks the failing side as down and jumps to DETACHED. Example: connected locally,
        // retryConnection(true) clears connectedLocal; with both flags false, DETACHED closes the
        // connection and waits for a new one.
        changeConnection = true;
        if (local) {
            connectedLocal = false;
        } else {
            connectedRemote = false;
        }
        triggerTo(openTalrarenStates.DETACHED, TRIGGER_PRIORITY.HIGHEST);
    }

    void onDisconnection() {
        // Clears both flags so getConnectionState reports 0 on the next pass, and queues
        // WAITING_CONNECTION behind any prioritized request.
        connectedLocal = false;
        connectedRemote = false;
        triggerTo(openTalrarenStates.WAITING_CONNECTION, TRIGGER_PRIORITY.NONE);
    }

    void onConnection(boolean local) {
        // Sets exactly one connection flag and queues the matching CONNECTED state, whose case
        // starts authentication in production mode.
        if (local) {
            connectedLocal = true;
            connectedRemote = false;
            triggerTo(openTalrarenStates.CONNECTED_LOCAL, TRIGGER_PRIORITY.NONE);
        } else {
            connectedLocal = false;
            connectedRemote = true;
            triggerTo(openTalrarenStates.CONNECTED_REMOTE, TRIGGER_PRIORITY.NONE);
        }
    }

    void startCommunication() throws InvalidManagerException {
        // A second start is only logged and ignored; a missing manager throws, because the network
        // monitor and finder registrations below need it.
        if (started) {
            Log.e("OPEN_TALRAREN_LIB", "ERROR!!!! OpenTalrarenDevice just started - Stop communication first");
            return;
        } else if (openTalrarenManager == null) {
            throw new InvalidManagerException("OpenTalrarenManager not found, add to your manager this device id: " + handler.getOpenTalrarenServer().getUniqueID());
        }

        Log.e("OPEN_TALRAREN_LIB", "OpenTalrarenDevice StartCommunication " + getOpenTalraren().getOpenTalrarenServer().getUniqueID());

        // Network state is refreshed before the binder subscribes, then the binder registers with
        // the finder under this device's unique ID.
        openTalrarenManager.getNetMon().updateNetworkState();

        /* register to NetworkMonitor */
        subscribe(openTalrarenManager.getNetMon());

        /* register to the finder */
        OpenTalrarenManager.m_finder.subscribe(getOpenTalraren().getOpenTalrarenServer().getUniqueID(), getOpenTalraren().m_binder);

        // attach() queues whichever step is missing: connect, authenticate, or go straight to
        // AUTHENTICATED.
        if (Constants.productionMode) attach();

        started = true;
    }

    void stopCommunication() {

        if (!started) return;

        Log.e("OPEN_TALRAREN_LIB", "OpenTalrarenDevice StopCommunication " + getOpenTalraren().getOpenTalrarenServer().getUniqueID());

        // Detach is queued before the registrations are removed, so the run loop still performs
        // the teardown.
        if (Constants.productionMode) detach();

        if (openTalrarenManager != null) {
            /* unregister from NetworkMonitor */
            unsubscribe(openTalrarenManager.getNetMon());

            /* unregister from the finder */
            OpenTalrarenManager.m_finder.unsubscribe(getOpenTalrarenServer().getUniqueID());
        }

        started = false;
    }

    public boolean getConnectedLocal() {
        return connectedLocal;
    }

    public boolean getConnectedRemote() {
        return connectedRemote;
    }

    /**
     * 1 is local, 2 remote over Wi-Fi, 3 remote over mobile, 0 offline; the run loop compares this
     * value each pass to detect changes.
     */
    public int getConnectionState() {
        if (getConnectedLocal()) {
            return 1; // ONLINE LOCAL
        } else if (getConnectedRemote()) {
            if (Globals.hasWifi) {
                return 2;       // ONLINE REMOTE USING WIFI
            } else {
                return 3;            // ONLINE REMOTE USING MOBILE
            }
        } else {
            return 0;    // OFFLINE
        }
    }

    String getAddress() {
        return handler.getOpenTalrarenServer().getIpAddress();
    }

    int getPort() {
        return handler.getOpenTalrarenServer().getIpPort();
    }

    void subscribe(ListenerItf listener) {
        // Using the listener as both key and value makes repeated subscriptions idempotent.
        subscriptions.put(listener, listener);
    }

    void unsubscribe(ListenerItf listener) {
        subscriptions.remove(listener);
    }

    void subscribe(NetworkMonitor handler) {
        // The parameter shadows the handler field, so this.handler is needed; the monitor gets the
        // handler's binder, not this device.
        handler.subscribe(this.handler.m_binder);
    }

    void unsubscribe(NetworkMonitor handler) {
        handler.unsubscribe(this.handler.m_binder);
    }

    /**
     * This function update the status of global objects array
     *
     * @param status this parameter rappresent a new status status received by server
     */
    @SuppressWarnings("unchecked")
    private void updateImage(HashMap<Integer, OpenTalrarenObject> status) {
        // Merges into the image: a known object gets current_value, icurrent_value and type
        // overwritten and its items updated the same way or added; an unknown object is stored
        // whole. An exception is logged and leaves the merge partly applied.
        try {
            for (OpenTalrarenObject object : status.values()) {
                if (objects.containsKey(object.getId())) {
                    objects.get(object.getId()).current_value = object.getCurrent_value();
                    objects.get(object.getId()).icurrent_value = object.getIcurrent_value();
                    objects.get(object.getId()).type = object.getType();

                    for (OpenTalrarenItem item : object.getItems().values()) {

                        if (objects.get(object.getId()).getItems().containsKey(item.getName())) {
                            objects.get(object.getId()).getItems().get(item.getName()).current_value = item.getCurrent_value();
                            objects.get(object.getId()).getItems().get(item.getName()).icurrent_value = item.getIcurrent_value();
                            objects.get(object.getId()).getItems().get(item.getName()).type = item.type;
                        } else
                            objects.get(object.getId()).getItems().put(item.getName(), item);

                    }
                } else {
                    objects.put(object.getId(), object);
                }
            }
        } catch (Exception e) {
            Log.e("OPEN_TALRAREN_LIB", e.getLocalizedMessage());
        }
    }

    synchronized void onDeviceStatusChange(openTalrarenStates newState) {
        // Runs on the thread that changed the state and walks every subscribed listener in turn.
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (ListenerItf client : subscriptions.values())
                client.onDeviceStatusChange(handler.getOpenTalrarenServer().getUniqueID(), newState);
        }
    }

    synchronized void onStatusChange(String status, int color) {
        if (debugCallback != null) debugCallback.onStatusChange(handler.getOpenTalrarenServer().getUniqueID(), status, color);
    }

    synchronized void onCommandResponse(String message, String command_name, HashMap<Integer, OpenTalrarenObject> cMap) {
        // The image is updated only for a non-null map whose command name contains "0"; listeners
        // are notified of every response either way.
        if (cMap != null && command_name.contains("0")) {
            /* update image */
            updateImage(cMap);
        }
        /* if the callback has been registered */
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (ListenerItf client : subscriptions.values())
                /* notify command has arrived - with the Map of object initialized and non initialized */
                client.onCommandResponse(handler.getOpenTalrarenServer().getUniqueID(), message, command_name, cMap);
        }
    }

    void onExpire(final String reason) {
        // HIGHEST puts NOT_AUTH at the front so the next pass re-attaches, and listeners are told
        // of the expiry right away.
        triggerTo(openTalrarenStates.NOT_AUTH, TRIGGER_PRIORITY.HIGHEST);
        for (ListenerItf client : subscriptions.values())
            client.onExpire(getOpenTalraren().getOpenTalrarenServer().getUniqueID(), reason);
    }

    synchronized void onDeviceFound(String uniqueID) {
        /* if the callback has been registered */
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (ListenerItf client : subscriptions.values())
                client.onDeviceFound(handler.getOpenTalrarenServer().getUniqueID(), uniqueID);
        }
    }

    synchronized void onError(String error_id, String error_msg) {
        /* if the callback has been registered */
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (ListenerItf client : subscriptions.values())
                client.onError(handler.getOpenTalrarenServer().getUniqueID(), error_id, error_msg);
        }
    }

    synchronized void onChangeStatus(HashMap<Integer, OpenTalrarenObject> iMap) {
        /* update image */
        updateImage(iMap);
        /* if the callback has been registered */
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (ListenerItf client : subscriptions.values())
                /* notify command has arrived - with the Map of object initialized and non initialized */
                client.onChangeStatus(handler.getOpenTalrarenServer().getUniqueID(), iMap);
        }
    }

    synchronized void onChangeConnection(String message, final int connection_state) {
        // Listeners are always notified with an empty message from the run loop, which detects
        // changes through getConnectionState.
        Log.w("OPEN_TALRAREN_LIB", "onChangeConnection " + handler.getOpenTalrarenServer().getUniqueID());
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (ListenerItf client : subscriptions.values()) {
                Log.w("OPEN_TALRAREN_LIB", "onChangeConnection status " + connection_state);
                client.onChangeConnection(handler.getOpenTalrarenServer().getUniqueID(), message, connection_state);
            }
        }
    }

    /**
     * this method initialize connection to master
     */
    void connect() throws InvalidManagerException {
        // Without a manager nothing can subscribe; with one, NOT_CONNECTED is queued only if the
        // handler is not already connected.
        if (openTalrarenManager == null) {
            throw new InvalidManagerException("OpenTalrarenManager not found, add device to OpenTalrarenManager instance");
        } else {
            subscribe(openTalrarenManager.getNetMon());
            if (!handler.isConnected())
                triggerTo(openTalrarenStates.NOT_CONNECTED, TRIGGER_PRIORITY.LOW);
        }
    }

    void disconnect() {
        // STOP_MACHINES stops the workers and closes the connection, ending in STAND_BY unless a
        // shutdown or switch is pending.
        unsubscribe(openTalrarenManager.getNetMon());
        triggerTo(openTalrarenStates.STOP_MACHINES, TRIGGER_PRIORITY.LOW);
    }

    void attach() {
        // Picks the first missing step; while a connect is still in progress nothing is queued, to
        // avoid starting a second connect.
        if (!handler.isConnected()) {
            triggerTo(openTalrarenStates.NOT_CONNECTED, TRIGGER_PRIORITY.LOW);
        } else if (openvimar_state == openTalrarenStates.WAITING_CONNECTION) {
            /* connection still in progress, nothing to do */
        } else if (!handler.isAuthenticated()) {
            triggerTo(openTalrarenStates.NOT_AUTH, TRIGGER_PRIORITY.LOW);
        } else {
            triggerTo(openTalrarenStates.AUTHENTICATED, TRIGGER_PRIORITY.LOW);
        }
    }

    void detach() {
        // Same branches as CHANGE_CONNECTION; without a connection it falls back to disconnect to
        // stop the workers.
        if (handler.isConnected()) {
            if (handler.isAuthenticated()) {
                handler.detach();
                setTimeout(TIMEOUT_DETACH);
                triggerTo(openTalrarenStates.WAITING_DETACH, TRIGGER_PRIORITY.HIGHEST);
            } else {
                triggerTo(openTalrarenStates.DETACHED, TRIGGER_PRIORITY.HIGHEST);
            }
        } else {
            disconnect();
        }
    }

    /**
     * this method send sync the messagge SETVALUE
     *
     * @param doAction,:  it's the objects structure that rappresent action sent
     */
    String doAction(HashMap<Integer, OpenTalrarenObject> doAction) {
        // Outside REGISTERED nothing is sent and an empty string is returned, so callers cannot
        // tell a refusal from an empty reply.
        if (openvimar_state == openTalrarenStates.REGISTERED) {
            return handler.doAction(doAction);
        } else return "";
    }

    /**
     * This method doGetStatus sync and recived a message form server
     *
     * @param params: container of params rappresented by object hashmap
     * @return: the value of the param
     */
    String getStatus(HashMap<Integer, OpenTalrarenObject> params) {
        // Same REGISTERED gate as doAction, returning an empty string otherwise.
        if (openvimar_state == openTalrarenStates.REGISTERED) {
            return handler.getStatus(params);
        } else return "";
    }

    void pause() {
        // LOW priority lets a pending prioritized trigger still run first.
        triggerTo(openTalrarenStates.PAUSED, TRIGGER_PRIORITY.LOW);
    }

    void active() {
        triggerTo(openTalrarenStates.REGISTERED, TRIGGER_PRIORITY.LOW);
    }

    public void start() {
        // Resets the priority count and queue so a restart begins clean; isRunning must be set
        // before super.start() or the loop would exit at once.
        activePriority = 0;
        while (!triggerQueue.isEmpty()) triggerQueue.clear();
        triggerTo(initial_state, TRIGGER_PRIORITY.NONE);
        isRunning = true;
        super.start();
    }

    private void setTimeout(int period) {
        // Example: armed at 1000 with 16000, isTimeoutElapsed becomes true from 17001, since the
        // check is strictly greater.
        startTime = System.currentTimeMillis();
        timeout = period;
    }

    private boolean isTimeoutElapsed() {
        long time = System.currentTimeMillis();

        if (time - startTime > timeout) {
            return true;
        } else {
            return false;
        }
    }

    private void stopThread() {
        while (!triggerQueue.isEmpty()) triggerQueue.clear();
        isRunning = false;
    }

    public void onDestroy() {
        // The binder is destroyed at once; the listener and speaker are destroyed later by the
        // shutdown states in run().
        handler.m_binder.onDestroy();
        triggerTo(openTalrarenStates.SHUTTING_DOWN, TRIGGER_PRIORITY.HIGHEST);
    }

    public boolean isRedirectedMobile() {
        return redirectedMobile;
    }

    public void setRedirectedMobile(boolean redirectedMobile) {
        this.redirectedMobile = redirectedMobile;
    }

    void setDeviceFocus(boolean hasFocus) {
    }

}
