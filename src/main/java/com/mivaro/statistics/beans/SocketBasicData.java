/*
 * Records one socket connection and turns it into a pipe-delimited line. The constructor stamps
 * createTime. It sets signalStrength from StatisticsService.processName when
 * DeviceInfoUtil.States.PRIMARY equals the service context, and from processTag otherwise. Callers
 * then set the address and socketKey and mark the start and end of the connection. The start can
 * come from the clock or be given directly. toString logs a verbose dump and returns the fields
 * plus the connection duration.
 */
package com.mivaro.statistics.beans;

import com.mivaro.statistics.system.DeviceInfoUtil;
import com.mivaro.statistics.tools.StatUtils;
import com.mivaro.statistics.tools.StatisticsLog;
import com.mivaro.statistics.tools.StatisticsService;

public final class SocketBasicData implements DataRecord {
    private String createTime;
    private String requestAddr;
    private String socketKey;
    private String signalStrength = "";
    private long connStart;
    private long connEnd;
    public SocketBasicData() {
        createTime = StatUtils.currentTimestamp();
        if (DeviceInfoUtil.States.PRIMARY.equals(StatisticsService.getInstance().context)) {
            this.signalStrength = StatisticsService.processName;
        } else {
            this.signalStrength = StatisticsService.processTag;
        }
    }

    public final String getRequestAddr() {
        return requestAddr;
    }

    public final void setRequestAddr(String requestAddr) {
        //去除前斜杠
        if (requestAddr != null && requestAddr.startsWith("/")) {
            this.requestAddr = requestAddr.substring(1);
        } else {
            this.requestAddr = requestAddr;
        }
    }

    public final String getSocketKey() {
        return socketKey;
    }

    public final void setSocketKey(String socketKey) {
        this.socketKey = socketKey;
    }

    public final void recordConnStart() {
        this.connStart = System.currentTimeMillis();
    }

    /**
     * Takes a timestamp measured elsewhere instead of reading the clock as recordConnStart does.
     * Either one sets the base for the duration.
     */
    public final void setConnStart(long connStart) {
        this.connStart = connStart;
    }

    public final void recordConnEnd() {
        this.connEnd = System.currentTimeMillis();
    }

    @Override
    public final String toString() {
        StatisticsLog.verbose(new StringBuilder().append("SocketBasicData [").append("createTime=")
                .append(createTime).append(", requestAddr=").append(requestAddr)
                .append(", socketKey=").append(socketKey).append(", signalStrength=")
                .append(signalStrength).append(", connStart=").append(connStart)
                .append(", connEnd=").append(connEnd).append("]").toString());
        StringBuffer buffer = new StringBuffer(50);
        // The duration is connEnd minus connStart, clamped at 0. For example, 1000 and 1040 give
        // 40, and an unrecorded connEnd of 0 gives 0.
        buffer.append(createTime).append("|")
                .append(requestAddr).append("|")
                .append(socketKey).append("|")
                .append(signalStrength).append("|")
                .append(connStart).append("|")
                .append(connEnd).append("|")
                .append(connEnd - connStart < 0 ? 0 : (connEnd - connStart));
        return buffer.toString();
    }
}
