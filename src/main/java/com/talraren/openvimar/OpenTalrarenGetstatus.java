/*
 * Builds the payload of a getstatus request from a map of objects. toJson lists every object, and
 * lists item names only when full_request is false. toJsonString writes only the first object,
 * always with its item names. That fragment is the last part of the message, so it ends in "]}]"
 * with no trailing comma.
 */
package com.talraren.openvimar;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class OpenTalrarenGetstatus implements JsonItf {
    private HashMap<Integer, OpenTalrarenObject> objects = new HashMap<>();
    boolean full_request;

    public OpenTalrarenGetstatus(HashMap<Integer, OpenTalrarenObject> obj, boolean full) {
        objects = obj;
        full_request = full;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj;
        try {
            obj = new JSONObject();
            JSONArray array = new JSONArray();
            for (OpenTalrarenObject openTalrarenObject : objects.values()) {
                JSONObject object = new JSONObject();
                object.put("id", openTalrarenObject.getId());
                JSONArray items = new JSONArray();
                // When full_request is true, each object is sent with an empty items array.
                if (!full_request) {
                    for (OpenTalrarenItem openTalrarenItem : openTalrarenObject.getItems().values()) {
                        JSONObject item = new JSONObject();
                        item.put("name", openTalrarenItem.getName());
                        items.put(item);
                    }
                }
                object.put("items", items);
                array.put(object);
            }
            obj.put("objects", array);
        }catch(Exception ignore)
        {obj = null;}
        return obj;
    }

    @Override
    public String toJsonString() {
        StringBuilder stringBuffer = new StringBuilder();
        if( objects != null && !objects.isEmpty() ) {
            OpenTalrarenObject obj = null;
            // Only the first value in HashMap iteration order is written. full_request is not
            // consulted here, so item names are always listed.
            Object[] keys = objects.values().toArray();
            // prende solo il primo oggetto
            for( Object key : keys )
            {
                obj = (OpenTalrarenObject)key;
                break;
            }
            stringBuffer.append("\"objects\":[");
            stringBuffer.append("{");
            stringBuffer.append("\"id\":" + obj.id + ",");
            stringBuffer.append("\"items\":[");
            // An object with id 5 and items a and b gives
            // "objects":[{"id":5,"items":[{"name":"a"},{"name":"b"}]}]. An object with no items
            // gives "items":[]}].
            for (OpenTalrarenItem item : obj.getItems().values()) {
                stringBuffer.append("{");
                stringBuffer.append("\"name\":\"" + item.getName() + "\"");
                stringBuffer.append("},");
            }
            String stringBuffer1 = stringBuffer.toString();
            // Drops the trailing comma, if there is one.
            stringBuffer1 = (stringBuffer1.endsWith(",") ? stringBuffer1.substring(0, stringBuffer1.length() - 1) : stringBuffer1).concat("]}]");
            return stringBuffer1;
        }else{
            return "";
        }
    }
}
