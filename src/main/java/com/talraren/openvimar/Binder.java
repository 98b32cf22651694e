/*
 * Runs a background thread that connects a handler to its server through a state machine driven by
 * a queue of target states. Callers and network callbacks push states with triggerTo. Each pass of
 * run applies at most one queued state and then does the work of the current state. The usual path
 * waits for a network, then searches locally through the manager's finder, waits for
 * onSearchResult to fill in the address, and opens a TCP socket. When that fails, or there is no
 * wifi, it falls back to a reachability check of a remote host, and while connected it retries
 * local access on a timer. retryCount, the startTime/timeout timer, activePriority and info are
 * shared between run and the callbacks. start must come before connect, because start clears the
 * queue.
 */
package com.talraren.openvimar;

import android.util.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.LinkedList;

class Binder extends Thread implements NetworkMonitorItf {

    /**
     * Loop condition of run: set in start before the thread begins and cleared only by stopThread.
     */
    public boolean isRunning = false;
    OpenTalrarenHandler handler;
    private InetAddress dstAddress;
    private int dstPort;
    private boolean useRemote = false;
    /**
     * Times here are in milliseconds. SLEEP_TIME is the idle poll interval used by the waiting
     * states.
     */
    final int SLEEP_TIME = 100;
    final int READ_TIMEOUT = 1000;
    final int SEARCH_TIMEOUT = 3000;
    final int ASSOC_SEARCH_RETRY = 2;
    final int SEARCH_RETRY = 1;
    final int CONNECT_TIMEOUT = 5000;
    final int CONNECTION_RETRY = 3;
    final int CONNECTION_RETRY_TIME = 3000;
    /**
     * Not final because run lowers it to 10000 when productionMode turns false. 180000 ms means
     * CONNECTED retries local access every three minutes.
     */
    int LOCAL_RETRY_TIMEOUT = 180000;
    /**
     * Attempts left in the current phase. It is reloaded from one of the retry constants each time
     * a phase starts and decremented on each failed attempt.
     */
    private int retryCount = 0;
    /**
     * startTime and timeout form the single timer used by setTimeout and isTimeoutElapsed.
     * eventTime only measures how long a socket connect takes.
     */
    private long startTime = 0;
    private long eventTime = 0;
    /**
     * Server record captured by makeSearch and WAITING_NETWORK. onSearchResult writes the search
     * answer into it, so it must be set before a result is processed.
     */
    private ServerInfo info;
    private int timeout = 0;
    /**
     * Counts prioritized triggers not yet applied. triggerTo raises it for any priority except
     * NONE, and each real state change lowers it. While it is nonzero, LOW triggers queue behind
     * the head instead of replacing it.
     */
    private int activePriority = 0;
    /**
     * Last seen wifi and mobile flags, so the network callbacks act only on a change of state, not
     * on repeated notifications.
     */
    private boolean oldWifiState = false;
    private boolean oldMobileState = false;
    private boolean oldMode = Constants.productionMode;
    /**
     * Stop request that run consumes at the top of its next pass. Success branches also check it,
     * so a connection made while stopping is not acted on.
     */
    private boolean stopMachine = false;
    /**
     * Guards triggerQueue in poll and triggerTo.
     */
    private Object lock = new Object();
    private final openTalrarenBinderStates initial_state = openTalrarenBinderStates.STAND_BY;
    private openTalrarenBinderStates openvimar_binder_state = initial_state;
    private LinkedList<openTalrarenBinderStates> triggerQueue = new LinkedList<openTalrarenBinderStates>();

    /**
     * States of the machine. A queued value is a target state, and openvimar_binder_state is the
     * state run is currently executing.
     */
    private enum openTalrarenBinderStates {
        STAND_BY,
        WAITING_NETWORK,
        TRY_SEARCH,
        WAITING_SEARCH_RESPONSE,
        TRY_LOCAL_CONNECTION,
        TRY_REMOTE_CONNECTION,
        CONNECTED,
        DISCONNECTED,
        SHUTTING_DOWN,
        STOPPED,
        DESTROYED,
    }

    /**
     * Resolves the server address at once. The result is not checked, so a failed lookup only
     * leaves dstAddress unset until setLocalConnection succeeds later.
     */
    public Binder(OpenTalrarenHandler _handler) {
        handler = _handler;
        setLocalConnection();
    }

    public openTalrarenBinderStates getOpenTalrarenBinderState() {
        return openvimar_binder_state;
    }


    /**
     * Null (an empty queue) and the current state are both ignored, so activePriority drops only
     * on a real change. For example, a HIGHEST trigger from CONNECTED raises it to 1, and applying
     * it brings it back to 0. Each change is also reported through handler.onStatusChange with
     * code 2.
     */
    private void setOpenTalrarenBinderState(openTalrarenBinderStates state) {
        if (state != null && state != openvimar_binder_state) {
            String debug = "Binder Status changed: " + state + " (FROM:" + openvimar_binder_state + ") priority: " + activePriority;
            Log.w("OPEN_TALRAREN_LIB " + handler.getOpenTalrarenServer().getHumanName() + ":" + handler.getOpenTalrarenServer().getUniqueID(), debug);
            openvimar_binder_state = state;
            if (activePriority > 0) {
                activePriority--;
            }
            handler.onStatusChange(debug, 2);
        }
    }

    /**
     * Returns null when nothing is queued, which setOpenTalrarenBinderState treats as no change.
     */
    private openTalrarenBinderStates poll() {
        synchronized (lock) {
            return triggerQueue.poll();
        }
    }


    @Override
    public void start() {
        // Snapshots the current network flags so the first callback after start compares against
        // reality, not against false.
        oldWifiState = Globals.hasWifi;
        oldMobileState = Globals.hasMobile;
        activePriority = 0;
        // Clearing here drops any trigger queued before start, so connect only takes effect when
        // called afterwards.
        triggerQueue.clear();
        // NONE appends STAND_BY without counting priority, so it is the first state applied.
        triggerTo(initial_state, Constants.TRIGGER_PRIORITY.NONE);
        isRunning = true;
        super.start();
    }

    @Override
    public void run() {

        // Each pass adjusts the timeout for the mode, honours a stop request, applies at most one
        // queued state and then runs the current state's step. Most steps sleep, so a pass takes
        // 100 ms or more unless a state change is pending.
        while (isRunning) {
            try {
                // Only the switch to non-production changes LOCAL_RETRY_TIMEOUT; switching back
                // leaves it at 10000.
                if (oldMode != Constants.productionMode) {
                    oldMode = Constants.productionMode;
                    if (!Constants.productionMode) {
                        LOCAL_RETRY_TIMEOUT = 10000;
                    }
                }

                if (stopMachine) {
                    // STAND_BY is pushed with HIGHEST onto an emptied queue, so the poll just
                    // below applies it in this same pass.
                    triggerQueue.clear();
                    stopMachine = false;
                    triggerTo(openTalrarenBinderStates.STAND_BY, Constants.TRIGGER_PRIORITY.HIGHEST);
                }
                setOpenTalrarenBinderState(poll());

                // The cases are matched by ordinal, so they depend on the declaration order of
                // openTalrarenBinderStates. Reordering or inserting an enum constant silently sends
                // states to the wrong case.
                switch (openvimar_binder_state.ordinal()) {
                    case 0: //STAND_BY:
                        Thread.sleep(SLEEP_TIME);
                        break;
                    // Chooses a route once a network exists. A remote-only server goes straight to
                    // remote. With wifi, a search gets 2 attempts in a search mode and 1
                    // otherwise. With mobile only, it goes remote with useRemote set.
                    case 1: //WAITING_NETWORK:
                        if (Globals.hasNetworkConnection) {
                            setUseRemote(false);

                            if (handler.getOpenTalrarenServer().isRemote()) {
                                retryCount = CONNECTION_RETRY;
                                triggerTo(openTalrarenBinderStates.TRY_REMOTE_CONNECTION, Constants.TRIGGER_PRIORITY.LOW);
                            } else {
                                if (Globals.hasWifi) {
                                    info = handler.getOpenTalrarenServer();
                                    if (info.getSearchMode() != OpenTalrarenManager.SEARCH_MODE_NONE) {
                                        retryCount = ASSOC_SEARCH_RETRY;
                                    } else {
                                        retryCount = SEARCH_RETRY;
                                    }
                                    triggerTo(openTalrarenBinderStates.TRY_SEARCH, Constants.TRIGGER_PRIORITY.LOW);
                                } else {
                                    retryCount = CONNECTION_RETRY;
                                    setUseRemote(true);
                                    triggerTo(openTalrarenBinderStates.TRY_REMOTE_CONNECTION, Constants.TRIGGER_PRIORITY.LOW);
                                }
                            }
                        } else {
                            Thread.sleep(SLEEP_TIME);
                        }
                        break;
                    case 2: //TRY_SEARCH:
                        // A false from makeSearch with wifi still up keeps the state at
                        // TRY_SEARCH, so the search is retried every 100 ms.
                        if (makeSearch() && !stopMachine) {
                            setTimeout(SEARCH_TIMEOUT);
                            triggerTo(openTalrarenBinderStates.WAITING_SEARCH_RESPONSE, Constants.TRIGGER_PRIORITY.LOW);
                        } else {
                            if (Globals.hasWifi) {
                                Thread.sleep(SLEEP_TIME);
                            } else {
                                triggerTo(openTalrarenBinderStates.WAITING_NETWORK, Constants.TRIGGER_PRIORITY.LOW);
                            }
                        }
                        break;
                    // The answer arrives through onSearchResult, which queues
                    // TRY_LOCAL_CONNECTION. This state only counts timeouts. With
                    // ASSOC_SEARCH_RETRY 2, the first 3000 ms timeout leaves 1 and searches again,
                    // and the second reaches 0 and gives up.
                    case 3: //WAITING_SEARCH_RESPONSE:
                        if (!Globals.hasWifi) {
                            triggerTo(openTalrarenBinderStates.WAITING_NETWORK, Constants.TRIGGER_PRIORITY.LOW);
                        } else {
                            if (isTimeoutElapsed() && !stopMachine) {
                                if (--retryCount <= 0) {
                                    info = handler.getOpenTalrarenServer();
                                    // In a search mode, giving up reports "-2" and parks the
                                    // machine. Otherwise it falls back to remote, unless the
                                    // device is already CONNECTED_REMOTE, in which case it returns
                                    // to CONNECTED with the local retry timer rearmed.
                                    if (info.getSearchMode() != OpenTalrarenManager.SEARCH_MODE_NONE) {
                                        onError("-2", "");
                                        triggerTo(openTalrarenBinderStates.STAND_BY, Constants.TRIGGER_PRIORITY.HIGHEST);
                                    } else {
                                        if (handler.getOpenTalrarenDevice().getOpenTalrarenState() != Constants.openTalrarenStates.CONNECTED_REMOTE) {
                                            retryCount = CONNECTION_RETRY;
                                            triggerTo(openTalrarenBinderStates.TRY_REMOTE_CONNECTION, Constants.TRIGGER_PRIORITY.LOW);
                                        } else if (handler.getOpenTalrarenDevice().getOpenTalrarenState() == Constants.openTalrarenStates.CONNECTED_REMOTE) {
                                            setTimeout(LOCAL_RETRY_TIMEOUT);
                                            triggerTo(openTalrarenBinderStates.CONNECTED, Constants.TRIGGER_PRIORITY.LOW);
                                        } else {
                                            triggerTo(openTalrarenBinderStates.WAITING_NETWORK, Constants.TRIGGER_PRIORITY.LOW);
                                        }
                                    }
                                } else {
                                    triggerTo(openTalrarenBinderStates.TRY_SEARCH, Constants.TRIGGER_PRIORITY.LOW);
                                    setTimeout(SEARCH_TIMEOUT);
                                }
                            } else {
                                Thread.sleep(SLEEP_TIME);
                            }
                        }
                        break;
                    // Losing wifi during a local attempt sends the machine back to choose a route
                    // again.
                    case 4: //TRY_LOCAL_CONNECTION:
                        if (!Globals.hasWifi) {
                            triggerTo(openTalrarenBinderStates.WAITING_NETWORK, Constants.TRIGGER_PRIORITY.LOW);
                        } else {
                            if (createLocalConnection() && !stopMachine) {
                                handler.setConnected(true);
                                // For connection states 0 and 1 the handler is told of a new local
                                // connection. For any other state the timer is armed and the
                                // device switches its connection over.
                                if (handler.getOpenTalrarenDevice().getConnectionState() == 1 || handler.getOpenTalrarenDevice().getConnectionState() == 0) {
                                    handler.onConnection(true);
                                } else {
                                    setTimeout(LOCAL_RETRY_TIMEOUT);
                                    handler.getOpenTalrarenDevice().changeConnection(true);
                                }
                                triggerTo(openTalrarenBinderStates.CONNECTED, Constants.TRIGGER_PRIORITY.LOW);
                            } else {
                                // retryCount still holds what the search phase left. With
                                // SEARCH_RETRY 1 and an answer before the timeout, the first
                                // failed connect drops it to 0 and moves to remote. While attempts
                                // remain, no trigger is queued, so the same state retries after
                                // the 3000 ms sleep.
                                if (!stopMachine) {
                                    handler.setConnected(false);
                                    // retryCount - 1 is the count that remains once the decrement
                                    // below has run.
                                    onError("", "RETRY LOCAL CONNECTION: " + (retryCount - 1));
                                    if (!Globals.hasNetworkConnection) {
                                        setUseRemote(false);
                                        triggerTo(openTalrarenBinderStates.WAITING_NETWORK, Constants.TRIGGER_PRIORITY.LOW);
                                    } else if (--retryCount <= 0) {
                                        handler.closeConnection();
                                        setUseRemote(true);
                                        triggerTo(openTalrarenBinderStates.TRY_REMOTE_CONNECTION, Constants.TRIGGER_PRIORITY.LOW);
                                        retryCount = CONNECTION_RETRY;
                                    }
                                    Thread.sleep(CONNECTION_RETRY_TIME);
                                }
                            }
                        }
                        break;
                    // Success here means only that the remote host is reachable; no socket is
                    // opened by createRemoteConnection.
                    case 5: //TRY_REMOTE_CONNECTION:
                        Log.i("OPEN_TALRAREN_LIB", "TRY REMOTE CONNECTION: " + retryCount);
                        if (createRemoteConnection() && !stopMachine) {
                            handler.setConnected(true);
                            handler.onConnection(false);
                            triggerTo(openTalrarenBinderStates.CONNECTED, Constants.TRIGGER_PRIORITY.LOW);
                            // For a server that also has a local address, the timer makes
                            // CONNECTED try local access again after LOCAL_RETRY_TIMEOUT.
                            if (!handler.getOpenTalrarenServer().isRemote()) {
                                setTimeout(LOCAL_RETRY_TIMEOUT);
                            }
                        } else {
                            if (!stopMachine) {
                                handler.setConnected(false);
                                onError("", "RETRY REMOTE CONNECTION: " + (retryCount - 1));
                                if (!Globals.hasNetworkConnection) {
                                    setUseRemote(false);
                                    triggerTo(openTalrarenBinderStates.WAITING_NETWORK, Constants.TRIGGER_PRIORITY.LOW);
                                } else if (--retryCount <= 0) {
                                    handler.closeConnection();
                                    if (Globals.hasWifi && !handler.getOpenTalrarenServer().isRemote()) {
                                        setUseRemote(false);
                                        retryCount = SEARCH_RETRY;
                                        triggerTo(openTalrarenBinderStates.TRY_SEARCH, Constants.TRIGGER_PRIORITY.LOW);
                                    } else {
                                        retryCount = CONNECTION_RETRY;
                                    }
                                }
                                Thread.sleep(CONNECTION_RETRY_TIME);
                            }
                        }
                        break;
                    case 6: //CONNECTED:
                        // Periodic return to local access. For example, a remote session on wifi
                        // with connection state other than 1 starts a new search after 180000 ms
                        // (10000 outside production), and the timer is rearmed first so this does
                        // not repeat on every pass.
                        if (handler.getOpenTalrarenDevice().getConnectionState() != 1 && !handler.getOpenTalrarenServer().isRemote() && isTimeoutElapsed() && Globals.hasWifi) {
                            setUseRemote(false);
                            setTimeout(LOCAL_RETRY_TIMEOUT);
                            if (!handler.isConnected()) {
                                triggerTo(openTalrarenBinderStates.WAITING_NETWORK, Constants.TRIGGER_PRIORITY.LOW);
                            } else {
                                Log.i("OPEN_TALRAREN_LIB " + handler.getOpenTalrarenServer().getHumanName() + ":" + handler.getOpenTalrarenServer().getUniqueID(), "Retry local connection");
                                retryCount = SEARCH_RETRY;
                                triggerTo(openTalrarenBinderStates.TRY_SEARCH, Constants.TRIGGER_PRIORITY.LOW);
                            }
                        } else {
                            // A lost handler connection is closed and reported, and the machine
                            // starts over from route selection.
                            if (!handler.isConnected()) {
                                handler.closeConnection();
                                handler.onDisconnection(false);
                                triggerTo(openTalrarenBinderStates.WAITING_NETWORK, Constants.TRIGGER_PRIORITY.LOW);
                            } else {
                                Thread.sleep(SLEEP_TIME);
                            }
                        }
                        break;
                    case 7: //DISCONNECTED:
                        Thread.sleep(SLEEP_TIME);
                        break;
                    // Shutdown passes through DESTROYED, whose step ends the loop after that pass.
                    case 8: //SHUTTING_DOWN:
                        triggerTo(openTalrarenBinderStates.DESTROYED, Constants.TRIGGER_PRIORITY.HIGHEST);
                        break;
                    case 9: //STOPPED:
                        // Pending triggers are discarded so that STAND_BY is the next state
                        // applied.
                        triggerQueue.clear();
                        triggerTo(openTalrarenBinderStates.STAND_BY, Constants.TRIGGER_PRIORITY.HIGHEST);
                        break;
                    case 10: //DESTROYED:
                        stopThread();
                        break;

                }
            } catch (Exception e) {
                // An interrupt during any sleep ends the thread. Any other exception is dropped,
                // and the next pass repeats the same state's step.
                if (e.getClass() == InterruptedException.class) {
                    stopThread();
                }
            }
        }
        Log.w("OPEN_TALRAREN_LIB", "BINDER DESTROYED");
    }


    /**
     * Refreshes info from the handler before searching, so onSearchResult updates the current
     * record. A true result moves the machine to wait SEARCH_TIMEOUT for an answer.
     */
    private boolean makeSearch() {
        info = handler.getOpenTalrarenServer();
        OpenTalrarenManager mgr = handler.getOpenTalrarenDevice().getOpenTalrarenManager();
        return mgr.m_finder.Search(handler.productID, handler.getOpenTalrarenServer().getUniqueID(), info.getSearchMode());
    }

    /**
     * The loop exits when it next checks isRunning. Clearing the queue ensures no further state is
     * applied.
     */
    private void stopThread() {
        activePriority = 0;
        triggerQueue.clear();
        isRunning = false;
    }

    /**
     * Goes through SHUTTING_DOWN and then DESTROYED. destroy jumps to DESTROYED directly.
     */
    public void onDestroy() {
        triggerTo(openTalrarenBinderStates.SHUTTING_DOWN, Constants.TRIGGER_PRIORITY.HIGHEST);
    }

    /**
     * After the clear, a LOW trigger with activePriority still nonzero hits the empty-queue case
     * of triggerTo and is placed at the front.
     */
    void disconnect() {
        triggerQueue.clear();
        triggerTo(openTalrarenBinderStates.STAND_BY, Constants.TRIGGER_PRIORITY.LOW);
    }

    /**
     * Only sets the flag; run acts on it at the top of its next pass, so the current step finishes
     * first.
     */
    public void stopMachine() {
        stopMachine = true;
    }

    /**
     * True whenever the current state is STAND_BY, including the state right after start.
     */
    public boolean isStopped() {
        return openvimar_binder_state == openTalrarenBinderStates.STAND_BY;
    }

    /**
     * The non-immediate path blocks the caller for 500 ms before queueing a reconnect. An
     * interrupt during that sleep is ignored.
     */
    public void onDisconnection(boolean immediate) {
        setUseRemote(false);
        if (immediate) {
            triggerTo(openTalrarenBinderStates.STAND_BY, Constants.TRIGGER_PRIORITY.LOW);
        } else {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
            triggerTo(openTalrarenBinderStates.WAITING_NETWORK, Constants.TRIGGER_PRIORITY.LOW);
        }
    }


    /**
     * Resolves the server's IP string into dstAddress and dstPort for createLocalConnection. If
     * the lookup throws, the previous values are kept. Callers in this class ignore the returned
     * value.
     */
    public boolean setLocalConnection() {
        try {
            dstAddress = InetAddress.getByName(handler.getOpenTalrarenServer().getIpAddress());
            dstPort = handler.getOpenTalrarenServer().getIpPort();
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * A trigger is skipped only when the queue is empty and the machine is already in that state.
     * NONE appends in FIFO order without counting priority. HIGHEST, or any priority while none is
     * active, goes to the front. LOW while activePriority is nonzero goes to index 1, behind the
     * pending head. For example, [STAND_BY] with activePriority 1 plus a LOW WAITING_NETWORK gives
     * [STAND_BY, WAITING_NETWORK] and activePriority 2.
     */
    private synchronized void triggerTo(openTalrarenBinderStates trigger, Constants.TRIGGER_PRIORITY priority) {
        synchronized (lock) {
            if (triggerQueue.isEmpty() && openvimar_binder_state == trigger) {
            } else {
                if (priority != Constants.TRIGGER_PRIORITY.NONE) {
                    if (activePriority != 0 && priority != Constants.TRIGGER_PRIORITY.HIGHEST) {
                        try {
                            triggerQueue.add(1, trigger);
                        } catch (IndexOutOfBoundsException exc) {
                            // add(1, …) throws on an empty queue, so the trigger goes to the front
                            // instead.
                            triggerQueue.addFirst(trigger);
                        }
                    } else {
                        triggerQueue.addFirst(trigger);
                    }
                    activePriority++;
                } else {
                    triggerQueue.addLast(trigger);
                }
            }
        }
    }


    /**
     * Appended with NONE, so it runs after anything already queued, such as the STAND_BY queued by
     * start.
     */
    public boolean connect() {
        triggerTo(openTalrarenBinderStates.WAITING_NETWORK, Constants.TRIGGER_PRIORITY.NONE);
        return true;
    }

    public void destroy() {
        triggerTo(openTalrarenBinderStates.DESTROYED, Constants.TRIGGER_PRIORITY.HIGHEST);
    }


    /**
     * Requires a socket, the handler's connected flag, and a socket that is neither closed nor
     * shut down in either direction.
     */
    public boolean checkConnection() {
        return (handler.getConnection() != null) &&
                handler.isConnected() &&
                !handler.getConnection().isClosed() &&
                !handler.getConnection().isInputShutdown() &&
                !handler.getConnection().isOutputShutdown();
    }

    /**
     * True for a remote-only server, or while the machine has fallen back to remote for a local
     * one.
     */
    public boolean isRemoteConnection() {
        return handler.getOpenTalrarenServer().isRemote() || useRemote;
    }

    /**
     * Clears the device's redirected-mobile flag whenever the network is missing or the host
     * proves reachable. An unreachable host reports "-4", and any exception simply yields false.
     */
    public boolean createRemoteConnection() {
        try {
            if (!Globals.hasWifi && !Globals.hasMobile) {
                Log.e("OPEN_TALRAREN_LIB " + handler.getOpenTalrarenServer().getHumanName() + ":" + handler.getOpenTalrarenServer().getUniqueID(), "createRemoteConnection: network not available");
                handler.getOpenTalrarenDevice().setRedirectedMobile(false);
                return false;
            } else {
                // The host checked for reachability is the address part of the server's
                // getVCloudAddress URL.
                String host = ConnectivityInfo.extractAddressFromUrl(handler.getOpenTalrarenServer().getVCloudAddress());

                //check connection on primary interface
                Log.i("OPEN_TALRAREN_LIB " + handler.getOpenTalrarenServer().getHumanName() + ":" + handler.getOpenTalrarenServer().getUniqueID(), "createRemoteConnection: Check internet connection on primary interface");
                if (ConnectivityInfo.hasInternetConnection(host)) {
                    handler.getOpenTalrarenDevice().setRedirectedMobile(false);
                    Log.i("OPEN_TALRAREN_LIB " + handler.getOpenTalrarenServer().getHumanName() + ":" + handler.getOpenTalrarenServer().getUniqueID(), "createRemoteConnection: Found internet connection and server is online");
                    return true;
                } else {
                    onError("-4", "Vcloud server unreacheable");
                    return false;
                }
            }
        } catch (Exception e) {
            Log.e("OPEN_TALRAREN_LIB", "createRemoteConnection exception: " + e.getLocalizedMessage());
            return false;
        }
    }


    public boolean createLocalConnection() {
        Socket socket = null;
        //close old connection if exists
        if (handler.getConnection() != null && handler.isConnected()) {
            handler.closeConnection();
        }
        try {
            eventTime = System.currentTimeMillis();
            socket = new Socket();
            SocketAddress socketAddr = new InetSocketAddress(dstAddress, dstPort);
            Log.w("OPEN_TALRAREN_LIB", "[NETWORK] OPEN-TALRAREN Attempt to " + handler.getOpenTalrarenServer().getIpAddress() + " port: " + handler.getOpenTalrarenServer().getIpPort());
            // Uses the address resolved by setLocalConnection and waits at most CONNECT_TIMEOUT
            // (5000 ms).
            socket.connect(socketAddr, CONNECT_TIMEOUT);
            Log.e("OPEN_TALRAREN_LIB Binder Socket connection elapsed time:", (System.currentTimeMillis() - eventTime) + " ms");
            socket.setKeepAlive(true);
            // With a 1000 ms read timeout, a blocking read on this socket throws
            // SocketTimeoutException after one second with no data.
            socket.setSoTimeout(READ_TIMEOUT);
            // The socket is handed to the handler before openChannels, which needs it. A false
            // from openChannels returns false with the socket still set in the handler.
            handler.setConnection(socket);
            if (!handler.openChannels()) {
                //unable to open channels
                return false;
            }
            handler.setConnected(true);
            Log.w("OPEN_TALRAREN_LIB", "[NETWORK] OPEN-TALRAREN - CONNECTED TO OPEN-TALRAREN SERVER");
            return true;
        } catch (Exception e) {
            Log.w("OPEN_TALRAREN_LIB", "[NETWORK] OPEN-TALRAREN - ERROR SETTING UP CONNECTION");
            // On any exception the handler's connection is cleared, so checkConnection reports
            // false.
            handler.setConnection(null);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Arms the single shared timer, replacing any wait already in progress.
     */
    private void setTimeout(int timeoutMS) {
        startTime = System.currentTimeMillis();
        timeout = timeoutMS;
    }

    private boolean isTimeoutElapsed() {
        // Strict comparison: after setTimeout(3000) at time t, this becomes true from t + 3001.
        // With the initial timeout of 0, it is true once a millisecond has passed since startTime.
        return (System.currentTimeMillis() - startTime > timeout);
    }

    /**
     * Reacts only to wifi going from off to on. It mirrors the local-retry branch of CONNECTED but
     * acts at once instead of waiting for the timer. retryCount keeps its current value, and the
     * timer is rearmed so CONNECTED does not repeat the switch.
     */
    @Override
    public void onConnectedWifi() {
        if (!oldWifiState) {
            oldWifiState = true;
            if (handler.getOpenTalrarenDevice().getConnectionState() != 1 && !handler.getOpenTalrarenServer().isRemote()) {
                setUseRemote(false);
                setTimeout(LOCAL_RETRY_TIMEOUT);
                if (!handler.isConnected()) {
                    triggerTo(openTalrarenBinderStates.WAITING_NETWORK, Constants.TRIGGER_PRIORITY.LOW);
                } else {
                    triggerTo(openTalrarenBinderStates.TRY_SEARCH, Constants.TRIGGER_PRIORITY.LOW);
                }
            } else if (!handler.getOpenTalrarenServer().isRemote()) {
                setTimeout(LOCAL_RETRY_TIMEOUT);
            }
            Log.e("OPEN_TALRAREN_LIB Binder : Changed connection state", "Wifi connected");
        }
    }

    /**
     * Acts only when wifi goes from on to off. A local session is always reported as lost, while a
     * remote session is dropped only if mobile is also down. The trigger is skipped when the
     * machine is already waiting for a network.
     */
    @Override
    public void onDisconnectedWifi() {
        if (oldWifiState) {
            oldWifiState = false;
            Log.e("OPEN_TALRAREN_LIB Binder : Changed connection state", "Wifi disconnected");
            if (handler.getOpenTalrarenDevice().getConnectedLocal()) {
                handler.onDisconnection(false);
                if (openvimar_binder_state != openTalrarenBinderStates.WAITING_NETWORK) {
                    triggerTo(openTalrarenBinderStates.WAITING_NETWORK, Constants.TRIGGER_PRIORITY.LOW);
                }
            }
            if (handler.getOpenTalrarenDevice().getConnectedRemote()) {
                if (!Globals.hasMobile) {
                    handler.closeConnection();
                    handler.onDisconnection(false);
                    if (openvimar_binder_state != openTalrarenBinderStates.WAITING_NETWORK) {
                        triggerTo(openTalrarenBinderStates.WAITING_NETWORK, Constants.TRIGGER_PRIORITY.LOW);
                    }
                }
            }
        }
    }

    /**
     * Only records the change. WAITING_NETWORK reads Globals directly, so no trigger is needed.
     */
    @Override
    public void onConnectedMobile() {
        if (!oldMobileState) {
            oldMobileState = true;
            Log.e("OPEN_TALRAREN_LIB Binder : Changed connection state", "Mobile connected");
        }
    }

    /**
     * A remote session survives losing mobile while wifi is still up; otherwise it is closed and
     * the machine returns to route selection.
     */
    @Override
    public void onDisconnectedMobile() {
        if (oldMobileState) {
            oldMobileState = false;
            Log.e("OPEN_TALRAREN_LIB Binder : Changed connection state", "Mobile disconnected");
            if (handler.getOpenTalrarenDevice().getConnectedRemote()) {
                if (!Globals.hasWifi) {
                    handler.closeConnection();
                    handler.onDisconnection(false);
                    if (openvimar_binder_state != openTalrarenBinderStates.WAITING_NETWORK) {
                        triggerTo(openTalrarenBinderStates.WAITING_NETWORK, Constants.TRIGGER_PRIORITY.LOW);
                    }
                }
            }
        }
    }

    /**
     * Forwards the error code and detail text unchanged to the handler.
     */
    public void onError(String error, String info) {
        handler.onError(error, info);
    }

    public InetAddress getDstAddress() {
        return dstAddress;
    }

    /**
     * Sets the target of the next createLocalConnection. setLocalConnection overwrites this from
     * the server record.
     */
    public void setDstAddress(final InetAddress dstAddress) {
        this.dstAddress = dstAddress;
    }

    public int getDstPort() {
        return dstPort;
    }

    public void setDstPort(final int dstPort) {
        this.dstPort = dstPort;
    }

    public boolean isUseRemote() {
        return useRemote;
    }

    /**
     * Read by isRemoteConnection. run clears it whenever it returns to local or network selection.
     */
    public void setUseRemote(final boolean useRemote) {
        this.useRemote = useRemote;
    }


    /**
     * A null result is ignored, and a result with isExist true parks the machine in STAND_BY with
     * HIGHEST priority. Other results count only while a search is in progress. Return code 0
     * copies the found address and details into info. In a search mode, the record is also moved
     * to the found unique ID: the manager and device are told, the finder subscription follows the
     * new ID and search mode is cleared. The address is then resolved again and a local connection
     * is queued. A nonzero code is only reported, so the WAITING_SEARCH_RESPONSE timeout decides
     * what happens next.
     */
    public void onSearchResult(final ServerInfo result) {
        if (result == null) {
            return;
        }
        if (result.isExist()) {
            triggerTo(openTalrarenBinderStates.STAND_BY, Constants.TRIGGER_PRIORITY.HIGHEST);
        } else {
            if (openvimar_binder_state != openTalrarenBinderStates.TRY_SEARCH && openvimar_binder_state != openTalrarenBinderStates.WAITING_SEARCH_RESPONSE) {
                //not waiting for an answer
            } else {
                if (result.getReturnCode() == 0) {
                    info.setIpAddress(result.getIpAddress());
                    info.setIpPort(result.getIpPort());
                    info.setProduct(result.getProduct());
                    info.setFwVersion(result.getFwVersion());
                    info.setMode(result.getMode());
                    info.setStatus(result.getStatus());
                    info.setReturnCode(result.getReturnCode());
                    if (info.getSearchMode() != OpenTalrarenManager.SEARCH_MODE_NONE) {
                        handler.getOpenTalrarenDevice().getOpenTalrarenManager().onDeviceFound(info.getUniqueID(), result.getUniqueID());
                        handler.getOpenTalrarenDevice().onDeviceFound(result.getUniqueID());
                        handler.getOpenTalrarenDevice().getOpenTalrarenManager().substDevice(info.getUniqueID(), result.getUniqueID());
                        handler.getOpenTalrarenDevice().getOpenTalrarenManager().m_finder.unsubscribe(info.getUniqueID());
                        handler.getOpenTalrarenDevice().getOpenTalrarenManager().m_finder.subscribe(result.getUniqueID(), this);
                        info.setUniqueID(result.getUniqueID());
                        info.setSearchMode(OpenTalrarenManager.SEARCH_MODE_NONE);
                    }
                    Log.w("OPEN_TALRAREN_LIB", "Binder-> deviceID: " + info.getUniqueID() + " IPAddress: " + info.getIpAddress() + " IPPort: " + info.getIpPort());
                    setLocalConnection();
                    triggerTo(openTalrarenBinderStates.TRY_LOCAL_CONNECTION, Constants.TRIGGER_PRIORITY.LOW);
                } else {
                    Log.e("OPEN_TALRAREN_LIB Binder: Search error: ", "" + (int) result.getReturnCode());
                    onError("Search error", "" + (int) result.getReturnCode());
                }
            }
        }
    }
}
