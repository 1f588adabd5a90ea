/*
 * Converts between JSON text and plain Java collections. parseJsonArray turns an array of objects
 * into a list of key/value maps. In those maps, nested arrays become String arrays, and every
 * other value, including a nested object, is kept as the org.json value. beanListToJson goes the
 * other way. It reads each bean's public fields by reflection into string maps and joins their
 * JSON forms into one array string.
 */
package com.mivaro.maa.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.mivaro.maa.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static final String TAG = JsonUtils.class.getCanonicalName();

    public enum JsonType {
        JSON_TYPE_OBJECT, JSON_TYPE_ARRAY, JSON_TYPE_ERROR
    }

    /**
     * Throws JSONException if data is not an array or if any element is not an object. Each
     * element is serialized back to text and then parsed again by parseJsonObject.
     */
    public static List<Map<String, Object>> parseJsonArray(String data) throws JSONException {
        List<Map<String, Object>> objList = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(data);
        for (int i = 0; i < jsonArray.length(); i++) {
            objList.add(parseJsonObject(jsonArray.getJSONObject(i).toString()));
        }

        return objList;
    }

    private static Map<String, Object> parseJsonObject(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        Iterator<String> it = jsonObject.keys();
        Map<String, Object> objMap = new HashMap<>();
        while (it.hasNext()) {
            String key = it.next();
            Object value = jsonObject.get(key);
            JsonType type = null;
            // The first character of the value's string form picks its type; only a JSONArray
            // value is treated as an array.
            String valueText = value.toString();
            if (valueText == null || valueText.equals("")) {
                type = JsonType.JSON_TYPE_ERROR;
            } else {
                // Example: the value [1,2] starts with '[' and is a JSONArray, so it is classed as
                // an array. The string "[x]" also starts with '[', but it is a String, so it falls
                // through to the error type.
                char ch = valueText.substring(0, 1).toCharArray()[0];
                if (ch == '{') {
                    type = JsonType.JSON_TYPE_OBJECT;
                } else if (ch == '[' && value instanceof JSONArray) {
                    type = JsonType.JSON_TYPE_ARRAY;
                } else {
                    type = JsonType.JSON_TYPE_ERROR;
                }
            }
            // Object and error types both reach the default branch and are stored as-is, so only
            // arrays are transformed.
            switch (type) {
                case JSON_TYPE_ARRAY:
                    System.out.println("arry");
                    JSONArray array = jsonObject.getJSONArray(key);
                    int len = array.length();
                    String[] strList = new String[len];
                    // opt together with String.valueOf turns every element into text. [1,true]
                    // becomes {"1","true"}, and nested objects become their JSON strings.
                    for (int l = 0; l < len; l++) {
                        strList[l] = String.valueOf(array.opt(l));
                    }
                    objMap.put(key, strList);
                    LogUtil.debug(TAG, objMap.toString());
                    break;
                default:
                    objMap.put(key, value);
                    break;
            }
        }

        return objMap;
    }

    private static Map<String, String> beanToMap(Object bean) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Map<String, String> params = new HashMap<>();

        // getFields returns only public fields, inherited ones included. A null value becomes "",
        // so every public field gets an entry.
        Field[] fields = bean.getClass().getFields();
        for (Field f : fields) {
            Object object = f.get(bean);
            params.put(f.getName(), (object == null ? "" : object.toString()));
        }

        return params;
    }

    public static String beanListToJson(List<?> beans) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // A null list yields null, not "[]".
        if (beans == null) {
            return null;
        }
        // The array text is built by hand, with a comma after every element except the last. Two
        // beans give "[{...},{...}]", and an empty list gives "[]".
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        int i = 0;
        int len = beans.size();
        for (Object bean : beans) {
            Map<String, String> map = beanToMap(bean);
            JSONObject json = new JSONObject(map);
            sb.append(json);
            if (++i < len) {
                sb.append(",");
            }
        }
        sb.append("]");
        LogUtil.debug(TAG, "beanListToJson request json:" + sb.toString());
        return sb.toString();
    }
}
