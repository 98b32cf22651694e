/*
 * Runs a background thread that sends queued commands to a server, over a local stream or over
 * HTTPS, and tracks each reply with a timeout and a retry count. The public builders (Attach,
 * Detach, Poll, doAction, getStatus, sendResponse) wrap their data in a command, put it on
 * cmdQueue and return its message id. run() takes one target state per pass from triggerQueue,
 * which triggerTo fills by priority, and acts for that state: WAITING_COMMAND picks the active
 * command, SENDING_COMMAND sends it, and WAITING_RESPONSE waits, resends or gives up. HTTPS reply
 * bodies are kept in httpsResponse and passed to the handler's listener as single messages. poll
 * and triggerTo take lock around triggerQueue, while lockm guards cmdQueue and the active command.
 */
package com.talraren.openvimar;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import com.talraren.openvimar.Constants.TRIGGER_PRIORITY;

class Speaker extends Thread {
	/**
	 * States that run() switches on; SHUTTING_DOWN leads to DESTROYED, and DESTROYED ends the loop
	 * through stopThread.
	 */
	private enum openTalrarenSpeakerStates {
		STAND_BY,
		WAITING_CONNECTION,
		WAITING_COMMAND, 
		SENDING_COMMAND, 
		WAITING_RESPONSE,
		SHUTTING_DOWN,
		STOPPED,
		DESTROYED
	}

	/**
	 * sendPacket rejects any packet whose length is 1390 or more: a 1390-char packet fails and a
	 * 1389-char one goes out. Poll packets skip this check.
	 */
	private int MAX_PACKET_LENGTH = 1390;
	/**
	 * Loaded into retry each time a command becomes active, so it is the number of send or
	 * response attempts per command. run() lowers it to 2 when productionMode becomes false.
	 */
	private int MAX_RETRY = 3; 
	/**
	 * Milliseconds that WAITING_RESPONSE waits before counting a timeout; run() raises it to 5000
	 * when productionMode becomes false.
	 */
	private int TIMEOUT_RESPONSE = 1500;
	/**
	 * Socket read timeout, in milliseconds, for each HTTPS request.
	 */
	private final int HTTPS_DATA_TIMEOUT = 20000;  
	/**
	 * Connect timeout, in milliseconds, for each HTTPS request.
	 */
	private final int HTTPS_TIMEOUT_CONNECTION = 20000;

	
    /**
     * Loop flag for run(); start() sets it before the thread begins and stopThread clears it.
     */
    public boolean isRunning = false;
    final int SLEEP_TIME = 100;
    
    /**
     * Rises by one for each prioritized trigger and falls by one on each real state change. While
     * it is non-zero, a trigger that is not HIGHEST goes behind the queue head instead of in front
     * of it.
     */
    private int activePriority = 0;
    /**
     * Moment setTimeout was called, compared against timeout by isTimeoutElapsed.
     */
    private long startTime = 0;
    private int timeout = 0;
    /**
     * Attempts left for the active command, shared by send failures and response timeouts.
     */
    private int retry = 0;
    /**
     * Set by stopMachine() from any thread; run() acts on it at the top of its next pass.
     */
    private boolean stopMachine = false;
    /**
     * Last seen value of Constants.productionMode, so the constants are only changed when the mode
     * flips.
     */
    private boolean oldMode = Constants.productionMode;

    private Object lock=new Object();
    private Object lockm=new Object();
    
    private final openTalrarenSpeakerStates initial_state = openTalrarenSpeakerStates.STAND_BY;
	private openTalrarenSpeakerStates openvimar_speaker_state=initial_state;
   
    /**
     * Command being sent or awaiting a reply; null means WAITING_COMMAND may take the next one
     * from cmdQueue.
     */
    private OpenTalrarenCommand openvimar_active_command=null;	
    /**
     * Attach and sendResponse push to the front, so they go ahead of commands already waiting; the
     * other builders append.
     */
    private LinkedList<OpenTalrarenCommand> cmdQueue = new LinkedList<OpenTalrarenCommand>();
	/**
	 * Pending target states; run() applies at most one per pass, so each state runs at least one
	 * full pass.
	 */
	private LinkedList<openTalrarenSpeakerStates> triggerQueue = new LinkedList<openTalrarenSpeakerStates>();	
	
    /**
     * Body of the last HTTPS reply. Each HTTPS send resets it, and SENDING_COMMAND forwards it and
     * clears it.
     */
    private String httpsResponse = "";
    
	OpenTalrarenHandler handler;
		
	public Speaker(OpenTalrarenHandler h) {
		this.handler = h;
	}
	
	/**
	 * Read without a lock, so another thread may see a state that is already being replaced.
	 */
	public openTalrarenSpeakerStates getOpenTalrarenCommandState() {
		return openvimar_speaker_state;
	}
	
	private void setOpenTalrarenSpeakerState(openTalrarenSpeakerStates state) {
		// A null state (empty trigger queue) or the current one changes nothing, so activePriority
		// only drops on a real change. The handler gets each change as a message with level 3.
		if(state!=null && state!=openvimar_speaker_state) {
            String msg = "Speaker Status changed: "+state+" (FROM:"+openvimar_speaker_state+") priority: "+activePriority;
        	Log.w("OPEN_TALRAREN_LIB "+handler.getOpenTalrarenServer().getHumanName()+":"+handler.getOpenTalrarenServer().getUniqueID(), msg);
        	openvimar_speaker_state = state;
		    if (activePriority>0)
		    	activePriority--;
		    handler.onStatusChange(msg,3);
		}
	}

	public OpenTalrarenCommand getOpenvimar_active_command() {
		synchronized(lockm){
			return openvimar_active_command;
		}
	}

	public void setOpenvimar_active_command(OpenTalrarenCommand command) {
		synchronized(lockm){
			openvimar_active_command = command;
		}
	}

	/**
	 * Returns null when the queue is empty, which leaves the state unchanged.
	 */
	private openTalrarenSpeakerStates poll() {
		synchronized(lock) {
			return triggerQueue.poll();
		}
	}

	private boolean isCmdQueueEmpty() {
		synchronized(lockm) {
			return cmdQueue.isEmpty();
		}
	}

	private OpenTalrarenCommand pollCommand() {
		synchronized(lockm) {
			return cmdQueue.poll();
		}
	}

	/**
	 * Counts braces from start and returns the index of the brace that closes the object opened at
	 * start. For "{a{b}}," from 0, depth goes 1, 2, 1, 0 and the result is 5. It returns -1 when
	 * start is negative or the object never closes. Braces inside string values are counted like
	 * any other.
	 */
	private static int findObjectEnd(String s, int start) {
		if (start < 0)
			return -1;
		int depth = 0;
		for (int k = start; k < s.length(); k++) {
			char ch = s.charAt(k);
			if (ch == '{')
				depth++;
			else if (ch == '}' && --depth == 0)
				return k;
		}
		return -1;
	}
	
	private synchronized void triggerTo(openTalrarenSpeakerStates state, TRIGGER_PRIORITY priority){
		synchronized(lock) {
			// A trigger is queued only if others are pending or it names a different state, so
			// repeating the current state with an empty queue is dropped.
			if((!triggerQueue.isEmpty() || openvimar_speaker_state!=state)) {
				// NONE goes to the back. A HIGHEST trigger, or any trigger while activePriority is
				// 0, goes to the front. Any other trigger goes to index 1, just behind the next
				// state to run. Example: queue [A], activePriority 1, LOW trigger B gives [A, B].
				if (priority!=TRIGGER_PRIORITY.NONE) {
					if (activePriority!=0 && priority!=TRIGGER_PRIORITY.HIGHEST)
						try {						
							triggerQueue.add(1,state);
						} catch(IndexOutOfBoundsException e) {
							// add(1, ...) throws only on an empty queue, where the front is the
							// same slot.
							triggerQueue.addFirst(state);
						}
					else 
						triggerQueue.addFirst(state);
					activePriority++;
			}
			else triggerQueue.addLast(state);
			}
		}
	}
	

	/**
	 * Each pass updates the mode constants, handles a stop request, applies one trigger and then
	 * does the work of the current state. States that have nothing to do sleep SLEEP_TIME ms, so
	 * an idle thread wakes every 100 ms.
	 */
	public void run() {
	      while(isRunning) {
		        try {
		        	// aggiorna le costanti se nell'app cambiano i parametri di default
		        	if (oldMode != Constants.productionMode) {
		        		oldMode = Constants.productionMode;
		        		// Only the switch to non-production mode changes the values; switching
		        		// back does not restore 3 and 1500.
		        		if (!Constants.productionMode) {
		        			this.MAX_RETRY = 2;
		        			this.TIMEOUT_RESPONSE = 5000;
		        		}
		        	}
	      
		        	// A stop request drops the active command, every pending trigger and every
		        	// queued command, then forces STAND_BY to the front.
		        	if (stopMachine) {
		        		setOpenvimar_active_command(null);
	        			triggerQueue.clear();
	        			synchronized(lockm) {
	        				cmdQueue.clear();
	        			}
	        			stopMachine=false;
						triggerTo(openTalrarenSpeakerStates.STAND_BY,TRIGGER_PRIORITY.HIGHEST);
		        	}
		        	// The only place the state changes, so triggers made during this pass take
		        	// effect on the next one.
		        	setOpenTalrarenSpeakerState(poll());
		        	switch(openvimar_speaker_state) {
			          case WAITING_CONNECTION:
			        	  // Checks the handler's connection every 100 ms until it is up.
			        	  if (handler.isConnected()) {
			        		  triggerTo(openTalrarenSpeakerStates.WAITING_COMMAND,TRIGGER_PRIORITY.LOW);
			        	  }
			        	  else {
			        		  Thread.sleep(SLEEP_TIME);
			        	  }
			        	  break;
			          case STAND_BY:
			        	  Thread.sleep(SLEEP_TIME);
			        	  break;
			          case WAITING_COMMAND:				        	      			            			        	      
			        	  // A new command is taken only when none is active. retry starts at
			        	  // MAX_RETRY so the send and response steps share one budget.
			        	  if (!isCmdQueueEmpty() && getOpenvimar_active_command()==null) {
				        	  setOpenvimar_active_command(pollCommand());
				        	  retry=MAX_RETRY;
				        	  triggerTo(openTalrarenSpeakerStates.SENDING_COMMAND,TRIGGER_PRIORITY.LOW);	        	 
								}				        	  
				        	  else if (!isCmdQueueEmpty() && getOpenvimar_active_command()!=null) {
				        			  setTimeout(TIMEOUT_RESPONSE);
						              triggerTo(openTalrarenSpeakerStates.WAITING_RESPONSE,TRIGGER_PRIORITY.LOW); 
				        	  }
				        	  else
				        		  Thread.sleep(SLEEP_TIME);
				        	  break;
			          case SENDING_COMMAND:
				        	  if(sendCommand(getOpenvimar_active_command())) {
								if (stopMachine) {
									continue;// continua a vuoto perchè saranno riavvolti nello stato STAND_BY
					        	}
				        	    // The command type set by Poll(): any reply body is forwarded at
				        	    // once and the command is released without waiting for a response.
				        	    if (getOpenvimar_active_command()!=null && getOpenvimar_active_command().getType().equals(OpenTalrarenFunction.desc[7])) {
				        	    	if (!httpsResponse.isEmpty()) {
				        	    		sendHttpsMessage(httpsResponse);
				        	    		httpsResponse="";
				        	    	}
				        	    	setOpenvimar_active_command(null);
				        	    	triggerTo(openTalrarenSpeakerStates.WAITING_COMMAND,TRIGGER_PRIORITY.LOW);
				        	    }
				        	    else if (getOpenvimar_active_command()!=null && !getOpenvimar_active_command().getType().equals(OpenTalrarenFunction.desc[6])) {
				        	    	handler.m_listener.putCmdSent(getOpenvimar_active_command().getMsg_id(),getOpenvimar_active_command());
				        	    	setTimeout(TIMEOUT_RESPONSE);
					                triggerTo(openTalrarenSpeakerStates.WAITING_RESPONSE,TRIGGER_PRIORITY.LOW);
				        	    	if (!httpsResponse.isEmpty()) {
				        	    		sendHttpsMessage(httpsResponse);
				        	    		httpsResponse="";
				        	    	}
					              }
				        	    else {
				        	    	setOpenvimar_active_command(null);
				        	    	triggerTo(openTalrarenSpeakerStates.WAITING_COMMAND,TRIGGER_PRIORITY.LOW);
				        	    }
				        	    
				        	}				        	  
				        	else {
				        		// With no trigger queued the state stays SENDING_COMMAND, so the
				        		// next pass resends. With MAX_RETRY 3, retry goes 3 to 2 and 2 to
				        		// 1 with a 300 ms pause each time, and the third failure reaches 0
				        		// and drops the command.
				        		retry--;
				        		if (retry>0)
				        			Thread.sleep(3*SLEEP_TIME);
				        		else {
					        		if (getOpenvimar_active_command()!=null)
					        			onError(getOpenvimar_active_command().getMsg_id(),"UNABLE TO SEND COMMAND"); 
		        	      			setOpenvimar_active_command(null);
		        	      			triggerTo(openTalrarenSpeakerStates.WAITING_COMMAND,TRIGGER_PRIORITY.LOW); 
		        	      			        		
				        		}
				        		
				        	}
				        	  break;
			          case WAITING_RESPONSE:
			        	  // The active command can be cleared from outside (clearCommand,
			        	  // onDisconnection), which ends the wait here without a timeout.
			        	  if (getOpenvimar_active_command()==null) {
				        	  triggerTo(openTalrarenSpeakerStates.WAITING_COMMAND,TRIGGER_PRIORITY.NONE);	        	 
				        	  break;
				          }
				          if(!isTimeoutElapsed()) {
				    		  Thread.sleep(SLEEP_TIME);
				          }
				          else {
				        	 
				        	  // A timed-out command whose function equals desc[1] gets no retry:
				        	  // the error is reported, the device is disconnected and the machine
				        	  // goes to STOPPED.
				        	  if (getOpenvimar_active_command()!=null && getOpenvimar_active_command().getFunction().equals(OpenTalrarenFunction.desc[1])) 
			        		  {
				        		  onError(getOpenvimar_active_command().getMsg_id(),"UNABLE TO SEND COMMAND");
				        		  handler.getOpenTalrarenDevice().disconnect();
			        	      	  setOpenvimar_active_command(null);
			        	      	  triggerTo(openTalrarenSpeakerStates.STOPPED,TRIGGER_PRIORITY.LOW);
			        	      	 
			        		  }
				        	  else {
				        		  // Each timeout uses one attempt and resends. After a successful
				        		  // first send with retry 3, timeouts take it to 2 and 1 with a
				        		  // resend each, and the third timeout gives up.
				        		  retry--;
					        	  if(retry>0){
			        	      		if (getOpenvimar_active_command()!=null) {
			        	      			onError(getOpenvimar_active_command().getMsg_id(),"TIMEOUT - RETRY: "+retry);
			        	      			android.util.Log.e("OPEN_TALRAREN_LIB Speaker", "TIMEOUT - RETRY: "+retry);        	      			
			        	      		}
			        	      		triggerTo(openTalrarenSpeakerStates.SENDING_COMMAND,TRIGGER_PRIORITY.LOW);
			        	
			        	      	}
			        	      	else {
			        	      		if (getOpenvimar_active_command()!=null) {
			        	      			onError(getOpenvimar_active_command().getMsg_id(),"UNABLE TO SEND COMMAND");
			        	      			android.util.Log.e("OPEN_TALRAREN_LIB Speaker", "UNABLE TO SEND COMMAND");        	      			
			        	      		}
			        	      		setOpenvimar_active_command(null);
			        	      		// forza riconnessione in LAN
			        	      		if (handler.getOpenTalrarenDevice().getConnectedLocal()){
					        	      	android.util.Log.e("OPEN_TALRAREN_LIB Speaker", "RETRY LOCAL CONNECTION");
			        	      			handler.getOpenTalrarenDevice().retryConnection(true);		
			        	      			triggerTo(openTalrarenSpeakerStates.STAND_BY,TRIGGER_PRIORITY.LOW);
			        	      		}
			        	      		else
			        	      			triggerTo(openTalrarenSpeakerStates.WAITING_COMMAND,TRIGGER_PRIORITY.LOW);
			        	      	} 
				        	  }
				        	}
				          break;
			          case SHUTTING_DOWN:
					        // HIGHEST puts DESTROYED at the front so no pending state runs in
					        // between.
					        triggerTo(openTalrarenSpeakerStates.DESTROYED,TRIGGER_PRIORITY.HIGHEST);
			          	break;
			          case STOPPED:
			        		// Pending triggers are dropped first so STAND_BY is applied next.
			        		triggerQueue.clear();
				            triggerTo(openTalrarenSpeakerStates.STAND_BY,TRIGGER_PRIORITY.HIGHEST);
			        	  break;
			          case DESTROYED:
			        	  	stopThread();
			        	  break;
		        	}
		        } catch (Exception e) {
		        	// Only an interrupt ends the loop; any other exception is dropped and the next
		        	// pass runs as usual.
		        	if (e.getClass()==InterruptedException.class) 
		        		stopThread();        	
		        }
		      }  
	        android.util.Log.w("OPEN_TALRAREN_LIB", "SPEAKER DESTROYED");
	}

	/**
	 * msg must be non-empty, because charAt(0) throws on "". The caller checks this. An array body
	 * is split at each top-level "}," and each object goes to the listener in turn. For "[{a},{b}]" that
	 * gives "{a}" then "{b}". A single object is put at the front of the listener's queue instead.
	 */
	void sendHttpsMessage(String msg) {		
		char c = msg.charAt(0);
		String m = null;
		
		if (c == '[') {
			// Strips the outer brackets, on the basis that the last character closes the array.
			msg=msg.substring(1, msg.length()-1);
			int index = 0;
			do {
				int i = msg.indexOf('{');
				int end = findObjectEnd(msg, i);
				// A piece is cut only where an object's closing brace is followed directly by a
				// comma; otherwise the rest of the text, from its first brace, is sent as the last
				// piece.
				index = (end != -1 && msg.startsWith("},", end)) ? end : -1;
				if (index != -1) {
					m = msg.substring(i, index + 1);
					msg = msg.substring(index + 2);
				}
				else 
					m = msg.substring(i);
				Log.e("CHANGESTATUS ARRAY",m);
				handler.m_listener.putMsg(m);
			} while(index != -1);
		}
		else
			handler.m_listener.putFirstMsg(msg);
	}
	
	/**
	 * Passes the reply straight to the handler.
	 */
	public void onCommandResponse(String token, String cmd_desc, HashMap<Integer, OpenTalrarenObject> notifiedObjs) {
		handler.onCommandResponse(token, cmd_desc, notifiedObjs);
	}
	
	/**
	 * Passes the error straight to the handler, keyed by the message id of the command it
	 * concerns.
	 */
	public void onError(String token, String err_desc) {
		handler.onError(token, err_desc);
	}
	
	
	/**
	 * Builds an attach command (function 0, empty token) from the server, client and network
	 * details and puts it at the front of the queue. Returns its message id, or "" once the
	 * machine is shutting down, stopped or destroyed, or if any step throws.
	 */
	public String Attach() {

		String result ="";
		try{
			if (openvimar_speaker_state==openTalrarenSpeakerStates.SHUTTING_DOWN || openvimar_speaker_state==openTalrarenSpeakerStates.STOPPED ||
					openvimar_speaker_state==openTalrarenSpeakerStates.DESTROYED)
				return result;
			ServerInfo vimarinfo = handler.getOpenTalrarenServer();
			OpenTalrarenClient vimarclient = handler.getOpenTalrarenClient();
		    String appidentity = ConnectivityInfo.getCombinedId();
		    String iaddr = ConnectivityInfo.getEthIPAddress(true);
		    OpenTalrarenAttach vim_attach_data = new OpenTalrarenAttach(vimarinfo.getUserName(), vimarinfo.getPassword(), vimarclient.manufacturerTag, 
		    		vimarclient.clientTag, vimarclient.softwareVersion, handler.protocolVersion, vimarinfo.getMode(), iaddr, handler.m_binder.getDstPort(), "0");
		    OpenTalrarenCommand openvimar_command = new OpenTalrarenCommand(0, vim_attach_data, appidentity, vimarinfo.getUniqueID(),"");
		   
			synchronized(lockm) {
				cmdQueue.addFirst(openvimar_command);
			}  
			result = openvimar_command.getMsg_id();
		}
		catch (Exception e){  
			return result;				
		}
	   return result;
		
	};
		
	/**
	 * Appends a detach command (function 1) carrying the server token. Returns its id, or "" in
	 * the same cases as Attach.
	 */
	public String Detach() {
		
		String result ="";
		if (openvimar_speaker_state==openTalrarenSpeakerStates.SHUTTING_DOWN || openvimar_speaker_state==openTalrarenSpeakerStates.STOPPED ||
				openvimar_speaker_state==openTalrarenSpeakerStates.DESTROYED)
			return result;
		try{
			ServerInfo vimarinfo = handler.getOpenTalrarenServer();
		    String appidentity = ConnectivityInfo.getCombinedId();
		    OpenTalrarenDetach vim_detach_data = new OpenTalrarenDetach(0);
		    OpenTalrarenCommand openvimar_command = new OpenTalrarenCommand(1, vim_detach_data, appidentity, vimarinfo.getUniqueID(), handler.getOpenTalrarenServer().getToken());
		    synchronized(lockm){
		    	cmdQueue.add(openvimar_command);
			} 
		    result = openvimar_command.getMsg_id();
			}
			catch (Exception e) {
				return result;
			}
		return result;
		
	};

	/**
	 * Appends a poll command (function 7) and gives it the poll type, which SENDING_COMMAND uses
	 * to forward the reply without waiting. Returns its id or "".
	 */
	public String Poll() {
		String result ="";  
		if (openvimar_speaker_state==openTalrarenSpeakerStates.SHUTTING_DOWN || openvimar_speaker_state==openTalrarenSpeakerStates.STOPPED ||
				openvimar_speaker_state==openTalrarenSpeakerStates.DESTROYED)
				return result;
		try{
			ServerInfo vimarinfo = handler.getOpenTalrarenServer();
		   String appidentity = ConnectivityInfo.getCombinedId();
		   OpenTalrarenPoll vim_poll_data = new OpenTalrarenPoll();	     
		   OpenTalrarenCommand openvimar_command = new OpenTalrarenCommand(7, vim_poll_data, appidentity,vimarinfo.getUniqueID(),handler.getOpenTalrarenServer().getToken());
		   openvimar_command.setType(OpenTalrarenFunction.desc[7]);
		   synchronized(lockm) 
		   {
			   cmdQueue.add(openvimar_command);  
		   }
		   result = openvimar_command.getMsg_id();				
		}
		catch (Exception e){
			return result;
		}
		return result;
		
	}		
		
	/**
	 * Appends a command with function 2 carrying the given objects and returns its id, or "".
	 */
	public String doAction(HashMap<Integer, OpenTalrarenObject> objects ) {
		String result ="";   
		if (openvimar_speaker_state==openTalrarenSpeakerStates.SHUTTING_DOWN || openvimar_speaker_state==openTalrarenSpeakerStates.STOPPED ||
				openvimar_speaker_state==openTalrarenSpeakerStates.DESTROYED)
				return result;
		try{
			ServerInfo vimarinfo = handler.getOpenTalrarenServer();
		   String appidentity = ConnectivityInfo.getCombinedId();
		   OpenTalrarenDoaction vim_action_data = new OpenTalrarenDoaction(objects);      
		   OpenTalrarenCommand openvimar_command = new OpenTalrarenCommand(2, vim_action_data, appidentity,vimarinfo.getUniqueID(),handler.getOpenTalrarenServer().getToken());
		 	   
		   synchronized(lockm) 
		   {
			   cmdQueue.add(openvimar_command);  
		   }
			result = openvimar_command.getMsg_id();  
		}
		catch (Exception e){
			return result;
		}
		return result;
	}

	/**
	 * Appends a command with function 3 carrying the given objects, with the flag set to true, and
	 * returns its id, or "".
	 */
	public String getStatus(HashMap<Integer, OpenTalrarenObject> objects ) 
	{
		String result ="";
		if (openvimar_speaker_state==openTalrarenSpeakerStates.SHUTTING_DOWN || openvimar_speaker_state==openTalrarenSpeakerStates.STOPPED ||
				openvimar_speaker_state==openTalrarenSpeakerStates.DESTROYED)
				return result;   
		try{
			ServerInfo vimarinfo = handler.getOpenTalrarenServer();
		   String appidentity = ConnectivityInfo.getCombinedId();
		   OpenTalrarenGetstatus vim_getstatus_data = new OpenTalrarenGetstatus(objects, true);       
		   OpenTalrarenCommand openvimar_command = new OpenTalrarenCommand(3, vim_getstatus_data, appidentity,vimarinfo.getUniqueID(), handler.getOpenTalrarenServer().getToken());
		   
		   synchronized(lockm) 
		   {
			   cmdQueue.add(openvimar_command);  
		   }
			result = openvimar_command.getMsg_id();  
		}
		catch (Exception e){
			return result;
		}
		return result;
	}
	
	/**
	 * Builds a command with the caller's function number and message id, gives it the response
	 * type so no reply is awaited, and puts it at the front. On an exception it returns the
	 * caller's id instead of "".
	 */
	public String sendResponse (int function, String id, String text ) {
		String result ="";  
		if (openvimar_speaker_state==openTalrarenSpeakerStates.SHUTTING_DOWN || openvimar_speaker_state==openTalrarenSpeakerStates.STOPPED ||
				openvimar_speaker_state==openTalrarenSpeakerStates.DESTROYED)
				return result;
		try{
			ServerInfo vimarinfo = handler.getOpenTalrarenServer();
		    String appidentity = ConnectivityInfo.getCombinedId();
		    OpenTalrarenResponse vim_response_data = new OpenTalrarenResponse(text);
		    
		    OpenTalrarenCommand openvimar_command = new OpenTalrarenCommand(function, vim_response_data, appidentity,vimarinfo.getUniqueID(),handler.getOpenTalrarenServer().getToken());
		    openvimar_command.setType(OpenTalrarenFunction.desc[6]);
		   	openvimar_command.setMsg_id(id);
		   	synchronized(lockm) 
		   	{
			   cmdQueue.addFirst(openvimar_command);  
		   	}
		   	result = openvimar_command.getMsg_id();	
		}	
		catch (Exception e){
			return id;
		}
		return result;
		
	}  
	  	
		/**
		 * NONE appends WAITING_CONNECTION behind any pending triggers.
		 */
		public void onConnection() {
			 triggerTo(openTalrarenSpeakerStates.WAITING_CONNECTION,TRIGGER_PRIORITY.NONE);
		}
		
		/**
		 * Drops every queued command and the active one before waiting for a new connection, so
		 * nothing is sent on the new link.
		 */
		public void onDisconnection() {
			  synchronized(lockm) {
					cmdQueue.clear();
				}
			  setOpenvimar_active_command(null);
			  triggerTo(openTalrarenSpeakerStates.WAITING_CONNECTION,TRIGGER_PRIORITY.LOW);
		  }	
		
		/**
		 * Releases the active command when its id matches, or for any command when id is "0".
		 * lockm is reentrant, so the nested getter and setter can take it again.
		 */
		public void clearCommand(String id) {
			synchronized(lockm) {
				OpenTalrarenCommand cmd = getOpenvimar_active_command();
				if(cmd!=null && (cmd.getMsg_id().contentEquals(id) || id.contentEquals("0")))
					setOpenvimar_active_command(null);
			}
		}

	  
	//fa la send teorica del comando (seguendo il protocollo)
	  private boolean sendCommand(OpenTalrarenCommand command) {
		  // A null command counts as a failed attempt in SENDING_COMMAND.
		  if (command==null)
			  return false;
		  String packet = command.toJsonString(handler.getOpenTalrarenServer().getToken());
		  // Functions 0 to 3 go through sendPacket and 7 through sendPollPacket. Functions 6 and 4
		  // drop the active command before sending, so no response is awaited. Any other function
		  // reports success without sending anything.
		  switch(command.getCmd_function()) {		
		    case 0:
		    case 1:
		    	return  sendPacket(packet, command);
				    	  
		    case 2:
					return sendPacket(packet, command);
		    case 3:
		    		return sendPacket(packet, command); 
		    case 7:
		    	return sendPollPacket(packet, command);
		    case 6:
		    	setOpenvimar_active_command(null);
		    	return sendPacket(packet, command);
		    case 4:
		    	setOpenvimar_active_command(null);
		    	return sendPacket(packet, command);
	      default:
			  return true;
		  }
		
	  }	  	  
	//fa la send reale del pacchetto => a seconda del canale di comunicacin usato avr la send particolare
	  private boolean sendPollPacket(String packet, OpenTalrarenCommand command) {
		  // A poll on connection state 1 (the state sendPacket sends locally) succeeds without
		  // sending; state 0 fails; any other state polls over HTTPS.
		  if(handler.getOpenTalrarenDevice().getConnectionState()==1)
			  return true;
		  else if(handler.getOpenTalrarenDevice().getConnectionState()!=0)
			  return sendHttpsPollPacket(packet, command);
	      else return false;
		  
	  }
	  private boolean sendPacket(String packet, OpenTalrarenCommand command) {
		  // A too-long packet is reported and counts as a failed attempt.
		  if (packet.length() >= MAX_PACKET_LENGTH) {
		        onError(command.getMsg_id(),"OVER MAX PACKET LENGTH: "+packet.length());     
	            return false;
		   }  
		  
		  // Connection state 1 writes to the local stream, state 0 fails, and any other state
		  // posts over HTTPS.
		  if(handler.getOpenTalrarenDevice().getConnectionState()==1)
			  return sendLocalPacket(packet, command);
		  else if(handler.getOpenTalrarenDevice().getConnectionState()!=0)
				  return sendHttpsPacket(packet, command);
		  else return false;
		  
	  }

	  /**
	   * Builds a TLS context from the platform's default trust store and makes it the default for
	   * HttpsURLConnection only; the DefaultHttpClient requests in this class do not read it.
	   * Failures are printed and ignored.
	   */
	  private static void trustAllHosts() {
	    	// Install the platform's default certificate validation for HTTPS connections
	    	try {
	    	        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	    	        tmf.init((KeyStore) null);
	    	        SSLContext sc = SSLContext.getInstance("TLS");
	    	        sc.init(null, tmf.getTrustManagers(), new SecureRandom());
	    	        HttpsURLConnection
	    	                        .setDefaultSSLSocketFactory(sc.getSocketFactory());
	    	} catch (Exception e) {
	    	        e.printStackTrace();
	    	}
	    	}
	  
	  private SSLContext madeTrustManager()
	  {
		  return null;
	  }
	  
	  /**
	   * Posts the packet to the cloud address with a new client each call. A 200 reply is read
	   * line by line into httpsResponse with the line breaks dropped. A 204 counts as success with
	   * no body. Any other status, or any exception, is reported through onError and returns
	   * false.
	   */
	  private boolean sendHttpsPacket(String packet, OpenTalrarenCommand command ) {
	
		  	HttpResponse response;   	  
		  	String returnString = "";
		  	boolean result = false;
		  	int retStatus = 0;
		  	// Cleared first so a failed send cannot leave an older reply to be forwarded.
		  	httpsResponse = "";
		  	try {           
		  		android.util.Log.e("OPEN_TALRAREN_LIB Speaker", "Send remote packet" );
		  		BasicHttpParams httpParameters = new BasicHttpParams();
		  		HttpConnectionParams.setConnectionTimeout(httpParameters, HTTPS_TIMEOUT_CONNECTION);
		  		HttpConnectionParams.setSoTimeout(httpParameters,HTTPS_DATA_TIMEOUT);		            
		  		
		  		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		  		String endpoint = handler.getOpenTalrarenServer().getVCloudAddress();
		  		HttpPost request = new HttpPost(endpoint);
		  		request.setHeader("Content-type", "application/vnd.talraren.byweb+json;charset=utf-8");
		  		StringEntity sentity = new StringEntity(packet, "UTF-8");
		  		request.setEntity(sentity);
		  		Log.e("OPEN_TALRAREN_LIB Speaker","https execute post");
		  		// This local startTime shadows the field and is only used for the elapsed-time
		  		// log, so the response timeout is not changed.
		  		long startTime=System.currentTimeMillis();
		  		response = client.execute(request);
		  		
		  		retStatus = response.getStatusLine().getStatusCode();
		  		
		  		
		  		if (retStatus==200) {
		  			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		  			
		  			while ((returnString = in.readLine()) != null) {
		 		               Log.i("OPEN_TALRAREN_LIB Speaker data received",returnString);
		 		              
		 		               this.httpsResponse += returnString;
		 		          }
		  			result = true;
		  		}
		  		else if (retStatus==204) {
		  			httpsResponse = "";
		  			result = true;
		  		}
		  		else{
		  			result = false;
		  			onError(command.getMsg_id(),"https response error: "+retStatus);
		  			android.util.Log.e("OPEN_TALRAREN_LIB Speaker https sendTask error: ", ""+retStatus);

		  		}
		 
		  		android.util.Log.e("Speaker https sendTask result: ", ""+result);
		  		android.util.Log.e("Speaker https sendTask elapsed time: ", System.currentTimeMillis()-startTime+" ms");
		  	} catch(UnsupportedEncodingException e){
		  		onError(command.getMsg_id(),"https error: "+e.getLocalizedMessage());
		  		android.util.Log.e("Speaker https sendTask exception: ", e.getLocalizedMessage());
		  		e.printStackTrace();
		  	} catch (ClientProtocolException e) {
		  		onError(command.getMsg_id(),"Speaker https error: "+e.getLocalizedMessage());
		  		android.util.Log.e("Speaker https sendTask exception: ", e.getLocalizedMessage());
		  		e.printStackTrace();
		  	} catch (ConnectTimeoutException e) {
			     onError(command.getMsg_id(),"Speaker https error: "+e.getLocalizedMessage());
			     android.util.Log.e("Speaker https sendTask exception: ", e.getLocalizedMessage());
		  	} catch (SocketTimeoutException e) {
		  		onError(command.getMsg_id(),"Speaker https error: "+e.getLocalizedMessage());
		  		android.util.Log.e("Speaker https sendTask exception: ", e.getLocalizedMessage());
		  	} catch (IOException e) {
		  		onError(command.getMsg_id(),"Speaker https error: "+e.getLocalizedMessage());
		  		android.util.Log.e("Speaker https sendTask exception: ", e.getLocalizedMessage());
		  	} catch (Exception e) {
		  		onError(command.getMsg_id(),"Speaker https error: "+e.getLocalizedMessage());
		  		android.util.Log.e("Speaker https sendTask exception: ", e.getLocalizedMessage());
		  	}
		  	 
		  	return result ; 
	  	}
	  
	  /**
	   * Sends a GET to the cloud address with the command's source as the appid parameter and
	   * reads the body the same way as sendHttpsPacket. Status and protocol errors are reported
	   * under id "0" and timeouts or I/O errors under the command's id.
	   */
	  private boolean sendHttpsPollPacket(String packet, OpenTalrarenCommand command ) {
		
		  	HttpResponse response;   	  
		  	String returnString = "";
		  	boolean result = false;
		  	int retStatus = 0;
		  	httpsResponse = "";
		  	try {           
		  		android.util.Log.e("OPEN_TALRAREN_LIB Speaker", "Send poll packet" );
		  		BasicHttpParams httpParameters = new BasicHttpParams();
		  		HttpConnectionParams.setConnectionTimeout(httpParameters, HTTPS_TIMEOUT_CONNECTION);
		  		HttpConnectionParams.setSoTimeout(httpParameters,HTTPS_DATA_TIMEOUT);		            
		  		
		  		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		  		String endpoint = handler.getOpenTalrarenServer().getVCloudAddress()+"?appid="+command.getSource();
		  		HttpGet request = new HttpGet(endpoint);
		  		request.setHeader("Content-type", "application/vnd.talraren.byweb+json;charset=utf-8");
		  		Log.e("OPEN_TALRAREN_LIB Speaker","https execute get");
		  		long startTime=System.currentTimeMillis();
		  		response = client.execute(request);
		  		
		  		retStatus = response.getStatusLine().getStatusCode();
		  		
		  		
		  		if (retStatus==200) {
		  			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		  			
		  			while ((returnString = in.readLine()) != null) {
		 		               Log.i("OPEN_TALRAREN_LIB Speaker poll data received",returnString);
		 		              
		 		               this.httpsResponse += returnString;
		 		          }
		  			result = true;
		  			
		  			// An empty array becomes an empty body, so SENDING_COMMAND forwards nothing.
		  			if (this.httpsResponse.equals("[]"))
		  				this.httpsResponse = "";
		  		}
		  		else if (retStatus==204) {
		  			httpsResponse = "";
		  			result = true;
		  		}
		  		else{
		  			result = false;
		  			onError("0","https poll response error: "+retStatus);
		  			android.util.Log.e("OPEN_TALRAREN_LIB Speaker https sendTask error: ", ""+retStatus);

		  		}
		 
		  		android.util.Log.e("Speaker https sendTask result: ", ""+result);
		  		android.util.Log.e("Speaker https sendTask elapsed time: ", System.currentTimeMillis()-startTime+" ms");
		  	} catch(UnsupportedEncodingException e){
		  		onError("0","https poll error: "+e.getLocalizedMessage());
		  		android.util.Log.e("Speaker https sendTask exception: ", e.getLocalizedMessage());
		  		e.printStackTrace();
		  	} catch (ClientProtocolException e) {
		  		onError("0","Speaker https poll error: "+e.getLocalizedMessage());
		  		android.util.Log.e("Speaker https sendTask exception: ", e.getLocalizedMessage());
		  		e.printStackTrace();
		  	} catch (ConnectTimeoutException e) {
			     onError(command.getMsg_id(),"Speaker https poll error: "+e.getLocalizedMessage());
			     android.util.Log.e("Speaker https sendTask exception: ", e.getLocalizedMessage());
		  	} catch (SocketTimeoutException e) {
		  		onError(command.getMsg_id(),"Speaker https poll error: "+e.getLocalizedMessage());
		  		android.util.Log.e("Speaker https sendTask exception: ", e.getLocalizedMessage());
		  	} catch (IOException e) {
		  		onError(command.getMsg_id(),"Speaker https poll error: "+e.getLocalizedMessage());
		  		android.util.Log.e("Speaker https sendTask exception: ", e.getLocalizedMessage());
		  	} catch (Exception e) {
		  		onError("0","Speaker https poll error: "+e.getLocalizedMessage());
		  		android.util.Log.e("Speaker https sendTask exception: ", e.getLocalizedMessage());
		  	}
		  	 
		  	return result ; 
	  	}
		  
	    /**
	     * Writes the packet plus a newline to the handler's stream and flushes it. No stream means
	     * failure, and a null packet returns true without writing anything.
	     */
	    private boolean sendLocalPacket(String packet, OpenTalrarenCommand command) { 
	    	
	    	if (handler.out==null)
				return false;
	    	android.util.Log.e("OPEN_TALRAREN_LIB Speaker", "Send local packet" );
			if(packet!=null) {
	            try {
	            	handler.out.write(packet+"\n");
	                handler.out.flush();
	            } catch (Exception e) {
	                android.util.Log.e("OPEN_TALRAREN_LIB Speaker", "Packet NOT sent: "+ e.getMessage());
	            	onError(command.getMsg_id(),"Packet NOT sent: "+e.getLocalizedMessage());
	                // A failed write closes the connection and sends the machine to STAND_BY,
	                // beyond the false the caller already gets.
	                connectionClosed();
	                return false;
	                }
	         }
	
			return true;
	    }

  
  /**
   * Only raises the flag; the queues are cleared by run() on its next pass.
   */
  public void stopMachine(){
	  stopMachine = true;
  }
  /**
   * True in STAND_BY, which covers both idle time and the state reached after a stop request.
   */
  public boolean isStopped() {
	  return (openvimar_speaker_state==openTalrarenSpeakerStates.STAND_BY);
  }
  
  /**
   * Closes the handler's connection, tells it the link is down with false, and queues STAND_BY.
   */
  private void connectionClosed() {
		handler.closeConnection();
		handler.onDisconnection(false);
		triggerTo(openTalrarenSpeakerStates.STAND_BY,TRIGGER_PRIORITY.LOW);
  }
  
  /**
   * Starts a new wait window of timeout milliseconds from now.
   */
  private void setTimeout(int timeout) {
	  this.startTime = System.currentTimeMillis();
	  this.timeout = timeout;
  }
  
  private  boolean isTimeoutElapsed() {
	// Strictly greater: with timeout 1500 set at time t, it first returns true at t + 1501.
	return (System.currentTimeMillis()-startTime>timeout);
  }
  
  /**
   * Resets priority, the active command and pending triggers, then starts the thread. isRunning
   * must be true before super.start() or run() exits at once. The STAND_BY trigger is only queued
   * if the state has moved off STAND_BY.
   */
  public void start() {
	  	activePriority = 0;
	    setOpenvimar_active_command(null);
		triggerQueue.clear();
		triggerTo(initial_state,TRIGGER_PRIORITY.NONE);
	    isRunning = true;
		super.start();
  }
	  
	  /**
	   * Clears every queue and the active command, then lets the run() loop finish its current
	   * pass and exit.
	   */
	  private void stopThread() {
		    setOpenvimar_active_command(null);
		    activePriority = 0;
		    synchronized(lockm) {
		    	cmdQueue.clear();
		    }
			triggerQueue.clear();
	        this.isRunning = false;
		}
		
	  /**
	   * HIGHEST puts SHUTTING_DOWN at the front; that state queues DESTROYED, which ends the loop.
	   */
	  public void onDestroy() {
	        triggerTo(openTalrarenSpeakerStates.SHUTTING_DOWN,TRIGGER_PRIORITY.HIGHEST);
	  }
	  


}
