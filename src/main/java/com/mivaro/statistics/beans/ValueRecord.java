/*
 * Holds six strings and joins them with "|" in toString. The constructor normalizes null or empty
 * inputs to "", so the line always has six fields.
 */
package com.mivaro.statistics.beans;

import android.text.TextUtils;

public final class ValueRecord {
    private String value1;
    private String value2;
    private String value3;
    private String value4;
    private String value5;
    private String value6;

    public ValueRecord(String value1, String value2, String value3, String value4, String value5,String value6) {
        // For example, ("a", null, "", "b", null, null) becomes "a|||b||". If every input is
        // empty, the result is "|||||".
        this.value1 = TextUtils.isEmpty(value1) ? "" : value1;
        this.value2 = TextUtils.isEmpty(value2) ? "" : value2;
        this.value3 = TextUtils.isEmpty(value3) ? "" : value3;
        this.value4 = TextUtils.isEmpty(value4) ? "" : value4;
        this.value5 = TextUtils.isEmpty(value5) ? "" : value5;
        if(TextUtils.isEmpty(value6)) {
            this.value6 = "";
        }else {
            this.value6 = value6;
        }

    }

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer(100);
        // The values are appended raw, without encoding, so each value must already be free of the
        // "|" separator.
        buffer.append(value1).append("|")
                .append(value2).append("|")
                .append(value3).append("|")
                .append(value4).append("|")
                .append(value5).append("|")
                .append(value6);
        return buffer.toString();
    }
}
