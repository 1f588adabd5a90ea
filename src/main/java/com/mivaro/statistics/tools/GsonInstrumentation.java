/*
 * Mirrors the Gson fromJson, toJson and toJsonTree overloads as static methods that take the Gson
 * instance as their first argument. Each one times the call when StatUtils.needCollectCodePerf()
 * is true and otherwise delegates directly. startRecord builds a JSON-type CodePerfData labelled
 * "GSON", with opFlag "1" for parsing and "0" for serialising, and adds jsonSize when the input is
 * a String. On success, finishRecord closes the record, adds the output size for the
 * String-returning toJson calls, and passes it to JSONInstrumentation.syncList. On a caught Gson
 * exception, finishWithError records the exception before the wrapper rethrows.
 */
package com.mivaro.statistics.tools;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonWriter;
import com.mivaro.statistics.beans.CodePerfData;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Gson插桩
 */
public class GsonInstrumentation
{

    // 将一个JSON字符串转换为一个对象。第二个参数指定要转换为的目标类型。
    public static <T> T fromJson(Gson gson, String json, Type typeOfT) throws JsonSyntaxException
    {
        // With collection off the Gson call runs unwrapped, so its exceptions reach the caller
        // unchanged, without the "fromJSON failure: " prefix added below.
        if (!StatUtils.needCollectCodePerf())
        {
            return gson.fromJson(json, typeOfT);
        }

        // jsonSize is the byte length of the input in the platform default charset, which is UTF-8
        // on Android. For example, {"a":1} gives 7, and each non-ASCII character counts two or
        // more bytes. A null json makes startRecord skip the size.
        CodePerfData codePerfData = startRecord("fromJson", json, true);
        // result starts as null only so that it is definitely assigned. The catch always rethrows,
        // so reaching finishRecord means Gson returned normally.
        T result = null;

        // Exceptions other than JsonSyntaxException, such as a RuntimeException from a custom type
        // adapter, are not caught here and propagate without any record being synced.
        try
        {
            result = gson.fromJson(json, typeOfT);
        }
        catch (JsonSyntaxException e)
        {
            // The error record is synced before the new exception is thrown, so a failed parse
            // still counts. The rethrown JsonSyntaxException is built from the message alone, so
            // the original exception is not attached as its cause.
            finishWithError(codePerfData, e);
            throw new JsonSyntaxException("fromJSON failure: " + e.getMessage());
        }

        // Passing null adds no output size; the input size set in startRecord stays as the
        // record's jsonSize.
        finishRecord(codePerfData, null);
        return result;
    }

    // 将一个JSON字符串转换为一个对象。第二个参数指定要转换为的目标类型。
    public static <T> T fromJson(Gson gson, String json, Class<T> classOfT) throws JsonSyntaxException
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return gson.fromJson(json, classOfT);
        }

        CodePerfData codePerfData = startRecord("fromJson", json, true);
        T result = null;

        try
        {
            result = gson.fromJson(json, classOfT);
        }
        catch (JsonSyntaxException e)
        {
            finishWithError(codePerfData, e);
            throw new JsonSyntaxException("fromJSON failure: " + e.getMessage());
        }

        finishRecord(codePerfData, null);
        return result;
    }

    // 读取Reader中的下一个JSON值，将其转换为一个对象。第二个参数指定要转换为的目标类型。
    public static <T> T fromJson(Gson gson, Reader json, Type typeOfT) throws JsonSyntaxException, JsonIOException
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return gson.fromJson(json, typeOfT);
        }

        // A Reader's length is not known up front, so reader input gets no jsonSize at all.
        CodePerfData codePerfData = startRecord("fromJson", null, true);
        T result = null;

        try
        {
            result = gson.fromJson(json, typeOfT);
        }
        catch (JsonSyntaxException e)
        {
            finishWithError(codePerfData, e);
            throw new JsonSyntaxException("fromJSON failure: " + e.getMessage());
        }
        catch (JsonIOException e)
        {
            // A JsonIOException is recorded under its own class name and rethrown as
            // JsonIOException, so callers see the I/O failure type.
            finishWithError(codePerfData, e);
            throw new JsonIOException("fromJSON failure: " + e.getMessage());
        }

        finishRecord(codePerfData, null);
        return result;
    }

    // 读取Reader中的下一个JSON值，将其转换为一个对象。第二个参数指定要转换为的目标类型。
    public static <T> T fromJson(Gson gson, Reader json, Class<T> classOfT) throws JsonSyntaxException,
            JsonIOException
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return gson.fromJson(json, classOfT);
        }

        CodePerfData codePerfData = startRecord("fromJson", null, true);
        T result = null;

        try
        {
            result = gson.fromJson(json, classOfT);
        }
        catch (JsonSyntaxException e)
        {
            finishWithError(codePerfData, e);
            throw new JsonSyntaxException("fromJSON failure: " + e.getMessage());
        }
        catch (JsonIOException e)
        {
            finishWithError(codePerfData, e);
            throw new JsonIOException("fromJSON failure: " + e.getMessage());
        }

        finishRecord(codePerfData, null);
        return result;
    }

    // 从JsonElement读取将它转换为一个对象。第二个参数指定要转换为的目标类型。
    public static <T> T fromJson(Gson gson, JsonElement json, Type typeOfT) throws JsonSyntaxException
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return gson.fromJson(json, typeOfT);
        }

        // A JsonElement input is already parsed, so only binding the tree to an object is timed,
        // and no size is recorded.
        CodePerfData codePerfData = startRecord("fromJson", null, true);
        T result = null;

        try
        {
            result = gson.fromJson(json, typeOfT);
        }
        catch (JsonSyntaxException e)
        {
            finishWithError(codePerfData, e);
            throw new JsonSyntaxException("fromJSON failure: " + e.getMessage());
        }

        finishRecord(codePerfData, null);
        return result;
    }

    // 从JsonElement读取将它转换为一个对象。第二个参数指定要转换为的目标类型。
    public static <T> T fromJson(Gson gson, JsonElement json, Class<T> classOfT) throws JsonSyntaxException
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return gson.fromJson(json, classOfT);
        }

        CodePerfData codePerfData = startRecord("fromJson", null, true);
        T result = null;

        try
        {
            result = gson.fromJson(json, classOfT);
        }
        catch (JsonSyntaxException e)
        {
            finishWithError(codePerfData, e);
            throw new JsonSyntaxException("fromJSON failure: " + e.getMessage());
        }

        finishRecord(codePerfData, null);
        return result;
    }

    // 该方法序列化给定对象到它的等效表述为一个JsonElement树。
    public static JsonElement toJsonTree(Gson gson, Object src)
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return gson.toJsonTree(src);
        }

        // toJsonTree produces a tree rather than text, so neither an input nor an output size is
        // recorded. Without a try block, any exception from Gson here leaves the record unsynced.
        CodePerfData codePerfData = startRecord("toJsonTree", null, false);
        JsonElement result = gson.toJsonTree(src);
        finishRecord(codePerfData, null);
        return result;
    }

    // 该方法按指定类型序列化给定对象到它的等效表述为一个JsonElement树。
    public static JsonElement toJsonTree(Gson gson, Object src, Type typeOfSrc)
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return gson.toJsonTree(src, typeOfSrc);
        }

        CodePerfData codePerfData = startRecord("toJsonTree", null, false);
        JsonElement result = gson.toJsonTree(src, typeOfSrc);
        finishRecord(codePerfData, null);
        return result;
    }

    // 此方法序列化指定的对象的JSON字符串表示形式。
    public static String toJson(Gson gson, Object src)
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return gson.toJson(src);
        }

        CodePerfData codePerfData = startRecord("toJson", null, false);
        String result = gson.toJson(src);
        // Passing the result makes finishRecord store its byte length as jsonSize. For example, an
        // output of {"id":12} records 9.
        finishRecord(codePerfData, result);
        return result;
    }

    // 此方法序列化指定的对象,包括那些泛型类型的信息的JSON字符串表示形式。
    public static String toJson(Gson gson, Object src, Type typeOfSrc)
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return gson.toJson(src, typeOfSrc);
        }

        CodePerfData codePerfData = startRecord("toJson", null, false);
        String result = gson.toJson(src, typeOfSrc);
        finishRecord(codePerfData, result);
        return result;
    }

    // 此方法序列化对象到一个Appendable。
    public static void toJson(Gson gson, Object src, Appendable writer) throws JsonIOException
    {
        if (!StatUtils.needCollectCodePerf())
        {
            // The explicit return stops the void wrapper from falling through into the recording
            // path and writing twice.
            gson.toJson(src, writer);
            return;
        }

        CodePerfData codePerfData = startRecord("toJson", null, false);

        try
        {
            // The output goes to the caller's Appendable, so its size is not known here and
            // finishRecord receives null.
            gson.toJson(src, writer);
        }
        catch (JsonIOException e)
        {
            finishWithError(codePerfData, e);
            throw new JsonIOException("toJson failure: " + e.getMessage());
        }

        finishRecord(codePerfData, null);
    }

    // 此方法按指定类型序列化对象到一个Appendable。
    public static void toJson(Gson gson, Object src, Type typeOfSrc, Appendable writer) throws JsonIOException
    {
        if (!StatUtils.needCollectCodePerf())
        {
            gson.toJson(src, typeOfSrc, writer);
            return;
        }

        CodePerfData codePerfData = startRecord("toJson", null, false);

        try
        {
            gson.toJson(src, typeOfSrc, writer);
        }
        catch (JsonIOException e)
        {
            finishWithError(codePerfData, e);
            throw new JsonIOException("toJson failure: " + e.getMessage());
        }

        finishRecord(codePerfData, null);
    }

    // 此方法按指定类型使用JsonWriter序列化对象。
    public static void toJson(Gson gson, Object src, Type typeOfSrc, JsonWriter writer) throws JsonIOException
    {
        if (!StatUtils.needCollectCodePerf())
        {
            gson.toJson(src, typeOfSrc, writer);
            return;
        }

        CodePerfData codePerfData = startRecord("toJson", null, false);

        try
        {
            gson.toJson(src, typeOfSrc, writer);
        }
        catch (JsonIOException e)
        {
            finishWithError(codePerfData, e);
            throw new JsonIOException("toJson failure: " + e.getMessage());
        }

        finishRecord(codePerfData, null);
    }

    // 此方法序列化指定JsonElement到它的JSON字符串表示形式。
    public static String toJson(Gson gson, JsonElement jsonElement)
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return gson.toJson(jsonElement);
        }

        CodePerfData codePerfData = startRecord("toJson", null, false);
        String result = gson.toJson(jsonElement);
        finishRecord(codePerfData, result);
        return result;
    }

    // 此方法序列化指定JsonElement到一个Appendable。
    public static void toJson(Gson gson, JsonElement jsonElement, Appendable writer) throws JsonIOException
    {
        if (!StatUtils.needCollectCodePerf())
        {
            gson.toJson(jsonElement, writer);
            return;
        }

        CodePerfData codePerfData = startRecord("toJson", null, false);

        try
        {
            gson.toJson(jsonElement, writer);
        }
        catch (JsonIOException e)
        {
            finishWithError(codePerfData, e);
            throw new JsonIOException("toJson failure: " + e.getMessage());
        }

        finishRecord(codePerfData, null);
    }

    // 此方法使用JsonWriter序列化指定JsonElement。
    public static void toJson(Gson gson, JsonElement jsonElement, JsonWriter writer) throws JsonIOException
    {
        if (!StatUtils.needCollectCodePerf())
        {
            gson.toJson(jsonElement, writer);
            return;
        }

        CodePerfData codePerfData = startRecord("toJson", null, false);

        try
        {
            gson.toJson(jsonElement, writer);
        }
        catch (JsonIOException e)
        {
            finishWithError(codePerfData, e);
            throw new JsonIOException("toJson failure: " + e.getMessage());
        }

        finishRecord(codePerfData, null);
    }

    /**
     * Closes the record, stores the exception's simple class name under jsonExName and its message
     * under jsonExInfo, and syncs it. The rethrow is left to the caller of this method.
     */
    private static void finishWithError(CodePerfData codePerfData, Exception e)
    {
        codePerfData.finish();
        codePerfData.getParamsMap().put("jsonExName", e.getClass().getSimpleName());
        codePerfData.getParamsMap().put("jsonExInfo", e.getMessage());
        // Syncing goes through JSONInstrumentation.syncList, so GSON records share the org.json
        // records' list, threshold and handler message.
        JSONInstrumentation.syncList(codePerfData);
    }

    /**
     * 创建codePerfData并赋值
     */
    private static CodePerfData startRecord(String methodName, String json, boolean isRead)
    {

        // Every record from this class uses StorageType.JSON and the label "GSON", which sets it
        // apart from the "JSON" label used for org.json records.
        CodePerfData codePerfData = new CodePerfData(CodePerfData.StorageType.JSON, "GSON", methodName);
        codePerfData.getParamsMap().put("opFlag", (isRead ? "1" : "0"));

        if (json != null)
        {
            codePerfData.getParamsMap().put("jsonSize", json.getBytes().length + "");
        }
        return codePerfData;
    }

    /**
     * 完成，保存
     */
    private static void finishRecord(CodePerfData codePerfData, String result)
    {
        // For the String-returning toJson calls, the output size goes under the same jsonSize key
        // startRecord uses for input. Those calls pass a null json, so only the output size
        // appears.
        codePerfData.finish();
        if (result != null)
        {
            codePerfData.getParamsMap().put("jsonSize", result.getBytes().length + "");
        }
        JSONInstrumentation.syncList(codePerfData);
    }
}
