/*
 * Sends queued DNS records through DataQueueTask's loop: each "sendQueuedns" row is split into
 * system data and the text after "dns_data:", passed to config.sendDnsHijack with the app key, and
 * deleted once it returns true.
 */
package com.mivaro.statistics.queue;

import com.mivaro.statistics.tools.LocalStore;
import com.mivaro.statistics.d.StatisticsReporter;

/**
 * dns数据处理任务
 *
 */
public final class DnsTask extends DataQueueTask {

    public DnsTask(LocalStore db, String appKey, StatisticsReporter config) {
        super(db, appKey, config);
    }

    @Override
    protected final String getQueueName() {
        return "sendQueuedns";
    }

    @Override
    protected final String getDataPrefix() {
        return "dns_data";
    }

    @Override
    protected final boolean shouldRemove(String sysData, String data, String appKey) {
        return config.sendDnsHijack(sysData, data, appKey);
    }
}
