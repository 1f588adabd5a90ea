/*
 * Gathers static helpers for the statistics collector: timestamp formatting, connectivity and
 * device-key lookups, and building a javascript: URL that injects an asset script into a WebView.
 * Sampling decisions read the shared RemoteConfig from StatisticsService, usually requiring
 * collection to be on and then comparing a random 0 to 99 draw with a per-kind percentage. Network
 * failures become numeric codes, and URLs, lists and maps are flattened with fixed separators.
 */
package com.mivaro.statistics.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.beans.NetworkDiagnosticInfo;
import com.mivaro.statistics.session.RemoteConfig;
import com.mivaro.statistics.tools.traceroute.NetCheckManager;
import com.mivaro.statistics.d.StatisticsReporter;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public final class StatUtils {

    // 按文件名缓存的Base64编码后的js代码
    private static HashMap<String, String> jsCodeCache = new HashMap<String, String>();

    /**
     * 格式化时间
     *
     * @param timestamp 时间毫秒数
     * @return 格式化的时间
     */
    public static String formatTime(final long timestamp) {
        // Yields a 17-digit string running from the four-digit year down to three digits of
        // milliseconds, in the device's default time zone. A new formatter per call means no
        // SimpleDateFormat, which is not thread-safe, is shared between threads.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(timestamp);
    }

    /**
     * 获取当前格式化时间
     *
     * @return 格式化的系统时间字符串
     */
    public static String currentTimestamp() {
        // Same 17-digit layout as formatTime, applied to the current time.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * 获取当前格式化时间
     *
     * @return 格式化的系统时间字符串
     */
    public static String currentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * 判断网络是否可用
     *
     * @param context Context包装类
     * @return 网络是否开启
     */
    public static boolean isNetworkConnected(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Returns true as soon as any network reports CONNECTED; no manager, no network list
            // or no connected network all give false.
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; i++) {
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取设备信息
     *
     * @return 设备信息md5数据
     */
    public static String getDeviceInfo() {
        String deviceId = "-";
        // Falls back to a dash when the store is unavailable or holds no deviceID.
        LocalStore store = StatisticsService.getInstance().getPrefs();
        if (null != store) {
            deviceId = store.getValue("deviceID");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "-";
            }
        }
        // The current timestamp is part of the hashed text, so calls in different milliseconds
        // give different results even for the same device.
        return StatisticsReporter.md5(deviceId + "+" + StatUtils.currentTimestamp());
    }

    /**
     * @param webView 需要检测的WebView
     * @return WebView名称，格式为WebView@加所在Activity的类名，无法获取时为空
     */
    public static String getWebViewName(final View webView) {
        String webViewName = "";
        if (null != webView) {
            try {
                // The cast fails when the view's context is not an Activity; the exception is
                // swallowed and the empty name is returned, otherwise the result looks like
                // WebView@MainActivity.
                webViewName = "WebView@" + ((Activity) webView.getContext()).getClass().getSimpleName();
            } catch (Exception e) {
                // Ignored! when webView is not in a activity
            }
        }
        return webViewName;
    }

    /**
     * 获取要注入的js代码
     *
     * @param context      Context包装类
     * @param fileName js的文件名
     * @return js的代码
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static String getJsCode(final Context context, final String fileName) {
        // An empty string counts as a miss, so an empty asset is read again on every call.
        String jsCodeStr = jsCodeCache.get(fileName);
        if (TextUtils.isEmpty(jsCodeStr)) {
            InputStream in = null;
            try {
                in = context.getAssets().open(fileName);

                byte[] buf = new byte[in.available()];
                in.read(buf);
                if (0 == buf.length) {
                    jsCodeStr = "";
                } else {
                    // NO_WRAP keeps the encoding on one line so it can sit inside the
                    // single-quoted JavaScript literal below.
                    jsCodeStr = new String(Base64.encode(buf, Base64.NO_WRAP)).toString().trim();
                }
                // Only the encoded file is cached; the device key and log flag are added fresh on
                // each call.
                jsCodeCache.put(fileName, jsCodeStr);
            } catch (IOException e) {
                StatisticsLog.error("getJsCodeStr open Assets failure, " + e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(jsCodeStr)) {
            try {
                // The resulting URL defines _snWebviewKey only if the page lacks it and sets
                // _snapmLogEnable from StatisticsLog.enabled. It then decodes the Base64 code with
                // window.atob and appends it as a script element to the page head.
                jsCodeStr = "javascript: if(typeof _snWebviewKey == 'undefined') _snWebviewKey = \"" + StatUtils.getDeviceInfo() + "\";"
                        + "var _snapmLogEnable=" + StatisticsLog.enabled + ";(function(){ var parent=document.getElementsByTagName('head').item(0);var script=document.createElement('script');"
                        + "script.type='text/javascript';script.innerHTML=window.atob('" + jsCodeStr + "');parent.appendChild(script)})()";
            } catch (Exception e) {
                StatisticsLog.error("getJsCodeStr return failure, " + e.getMessage());
                // Dropping the cache entry makes the next call read the asset again.
                jsCodeCache.remove(fileName);
                jsCodeStr = "javascript:";
            }
        } else {
            // A read failure or empty asset yields the bare javascript: URL, which carries no
            // script.
            jsCodeStr = "javascript:";
        }
        return jsCodeStr;
    }

    /**
     * 是否需要监测webview
     *
     * @return 是否需要监听WebView
     */
    public static boolean needCollectWebview() {
        // Below Ice Cream Sandwich the answer is false. On newer versions, a missing config or a
        // failure reading it keeps true; otherwise a sampling ratio of 0 gives false, and any
        // other ratio defers to whether the WebView ratio is above 0.
        boolean needCollect = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        if (needCollect) {
            try {
                RemoteConfig samplingConfig = StatisticsService.getInstance().getSamplingConfig();
                if (null != samplingConfig) {
                    needCollect = samplingConfig.getSamplingRatio() == 0 ? false : samplingConfig.getWebViewRatio() > 0;
                }
            } catch (Exception e) {
                StatisticsLog.error("needCollectWebview failure, " + e.getMessage());
            }
        }
        return needCollect;
    }

    /**
     * Base64编码
     *
     * @param data 待编码数据
     * @return 编码后字符串
     */
    public static String encodeBase64(final String data) {
        // Null or empty input gives an empty string; otherwise the bytes come from the platform
        // default charset and are encoded on one line.
        return TextUtils.isEmpty(data) ? "" : new String(Base64.encode(data.getBytes(), Base64.NO_WRAP)).toString().trim();
    }

    /**
     * 是否需要检测,发起检测网络的请求
     *
     * @param info 网络诊断的数据
     * @return 也许需要检测 true:需要，false: 没有
     */
    public static boolean needCheckNetwork(final NetworkDiagnosticInfo info) {
        boolean needCheck = false;
        try {
            RemoteConfig config = StatisticsService.getInstance().getSamplingConfig();
            // Only an explicit isNetCheck false ends the check here; if reading the config throws,
            // for example when it is null, the method carries on.
            if (!config.isNetCheck()) {
                return needCheck;
            }
        } catch (Exception e) {
            StatisticsLog.debug("needCheckNetwork:Setting is not init");
        }
        // Only entries carrying an exception code are handed to NetCheckManager, and its addTask
        // result becomes the answer.
        needCheck = !TextUtils.isEmpty(info.getExceptionCode());
        if (needCheck) {
            try {
                needCheck = NetCheckManager.getInstance().addTask(info);
                StatisticsLog.debug("task needCheck : " + needCheck);
            } catch (Exception e) {
                StatisticsLog.error("NetCheckService execute failure, " + e.getMessage());
            }
        }
        return needCheck;
    }

    /**
     * 填充异常信息
     *
     * @param entry  http数据
     * @param e      异常信息
     */
    public static void fillExceptionInfo(final HttpInformationEntry entry, final Exception e) {
        entry.setExceptionCode(getExceptionCode(e));
        entry.setExceptionName(e.getClass().getSimpleName());
        entry.setExceptionInfo(e.toString());
    }

    /**
     * 获取异常编号
     *
     * @param e 异常信息
     * @return 异常编号
     */
    public static String getExceptionCode(final Exception e) {
        String exceptionCode;
        // Order matters because of subclassing: HttpHostConnectException extends ConnectException,
        // which extends SocketException, so each is tested before its parent. An
        // HttpHostConnectException therefore gives 105, not 199 or 104, and any exception outside
        // these types gives 100.
        if (e instanceof UnknownHostException) {
            exceptionCode = "101";
        } else if (e instanceof ConnectTimeoutException) {
            exceptionCode = "102";
        } else if (e instanceof SocketTimeoutException) {
            exceptionCode = "103";
        } else if (e instanceof HttpHostConnectException) {
            exceptionCode = "105";
        } else if (e instanceof ConnectException) {
            exceptionCode = "199";
        } else if (e instanceof SocketException) {
            exceptionCode = "104";
        } else {
            exceptionCode = "100";
        }
        return exceptionCode;
    }


    /**
     * 是否需要采集http数据
     *
     * @param url URL地址
     * @return true:需要，false: 不需要
     */
    public static boolean needCollectHttp(final String url) {
        boolean needCollect = false;
        if (isCollectionDisabled()) {
            StatisticsLog.debug("no need getHttpData");
        } else {
            Random random = new Random();
            // The query is stripped first, so a URL like /img/a.png?w=100 still counts as an
            // image; the suffix test is case-sensitive.
            String suffixUrl = reMakeUrl(url);
            if (suffixUrl.endsWith("jpg") || suffixUrl.endsWith("gif") || suffixUrl.endsWith("png")
                    || suffixUrl.endsWith("bmp") || suffixUrl.endsWith("swf") || suffixUrl.endsWith("js")
                    || suffixUrl.endsWith("css") || suffixUrl.endsWith("webp")) {
                // nextInt(100) gives 0 to 99, so the ratio works as a percentage: a ratio of 30
                // passes about 30 calls in 100, 0 never passes and 100 always does.
                if (random.nextInt(100) < StatisticsService.getInstance().getSamplingConfig().getResRatio()) {
                    needCollect = true;
                }
            } else {
                // Non-resource requests are sampled the same way against their own ratio.
                if (random.nextInt(100) < StatisticsService.getInstance().getSamplingConfig().getNoResRatio()) {
                    needCollect = true;
                }
            }
        }
        return needCollect;
    }

    /**
     * 判断是否可以采集
     *
     * @return 判断是否可以采集
     */
    private static boolean isCollectionDisabled() {
        boolean disable = true;
        // Collection is on only when the config exists and its sampling ratio is exactly 1; any
        // other value, including 0, disables it.
        if (null == StatisticsService.getInstance().getSamplingConfig() || StatisticsService.getInstance().getSamplingConfig().getSamplingRatio() != 1) {
            StatisticsLog.debug("setting is null or getCollectionStrategy is not 1");
        } else {
            disable = false;
        }
        return disable;
    }

    /**
     * 是否需要采集ANR
     *
     * @return true:需要，false: 不需要
     */
    public static boolean needCollectAnr() {
        boolean needCollect = false;
        if (isCollectionDisabled()) {
            StatisticsLog.debug("no need getAnrData");
        } else {
            // No random draw here: ANR collection follows the config flag alone.
            needCollect = StatisticsService.getInstance().getSamplingConfig().isAnrEnabled();
        }
        return needCollect;
    }

    /**
     * 是否需要采集socket数据
     *
     * @return true:需要，false: 不需要
     */
    public static boolean needCollectSocket() {
        boolean needCollect = false;
        if (isCollectionDisabled()) {
            StatisticsLog.debug("no need getSocketData");
        } else {
            Random random = new Random();
            if (random.nextInt(100) < StatisticsService.getInstance().getSamplingConfig().getSocketRatio()) {
                needCollect = true;
            }
        }
        return needCollect;
    }

    /**
     * 是否需要采集代码性能数据
     *
     * @return true:需要，false: 不需要
     */
    public static boolean needCollectCodePerf() {
        boolean needCollect = false;
        if (isCollectionDisabled()) {
            StatisticsLog.debug("no need getCodePerfData");
        } else {
            Random random = new Random();
            if (random.nextInt(100) < StatisticsService.getInstance().getSamplingConfig().getCodePerfRatio()) {
                needCollect = true;
            }
        }
        return needCollect;
    }

    /**
     * 去掉URL中的查询参数
     * 以"/"开头的相对路径截掉"?"之后的部分；完整URL带有查询参数时只保留协议、主机和路径。
     *
     * @param originalUrl 源URL地址
     * @return 去掉查询参数后的URL
     */
    public static String reMakeUrl(final String originalUrl) {
        String handledUrl = originalUrl;
        // A relative path has everything from the first question mark cut, so /api/list?id=3
        // becomes /api/list.
        if (!TextUtils.isEmpty(handledUrl) && handledUrl.startsWith("/")) {
            handledUrl = handledUrl.split("\\?")[0];
        } else {
            try {
                URL urlObj = new URL(handledUrl);
                if (!TextUtils.isEmpty(urlObj.getQuery())) {
                    handledUrl = urlObj.getProtocol() + "://" + urlObj.getAuthority() + urlObj.getPath();
                }
            } catch (Exception e) {
                // A malformed or null URL is logged and returned as given.
                StatisticsLog.debug("--reMakeUrl error!");
            }
        }

        return handledUrl;
    }

    /**
     * 拼接List中的内容
     *
     * @param list 参数的List
     * @param <T>       List中的元素的类型
     * @return 拼接之后的String数据
     */
    public static <T> String joinList(final List<T> list) {
        StringBuffer buffer = new StringBuffer(100);
        for (T element : list) {
            // Every element gets a leading separator, and the first three characters are cut
            // afterwards. For example, a and b build #@#a#@#b, which is returned as a#@#b, while
            // an empty list gives an empty string.
            buffer.append("#@#").append(element.toString());
        }
        String joined = buffer.toString();

        return (joined == null || joined.length() <= 3) ? joined : joined.substring(3, joined.length());
    }

    /**
     * 拼接Map中的内容
     *
     * @param map 拼接的map参数
     * @return 拼接之后的String数据
     */
    public static String joinMap(final Map<String, String> map) {
        String result = "";
        if (map.isEmpty()) {
            result = "";
        } else {
            StringBuffer buffer = new StringBuffer(20);
            Set<Entry<String, String>> set = map.entrySet();
            Iterator<Entry<String, String>> it = set.iterator();
            while (it.hasNext()) {
                Entry<String, String> entry = it.next();
                // Each entry becomes $^$key#!#value and the leading $^$ is removed, so k1=v1 and
                // k2=v2 give k1#!#v1$^$k2#!#v2 in the map's iteration order.
                buffer.append("$^$").append(entry.getKey()).append("#!#")
                        .append(entry.getValue());
            }
            if (buffer.length() >= 3) {
                buffer.replace(0, 3, "");
            }
            result = buffer.toString();
        }
        return result;
    }

}
