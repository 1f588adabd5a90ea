/*
 * Keeps the four event fields in constructor order, and toString joins them with '|', writing null
 * as empty; time "t", a null eventType, eventId "e" and value "v" give "t||e|v".
 */
package com.mivaro.statistics.beans;

/**
 * 一条自定义事件，写成 "time|eventType|eventId|value"（custom_data），null 写为空
 */
public final class CustomRecord {
    private final String[] values;

    public CustomRecord(String time, String eventType, String eventId, String value) {
        values = new String[] {time, eventType, eventId, value};
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(100);
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "" : "|").append(values[i] == null ? "" : values[i]);
        }
        return sb.toString();
    }
}
