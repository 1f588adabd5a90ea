/*
 * Decorates an OkHttp Network so that host resolution records wall-clock start and end times, in
 * milliseconds, on the current CallTrace entry.
 */
package com.mivaro.statistics.tools.wrapper;

import com.squareup.okhttp.internal.Network;
import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.tools.StatisticsLog;
import com.mivaro.statistics.tools.httpcall.CallTrace;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class DnsTrackingNetwork implements Network {

    Network delegate;

    public DnsTrackingNetwork(Network delegate) {
        this.delegate = delegate;
    }

    @Override public final InetAddress[] resolveInetAddresses(String host) throws UnknownHostException {
        HttpInformationEntry entry = CallTrace.current().getEntry();
        entry.dnsStart = System.currentTimeMillis();
        StatisticsLog.debug("SNNetwork DNS Start, " + host);
        // If resolution throws UnknownHostException, dnsEnd stays unset. For a start of 1000 and
        // an end of 1045, the lookup took 45 ms.
        InetAddress[] resolveInetAddresses = delegate.resolveInetAddresses(host);
        entry.dnsEnd = System.currentTimeMillis();
        StatisticsLog.debug("SNNetwork DNS End");
        return resolveInetAddresses;
    }
}
