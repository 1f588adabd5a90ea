/*
 * Sends queued custom records through DataQueueTask's loop: each "sendQueuecus" row is split into
 * system data and the text after "custom_data:", passed to config.sendCustom with the app key, and
 * deleted once it returns true.
 */
package com.mivaro.statistics.queue;

import com.mivaro.statistics.tools.LocalStore;
import com.mivaro.statistics.d.StatisticsReporter;

/**
 * 自定义数据处理任务
 *
 */
public final class CustomTask extends DataQueueTask {

    public CustomTask(LocalStore db, String appKey, StatisticsReporter config) {
        super(db, appKey, config);
    }

    @Override
    protected final String getQueueName() {
        return "sendQueuecus";
    }

    @Override
    protected final boolean shouldRemove(String sysData, String data, String appKey) {
        return config.sendCustom(sysData, data, appKey);
    }

    @Override
    protected final String getDataPrefix() {
        return "custom_data";
    }
}
