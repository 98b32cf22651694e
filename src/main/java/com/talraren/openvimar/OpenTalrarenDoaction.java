/*
 * Turns a map of objects and their items into the payload of a doaction request. toJson writes
 * every object and every item with name, action and action_value. toJsonString writes only one
 * object and chooses how to write each value from the item's name and type. Its output is the last
 * part of the message, so it ends in "]}]" and carries no trailing comma.
 */
package com.talraren.openvimar;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class OpenTalrarenDoaction implements JsonItf {
    HashMap<Integer, OpenTalrarenObject> objects = new HashMap<>();

    /**
     * The map reference itself is kept, so later changes to the caller's map show up in the
     * output. With a null map, toJson returns null and toJsonString returns "".
     */
    public OpenTalrarenDoaction(HashMap<Integer, OpenTalrarenObject> obj) {
        objects = obj;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj;
        try {
            obj = new JSONObject();
            JSONArray array = new JSONArray();
            for(OpenTalrarenObject openTalrarenObject : objects.values()){
                JSONObject object = new JSONObject();
                object.put("id", openTalrarenObject.getId());
                JSONArray items = new JSONArray();
                for(OpenTalrarenItem openTalrarenItem : openTalrarenObject.getItems().values()){
                    JSONObject item = new JSONObject();
                    item.put("name", openTalrarenItem.getName());
                    item.put("action", openTalrarenItem.getAction());
                    item.put("action_value", openTalrarenItem.getAction_value());
                    items.put(item);
                }
                object.put("items", items);
                array.put(object);
            }
            obj.put("objects", array);
        }catch (Exception ignore){obj = null;}
        return obj;
    }

    @Override
    public String toJsonString() {
        StringBuilder stringBuffer = new StringBuilder();
        if( objects != null && !objects.isEmpty() ) {
            OpenTalrarenObject obj = null;
            // Only the first value in HashMap iteration order is used, and that order is not
            // insertion order. Every other object in the map is left out of the text form.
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
            for (OpenTalrarenItem item : obj.getItems().values()) {
                // A name that contains any of these substrings anywhere, so "hmon2" as well as
                // "hmon", has its action_value written unquoted inside brackets whatever its type.
                // For example, "1,2,3" becomes "action_value":[1,2,3]. The action field is never
                // written in this form.
                if( item.getName().contains("password") ||
                        item.getName().contains("synctime") ||
                        item.getName().contains("cfri") ||
                        item.getName().contains("cmon") ||
                        item.getName().contains("csat") ||
                        item.getName().contains("csun") ||
                        item.getName().contains("cthu") ||
                        item.getName().contains("ctue") ||
                        item.getName().contains("cwed") ||
                        item.getName().contains("hfri") ||
                        item.getName().contains("hmon") ||
                        item.getName().contains("hsat") ||
                        item.getName().contains("hsun") ||
                        item.getName().contains("hthu") ||
                        item.getName().contains("htue") ||
                        item.getName().contains("hwed") ){
                    stringBuffer.append("{");
                    stringBuffer.append("\"name\":\"" + item.getName() + "\",");
                    stringBuffer.append("\"action_value\":[" + item.getAction_value() + "]");
                    stringBuffer.append("},");
                } else {
                    // Type "string" is quoted and type "int" is written bare, so "25" becomes
                    // "action_value":25. Any other type writes nothing for that item.
                    if( item.type.equals("string") ) {
                        stringBuffer.append("{");
                        stringBuffer.append("\"name\":\"" + item.getName() + "\",");
                        stringBuffer.append("\"action_value\":\"" + item.getAction_value() + "\"");
                        stringBuffer.append("},");
                    } else if( item.type.equals("int") ) {
                        stringBuffer.append("{");
                        stringBuffer.append("\"name\":\"" + item.getName() + "\",");
                        stringBuffer.append("\"action_value\":" + item.getAction_value() + "");
                        stringBuffer.append("},");
                    }
                }
            }
            // If no item was written, the text ends in "[" rather than a comma, and the result is
            // "items":[]}].
            String stringBuffer1 = stringBuffer.toString();
            // Drops the trailing comma from the last item, if there is one. Example:
            // ..."items":[{...}, becomes ..."items":[{...}]}].
            stringBuffer1 = (stringBuffer1.endsWith(",") ? stringBuffer1.substring(0, stringBuffer1.length() - 1) : stringBuffer1).concat("]}]");
            return stringBuffer1;
        }else{
            return "";
        }
    }
}
