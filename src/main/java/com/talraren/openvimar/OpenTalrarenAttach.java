/*
 * Holds the login credentials and client and connection details of an attach request, and writes
 * them out in two forms. toJson builds a JSONObject, which OpenTalrarenCommand.toJson2 then
 * extends with envelope fields. toJsonString builds a comma-terminated text fragment that
 * OpenTalrarenCommand.toJsonString splices into its ATTACH message, just before "msg_id".
 */
package com.talraren.openvimar;

import org.json.JSONObject;

class OpenTalrarenAttach implements JsonItf {
    String username;
    String password;
    String manufacturertag;
    String clienttag;
    String softwareversion;
    int protocolversion;
    int communication_mode;
    String ipaddress;
    int ipport;
    String masterflag;
    String options;

    /**
     * Arguments are stored as given, with no checks. Several adjacent parameters are Strings, so
     * passing two of them in the wrong order still compiles and swaps the fields silently.
     */
    public OpenTalrarenAttach(String user, String pwd,String mTag,String cTag, String sVer, int pVer, int comMod, String add, int port, String master) {
        username = user;
        password = pwd;
        manufacturertag = mTag;
        clienttag = cTag;
        softwareversion = sVer;
        protocolversion = pVer;
        communication_mode = comMod;
        ipaddress = add;
        ipport = port;
        masterflag = master;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj;
        // If any put throws, the partly built object is discarded and null is returned.
        // OpenTalrarenCommand.toJson2 then turns that null into an empty string.
        try {
            obj = new JSONObject();
            obj.put("username", username);
            obj.put("password", password);
            obj.put("manufacturertag", manufacturertag);
            obj.put("clienttag", clienttag);
            obj.put("softwareversion", softwareversion);
            obj.put("protocolversion", protocolversion);
            obj.put("communication_mode", communication_mode);
            obj.put("ipaddress", ipaddress);
            obj.put("ipport", ipport);

        }catch(Exception ignore)
        {obj = null;}
        return obj;
    }

    @Override
    public String toJsonString() {
        // Strings are written quoted and ints bare, so protocolversion 2 becomes
        // "protocolversion":2,. A null String field becomes the text "null" in quotes. The
        // fragment ends with a comma because the caller appends "msg_id" right after it.
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append("\"username\":\"" + username + "\",");
        stringBuffer.append("\"password\":\"" + password + "\",");
        stringBuffer.append("\"manufacturertag\":\"" + manufacturertag + "\",");
        stringBuffer.append("\"clienttag\":\"" + clienttag + "\",");
        stringBuffer.append("\"softwareversion\":\"" + softwareversion + "\",");
        stringBuffer.append("\"protocolversion\":" + protocolversion + ",");
        stringBuffer.append("\"communication_mode\":" + communication_mode + ",");
        stringBuffer.append("\"ipaddress\":\"" + ipaddress + "\",");
        stringBuffer.append("\"ipport\":" + ipport + ",");
        return stringBuffer.toString();
    }
}
