/*
 * Fetches the remote acceleration settings once on a background thread and applies them to the
 * shared static state in MaaConfig and MaaCore. It posts the app key as JSON and keeps the raw
 * reply in MaaCore.configJson. It reads the first element of the returned array and derives the
 * proxy mode, domain filter, sample count and foreground/background flag from it. Depending on
 * whether the native proxy is already loaded, it then either starts the proxy or pushes the new
 * config to it and restarts the health check.
 */
package com.mivaro.maa.proxy;

import android.content.Context;

import com.mivaro.maa.MaaConfig;
import com.mivaro.maa.MaaConfig.ProxyMode;
import com.mivaro.maa.entity.MAAConfigReqeust;
import com.mivaro.maa.log.LogUtil;
import com.mivaro.maa.utils.HookUtils;
import com.mivaro.maa.utils.JsonUtils;
import com.mivaro.statistics.tools.StatUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

final class ConfigRequestThread extends Thread {

    /**
     * Used only to check connectivity and, when the proxy must be started, handed to
     * MaaCore.startProxy for copying and loading the native library.
     */
    final Context context;

    /**
     * Holds the app key given to the constructor, not a host name; it is the only value sent in
     * the request body.
     */
    final String host;

    ConfigRequestThread(Context context, String appKey) {
        this.context = context;
        this.host = appKey;
    }

    public final void run() {
        // Holding the MaaCore class lock means two config requests never run their bodies at once,
        // so their writes to configJson and MaaConfig cannot interleave.
        synchronized (MaaCore.class) {
            try {
                // With no network the thread ends at once; nothing is retried or scheduled later.
                if (StatUtils.isNetworkConnected(this.context)) {
                    DefaultHttpClient client = new DefaultHttpClient();
                    // Both the connect timeout and the read timeout are 20000 ms, so a stalled
                    // server ends this thread with an exception after about 20 seconds.
                    client.getParams().setParameter("http.connection.timeout", Integer.valueOf(20000));
                    client.getParams().setParameter("http.socket.timeout", Integer.valueOf(20000));
                    HttpPost post = new HttpPost(MaaConfig.getConfigUrl());

                    LogUtil.debug("HttpOptimizer", "request maa config server:" + MaaConfig.getConfigUrl());
                    LogUtil.debug("HttpOptimizer", "request :"
                            + JsonUtils.beanListToJson(Arrays.<MAAConfigReqeust>asList(new MAAConfigReqeust(host))));

                    // The body is a JSON array holding a single request object built from the key;
                    // the same JSON is built a second time just above for the debug log.
                    StringEntity entity = new StringEntity(JsonUtils.beanListToJson(Arrays.<MAAConfigReqeust>asList(new MAAConfigReqeust(host))));
                    post.setEntity(entity);
                    HttpResponse response = client.execute(post);
                    StatusLine statusLine = response.getStatusLine();

                    int statusCode = statusLine.getStatusCode();
                    // Any status other than 200 is only logged, and the settings in MaaConfig stay
                    // as they were.
                    if (statusCode == 200) {
                        /*解析MAA配置服务返回值*/
                        MaaCore.configJson = EntityUtils.toString(response.getEntity());
                        LogUtil.debug("HttpOptimizer", "maa config response =" + MaaCore.configJson);
                        List<Map<String, Object>> configList = JsonUtils.parseJsonArray(MaaCore.configJson);
                        // Only the first object of the array is used; a null or empty array leaves
                        // every setting unchanged.
                        if ((configList != null) && (configList.size() > 0)) {
                            Map<String, Object> config = configList.get(0);
                            if (config != null) {
                                boolean maaStart = false;
                                boolean isAllMaa = false;
                                boolean maaTest = false;
                                // Every value is read before any MaaConfig field is written, so a
                                // missing key (null unboxing) or a wrong type throws here, ends in
                                // the catch below and leaves the old settings in place.
                                maaStart = ((Boolean) config.get("MaaStart")).booleanValue();
                                isAllMaa = ((Boolean) config.get("IsAllMaa")).booleanValue();
                                maaTest = ((Boolean) config.get("MaaTest")).booleanValue();
                                int testReqCnt = ((Integer) config.get("TestReqCnt")).intValue();
                                String[] maaDomains = (String[]) config.get("MaaDomain");

                                // 将快选置为后台
                                boolean fastFirst = ((Boolean) config.get("fastFirst")).booleanValue();

                                LogUtil.debug("HttpOptimizer", "maa config result MaaStart:" + maaStart
                                        + " IsAllMaa:" + isAllMaa
                                        + " MaaTest:" + maaTest
                                        + " TestReqCnt:" + testReqCnt
                                        + " MaaDomains[]:" + maaDomains);

                                /*设置相关MAA参数controller*/
                                MaaConfig.filterByDomain = !isAllMaa;
                                MaaConfig.testReqCount = testReqCnt;
                                // MaaStart false gives CLOSE whatever MaaTest says; MaaStart true
                                // with MaaTest true gives SAMPLE; MaaStart true with MaaTest false
                                // gives OPEN.
                                MaaConfig.mode = maaStart ? (maaTest ? ProxyMode.SAMPLE : ProxyMode.OPEN) : ProxyMode.CLOSE;
                                // background  0后台   1前台
                                if (fastFirst) {
                                    MaaConfig.setBackground(0);
                                } else {
                                    MaaConfig.setBackground(1);
                                }

                                // The domain list is replaced as a whole, and shouldProxy and the
                                // route planner consult it on every later request.
                                MaaConfig.domainList = Arrays.asList(maaDomains);

                                /*是否使用代理*/
                                if (maaStart && !MaaConfig.proxyLoaded) {

                                    // The proxy is started only once: after a successful load,
                                    // proxyLoaded is true and later config replies go to the
                                    // branch below.
                                    MaaCore.startProxy(context);

                                } else if (MaaConfig.proxyLoaded) {
                                    // Runs whenever the library is already loaded, even when
                                    // MaaStart is now false; startCheckThread then does nothing
                                    // because the mode is CLOSE.
                                    HookUtils.SetSnpxConfig(MaaCore.configJson);
                                    MaaCore.startCheckThread();
                                }

                            }
                        }

                    } else {
                        LogUtil.debug("HttpOptimizer", "getMAAConfig errorCode =" + statusCode);
                    }
                }
            } catch (Throwable t) {
                // Catching Throwable also covers the cast and unboxing failures above, so a bad
                // reply only ends this thread and is logged.
                t.printStackTrace();
                LogUtil.debug("HttpOptimizer", "localThrowable:" + t.getMessage());
            }
        }
    }
}
