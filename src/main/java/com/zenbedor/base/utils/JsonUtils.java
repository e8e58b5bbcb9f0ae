/*
 * Converts between JSON text and string maps and lists with org.json. Reading flattens one level,
 * so a caller walks deeper by passing a value back to jsonToMap or jsonToList. Writing accepts
 * values made by mapToJsonObj and listobjToJsonObj, and these nest as objects rather than as
 * quoted strings.
 */
package com.zenbedor.base.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON与Map/List互转. Values come back as strings: nested objects and arrays as their JSON text,
 * which can be parsed again, and JSON null as null.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * A HashMap of the object's members; null when the text is null or not a JSON object.
     */
    public static Map<String, String> jsonToMap(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            HashMap<String, String> map = new HashMap<String, String>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // get never returns null here: a JSON null arrives as JSONObject.NULL, which
                // toText turns into null.
                map.put(key, toText(obj.get(key)));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The array's elements; null when the text is null or not a JSON array.
     */
    public static ArrayList<String> jsonToList(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toText(array.get(i)));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    private static String toText(Object value) {
        // Example: {"a":1,"b":{"c":true},"d":null} maps a to "1", b to {"c":true} and d to null.
        return value == JSONObject.NULL ? null : value.toString();
    }

    public static String mapToJson(Map<String, String> map) {
        // Delegates to the untyped version; String values are written as JSON strings.
        return mapObjToJson(map);
    }

    /**
     * Values may also be JSONObject/JSONArray (see mapToJsonObj), which are nested as such.
     */
    public static String mapObjToJson(Map map) {
        return new JSONObject(map).toString();
    }

    /**
     * An empty list gives "", so callers can leave it out.
     */
    public static String listToJson(List<String> list) {
        return list.isEmpty() ? "" : new JSONArray(list).toString();
    }

    /**
     * The JSONObject itself, to be nested in a map or list that is turned into JSON later.
     */
    public static Object mapToJsonObj(Map map) {
        // Returned as Object, so it can go straight into a Map that is later passed to
        // mapObjToJson.
        return new JSONObject(map);
    }

    public static JSONArray listobjToJsonObj(List<Object> list) {
        // Elements that are JSONObject or JSONArray stay nested; strings and numbers are written
        // as JSON values.
        return new JSONArray(list);
    }
}
