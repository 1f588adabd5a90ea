/*
 * Holds one socket failure and the probe results for its address, and turns them into a
 * pipe-delimited line. It implements NetworkDiagnosticInfo, so code that works on that interface
 * can read the host and exception code and store ping, DNS and traceroute output on it. createTime
 * is stamped at construction. The other fields start as null, and those appended raw print as
 * "null" until they are set.
 */
package com.mivaro.statistics.beans;

import com.mivaro.statistics.tools.StatUtils;
import com.mivaro.statistics.tools.StatisticsLog;

public final class SocketExceptionData implements DataRecord, NetworkDiagnosticInfo {
    private String createTime;
    private String exceptionThrowTime;
    private String socketKey;
    private String exceptionCode;
    private String exceptionName;
    private String exceptionInfo;
    private String pingValue;
    private String dnsValue;
    private String tracerouteValue;
    private String requestAddr;

    public SocketExceptionData() {
        this.createTime = StatUtils.currentTimestamp();
    }

    public final void setExceptionThrowTime(String exceptionThrowTime) {
        this.exceptionThrowTime = exceptionThrowTime;
    }

    public final void setSocketKey(String socketKey) {
        this.socketKey = socketKey;
    }

    @Override
    public final String getExceptionCode() {
        return exceptionCode;
    }

    public final void setExceptionCode(String exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    public final void setExceptionName(String exceptionName) {
        this.exceptionName = exceptionName;
    }

    public final void setExceptionInfo(String exceptionInfo) {
        this.exceptionInfo = exceptionInfo;
    }

    @Override
    public final String getPingValue() {
        return pingValue;
    }

    @Override
    public final void setPingValue(String pingValue) {
        this.pingValue = pingValue;
    }

    @Override
    public final String getDnsValue() {
        return dnsValue;
    }

    @Override
    public final void setDnsValue(String dnsValue) {
        this.dnsValue = dnsValue;
    }

    @Override
    public final String getTracerouteValue() {
        return tracerouteValue;
    }

    @Override
    public final void setTracerouteValue(String tracerouteValue) {
        this.tracerouteValue = tracerouteValue;
    }

    /**
     * Stored as given, so a leading slash stays. getRequestHostUrl copes with this by skipping the
     * empty first segment.
     */
    public final void setRequestAddr(String requestAddr) {
        this.requestAddr = requestAddr;
    }

    @Override
    public final String getRequestHostUrl() {
        String host = "";
        if (requestAddr != null) {
            String[] addr = requestAddr.split("/");
            host = addr[0];
            if (host != null && host.length() == 0 && addr.length >= 2) {
                host = addr[1];
            }
        }
        return "http://" + host;
    }

    @Override
    public final String toString() {
        StatisticsLog.verbose(new StringBuilder().append("SocketExceptionData [").append("createTime=")
                .append(createTime).append(", exceptionThrowTime=").append(exceptionThrowTime)
                .append(", socketKey=").append(socketKey).append(", exceptionCode=")
                .append(exceptionCode).append(", exceptionName=").append(exceptionName)
                .append(", exceptionInfo=").append(exceptionInfo).append(", pingValue=")
                .append(pingValue).append(", dnsValue=").append(dnsValue)
                .append(", tracerouteValue=").append(tracerouteValue).append("]").toString());
        StringBuffer buffer = new StringBuffer(50);
        // The exception info and the three probe outputs go through StatUtils.encodeBase64. The
        // other fields, including requestAddr, are appended raw.
        buffer.append(createTime).append("|")
                .append(exceptionThrowTime).append("|")
                .append(socketKey).append("|")
                .append(requestAddr).append("|")
                .append(exceptionCode).append("|")
                .append(exceptionName).append("|")
                .append(StatUtils.encodeBase64(exceptionInfo)).append("|")
                .append(StatUtils.encodeBase64(pingValue)).append("|")
                .append(StatUtils.encodeBase64(dnsValue)).append("|")
                .append(StatUtils.encodeBase64(tracerouteValue));
        return buffer.toString();
    }
}
