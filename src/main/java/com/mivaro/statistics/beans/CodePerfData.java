/*
 * Times one method call and turns the result into a pipe-delimited line. The constructor stamps
 * createTime and startTime. finish() stores the elapsed milliseconds in spendTime. toString first
 * logs a verbose dump, then returns createTime|clzName|methodName|encoded params|spendTime|type.
 */
package com.mivaro.statistics.beans;

import com.mivaro.statistics.tools.StatUtils;
import com.mivaro.statistics.tools.StatisticsLog;

import java.util.HashMap;
import java.util.Map;

public final class CodePerfData implements DataRecord {
    public enum StorageType {
        JSON, SQLITE, BITMAP
    }

    private String createTime;
    private String clzName;
    private String methodName;
    private Map<String, String> paramsMap = new HashMap<>();
    private long spendTime;
    private String type = "";
    private long startTime;

    public CodePerfData(StorageType storageType, String clzName, String methodName) {
        createTime = StatUtils.currentTimestamp();
        this.clzName = clzName;
        this.methodName = methodName;
        // This is the lowercased enum name, so SQLITE gives "sqlite"; a null storageType throws
        // here.
        type = storageType.name().toLowerCase();
        startTime = System.currentTimeMillis();
    }

    /**
     * Returns the live map, so callers add parameters in place before toString joins and encodes
     * them.
     */
    public final Map<String, String> getParamsMap() {
        return paramsMap;
    }

    /**
     * Call this when the measured work ends. For example, startTime 1000 and a call at 1250 give
     * spendTime 250. Without a call, spendTime stays 0 in the output.
     */
    public final void finish() {
        spendTime = System.currentTimeMillis() - startTime;
    }

    @Override
    public final String toString() {
        StatisticsLog.verbose(new StringBuilder().append("CodePerfData [").append("createTime=")
                .append(createTime).append(", clzName=").append(clzName).append(", methodName=")
                .append(methodName).append(", paramsMap=").append(paramsMap).append(", spendTime=")
                .append(spendTime).append(", type=").append(type).append("]").toString());
        // The parameters are joined by StatUtils.joinMap and then encoded, so they fill one field;
        // the other fields are appended raw.
        StringBuffer sb = new StringBuffer(50);
        sb.append(createTime).append("|").append(clzName).append("|").append(methodName)
                .append("|").append(StatUtils.encodeBase64(StatUtils.joinMap(paramsMap))).append("|")
                .append(spendTime).append("|").append(type);
        return sb.toString();
    }
}
