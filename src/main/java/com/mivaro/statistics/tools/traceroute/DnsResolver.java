/*
 * Runs DNS queries for a host through dnsjava and turns the answers into a text report.
 * lookupAddresses issues three queries in order, CNAME, A and NS, and only A-record answers are
 * added to the caller's address list. The NS query also appends the addresses of the default
 * resolver's servers. Any error inside a query becomes one text line rather than an exception, so
 * the report is always three newline-joined parts.
 */
package com.mivaro.statistics.tools.traceroute;

import java.net.InetAddress;
import java.util.List;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

/**
 * dns监测工具类
 */
public final class DnsResolver {

    private static DnsResolver instance;

    /**
     * The instance holds no state, and every method is static, so callers can also use the class
     * directly.
     */
    public static DnsResolver getInstance() {
        if (null == instance) {
            instance = new DnsResolver();
        }
        return instance;
    }

    /**
     * 调用dnsjava，返回A记录、cname记录以及dns server记录
     *
     * @param domain domain
     * @param returnInetAddresses 返回参数，存放a记录对应的ip地址列表
     *
     * @return 记录
     */
    public static String lookupAddresses(String domain, List<InetAddress> returnInetAddresses) {
        // The same returnInetAddresses list is passed to all three calls, but only ARecord answers
        // are added, so the CNAME and NS queries add no entries.
        String cnameInfo = lookup(domain, Type.CNAME, returnInetAddresses, false);
        String hostInfo = lookup(domain, Type.A, returnInetAddresses, false);
        String dnsServerInfo = lookup(domain, Type.NS, returnInetAddresses, true);
        // Each part is trimmed and joined with "\n". For example, when the CNAME query fails, the
        // first line reads "host CNAME  error: ..." and is followed by the A records and then the
        // NS report.
        return cnameInfo.trim() + "\n" + hostInfo.trim() + "\n" + dnsServerInfo.trim();
    }

    /**
     * Builds one report: each answer record on its own line, or one error line. When
     * showDNSServerInfo is set, a "DNS IP:" block follows, listing one server address per line.
     */
    private static String lookup(String host, int type, List<InetAddress> returnInetAddresses, boolean showDNSServerInfo) {
        StringBuilder builder = new StringBuilder();

        try {
            Lookup lookup = new Lookup(host, type);
            lookup.run();

            // A result other than SUCCESSFUL, for example host not found or no records of that
            // type, is written as host, type name and dnsjava's error string.
            if (lookup.getResult() != Lookup.SUCCESSFUL) {
                builder.append(host).append(" ").append(Type.string(type)).append("  error: ").append(lookup.getErrorString()).append("\n");
            } else {
                Record[] records = lookup.getAnswers();
                for (Record record : records) {
                    builder.append(record.toString()).append("\n");
                    if (record instanceof ARecord) {
                        returnInetAddresses.add(((ARecord) record).getAddress());
                    }
                }
            }

            if (showDNSServerInfo) {
                // These casts expect the default resolver to be an ExtendedResolver made of
                // SimpleResolvers. If a cast fails, the generic catch returns only an error line,
                // and the records already gathered are dropped.
                ExtendedResolver defaultResolver = (ExtendedResolver) Lookup.getDefaultResolver();
                Resolver[] resolvers = defaultResolver.getResolvers();
                // dns server info
                builder.append("DNS IP:");
                for (Resolver resolver : resolvers) {
                    SimpleResolver simpleResolver = (SimpleResolver) resolver;
                    builder.append('\n').append(simpleResolver.getAddress().toString());
                }
            }
            lookup.setCache(null);
        } catch (TextParseException e) {
            // Both catches produce the same single line. TextParseException arises when the Lookup
            // constructor rejects the host name.
            return host + " " + Type.string(type) + "  error: " + e.getMessage();
        } catch (Exception e) {
            return host + " " + Type.string(type) + "  error: " + e.getMessage();
        }

        return builder.toString();
    }
}
