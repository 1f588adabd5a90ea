/*
 * Sends custom statistics for a page under the key "info", either from a map or from an object
 * whose declared fields are copied into a map by reflection; any exception from reporting is
 * swallowed.
 */
package com.mivaro.mobile.storage.addfunction.utils;

import com.mivaro.statistics.CloudytraceStatisticsProcessor;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class StatisticsUtil {
    public static void setCustomData(Object object, String pageName) {
        try {
            Map<String, Object> map = objectToMap(object);
            if (map != null)
                CloudytraceStatisticsProcessor.setCustomData("info", pageName, map, true, true);
        } catch (Exception e) {

        }
    }

    public static void setCustomData(Map<String, Object> map, String pageName) {
        if (map != null)
            try {
                CloudytraceStatisticsProcessor.setCustomData("info", pageName, map, true, true);
            } catch (Exception e) {

            }
    }

    public static Map<String, Object> objectToMap(Object obj) throws Exception {
        if (obj == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        // getDeclaredFields returns only this class's own fields, static ones included and
        // inherited ones excluded; e.g. an object with id=5 becomes {id=5}.
        Field[] declaredFields = obj.getClass().getDeclaredFields();
        for (Field field : declaredFields) {
            field.setAccessible(true);
            map.put(field.getName(), field.get(obj));
        }
        return map;
    }
}
