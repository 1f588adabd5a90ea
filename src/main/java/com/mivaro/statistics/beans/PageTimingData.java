/*
 * Groups one page timing with any number of resource and ajax timings into one record. count()
 * sums the entries held. toString joins one segment per entry with "$^$". Each segment is a tag,
 * then "#!#", then that entry's own toString.
 */
package com.mivaro.statistics.beans;

import java.util.ArrayList;
import java.util.List;

public final class PageTimingData implements DataRecord {
    /** pageTiming */
    private PageData pageTiming;
    /** 支持多个ResData */
    private List<ResData> resTimings;
    /** 支持多个AjaxData */
    private List<AjaxData> ajaxData;

    public final void setPageTiming(PageData pageTiming) {
        this.pageTiming = pageTiming;
    }

    /**
     * Creates the list on first use and then appends, so repeated calls accumulate. The argument
     * must not be null.
     */
    public final void addResTimings(List<ResData> resTimings) {
        if (this.resTimings == null) {
            this.resTimings = new ArrayList<ResData>();
        }
        this.resTimings.addAll(resTimings);
    }

    /**
     * Replaces the stored list reference rather than appending to it.
     */
    public final void setAjaxData(List<AjaxData> ajaxData) {
        this.ajaxData = ajaxData;
    }

    /**
     * For example, a page timing, three resource timings and two ajax timings give 6.
     */
    public final int count() {
        int count = 0;
        if (pageTiming != null) {
            count++;
        }
        if (resTimings != null) {
            count += resTimings.size();
        }
        if (ajaxData != null) {
            count += ajaxData.size();
        }
        return count;
    }

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer(100);
        // pageTiming must be set before this call, because its toString is called without a null
        // check.
        buffer.append("wv_pageTiming_data#!#").append(pageTiming.toString());
        if (resTimings != null && !resTimings.isEmpty()) {
            for (int i = 0; i < resTimings.size(); i++) {
                buffer.append("$^$wv_resTiming_data#!#").append(resTimings.get(i).toString());
            }
        }
        if (ajaxData != null && !ajaxData.isEmpty()) {
            for (int i = 0; i < ajaxData.size(); i++) {
                buffer.append("$^$wv_ajax_data#!#").append(ajaxData.get(i).toString());
            }
        }
        return buffer.toString();
    }
}
