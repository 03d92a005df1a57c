// Stands in for the common library's JSON helper: JSON objects/arrays read as String maps; nested values kept as JSON text.
package cn.zero.android.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JSONUtils {

    public static Map<String, String> parseKeyAndValueToMap(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            toMap(new JSONObject(json), map);
        } catch (Exception ignored) {
        }
        return map;
    }

    public static Map<String, String> parseDataToMap(String json) {
        return parseKeyAndValueToMap(parseKeyAndValueToMap(json).get("data"));
    }

    public static ArrayList<Map<String, String>> parseKeyAndValueToMapList(String json) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                Map<String, String> map = new HashMap<>();
                toMap(array.optJSONObject(i), map);
                list.add(map);
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    public static ArrayList<Map<String, String>> parseDataToMapList(String json) {
        return parseKeyAndValueToMapList(parseKeyAndValueToMap(json).get("data"));
    }

    /** JSON null becomes "". */
    private static void toMap(JSONObject object, Map<String, String> map) {
        if (object == null) return;
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.opt(key);
            map.put(key, value == JSONObject.NULL ? "" : value.toString());
        }
    }
}
