/*
 * Sends queued WebView records through DataQueueTask's loop: each "sendQueueWebView" row is split
 * into system data and the text after "webviewData:", passed to config.sendWebView with the app
 * key, and deleted once that call returns true.
 */
package com.mivaro.statistics.queue;

import com.mivaro.statistics.tools.LocalStore;
import com.mivaro.statistics.d.StatisticsReporter;

/**
 * WebView数据处理任务
 *
 */
public final class WebViewTask extends DataQueueTask {

    public WebViewTask(LocalStore db, String appKey, StatisticsReporter config) {
        super(db, appKey, config);
    }

    @Override
    protected final String getQueueName() {
        return "sendQueueWebView";
    }

    @Override
    protected final boolean shouldRemove(String sysData, String data, String appKey) {
        return config.sendWebView(sysData, data, appKey);
    }

    @Override
    protected final String getDataPrefix() {
        return "webviewData";
    }
}
