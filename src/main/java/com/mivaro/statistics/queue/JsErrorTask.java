/*
 * Sends queued JS error records through DataQueueTask's loop: each "sendQueueJs" row is split into
 * system data and the text after "jsError:", passed to config.sendJsError with the app key, and
 * deleted once it returns true.
 */
package com.mivaro.statistics.queue;

import com.mivaro.statistics.tools.LocalStore;
import com.mivaro.statistics.d.StatisticsReporter;

/**
 * Js错误数据处理任务
 *
 */
public final class JsErrorTask extends DataQueueTask {

    public JsErrorTask(LocalStore db, String appKey, StatisticsReporter config) {
        super(db, appKey, config);
    }

    @Override
    protected final String getQueueName() {
        return "sendQueueJs";
    }

    @Override
    protected final boolean shouldRemove(String sysData, String data, String appKey) {
        return config.sendJsError(sysData, data, appKey);
    }

    @Override
    protected final String getDataPrefix() {
        return "jsError";
    }
}
