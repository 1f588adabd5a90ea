/*
 * Times org.json parsing and serialising when StatUtils.needCollectCodePerf() is true.
 * newJSONObject and newJSONArray record a parse with opFlag "1" and the input's byte length; the
 * toJSONString overloads record a toString with opFlag "0" and the output's byte length. Each
 * record is labelled "JSON" with StorageType.JSON and ends in syncList, which GsonInstrumentation
 * also calls. syncList closes the record, appends it to SNInstrumentation.mCodePerfList under that
 * list's lock, and sends message 10 to StatisticsService's handler once the list exceeds 100
 * entries.
 */
package com.mivaro.statistics.tools;

import com.mivaro.statistics.beans.CodePerfData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONInstrumentation
{

    public static JSONObject newJSONObject(String json) throws JSONException
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return new JSONObject(json);
        }

        // The null check runs only with collection on, because json.getBytes() below needs a
        // non-null string. It throws before any record is created.
        if (json == null)
        {
            throw new NullPointerException("json is null");
        }

        // There is no finish() call in this method; syncList closes the record, so both the
        // success and the failure entries end after the parse attempt.
        CodePerfData codePerfData = new CodePerfData(CodePerfData.StorageType.JSON, "JSON", "new");
        codePerfData.getParamsMap().put("jsonSize", json.getBytes().length + "");
        codePerfData.getParamsMap().put("opFlag", "1");
        JSONObject result;
        try
        {
            result = new JSONObject(json);
        }
        catch (JSONException e)
        {
            codePerfData.getParamsMap().put("jsonExName", e.getClass().getSimpleName());
            codePerfData.getParamsMap().put("jsonExInfo", e.getMessage());
            syncList(codePerfData);
            // The error record is synced before the rethrow, and the new JSONException keeps only
            // the prefixed message.
            throw new JSONException("newJSONObject failure: " + e.getMessage());
        }
        syncList(codePerfData);
        return result;
    }

    public static JSONArray newJSONArray(String json) throws JSONException
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return new JSONArray(json);
        }

        if (json == null)
        {
            throw new NullPointerException("json is null");
        }

        CodePerfData codePerfData = new CodePerfData(CodePerfData.StorageType.JSON, "JSON", "new");
        codePerfData.getParamsMap().put("jsonSize", json.getBytes().length + "");
        codePerfData.getParamsMap().put("opFlag", "1");
        JSONArray result;
        try
        {
            result = new JSONArray(json);
        }
        catch (JSONException e)
        {
            codePerfData.getParamsMap().put("jsonExName", e.getClass().getSimpleName());
            codePerfData.getParamsMap().put("jsonExInfo", e.getMessage());
            syncList(codePerfData);
            throw new JSONException("newJSONArray failure: " + e.getMessage());
        }
        syncList(codePerfData);
        return result;
    }

    public static String toJSONString(JSONObject obj)
    {
        // A null object returns null before the flag is read, so in either mode a null argument
        // never produces a record or an exception.
        if (obj == null)
        {
            return null;
        }

        if (!StatUtils.needCollectCodePerf())
        {
            return obj.toString();
        }

        String result = null;
        CodePerfData codePerfData = new CodePerfData(CodePerfData.StorageType.JSON, "JSON", "toString");
        codePerfData.getParamsMap().put("opFlag", "0");
        result = obj.toString();
        // The size is measured on the produced string. For example, {"a":true} records 10 bytes.
        codePerfData.getParamsMap().put("jsonSize", result.getBytes().length + "");
        syncList(codePerfData);
        return result;
    }

    public static String toJSONString(JSONArray obj)
    {
        if (obj == null)
        {
            return null;
        }

        if (!StatUtils.needCollectCodePerf())
        {
            return obj.toString();
        }

        String result = null;
        CodePerfData codePerfData = new CodePerfData(CodePerfData.StorageType.JSON, "JSON", "toString");
        codePerfData.getParamsMap().put("opFlag", "0");
        result = obj.toString();
        codePerfData.getParamsMap().put("jsonSize", result.getBytes().length + "");
        syncList(codePerfData);
        return result;
    }

    /**
     * Unlike BitmapFactoryInstrumentation.syncList, this method is not synchronized on its class.
     * The append itself is still guarded by the list's monitor, which both classes lock.
     */
    public static void syncList(CodePerfData codePerfData)
    {
        if (codePerfData == null)
        {
            return;
        }
        
        codePerfData.finish();
        // size counts the new entry, so message 10 is sent whenever the list reaches 101 or more
        // entries.
        int size = 0;
        synchronized (SNInstrumentation.mCodePerfList)
        {
            size = SNInstrumentation.mCodePerfList.size();
            SNInstrumentation.mCodePerfList.add(codePerfData);
            size++;
        }
        StatisticsLog.debug("JSONData...syncList: " + codePerfData);
        if (size > 100)
        {
            StatisticsService.getInstance().getHandler().sendEmptyMessage(10);
        }
    }
}
