/*
 * Nulls become empty strings once, in the constructor, so toString gives "|" when both are null
 * and "s|" when only end is null.
 */
package com.mivaro.statistics.beans;

/**
 * 一次前台时段的起止时间，写成 "start|end"（time_data）
 */
public final class TimeData {
    private final String start;
    private final String end;

    public TimeData(String start, String end) {
        this.start = start == null ? "" : start;
        this.end = end == null ? "" : end;
    }

    @Override
    public final String toString() {
        return start + "|" + end;
    }
}
