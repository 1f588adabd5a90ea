/*
 * Base class that holds the shared HttpUtils instance and the server prefixes that request classes
 * append endpoint paths to.
 */
package com.mivaro.mobile.storage.addfunction.http;

import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.net.request.json.IStrutsAction;

/**
 * <p>
 * Description:请求
 * </p>
 */

public class HttpRequest implements IStrutsAction {

    public HttpUtils httpUtils = HttpUtils.getInstance();

    public String url = SuningStorageConfig.http_prefix;
    public String site_url = SuningStorageConfig.EDS_URL;

    /**
     * Reports code -1 with the fixed parse-error message; the listener must be non-null.
     */
    void parseError(final InterfaceHttpListener httpListener, Object... bindObjs) {
        httpListener.onHttpFailure(-1, "数据解析异常", bindObjs);
    }
}
