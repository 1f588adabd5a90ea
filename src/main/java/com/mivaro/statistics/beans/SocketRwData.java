/*
 * Times one read or one write on a socket and turns it into a pipe-delimited line. type holds the
 * lowercased Direction. recordStart and recordEnd take clock readings, and setLength stores the
 * byte count. toString logs a verbose dump and returns
 * createTime|socketKey|type|start|end|length|duration.
 */
package com.mivaro.statistics.beans;

import com.mivaro.statistics.tools.StatUtils;
import com.mivaro.statistics.tools.StatisticsLog;

import java.util.Locale;

public final class SocketRwData implements DataRecord {
    private String createTime;
    private String socketKey;
    private String type;
    private long startTime;
    private long endTime;
    private long length;            //读或写数据长度
    /**
     * socketKey and type stay null until their setters run, and they print as "null" if they are
     * never set.
     */
    public SocketRwData() {
        this.createTime = StatUtils.currentTimestamp();
    }

    public SocketRwData(String socketKey, Direction type) {
        this.createTime = StatUtils.currentTimestamp();
        this.socketKey = socketKey;
        this.setType(type);
    }

    public final void setSocketKey(String socketKey) {
        this.socketKey = socketKey;
    }

    public final void setType(Direction type) {
        // Locale.ROOT gives "write" or "read" under any default locale. A null Direction throws
        // here.
        this.type = type.name().toLowerCase(Locale.ROOT);
    }

    public final void recordStart() {
        this.startTime = System.currentTimeMillis();
    }

    public final void recordEnd() {
        this.endTime = System.currentTimeMillis();
    }

    public final void setLength(long length) {
        this.length = length;
    }

    @Override
    public final String toString() {
        StatisticsLog.verbose(new StringBuilder().append("SocketRwData [").append("createTime=")
                .append(createTime).append(", socketKey=").append(socketKey)
                .append(", type=").append(type).append(", startTime=").append(startTime)
                .append(", endTime=").append(endTime).append(", length=").append(length)
                .append("]").toString());
        StringBuffer buffer = new StringBuffer(50);
        // The duration is endTime minus startTime, clamped at 0. For example, 500 and 520 give 20,
        // and a missing recordEnd call gives 0.
        buffer.append(createTime).append("|")
                .append(socketKey).append("|")
                .append(type).append("|")
                .append(startTime).append("|")
                .append(endTime).append("|")
                .append(length).append("|")
                .append(endTime - startTime < 0 ? 0 : (endTime - startTime));
        return buffer.toString();
    }

    public enum Direction {
        WRITE, READ
    }
}
