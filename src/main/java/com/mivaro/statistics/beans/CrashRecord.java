/*
 * Collects crash fields through setters, one per column, and toString joins all seventeen with '|'
 * in a fixed order. A null field becomes an empty column, so the column count never changes.
 * Setters may be called in any order and any number of times; only the last value of each field is
 * written.
 */
package com.mivaro.statistics.beans;

/**
 * 崩溃数据（crash_data）：key|value|extra 之后依次为访问页面、末页、pageId、运行信息、CPU、内存、
 * 网络、网络明细、横竖屏、剩余空间、电量、充电标志、附加崩溃信息、日志，null 写为空
 */
public final class CrashRecord {
    private String key, value, extra, visitedPages, lastPage, pageId, runInfo, cpuRate, appMemory;
    private String networkInfo, networkDetail, orientation, freeStorage, batteryLevel, chargeFlag, crashInfo, logs;

    public final void setKey(String key) { this.key = key; }
    public final void setValue(String value) { this.value = value; }
    public final void setExtra(String extra) { this.extra = extra; }
    public final void setVisitedPages(String visitedPages) { this.visitedPages = visitedPages; }
    public final void setLastPage(String lastPage) { this.lastPage = lastPage; }
    public final void setPageId(String pageId) { this.pageId = pageId; }
    public final void setRunInfo(String runInfo) { this.runInfo = runInfo; }
    public final void setCpuRate(String cpuRate) { this.cpuRate = cpuRate; }
    public final void setAppMemory(String appMemory) { this.appMemory = appMemory; }
    public final void setNetworkInfo(String networkInfo) { this.networkInfo = networkInfo; }
    public final void setNetworkDetail(String networkDetail) { this.networkDetail = networkDetail; }
    public final void setOrientation(String orientation) { this.orientation = orientation; }
    public final void setFreeStorage(String freeStorage) { this.freeStorage = freeStorage; }
    public final void setBatteryLevel(String batteryLevel) { this.batteryLevel = batteryLevel; }
    public final void setChargeFlag(String chargeFlag) { this.chargeFlag = chargeFlag; }
    public final void setCrashInfo(String crashInfo) { this.crashInfo = crashInfo; }
    public final void setLogs(String logs) { this.logs = logs; }

    @Override
    public final String toString() {
        // The array order is the column order, so moving or removing an entry shifts every later
        // column. Values are appended unescaped, so a '|' inside one, for example in logs, reads
        // as an extra separator.
        String[] values = {key, value, extra, visitedPages, lastPage, pageId, runInfo, cpuRate, appMemory,
                networkInfo, networkDetail, orientation, freeStorage, batteryLevel, chargeFlag, crashInfo, logs};
        StringBuilder sb = new StringBuilder(300);
        for (int i = 0; i < values.length; i++) {
            // With only key "k" and logs "l" set, this gives "k", then sixteen '|' with empty
            // columns between them, ending in "l".
            sb.append(i == 0 ? "" : "|").append(values[i] == null ? "" : values[i]);
        }
        return sb.toString();
    }
}
