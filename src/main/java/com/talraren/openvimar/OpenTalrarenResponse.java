/*
 * Holds a result string and renders it as a JSON object with an integer result field or as a text
 * fragment.
 */
package com.talraren.openvimar;

import org.json.JSONObject;

class OpenTalrarenResponse implements JsonItf {
    String result;

    public OpenTalrarenResponse(String result) {
        this.result = result;
    }

    public JSONObject toJson() {

        JSONObject root = null;

        try {

            root = new JSONObject();
            // A null or non-numeric result makes parseInt throw, so toJson returns null.
            root.put("result", Integer.parseInt(result));

        } catch(Exception ex) {
            root = null;
        }

        return root;

    }

    public String toJsonString()
    {
        String jsonStr = "";

        jsonStr = "\"result\":"+result+",";

        return jsonStr;

    }
}
