package com.mivaro.statistics.d;

import com.mivaro.statistics.tools.StatisticsService;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Handles the sampling response: a successful body that parses as a valid setting is stored under
 * "setting".
 */
final class SettingResponseHandler implements StatisticsReporter.ResponseCallback {

    final StatisticsReporter reporter;

    SettingResponseHandler(StatisticsReporter reporter) {

        this.reporter = reporter;
    }

    @Override
    public final void onResponse(HttpResponse response) throws IOException {

        // 读取请求状态
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == 200) {
            // 取得设置信息
            String result = EntityUtils.toString(response.getEntity());

            // The body is persisted only when parse accepts it, so a rejected body never
            // overwrites the stored setting.
            if (StatisticsService.getInstance().getSamplingConfig().parse(result, false)) {
                // 设定设置信息
                StatisticsService.getInstance().getPrefs().putValue("setting", result);
            }
        }
    }
}
