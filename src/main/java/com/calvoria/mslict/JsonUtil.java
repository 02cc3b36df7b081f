/*
 * Converts an org.json tree into plain Java collections through three recursive overloads. Objects
 * become HashMaps and arrays become ArrayLists of maps. Scalars are kept only when they are
 * strings or numbers.
 */
package com.calvoria.mslict;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Only object elements are kept: [{"a":1}, 2, [3]] becomes [{a=1}], and scalars and nested
     * arrays are dropped.
     */
    private static boolean JsonToHashMap(JSONArray jsonArray, ArrayList<Map<String, Object>> ret){
        boolean result = false;

        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                if (jsonArray.get(i) instanceof JSONObject) {
                    HashMap<String, Object> mapObj = new HashMap<String, Object>();
                    JsonToHashMap((JSONObject)jsonArray.get(i), mapObj);
                    ret.add(mapObj);
                }
            }
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Booleans, JSONObject.NULL and any other types are skipped, and false is returned for them.
     */
    private static boolean JsonToHashMap(String key, Object value, Map<String, Object> ret){
        boolean result = false;

        // 其他类型（例如布尔值）不保存
        if (value instanceof String ||
                value instanceof Integer ||
                value instanceof Long ||
                value instanceof Float ||
                value instanceof Double) {
            ret.put(key, value);
            result = true;
        }

        return result;
    }

    public static boolean JsonToHashMap(JSONObject jsonObj, Map<String, Object> ret) {
        boolean result = false;

        Iterator<String> keys;
        try {
            keys = jsonObj.keys();
            while (keys.hasNext()) {
                String key = keys.next().trim();

                if (jsonObj.get(key) instanceof JSONObject) {
                    HashMap<String, Object> mapObj = new HashMap<String, Object>();
                    // Nested maps are filled in place, and the nested call's return value is
                    // ignored.
                    JsonToHashMap((JSONObject)jsonObj.get(key), mapObj);
                    ret.put(key, mapObj);
                } else if (jsonObj.get(key) instanceof JSONArray) {
                    ArrayList<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();
                    JsonToHashMap((JSONArray)jsonObj.get(key), arrayList);
                    ret.put(key, arrayList);
                } else {
                    JsonToHashMap(key, jsonObj.get(key), ret);
                }
            }

            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // False only after a JSONException; ret may already hold the entries added before the
        // failure.
        return result;
    }

}
