/*
 * Sends queued crash records through DataQueueTask's loop: each "sendQueuecrash" row is split into
 * system data and the text after "crash_data:", passed to config.sendCrash with the app key, and
 * deleted once it returns true.
 */
package com.mivaro.statistics.queue;

import com.mivaro.statistics.tools.LocalStore;
import com.mivaro.statistics.d.StatisticsReporter;

/**
 * crash数据处理任务
 *
 */
public final class CrashTask extends DataQueueTask {

    public CrashTask(LocalStore db, String appKey, StatisticsReporter config) {
        super(db, appKey, config);
    }

    @Override
    protected final String getQueueName() {
        return "sendQueuecrash";
    }

    @Override
    protected final boolean shouldRemove(String sysData, String data, String appKey) {
        return config.sendCrash(sysData, data, appKey);
    }

    @Override
    protected final String getDataPrefix() {
        return "crash_data";
    }
}
