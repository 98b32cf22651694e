/*
 * Carries the single clearneighbour integer of a detach request, either as a JSONObject or as a
 * fragment such as "clearneighbour":1, that OpenTalrarenCommand places between the token and
 * "msg_id".
 */
package com.talraren.openvimar;

import org.json.JSONObject;

class OpenTalrarenDetach implements JsonItf {
    int clearneighbour;

    public OpenTalrarenDetach(int clearn) {
        clearneighbour = clearn;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj;
        try {
            obj = new JSONObject();
            obj.put("clearneighbour", clearneighbour);
        }catch(Exception ignore)
        {obj = null;}
        return obj;
    }

    @Override
    public String toJsonString() {
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append("\"clearneighbour\":" + clearneighbour + ",");
        return stringBuffer.toString();
    }
}
