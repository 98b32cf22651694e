package com.talraren.openvimar;

import org.json.JSONObject;

/**
 * @brief Classse per lo scambio dati dei parametri relativi alla cronotermostati
 */
public class OpenTalrarenPoll implements JsonItf {


    public OpenTalrarenPoll() {

    }

    public JSONObject toJson() {

        JSONObject root = null;

        try {

            // The object is always empty, so toJson returns {} and toJsonString returns an empty
            // string.
            root = new JSONObject();



        } catch(Exception ex) {}

        return root;

    }

    public String toJsonString() {

        String jsonStr = "";

        jsonStr = "";



        return jsonStr;
    }


}
