/*
 * Runs one diagnosis of a single host. It first builds a DNS report; if any address is known, it
 * then runs a traceroute and a ping, storing each text result on the NetworkDiagnosticInfo entry.
 * After that, the entry is passed to SNInstrumentation or SocketInstrumentation according to its
 * concrete type, even when a step threw. NetCheckManager creates each task, sets its taskId and
 * runs the tasks in order on its worker thread.
 */
package com.mivaro.statistics.tools.traceroute;

import android.content.Context;

import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.beans.NetworkDiagnosticInfo;
import com.mivaro.statistics.beans.SocketExceptionData;
import com.mivaro.statistics.tools.SNInstrumentation;
import com.mivaro.statistics.tools.SocketInstrumentation;
import com.mivaro.statistics.tools.StatisticsLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 监测任务类
 */
public final class NetCheckTask implements Runnable {
    private Context context;
    private String host;
    private NetworkDiagnosticInfo entry;

    /**
     * The deduplication key from NetCheckManager; here it is used only in the timing log.
     */
    private String taskId;

    public NetCheckTask(Context context, NetworkDiagnosticInfo entry, String host) {
        this.context = context;
        this.host = host;
        this.entry = entry;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public void run() {
        try {
            long start = System.currentTimeMillis();

            List<InetAddress> inetAddresses = new ArrayList<>();
            DnsResolver dnsResolver = DnsResolver.getInstance();
            // lookupAddresses is static and is reached through the instance; it fills
            // inetAddresses with A-record addresses only.
            String dnsValue = dnsResolver.lookupAddresses(host, inetAddresses);
            entry.setDnsValue(dnsValue);

            InetAddress[] ips = new InetAddress[0];
            // When DNS gave no A records, the platform resolver is tried instead; an
            // UnknownHostException leaves ips empty, which skips traceroute and ping.
            if (inetAddresses.size() > 0) {
                ips = inetAddresses.toArray(new InetAddress[inetAddresses.size()]);
            } else {
                try {
                    ips = InetAddress.getAllByName(host);
                } catch (UnknownHostException e) {
                    StatisticsLog.error("netcheck reslove hostName, " + e.getMessage());
                }
            }

            // With no addresses, only the DNS value is set, and the traceroute and ping values
            // keep whatever the entry already held.
            if (null != ips && ips.length >0) {
                // traceroute
                TraceRoute traceRoute = TraceRoute.getInstance();
                // Traceroute receives every resolved address, while the ping below targets the
                // host name.
                String tracerouteValue = TraceRoute.traceroute(context, ips);
                entry.setTracerouteValue(tracerouteValue.trim());

                // ping
                PingChecker pingChecker = PingChecker.getInstance();
                String pingValue = pingChecker.ping(host);
                entry.setPingValue(pingValue.trim());
            }
            StatisticsLog.debug("net check task spend time: " + (System.currentTimeMillis() - start) + "ms, id: " + taskId);
            StatisticsLog.debug("\n" + entry.getDnsValue());
            StatisticsLog.debug("\n" + entry.getTracerouteValue());
            StatisticsLog.debug("\n" + entry.getPingValue());

        } catch (Exception e) {
            // Ignore
        }

        // 将检测结果同步给上报列表
        if (entry instanceof HttpInformationEntry) {
            // Entries of any other type are not passed on; their results stay only on the entry
            // object.
            SNInstrumentation.SyncHttpList((HttpInformationEntry)entry);
        } else if (entry instanceof SocketExceptionData) {
            SocketInstrumentation.syncList((SocketExceptionData)entry);
        }
    }
}
