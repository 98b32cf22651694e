/*
 * Runs a background thread that receives JSON messages for one device handler and turns them into
 * handler callbacks. The loop in run() is a state machine: each pass takes its next state from a
 * queue filled by triggerTo(), and other threads steer it through onConnection(),
 * onDisconnection(), stopMachine() and onDestroy(). Messages come either line by line from the
 * handler's local reader or from msgQueue, which putMsg() fills for remote links. A response is
 * matched to its command through cmdSentQueue by msg_id, so putCmdSent() must run before the reply
 * is decoded. Requests (status changes, expiry) are decoded and, when asked, answered through the
 * handler's speaker.
 */
package com.talraren.openvimar;

import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The listener receive and decode
 * messages from the Server.
 *
 */
class Listener extends Thread{
    /**
     * States of the loop in run(). Each pass performs the action of the current state, and a state
     * is left only when a new one is polled from triggerQueue.
     */
    private enum openTalrarenListenerStates{ STAND_BY, WAITING_CONNECTION, WAITING_MESSAGE, DECODE_MESSAGE, SHUTING_DOWN, STOPPED, DESTROYED};
    private openTalrarenListenerStates openvimar_listener_state;
    private boolean oldMode = Constants.productionMode;
    /**
     * Keepalive window. When no message arrives for this many ms while waiting, run() restarts the
     * window and, in production mode, asks the speaker to attach again.
     */
    private final int TIMEOUT_KEEPALIVE=30000;//Max time for a ping response
    public boolean isRunning = false;
    final int SLEEP_TIME = 100;//Thread sleep time in ms.
    /**
     * Number of priority triggers still pending. triggerTo() increments it for every non-NONE
     * trigger, and each real state change decrements it, never below zero. While it is above zero,
     * new LOW or HIGH triggers go behind the head of the queue instead of in front.
     */
    private int activePriority = 0;
    /**
     * lock guards triggerQueue, lockm guards cmdSentQueue and the active command, and lockh guards
     * msgQueue; other threads reach each queue through its own monitor.
     */
    private Object lock, lockm, lockh;
    private final openTalrarenListenerStates initial_state;
    /**
     * Command last registered by waitingResponse(). Its msg_id is passed to the speaker's
     * clearCommand() on disconnection, and the field is reset once a response is decoded
     * successfully.
     */
    private OpenTalrarenCommand openvimar_active_command;
    /**
     * Pending states. run() takes one per pass; when the queue is empty, the current state is kept
     * and executed again.
     */
    private LinkedList<openTalrarenListenerStates> triggerQueue;
    /**
     * Sent commands awaiting a reply, keyed by msg_id. decodeResponse() only handles messages
     * whose msg_id is present here, and it removes the entry after a successful decode.
     */
    public HashMap<String,OpenTalrarenCommand> cmdSentQueue;
    /**
     * Raw messages handed over by putMsg() or putFirstMsg() for non-local connections;
     * readRemoteData() consumes one per WAITING_MESSAGE pass.
     */
    private LinkedList<String> msgQueue;
    /**
     * Start of the current keepalive window, set by setTimeout() and compared in
     * isTimeoutElapsed().
     */
    private long startTime = 0; //Time of ping request, used to calculate a time out
    /**
     * Time of the last enqueue by putMsg(), putFirstMsg() or putCmdSent(); run() logs the gap to
     * the moment a message is read.
     */
    private long eventtime = 0;//responseTime (for debug messages)
    private int timeout = 0; //timeout in MSEC
    /**
     * Last received message. The read methods or setCmdResponse() write it, and the DECODE_MESSAGE
     * state decodes it.
     */
    private String cmdResponse;
    byte[] pkt = new byte[1000];
    byte[] raw_pkt = new byte[1000];
    int readlen = 0, len = 0;

    /**
     * Set from another thread by stopMachine(). run() sees it at the top of its next pass, clears
     * all queues and forces STAND_BY.
     */
    private boolean stopMachine = false;
    OpenTalrarenHandler handler;


    /**
     * Constructor: Set the state machine
     * initial state, the default is
     * STAND_BY
     * @param handler the openTalraren device handler for which the commands must be generated
     */
    public Listener(OpenTalrarenHandler handler){
        // Each lock object serves one queue, so enqueuing a message never waits on the trigger
        // queue's monitor.
        lock = new Object();
        lockm = new Object();
        lockh = new Object();
        // Starts in STAND_BY, so the loop idles until onConnection() queues WAITING_CONNECTION.
        this.initial_state = openTalrarenListenerStates.STAND_BY;
        openvimar_listener_state = this.initial_state;
        openvimar_active_command = null;
        triggerQueue = new LinkedList<>();
        cmdSentQueue = new HashMap<>();
        msgQueue = new LinkedList<>();
        this.handler = handler;
    }

    /**
     * Get the listener state
     * @return the listener state
     */
    public openTalrarenListenerStates getOpenTalrarenListenerState(){
        // Returns the state being executed, not any pending state still in triggerQueue.
        return openvimar_listener_state;
    }

    /**
     * Set the state machine.
     *
     * @param state the state of ListenerService
     */
    private void setOpenTalrarenListenerState(openTalrarenListenerStates state){
        String dm = "";
        // A null state means the queue was empty, and an identical state is not a change. In both
        // cases the current state, the log and the priority count stay untouched.
        if(state==null)return;
        if (state==openvimar_listener_state) return;
        dm = "Listener Status changed: "+state+" (FROM:"+openvimar_listener_state+") priority: "+activePriority;
        Log.w("OPEN_TALRAREN_LIB "+handler.getOpenTalrarenServer().getHumanName()+":"+
                handler.getOpenTalrarenServer().getUniqueID(),dm);
        openvimar_listener_state = state;
        // Each real transition consumes one pending priority trigger. For example, two HIGH
        // triggers raise activePriority to 2, and the two transitions they cause bring it back to
        // 0.
        if (activePriority>0) activePriority--;
        // Reports the same log text to the handler, with the constant 4 as second argument.
        handler.onStatusChange(dm, 4);
    }

    /**
     * Retrive and remove the state from the queue
     * @return the state, or null if queue is empty
     */
    private openTalrarenListenerStates poll(){
        // Uses the same monitor as triggerTo(), so a state cannot be added and removed at the same
        // time.
        synchronized (lock){return triggerQueue.poll();}
    }

    /**
     * Insert the state in the state queue
     * according to specified priority:
     * priority low:    Add to the tail of the state queue.
     * priority high:   Add after top of priority state queue.
     * @param state state to run
     * @param priority State priority
     */
    private synchronized void triggerTo(openTalrarenListenerStates state, Constants.TRIGGER_PRIORITY priority) {
        synchronized (lock) {
            //Nothing pending and already in the requested state
            if (triggerQueue.isEmpty() && state == openvimar_listener_state) return;
            if (priority != Constants.TRIGGER_PRIORITY.NONE) {
                // With no priority trigger pending, or for HIGHEST, the state jumps to the front.
                // Otherwise it goes to index 1, behind the current head. For example, queue [A, X]
                // plus B at HIGH while a priority is pending gives [A, B, X].
                if ((activePriority == 0) || (priority == Constants.TRIGGER_PRIORITY.HIGHEST)) {
                    triggerQueue.addFirst(state);
                } else {
                    try {
                        this.triggerQueue.add(1, state);
                    } catch (IndexOutOfBoundsException ioobe) {
                        this.triggerQueue.addFirst(state);
                    }
                }
                // Counted even when the state lands at index 1; setOpenTalrarenListenerState()
                // takes it back off on the next transition.
                activePriority++;
            } else this.triggerQueue.addLast(state);
        }
    }

    /**
     * 	The main loop of ListenerService
     * 	The generation of internal state change are managed
     *  in a triggered queue
     */
    public void run() {
        // Runs until stopThread() clears isRunning; the current pass always finishes first.
        while (isRunning) {
            try {
                if(oldMode != Constants.productionMode) {
                    oldMode = Constants.productionMode;
                }
                // Stop request: everything pending is dropped before STAND_BY is queued at
                // HIGHEST, so no earlier trigger, command or message survives the stop.
                if (stopMachine) {
                    openvimar_active_command=null;
                    triggerQueue.clear();
                    cmdSentQueue.clear();
                    msgQueue.clear();
                    stopMachine=false;
                    triggerTo(openTalrarenListenerStates.STAND_BY,Constants.TRIGGER_PRIORITY.HIGHEST);
                }
                // At most one queued state is applied per pass. With an empty queue the current
                // state repeats, which is how the waiting states poll.
                setOpenTalrarenListenerState(poll());
                switch (openvimar_listener_state) {
                    case STAND_BY:
                        // Idle state: nothing happens until another thread queues a state.
                        Thread.sleep(100);
                        break;
                    case WAITING_CONNECTION:
                        // Once connected, a fresh keepalive window is armed before listening;
                        // otherwise the connection is checked again after 100 ms.
                        if (handler.isConnected()) {
                            triggerTo(openTalrarenListenerStates.WAITING_MESSAGE, Constants.TRIGGER_PRIORITY.LOW);
                            setTimeout(TIMEOUT_KEEPALIVE);
                        } else Thread.sleep(100);
                        break;
                    case WAITING_MESSAGE:
                        // A dropped connection sends the machine back to waiting for one.
                        if (!handler.isConnected()) {
                            triggerTo(openTalrarenListenerStates.WAITING_CONNECTION, Constants.TRIGGER_PRIORITY.LOW);
                        } else {
                            // Each message restarts the keepalive window and is handed to
                            // DECODE_MESSAGE through cmdResponse.
                            if (messageReceived()) {
                                Log.e("OPEN_TALRAREN_LIB Listener Response received elapsed time:", ((System.currentTimeMillis()) - eventtime) + " ms");
                                setTimeout(TIMEOUT_KEEPALIVE);
                                triggerTo(openTalrarenListenerStates.DECODE_MESSAGE, Constants.TRIGGER_PRIORITY.LOW);
                            } else if (isTimeoutElapsed()) {
                                setTimeout(TIMEOUT_KEEPALIVE);
                                if (Constants.productionMode) {
                                    handler.m_speaker.Attach();
                                }
                            } else Thread.sleep(SLEEP_TIME);
                        }
                        break;
                    case DECODE_MESSAGE:
                        // The decode result is ignored here. Malformed input reaches the handler
                        // only through the onError() calls inside the decode methods, or not at
                        // all.
                        decodeMessages(cmdResponse);
                        // Queued at the tail, so pending priority triggers run first. From
                        // WAITING_CONNECTION a still-open link leads straight back to
                        // WAITING_MESSAGE.
                        triggerTo(openTalrarenListenerStates.WAITING_CONNECTION, Constants.TRIGGER_PRIORITY.NONE);
                        break;
                    case SHUTING_DOWN:
                        // Shutdown passes through DESTROYED on the next pass, where stopThread()
                        // ends the loop.
                        triggerTo(openTalrarenListenerStates.DESTROYED, Constants.TRIGGER_PRIORITY.HIGHEST);
                        break;
                    case STOPPED:
                        // Discards everything queued so that STAND_BY is the only next state.
                        triggerQueue.clear();
                        triggerTo(openTalrarenListenerStates.STAND_BY, Constants.TRIGGER_PRIORITY.HIGHEST);
                        break;
                    case DESTROYED:
                        stopThread();
                        break;
                }
            } catch (Exception e) {
                // Only an interrupt stops the thread. Any other exception is swallowed, and the
                // loop carries on with the same state on the next pass.
                if (e.getClass()== InterruptedException.class) {
                    stopThread();
                }
            }
        }
        Log.w("OPEN_TALRAREN_LIB","LISTENER DESTROYED");
    }

    /**
     * Forward decoded results straight to the handler.
     */
    public void onChangeStatus(HashMap<Integer,OpenTalrarenObject> objects){
        handler.onChangeStatus(objects);
    }
    public void onCommandResponse(String msg_id, String reply, HashMap<Integer,OpenTalrarenObject> objects){
        handler.onCommandResponse(msg_id,reply,objects);
    }
    public void onExpire(String reason){
        handler.onExpire(reason);
    }
    public void onError(String msgId, String error){
        handler.onError(msgId,error);
    }

    /**
     * Returns true at once when connected. Otherwise it blocks SLEEP_TIME ms before returning
     * false, so a caller looping on it polls every 100 ms.
     */
    private boolean establishedConnection() throws InterruptedException {
        if(handler.isConnected()) { return true; }
        else {
            Thread.sleep(SLEEP_TIME);
            return false;
        }
    }

    /**
     *  Set Command reponse for a requested commnd
     *
     * @param cmdResponse the received response
     */
    public void setCmdResponse(String cmdResponse) {
        // The value is decoded only when the loop is in DECODE_MESSAGE, and a later read
        // overwrites it.
        this.cmdResponse = cmdResponse;
    }

    private boolean messageReceived() throws InterruptedException {
        // Connection state 1 reads from the handler's local stream. Any other non-zero state takes
        // the queued remote messages, and 0 reports nothing received.
        if (handler.getOpenTalrarenDevice().getConnectionState()==1){//Manage local communication
            return readLocalData();
        } else if (handler.getOpenTalrarenDevice().getConnectionState()!=0) { //Manage remote communication
            return readRemoteData();
        } else return false;
    }

    private boolean readRemoteData() {
        // Takes one message per call from the head, under the same lock as putMsg(), so messages
        // added by putFirstMsg() are read before older ones.
        synchronized (lockh) {
            if (msgQueue!=null) if (!msgQueue.isEmpty()) {
                cmdResponse = msgQueue.pollFirst();
                return true;
            }
            return false;
        }
    }

    private boolean readLocalData() {
        // Without an input stream the link is treated as closed: the handler closes it, and the
        // machine goes to STAND_BY.
        if(handler.in == null){
            connectionClosed(false);
            return false;
        }
        try {
            // Blocks until a line arrives, the stream ends, or the socket's read timeout expires.
            // A null line (end of stream) yields readlen 0 and therefore false.
            cmdResponse = handler.in.readLine();

            if(cmdResponse != null){
                readlen = cmdResponse.length();
                Log.i("OPEN_TALRAREN_LIB Listener local data received: ",cmdResponse);
            }
            else {
                readlen = 0;
            }
            if (readlen < 0) {
                Log.w("OPEN_TALRAREN_LIB","[VAPP_LIB] OPEN-TALRAREN GOT READLEN=" + readlen);
                return false;
            }
        } catch (SocketTimeoutException e) {
            return false;
        } catch (IOException e) {
            connectionClosed(false);
            return false;
        }
        // An empty line also counts as nothing received.
        return (readlen > 0);
    }

    /**
     * Closes through the handler, reports the disconnection with the given flag, and queues
     * STAND_BY at LOW priority, ahead of pending states that were queued without priority.
     */
    private void connectionClosed(boolean useTriggerQueue){
        handler.closeConnection();
        handler.onDisconnection(useTriggerQueue);
        triggerTo(openTalrarenListenerStates.STAND_BY, Constants.TRIGGER_PRIORITY.LOW);
    }

    /**
     * Call this method when a connection have been made
     */
    public void onConnection(){
        // Queued at the tail; the loop leaves STAND_BY only when it polls this state.
        triggerTo(openTalrarenListenerStates.WAITING_CONNECTION, Constants.TRIGGER_PRIORITY.NONE);
    }

    /**
     * Call this method when a connection is closed.
     * Immediatly all cached commands are deleted.
     */
    public void onDisconnection() {
        // Queued commands and messages are dropped, each under its own lock, so a reply arriving
        // later finds no matching command and decodeResponse() ignores it.
        synchronized (lockm) {
            cmdSentQueue.clear();
        }
        synchronized (lockh){
            msgQueue.clear();
        }
        // Clears the speaker's pending command by the active command's msg_id, or by "0" when none
        // is set.
        if (openvimar_active_command!=null){
            handler.m_speaker.clearCommand(openvimar_active_command.getMsg_id());
        } else handler.m_speaker.clearCommand("0");
        openvimar_active_command=null;
        // Tail insert: the machine waits for the next connection after the states already pending.
        triggerTo(openTalrarenListenerStates.WAITING_CONNECTION, Constants.TRIGGER_PRIORITY.NONE);

    }

    /**
     * Call this method to stop the state machine
     * of this thread
     */
    public void stopMachine(){
        // Only sets a flag; the reset happens on the loop thread at the start of its next pass.
        stopMachine=true;
    }

    /**
     * Check if this threads is stopped
     * (not listening)
     * @return the status
     */
    public boolean isStopped(){
        // True only in STAND_BY; STOPPED, DESTROYED and every other state return false.
        return (openvimar_listener_state==openTalrarenListenerStates.STAND_BY);
    }


    /**
     * Set the last command waiting for a response
     * from the server.
     *
     * @param cmd Command which response is expected
     */
    public void waitingResponse(OpenTalrarenCommand cmd){
        synchronized (lockm) {
            // Recorded under lockm, the same monitor used for cmdSentQueue.
            openvimar_active_command = cmd;
        }
    }

    /**
     * Decode the received Json message
     *
     * @param ovmessage Json message to decode
     * @return true if all ok, false otherwise
     */
    public boolean decodeMessages(String ovmessage){
        String ovtype;
        boolean retval = false;
        JSONObject jsontest;
        try {
            jsontest = new JSONObject(ovmessage);
            // Dispatch uses a substring of the type field, and "response" is checked first. Any
            // type containing "response" goes to decodeResponse(). Invalid JSON, a missing type,
            // or a type containing neither word returns false.
            ovtype = jsontest.getString("type");

            if (ovtype.contains("response")) retval = decodeResponse(ovmessage);
            else if (ovtype.contains("request"))   retval = decodeRequest(ovmessage);
        } catch (Exception e) {}
        return retval;
    }

    /**
     * Decode the Json request message
     *
     * @param ovmessage Json message to decode
     * @return true if all ok, false otherwise
     */
    public boolean decodeRequest(String ovmessage){
        String ovfunction = "";
        String msg_id = "";
        boolean retval = false;
        boolean answer_required = false;
        JSONObject jsontest;
        String result = "1";
        int msg_function = 0;
        try {
            // A message that fails to parse or lacks a function is dropped without any reply,
            // because this branch returns before the finally block below.
            jsontest = new JSONObject(ovmessage);
            ovfunction = jsontest.getString("function");
            if(jsontest.has("answer_required")){
                // Any non-zero integer means a reply is wanted. A non-integer value throws and
                // drops the message.
                answer_required = jsontest.getInt("answer_required")!=0;
            }
        } catch (Exception e) {
            return retval;
        }
        try {
            // A missing msg_id throws here, but the finally block still runs and replies with an
            // empty id when answer_required is set.
            msg_id = jsontest.getString("msg_id"); //Used for the reply
            //Each message type has it's own reply message
            if (ovfunction.contains(OpenTalrarenFunction.desc[4])) {
                msg_function = 4;
                retval = decodeChangestatus(ovmessage);
            } else if (ovfunction.contains(OpenTalrarenFunction.desc[5])) {
                msg_function = 5;
                // decodeExpire() returns false in every case, so an expiry request is always
                // answered with result "1".
                retval = decodeExpire(ovmessage);
            }
        } catch (Exception e) {}
        finally {
            // The reply code is "0" for a handled request and "1" otherwise. For example, a valid
            // status change with answer_required 1 sends (4, msg_id, "0").
            if(retval) result = "0";
            if(answer_required)
                handler.m_speaker.sendResponse(msg_function,msg_id,result);
        }
        return retval;
    }


    public boolean decodeExpire(String ovmessage){
        try {
            // The integer reason is passed on as text. A missing or non-integer reason is
            // swallowed, and no callback happens.
            onExpire(""+ new JSONObject(ovmessage).getInt("reason"));
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Execute an action from CHANGESTATUS message;
     * Item value from received message are updated in local data structure
     *
     * @param ovmessage received Json message
     * @return true if the event has been managed, false otherwise
     */
    public boolean decodeChangestatus(String ovmessage){
        boolean retval;
        String msg_id="";
        try {
            JSONObject jsontest = new JSONObject(ovmessage);
            //Header fields are only validated here
            jsontest.getString("function");
            if(jsontest.has("answer_required")){
                jsontest.getInt("answer_required");
            }
            // Kept for onError(); if it is missing, the error is reported with an empty id.
            msg_id = jsontest.getString("msg_id");
            JSONArray jarray = jsontest.getJSONArray("objects");
            OpenTalrarenObject cv;
            OpenTalrarenItem item;
            HashMap<Integer,OpenTalrarenObject> hs = new HashMap<>();
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject obj = jarray.getJSONObject(i);
                cv = new OpenTalrarenObject();
                // Every object needs an id, and an object without one aborts the whole message.
                // With duplicate ids, the last object wins in the map.
                if(obj.has("id")) cv.setId(obj.getInt("id"));
                else throw new InvalidMessageException("Object id not found");
                if(obj.has("type")) {
                    cv.setType(obj.getString("type"));
                }
                // The integer and string setters are tried independently. A value key, read
                // afterwards, overwrites whatever current_value set.
                if(obj.has("current_value")){
                    try {
                        cv.setIcurrent_value(obj.getInt("current_value"));
                    } catch(Exception e){}
                    try {
                        cv.setCurrent_value(obj.getString("current_value"));
                    } catch(Exception e){}
                }
                if(obj.has("value")){
                    try {
                        cv.setIcurrent_value(obj.getInt("value"));
                    } catch(Exception e){}
                    try {
                        cv.setCurrent_value(obj.getString("value"));
                    } catch(Exception e){}
                }
                // items is required on each object; without it the call throws and the whole
                // message is rejected.
                JSONArray jaitem = obj.getJSONArray("items");
                for (int j = 0; j < jaitem.length(); j++) {
                    JSONObject aitem = jaitem.getJSONObject(j);
                    item = new OpenTalrarenItem();
                    // Items are keyed by name, so a name is mandatory, and a repeated name
                    // replaces the earlier item.
                    if (aitem.has("name")) {
                        item.setName(aitem.getString("name"));
                    } else  throw new InvalidMessageException("Item name not found");
                    if (aitem.has("id")) item.setId(aitem.getInt("id"));
                    if (aitem.has("type")) {
                        item.setType(aitem.getString("type"));
                    }
                    // Reads a string first and, when that string parses as an integer, also fills
                    // the integer value. If the string read fails it tries an integer, and if that
                    // fails an array of strings.
                    if (aitem.has("current_value")) {
                        try {
                            item.setCurrent_value(aitem.getString("current_value"));
                            try {
                                item.setIcurrent_value(Integer.parseInt(item.getCurrent_value()));
                            } catch (Exception iE) {
                            }
                        } catch (Exception strE) {
                            try {
                                item.setIcurrent_value(aitem.getInt("current_value"));
                            } catch (Exception s) {
                                try {//MUST BE ARRAY STRING
                                    String temps = "";
                                    JSONArray tmprray = aitem.getJSONArray("current_value");
                                    // Array elements are quoted and comma-joined, and then the
                                    // trailing comma is cut off: ["a","b"] becomes the text
                                    // "a","b" with the quotes kept. An empty array makes
                                    // substring(0, -1) throw, which leaves the value unset.
                                    for (int k = 0; k < tmprray.length(); k++)
                                        temps += "\"" + tmprray.getString(k) + "\",";
                                    item.setCurrent_value(temps.substring(0, temps.length() - 1));
                                } catch (Exception arE) {
                                }
                            }
                        }
                    }
                    // Same order as current_value, except that a string value does not also set
                    // the integer value. Because it is read second, it overrides current_value.
                    if (aitem.has("value")) {
                        try {
                            item.setCurrent_value(aitem.getString("value"));
                        } catch (Exception strE) {
                            try {
                                item.setIcurrent_value(aitem.getInt("value"));
                            } catch (Exception s) {
                                try {//MUST BE ARRAY STRING
                                    String temps = "";
                                    JSONArray tmprray = aitem.getJSONArray("value");
                                    for (int k = 0; k < tmprray.length(); k++)
                                        temps += "\"" + tmprray.getString(k) + "\",";
                                    item.setCurrent_value(temps.substring(0, temps.length() - 1));
                                } catch (Exception arE) {
                                }
                            }
                        }
                    }
                    cv.getItems().put(item.getName(), item);
                }
                hs.put(cv.getId(),cv);
            }
            // The handler receives one map for the whole message, and only after every object has
            // parsed; a failure anywhere delivers nothing.
            onChangeStatus(hs);
            retval = true;

        } catch (Exception e) {
            onError(msg_id,"CHANGE STATUS message not valid: "+e.getMessage());
            retval = false;
        }
        return retval;
    }

    /**
     * Decode the Json response message
     *
     * @param ovmessage Json message to decode
     * @return true if all ok, false otherwise
     */
    public boolean decodeResponse(String ovmessage){
        OpenTalrarenCommand c;
        String msg_id="";
        boolean retval = false;
        JSONObject jsontest;
        try {
            jsontest = new JSONObject(ovmessage);
            // A response is handled only if its msg_id was registered by putCmdSent(); an unknown
            // id returns false without touching the queue.
            msg_id = jsontest.getString("msg_id");//Used for linking request/response
            synchronized (lockm) {
                c = cmdSentQueue.get(msg_id);//Search for expected response
            }
            if(c==null){
                return false;
            }
            // Dispatch uses the function stored with the sent command, not anything in the
            // response. Any other code leaves retval false.
            switch (c.getCmd_function()){
                case 0:
                    retval = decodeAttach(c,jsontest);
                    break;
                case 1:
                    retval = decodeDetach(c,jsontest);
                    break;
                case 2:
                    retval = decodeDoaction(c,jsontest);
                    break;
                case 3:
                    retval = decodeGetstatus(c,jsontest);
                    break;
            }
        } catch (Exception e) {}
        finally {
            // Only a successful decode retires the command, removing it from cmdSentQueue, from
            // the speaker and from the active slot. A failed decode keeps the entry, so a later
            // response with the same msg_id can still match.
            if(retval) {//Remove from cmd queue
                if (msg_id != null) {
                    synchronized (lockm) {
                        cmdSentQueue.remove(msg_id);
                    }
                }
                handler.m_speaker.clearCommand(msg_id);
                openvimar_active_command=null;
            }
        }
        return retval;
    }

    /**
     * Appends a remote message for readRemoteData(); the timestamp feeds the elapsed-time log in
     * run().
     */
    void putMsg(String msg){
        synchronized (lockh){
            eventtime = (System.currentTimeMillis());
            msgQueue.add(msg);
        }
    }
    /**
     * Puts a message at the head, so it is read before those already queued.
     */
    void putFirstMsg(String msg){
        synchronized (lockh){
            eventtime = (System.currentTimeMillis());
            msgQueue.addFirst(msg);
        }
    }
    /**
     * Registers a sent command so that decodeResponse() can match its reply by msg_id. The entry
     * must exist before the reply is decoded.
     */
    void putCmdSent(String msg_id,OpenTalrarenCommand cmd){
        synchronized (lockm){
            eventtime = (System.currentTimeMillis());
            this.cmdSentQueue.put(msg_id,cmd);
        }
    }

    /**
     * Decode the response to DOACTION command
     *
     * @param c orignal cmd send to server
     * @param jsontest Json message to decode
     * @return true if all ok, false otherwise
     */
    private boolean decodeDoaction(OpenTalrarenCommand c, JSONObject jsontest) {
        int result;
        try {
            // A missing or non-integer result returns false, which keeps the command pending.
            result=jsontest.getInt("result");
            HashMap<Integer,OpenTalrarenObject> hashMap = new HashMap<>();
            // A non-zero result is reported with no objects and still counts as handled.
            if(result!=0) {
                onCommandResponse(c.getMsg_id(), ""+result, null);
            } else {
                // On success no object data is read from the response; the values requested in the
                // command become the new state.
                hashMap = ((OpenTalrarenDoaction)c.getCmd()).objects;
                if (hashMap!=null){
                    // Only the first object returned by values() has its items updated.
                    if (hashMap.size()>0){
                        //Synchronize updated item value according the requested ones
                        for (OpenTalrarenItem ovi :
                                ((OpenTalrarenObject) hashMap.values().toArray()[0]).getItems().values()) {
                            // Both branches end with current_value equal to action_value, and
                            // icurrent_value set only when action_value parses as an integer. For
                            // example, "42" sets 42, while "on" leaves the integer unchanged. A
                            // null type throws, and the method returns false.
                            if (ovi.type.contains("int")) {
                                try {
                                    ovi.current_value=ovi.action_value;
                                    ovi.icurrent_value = Integer.parseInt(ovi.action_value);
                                } catch (Exception e1) {
                                    ovi.current_value=ovi.action_value;
                                }
                            } else {
                                ovi.current_value=ovi.action_value;
                                try {
                                    ovi.icurrent_value = Integer.parseInt(ovi.action_value);
                                } catch (Exception ea) {
                                }
                            }
                        }
                    }
                }

                //SEND RESPONSE
                onCommandResponse(c.getMsg_id(), ""+result, hashMap);
            }
            return true;
        } catch (Exception e) {}
        return false;
    }

    /**
     * Decode the response to GETSTATUS command
     * Item value received are updated in local data structure
     *
     * @param c orignal cmd send to server
     * @param jsontest Json message to decode
     * @return true if all ok, false otherwise
     */
    private boolean decodeGetstatus(OpenTalrarenCommand c, JSONObject jsontest) {
        int result=0;
        JSONArray jarray;
        HashMap<Integer,OpenTalrarenObject> hashMap;
        try {
            // A non-zero result is reported without objects and counts as handled; a missing
            // result returns false.
            result=jsontest.getInt("result");
            if(result!=0) {
                onCommandResponse(c.getMsg_id(), ""+result, null);
                return true;
            }
            hashMap = new HashMap<>();
        } catch (Exception e) {
            return false;
        }
        try {
            // Parsing follows decodeChangestatus(), but object values try a string before an
            // integer, and array values accept either integers or strings per element.
            jarray = jsontest.getJSONArray("objects");
            OpenTalrarenObject cv;
            OpenTalrarenItem item;
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject obj = jarray.getJSONObject(i);
                cv = new OpenTalrarenObject();
                if(obj.has("id")) cv.setId(obj.getInt("id"));
                else throw new InvalidMessageException("Object id not found");
                if(obj.has("type")) cv.setType(obj.getString("type"));

                if(obj.has("current_value")){
                    try {
                        cv.setCurrent_value(obj.getString("current_value"));
                    } catch(Exception strE){
                        try {
                            cv.setIcurrent_value(obj.getInt("current_value"));
                        } catch(Exception iE){}
                    }
                }
                if(obj.has("value")){
                    try {
                        cv.setCurrent_value(obj.getString("value"));
                    } catch(Exception strE){
                        try {
                            cv.setIcurrent_value(obj.getInt("value"));
                        } catch(Exception iE){}
                    }
                }
                JSONArray jaitem = obj.getJSONArray("items");
                for (int j = 0; j < jaitem.length(); j++) {
                    JSONObject aitem = jaitem.getJSONObject(j);
                    item = new OpenTalrarenItem();

                    if(aitem.has("name")) item.setName(aitem.getString("name"));
                    else throw new InvalidMessageException("Item name not found");
                    if(aitem.has("id")) item.setId(aitem.getInt("id"));
                    if(aitem.has("type")) item.setType(aitem.getString("type"));
                    if(aitem.has("current_value")){
                        try {
                            item.setCurrent_value(aitem.getString("current_value"));
                            try {
                                item.setIcurrent_value(Integer.parseInt(item.getCurrent_value()));
                            } catch (Exception iE){}
                        }catch(Exception strE){
                            try {
                                item.setIcurrent_value(aitem.getInt("current_value"));
                            } catch(Exception ie) {
                                try {//MUST BE ARRAY STRING
                                    String temps = "";
                                    JSONArray tmprray = aitem.getJSONArray("current_value");
                                    for(int k=0;k< tmprray.length();k++) {
                                        String tempResS = "";
                                        try {
                                            // Each element is read as an integer, then as a
                                            // string. An element readable neither way is written
                                            // as an empty quoted entry. For example, [1,"x"]
                                            // becomes "1","x".
                                            tempResS = "" + tmprray.getInt(k);
                                        } catch (Exception s) {
                                            try {
                                                tempResS = "" + tmprray.getString(k);
                                            } catch (Exception as) {
                                            }
                                        }
                                        temps += "\"" + tempResS + "\",";
                                    }
                                    // An empty array makes the substring throw, so the item keeps
                                    // no value.
                                    item.setCurrent_value(temps.substring(0, temps.length() - 1));
                                } catch (Exception ae) {
                                }
                            }
                        }
                    }
                    // Unlike in decodeChangestatus(), a string value here also fills the integer
                    // value when it parses.
                    if(aitem.has("value")){
                        try {
                            item.setCurrent_value(aitem.getString("value"));
                            try {
                                item.setIcurrent_value(Integer.parseInt(item.getCurrent_value()));
                            } catch (Exception iE){}
                        }catch(Exception strE){
                            try {
                                item.setIcurrent_value(aitem.getInt("value"));
                            } catch(Exception ie) {
                                try {//MUST BE ARRAY STRING
                                    String temps = "";
                                    JSONArray tmprray = aitem.getJSONArray("value");
                                    for(int k=0;k< tmprray.length();k++) {
                                        String tempResS = "";
                                        try {
                                            tempResS = "" + tmprray.getInt(k);
                                        } catch (Exception s) {
                                            try {
                                                tempResS = "" + tmprray.getString(k);
                                            } catch (Exception as) {
                                            }
                                        }
                                        temps += "\"" + tempResS + "\",";
                                    }
                                    item.setCurrent_value(temps.substring(0, temps.length() - 1));
                                } catch (Exception ae) {
                                }
                            }
                        }
                    }
                    cv.getItems().put(item.getName(), item);
                }
                hashMap.put(cv.getId(),cv);
            }
            // Reports result 0 with the full object map, only after all objects have parsed.
            onCommandResponse(c.getMsg_id(), ""+result, hashMap);
            return true;
        } catch (Exception e) {
            // Any parse error is reported to the handler. An exception from that callback is
            // swallowed, so the method still returns false.
            try {
                onError(c.getMsg_id(),"GETSTATUS INVALID VALUE: "+e.getMessage());
            } catch (Exception e1) {

            }
        }
        return false;

    }

    /**
     * Decode the response to ATTACH command
     *
     * @param c orignal cmd send to server
     * @param jsontest Json message to decode
     * @return true if all ok, false otherwise
     */
    private boolean decodeAttach(OpenTalrarenCommand c, JSONObject jsontest) {

        int result=0;
        try {
            // Any integer result returns true, so the command is retired even on failure codes.
            // Only a missing result, or an exception inside a branch, returns false.
            result=jsontest.getInt("result");
            switch (result) {
                case 5: //EXPIRED TOKEN
                    // The token is cleared and error "-3" reported, but the connection stays open.
                    handler.getOpenTalrarenServer().setToken("");
                    onError("-3","" +result);
                    break;
                case 3: //SUBSTITUED
                    // options holds a JSON document encoded as a string, from which newid is read.
                    String m = jsontest.getString("options");
                    JSONObject jsonTemp = new JSONObject(m);
                    String newId= jsonTemp.getString("newid");
                    // The device is re-registered under the new id: the manager swaps the ids, and
                    // the finder subscription moves to the new one. The server keeps the new id
                    // with an empty token, and then the link is closed.
                    handler.getOpenTalrarenDevice().onDeviceFound(newId);
                    handler.getOpenTalrarenDevice().getOpenTalrarenManager().substDevice(handler.getOpenTalrarenServer().getUniqueID(),newId);
                    OpenTalrarenManager.m_finder.unsubscribe(handler.getOpenTalrarenServer().getUniqueID());
                    OpenTalrarenManager.m_finder.subscribe(newId,handler.m_binder);
                    handler.getOpenTalrarenServer().setUniqueID(newId);
                    handler.getOpenTalrarenServer().setToken("");
                    onError("-5","" +result);
                    connectionClosed(true);
                    break;
                case 6: //NOT REGISTERED
                case 16: //LOGIN ERROR
                    handler.getOpenTalrarenServer().setToken("");
                    onError("-3","" +result);
                    break;
                case 0: //SUCCEED
                    // Stores the token from the reply; a missing token throws, and the method
                    // returns false.
                    handler.getOpenTalrarenServer().setToken(jsontest.getString("token"));
                    onCommandResponse(c.getMsg_id(), "ATTACH SUCCEDEED: "+handler.getOpenTalrarenServer().getToken(), null);
                    break;
                case 12://LOGIN NOT ENABLED
                    handler.getOpenTalrarenServer().setToken("");
                    onError("-3","" +result);
                    connectionClosed(true);
                    break;
                // Unlisted codes are treated like 12: token cleared, error "-3", connection
                // closed.
                default: //ERROR ON CONNECTION
                    handler.getOpenTalrarenServer().setToken("");
                    onError("-3","" +result);
                    connectionClosed(true);
                    break;
            }
            return true;
        } catch (Exception e) {}
        return false;
    }


    /**
     * Decode the response to DETACH command
     *
     * @param c orignal cmd send to server
     * @param jsontest Json message to decode
     * @return true if all ok, false otherwise
     */
    private boolean decodeDetach(OpenTalrarenCommand c, JSONObject jsontest) {
        int result=0;
        try {
            result=jsontest.getInt("result");
            // Only result 0 is handled. Any other result, or a parse error, returns false, so the
            // command stays in cmdSentQueue.
            if(result==0) {
                handler.getOpenTalrarenServer().setToken("");
                onCommandResponse(c.getMsg_id(), "DETACH SUCCEDEED", null);
                return true;
            }
        } catch (Exception e) { }
        return false;
    }

    /**
     * Set last start ping time.
     * Used to calculate the time ellapsed from
     * last ping
     *
     * @param msec the timeout in msec
     */
    private void setTimeout(int msec){
        // Restarts the window from now. It is called when a connection is confirmed, when a
        // message arrives and when the window runs out.
        startTime = System.currentTimeMillis();
        timeout = msec;
    }

    /**
     * If ellapsed time from last ping > timeout
     * timeout condition is true
     * @return true if timeout condition exists, false otherwise
     */
    private boolean isTimeoutElapsed(){
        // Strictly greater: for a window started at t=1000 with msec 30000, this is false at
        // t=31000 and true at t=31001.
        return (System.currentTimeMillis() - startTime) > timeout;
    }

    /**
     * Start listener service
     * and set the initial service state
     */
    public void start(){
        // Resets what a previous use left behind. When the current state is already STAND_BY and
        // the queue is empty, triggerTo() queues nothing, and the loop idles in STAND_BY.
        openvimar_active_command=null;
        activePriority = 0;
        triggerQueue.clear();
        triggerTo(this.initial_state, Constants.TRIGGER_PRIORITY.NONE);
        // Set before super.start() so that the loop condition holds on the first pass.
        isRunning = true;
        // Thread.start() may be called only once per thread, so a stopped listener cannot be
        // restarted through this method.
        super.start();
    }

    /**
     * Stop service and release all resources.
     * All data are deleted.
     */
    private void stopThread(){
        // Runs on the loop thread from DESTROYED or after an interrupt. Clearing isRunning ends
        // run() after the current pass.
        cmdSentQueue.clear();
        triggerQueue.clear();
        msgQueue.clear();
        openvimar_active_command=null;
        isRunning=false;
    }

    /**
     * Destroy listener service to free all allocated data structures.
     */
    public void onDestroy(){
        // Jumps ahead of all pending states; the loop then passes through SHUTING_DOWN and
        // DESTROYED before it exits.
        triggerTo(openTalrarenListenerStates.SHUTING_DOWN, Constants.TRIGGER_PRIORITY.HIGHEST);
    }
}
