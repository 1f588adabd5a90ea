/*
 * Resolves host names through the system resolver. When a current call trace exists, it stamps
 * that trace's entry with wall-clock times just before and just after the lookup.
 */
package okhttp3;

import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.tools.httpcall.CallTrace;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * 系统 DNS 解析，同时在当前调用的 CallTrace 上记录 DNS 开始与结束时间（同 DnsTrackingNetwork）
 */
public final class SNDns implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // With no trace present, the lookup runs untimed and nothing is recorded.
        if (CallTrace.isAbsent()) {
            return Dns.SYSTEM.lookup(hostname);
        }
        HttpInformationEntry entry = CallTrace.current().getEntry();
        entry.dnsStart = System.currentTimeMillis();
        // If this throws UnknownHostException, dnsStart has already been set and dnsEnd is left
        // unchanged.
        List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
        entry.dnsEnd = System.currentTimeMillis();
        return addresses;
    }
}
