/*
 * Times the whole lifetime of a socket and turns it into a pipe-delimited line. The start comes
 * from recordStart or setStartTime, and the end from recordEnd. toString logs a verbose dump and
 * returns createTime|socketKey|start|end|duration.
 */
package com.mivaro.statistics.beans;

import com.mivaro.statistics.tools.StatUtils;
import com.mivaro.statistics.tools.StatisticsLog;

public final class SocketTotalTimeData implements DataRecord {
    private String createTime;
    private String socketKey;
    private long startTime;
    private long endTime;

    public SocketTotalTimeData() {
        this.createTime = StatUtils.currentTimestamp();
    }

    public final void setSocketKey(String socketKey) {
        this.socketKey = socketKey;
    }

    public final void recordStart() {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Takes a start measured elsewhere instead of the current clock, and becomes the base of the
     * duration.
     */
    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final void recordEnd() {
        this.endTime = System.currentTimeMillis();
    }

    @Override
    public final String toString() {
        StatisticsLog.verbose(new StringBuilder().append("SocketTotalTimeData [").append("createTime=")
                .append(createTime).append(", socketKey=").append(socketKey)
                .append(", startTime=").append(startTime).append(", endTime=")
                .append(endTime).append("]").toString());
        StringBuffer buffer = new StringBuffer(30);
        // The duration is clamped at 0. For example, start 2000 and end 2600 give 600, and an end
        // that was never recorded gives 0.
        buffer.append(createTime).append("|")
                .append(socketKey).append("|")
                .append(startTime).append("|")
                .append(endTime).append("|")
                .append(endTime - startTime < 0 ? 0 : (endTime - startTime));
        return buffer.toString();
    }
}
