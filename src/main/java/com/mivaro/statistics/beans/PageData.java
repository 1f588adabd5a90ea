/*
 * Holds five timing fields, each starting as an empty string. The final toString joins them with
 * '|', so AjaxData and ResData print the same columns in the same order.
 */
package com.mivaro.statistics.beans;

/**
 * WebView 页面计时（wv_pageTiming_data），写成 "timestamp|pageUrl|webviewKey|webviewId|timingData"；
 * ResData、AjaxData 字段相同
 */
public class PageData {
    private String timestamp = "";
    private String pageUrl = "";
    private String webviewKey = "";
    private String webviewId = "";
    private String timingData = "";

    public final void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public final void setPageUrl(String pageUrl) { this.pageUrl = pageUrl; }
    public final void setWebviewKey(String webviewKey) { this.webviewKey = webviewKey; }
    public final void setWebviewId(String webviewId) { this.webviewId = webviewId; }
    public final void setTimingData(String timingData) { this.timingData = timingData; }

    @Override
    public final String toString() {
        // String concatenation prints a null passed to a setter as the text null, unlike the
        // array-based records, which write an empty column.
        return timestamp + "|" + pageUrl + "|" + webviewKey + "|" + webviewId + "|" + timingData;
    }
}
