/*
 * Stores the 23 system fields in constructor order, and toString joins them with '|', writing null
 * as an empty column, so the output always has 22 separators.
 */
package com.mivaro.statistics.beans;

/**
 * 系统数据（sys_data）：23 个字段按构造参数顺序以 '|' 连接，null 写为空
 */
public final class SysRecord {
    private final String[] values;

    public SysRecord(String appKey, String versionName, String cellPhoneType, String factory, String sdk,
            String model, String deviceId, String ip, String province, String city, String connectionType,
            String providersName, String userId, String channel, String sdkVersion, String locationCode,
            String resolution, String packageName, String versionCode, String packageId, String display,
            String envFlag, String sdkInt) {
        // Every parameter is a String, so swapping two arguments at a call site still compiles but
        // moves the data into the wrong columns; this array order is the column order.
        values = new String[] {appKey, versionName, cellPhoneType, factory, sdk, model, deviceId, ip, province,
                city, connectionType, providersName, userId, channel, sdkVersion, locationCode, resolution,
                packageName, versionCode, packageId, display, envFlag, sdkInt};
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(200);
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "" : "|").append(values[i] == null ? "" : values[i]);
        }
        return sb.toString();
    }
}
