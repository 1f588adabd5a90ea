/*
 * Feeds the ANR queue through DataQueueTask's loop: each row of type "sendQueueAnr" is split into
 * system data and the text after "anr_data:", passed to config.sendAnr with the app key, and
 * deleted once that call returns true.
 */
package com.mivaro.statistics.queue;

import com.mivaro.statistics.tools.LocalStore;
import com.mivaro.statistics.d.StatisticsReporter;

/**
 * anr数据处理任务
 *
 */
public final class AnrTask extends DataQueueTask {

    public AnrTask(LocalStore db, String appKey, StatisticsReporter config) {
        super(db, appKey, config);
    }

    @Override
    protected final String getQueueName() {
        return "sendQueueAnr";
    }

    @Override
    protected final boolean shouldRemove(String sysData, String data, String appKey) {
        return config.sendAnr(sysData, data, appKey);
    }

    @Override
    protected final String getDataPrefix() {
        return "anr_data";
    }
}
