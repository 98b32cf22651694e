/*
 * Builds one protocol message: a function name taken from OpenTalrarenFunction.desc, source,
 * target, a token and a random message id, wrapped around a payload object that implements
 * JsonItf. toJson2 merges the envelope into the payload's JSONObject. toJsonString builds the text
 * by hand, with one layout per function, and splices in the payload's own fragment. The payload
 * fragment's position and its trailing comma therefore depend on cmd_function. The setters change
 * only the stored fields; toJsonString always reads cmd_function, not the function name, to pick
 * the layout.
 */
package com.talraren.openvimar;

import android.util.Log;

import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

class OpenTalrarenCommand {

    /**
     * Shared by every instance and used only in the constructor to draw message ids.
     */
    private static Random random = new Random();

    private int cmd_function = 0; //scelta fatta in base alla richiesta
    private Object cmd 			 = null;	//cmd comando

    private String type 		 = "request";
    private String function 	 = ""; //ottenibile tramite enumerativo
    private String source 		 = "";
    private String target 		 = "";
    private String msg_id 		 = ""; //generato dal random statico della classe
    private String token 		 = ""; //attribuisco il token

    /**
     * meth indexes OpenTalrarenFunction.desc, so it must be 0..7; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public OpenTalrarenCommand(int meth, Object cmd_struct, String s, String t, String tk) {
        this.function = OpenTalrarenFunction.desc[meth];
        this.source = s;
        this.target = t;
        this.cmd_function = meth;
        this.cmd = cmd_struct; // comando --> object
        // nextInt spans the whole int range, so negative values and zero are drawn again. A draw
        // of -42 is rejected, while 17 gives msg_id "17".
        int r = 0; // numero casuale strettamente positivo
        while(r <= 0)
        {
            r = random.nextInt();
        }
        this.msg_id = String.valueOf(r);
        this.token = tk; // lo inizializzo direttamente nel costruttore
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public int getCmd_function() {
        return cmd_function;
    }

    public void setCmd_function(int cmd_function) {
        this.cmd_function = cmd_function;
    }

    public Object getCmd() {
        return cmd;
    }

    public void setCmd(Object cmd) {
        this.cmd = cmd;
    }

    /**
     * Replaces the id with a random UUID string, so a copy sent again carries a new id, in a
     * different format from the digits made by the constructor.
     */
    public void cloneCmd (){this.msg_id = UUID.randomUUID().toString();}

    public String toJson2()
    {
        JSONObject obj;
        try {
            // cmd must implement JsonItf. A ClassCastException, or a null returned by the
            // payload's toJson, is caught below, and the method then returns "".
            obj =  ((JsonItf)this.cmd).toJson();
            // The envelope keys are written into the payload's own object, so any payload key with
            // the same name is overwritten. The token is not written in this form.
            obj.put("type", this.type);
            obj.put("function", this.function);
            obj.put("source", this.source);
            obj.put("target", this.target);
            obj.put("msg_id", this.msg_id);
        }catch (Exception ignore){obj = null;}
        return obj != null ? obj.toString() : "";
    }

    public String toJsonString(String token)
    {
        // The token stays stored after this call, so later calls to toJsonString() reuse it.
        this.token = token;
        return toJsonString();
    }

    public String toJsonString()
    {
        String strJson;
        // ATTACH, RESPONSE and CHANGESTATUS carry no token. Their payload fragment, which must end
        // with a comma, sits just before "msg_id".
        if( this.cmd_function == OpenTalrarenFunction.ATTACH )
        {
            strJson = "{\"type\":\""+type+"\",\"function\":\""+function+"\",\"source\":\""+source+"\",\"target\":\""+target+"\","+((JsonItf)this.cmd).toJsonString()+"\"msg_id\":\""+msg_id+"\"}";
        }
        else
        if( this.cmd_function == OpenTalrarenFunction.DETACH )
        {
            // DETACH writes the token and then the payload fragment, and closes with "msg_id".
            strJson = "{\"type\":\""+type+"\",\"function\":\""+function+"\",\"source\":\""+source+"\",\"target\":\""+target+"\",\"token\":\""+token+"\","+((JsonItf)this.cmd).toJsonString()+"\"msg_id\":\""+msg_id+"\"}";
        }
        else
        if( this.cmd_function == OpenTalrarenFunction.RESPONSE )
        {
            strJson = "{\"type\":\""+type+"\",\"function\":\""+function+"\",\"source\":\""+source+"\",\"target\":\""+target+"\","+((JsonItf)this.cmd).toJsonString()+"\"msg_id\":\""+msg_id+"\"}";
        }
        else
        if( this.cmd_function == OpenTalrarenFunction.CHANGESTATUS )
        {
            strJson = "{\"type\":\""+type+"\",\"function\":\""+function+"\",\"source\":\""+source+"\",\"target\":\""+target+"\","+((JsonItf)this.cmd).toJsonString()+"\"msg_id\":\""+msg_id+"\"}";
        }
        else
        {
            // Every other function, such as DOACTION, GETSTATUS, EXPIRE and POLL, writes "msg_id"
            // before the payload and puts the payload last. Its fragment must therefore not end in
            // a comma; the Doaction and Getstatus fragments end in "]}]" for this reason.
            strJson = "{\"type\":\""+type+"\",\"function\":\""+function+"\",\"source\":\""+source+"\",\"target\":\""+target+"\",\"token\":\""+token+"\",\"msg_id\":\""+msg_id+"\","+((JsonItf)this.cmd).toJsonString()+"}";
        }
        // il messaggio completo puo contenere password e token
        Log.e("OPEN_TALRAREN_LIB", "function=" + function + " msg_id=" + msg_id);
        return strJson;
    }
}
