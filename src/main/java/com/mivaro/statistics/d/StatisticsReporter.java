/*
 * Sends collected statistics to a remote collector as HTTP POST requests. The constructor loads a
 * salt from an asset file. Each send method builds its URL with buildUrl from a RequestType path,
 * a host selector and the current HTTPS setting. It signs one data field with md5(data + salt),
 * collects form parameters and hands them to post. post compresses large bodies and returns true
 * only on HTTP 200. Only sendSampling passes a response callback, SettingResponseHandler, which
 * stores the returned settings.
 */
package com.mivaro.statistics.d;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.mivaro.statistics.tools.StatisticsLog;
import com.mivaro.statistics.tools.StatisticsService;
import com.mivaro.statistics.tools.TextHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;

/**
 * <p>
 * 统计数据发送
 * </p>
 */
public final class StatisticsReporter {

    /**
     * Public, static and mutable; buildUrl reads both hosts on every call, so reassigning them
     * redirects every later request.
     */
    public static String onlineHost = "report.example";
    public static String preHost = "report-pre.example";

    /**
     * The empty default remains when the asset cannot be read, and each signature then covers the
     * data alone.
     */
    private String salt = "";

    /**
     * 构造方法，读取签名用的盐值
     * 
     * @param context Context
     */
    public StatisticsReporter(Context context) {
        // 读取salt
        try {
            // The stream is read one byte at a time until read returns -1.
            InputStream is = context.getAssets().open("statisticsalt.txt");

            // 50 is only the starting capacity; the buffer grows as bytes are appended.
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(50);

            while (true) {
                int n = is.read();
                if (n == -1) {
                    break;
                } else {
                    byteArrayBuffer.append(n);
                }
            }
            // The raw bytes are read as UTF-8 text and then passed through TextHelper.decode to
            // get the salt.
            String saltText = EncodingUtils.getString(byteArrayBuffer.toByteArray(), "UTF-8");
            salt = TextHelper.decode(saltText);
            StatisticsLog.verbose("取盐成功");
        } catch (Resources.NotFoundException e) {
            StatisticsLog.error("取盐:NotFoundException");
        } catch (Exception e) {
            StatisticsLog.error("取盐:Exception");
        }
    }

    /**
     * 传输接口
     */
    public interface ResponseCallback {
        /**
         * 传输接口callback方法
         */
        void onResponse(HttpResponse response) throws IOException;
    }

    /**
     * 请求的类型
     */
    enum RequestType {
        // 参数配置
        SAMPLE("/httpSampling.gif"),
        // 性能数据
        PERF("/perfSDK.gif"),
        // crash数据
        CRASH("/crashSDK.gif"),
        // 自定义数据
        CUSTOM("/customSDK.gif"),
        // DNS劫持数据
        DNSHIJACK("/dnsHijacking.gif"),
        // WEBVIEW数据
        WEBVIEW("/webviewSDK.gif"),
        // JSError数据
        JSERROR("/jsErrorSDK.gif"),
        // CodePerf数据
        CODEPERF("/codePerfSDK.gif"),
        // Socket数据
        SOCKET("/socketPerfSDK.gif"),
        // ANR数据.
        ANR("/anrSDK.gif");

        /**
         * The path is concatenated directly after the host, which is why each path starts with a
         * slash.
         */
        private String path;

        RequestType(String path) {
            this.path = path;
        }

        public final String getPath() {
            return path;
        }
    }

    /**
     * 构造url
     */
    private static String buildUrl(RequestType type, String host) {

        // The scheme is decided on each call from the current sampling config, so a change to the
        // HTTPS flag applies to the next send.
        String ssl = "";
        if (StatisticsService.getInstance().getSamplingConfig().isHttpsEnabled()) {
            ssl = "https://";
        } else {
            ssl = "http://";
        }

        String url = StatisticsReporter.onlineHost;
        // The equals call is made on the constant, so a null host is safe here.
        if (String.valueOf(0).equals(host)) { // 预发布环境
            url = StatisticsReporter.preHost;
        } else if (String.valueOf(1).equals(host)) {
            url = StatisticsReporter.onlineHost;
        }

        return ssl + url + type.getPath();

    }

    /**
     * 发送Sampling数据
     */
    public final boolean sendSampling(String sysData, String host) {
        // 发送
        String url = buildUrl(RequestType.SAMPLE, host);
        // Only this request signs sys_data; every other send method signs its own data field and
        // leaves sys_data unsigned.
        String sign = md5(sysData + salt); // sys_data+salt
        StatisticsLog.info("sys_data=" + sysData);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("sign", sign));

        // This is the only request with a callback. post invokes the callback for any status it
        // receives, and SettingResponseHandler checks for 200 itself.
        return post("Sampling", url, params, new SettingResponseHandler(this));
    }

    /**
     * 发送monitor数据
     */
    public final boolean sendMonitor(String sysData,
                                     String runData,
                                     String httpData,
                                     String perfData,
                                     String timeData,
                                     String host) {
        // 构造url

        String url = buildUrl(RequestType.PERF, host);
        // The signature stays empty when all four fields are null or empty.
        String sign = "";

        // Only the first non-empty field in the order run, http, perf, time is signed. With
        // runData empty and httpData "x", the sign is md5("x" + salt).
        if (!TextUtils.isEmpty(runData)) {
            sign = md5(runData + salt);
        } else if (!TextUtils.isEmpty(httpData)) {
            sign = md5(httpData + salt);
        } else if (!TextUtils.isEmpty(perfData)) {
            sign = md5(perfData + salt);
        } else if (!TextUtils.isEmpty(timeData)) {
            sign = md5(timeData + salt);
        }

        StatisticsLog.info("---Monitor---sysdata=" + sysData);
        StatisticsLog.info("---Monitor---rundata=" + runData);
        StatisticsLog.info("---Monitor---httpdata=" + httpData);
        StatisticsLog.info("---Monitor---perfdata=" + perfData);
        StatisticsLog.info("---Monitor---timedata=" + timeData);

        boolean result = false;

        // The shortcut uses "".equals, so it fires only when all four fields are exactly empty
        // strings; a null field does not count as empty here, unlike in the TextUtils.isEmpty
        // checks above.
        if (("".equals(runData)) && ("".equals(httpData)) && ("".equals(perfData)) && ("".equals(timeData))) {
            StatisticsLog.info("---Monitor---发送数据为空直接返回");

            // Nothing is sent in this case, but true is returned so the caller treats the batch as
            // delivered.
            result = true;// 都为空直接返回

        } else {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("sys_data", sysData));
            params.add(new BasicNameValuePair("run_data", runData)); // 运行数据
            params.add(new BasicNameValuePair("http_data", httpData)); // HTTP请求数据
            params.add(new BasicNameValuePair("perf_data", perfData)); // 应用性能数据
            params.add(new BasicNameValuePair("time_data", timeData)); // 自定义汇总数据
            params.add(new BasicNameValuePair("sign", sign));
            // 发送
            result = post("Monitor", url, params, null);

        }

        return result;

    }

    /**
     * 发送crash数据
     */
    public final boolean sendCrash(String sysData,

                                   String crashData,

                                   String host) {
        // 构造url
        String url = buildUrl(RequestType.CRASH, host);
        // The signature covers crashData plus salt only; sys_data is sent unsigned.
        String sign = md5(crashData + salt);
        StatisticsLog.info("---Crash---sysdata=" + sysData);
        StatisticsLog.info("---Crash---crashdata=" + crashData);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("crash_data", crashData)); // crash数据
        params.add(new BasicNameValuePair("sign", sign));

        // 发送
        return post("Crash", url, params, null);
    }

    /**
     * 发送DNS劫持数据
     */
    public final boolean sendDnsHijack(String sysData, String dnsData, String host) {
        // 构造url
        String url = buildUrl(RequestType.DNSHIJACK, host);
        String sign = md5(dnsData + salt);
        StatisticsLog.info("---DnsHijack---sysdata=" + sysData);
        StatisticsLog.info("---DnsHijack---dnsdata=" + dnsData);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("dns_data", dnsData)); // DNS劫持数据
        params.add(new BasicNameValuePair("sign", sign));

        // 发送
        return post("DnsHijack", url, params, null);
    }

    /**
     * 发送CUSTOM数据
     */
    public final boolean sendCustom(String sysData, String customData, String host) {
        // 构造url
        String url = buildUrl(RequestType.CUSTOM, host);
        String sign = md5(customData + salt);
        StatisticsLog.info("---Custom---sysdata=" + sysData);
        StatisticsLog.info("---Custom---customdata=" + customData);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("custom_data", customData)); // 自定义数据
        params.add(new BasicNameValuePair("sign", sign));

        // 发送
        return post("Custom", url, params, null);
    }

    /**
     * 发送WEBVIEW数据
     */
    public final boolean sendWebView(String sysData, String webViewData, String host) {
        // 构造url
        String url = buildUrl(RequestType.WEBVIEW, host);
        String sign = md5(webViewData + salt);
        StatisticsLog.info("---WebView---sysdata=" + sysData);
        StatisticsLog.info("---WebView---webViewdata=" + webViewData);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sys_data", sysData));
        // The server field name is wv_webview_data, not a name derived from the method.
        params.add(new BasicNameValuePair("wv_webview_data", webViewData)); // webview数据
        params.add(new BasicNameValuePair("sign", sign));

        // 发送
        return post("WebView", url, params, null);
    }

    /**
     * 发送JSError数据
     */
    public final boolean sendJsError(String sysData, String jsErrorData, String host) {
        // 构造url
        String url = buildUrl(RequestType.JSERROR, host);
        String sign = md5(jsErrorData + salt);
        StatisticsLog.info("---jsError---sysdata=" + sysData);
        StatisticsLog.info("---jsError---jsError=" + jsErrorData);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sys_data", sysData));
        // The field is named wv_jserror_data, which follows the WebView field's prefix.
        params.add(new BasicNameValuePair("wv_jserror_data", jsErrorData)); // jserror数据
        params.add(new BasicNameValuePair("sign", sign));

        // 发送
        return post("jsError", url, params, null);
    }

    /**
     * 发送CODEPERF数据
     */
    public final boolean sendCodePerf(String sysData, String codePerfData, String host) {
        // 构造url
        String url = buildUrl(RequestType.CODEPERF, host);
        String sign = md5(codePerfData + salt);
        StatisticsLog.info("---CodePerf---sysdata=" + sysData);
        StatisticsLog.info("---CodePerf---codePerfdata=" + codePerfData);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sys_data", sysData));
        // The field name code_data differs from the method's codePerf wording.
        params.add(new BasicNameValuePair("code_data", codePerfData));
        params.add(new BasicNameValuePair("sign", sign));

        StatisticsLog.info("---codePerfSDK.gif---");
        return post("CodePerf", url, params, null);
    }

    /**
     * 发送Socket数据
     */
    public final boolean sendSocket(String sysData,
                                    String socketBasicData,
                                    String socketRwData,
                                    String socketExceptionData,
                                    String socketTimeData,
                                    String host) {
        // 构造url
        String url = buildUrl(RequestType.SOCKET, host);
        String sign = "";

        // The signing order is basic, exception, rw, time, which differs from the order of the
        // parameters below; the first non-empty field in this order is signed.
        if (!TextUtils.isEmpty(socketBasicData)) {
            sign = md5(socketBasicData + salt);
        } else if (!TextUtils.isEmpty(socketExceptionData)) {
            sign = md5(socketExceptionData + salt);
        } else if (!TextUtils.isEmpty(socketRwData)) {
            sign = md5(socketRwData + salt);
        } else if (!TextUtils.isEmpty(socketTimeData)) {
            sign = md5(socketTimeData + salt);
        }

        StatisticsLog.info("---Socket---sysdata=" + sysData);
        StatisticsLog.info("---Socket---socketBasicData=" + socketBasicData);
        StatisticsLog.info("---Socket---socketRwData=" + socketRwData);
        StatisticsLog.info("---Socket---socketExceptionData=" + socketExceptionData);
        StatisticsLog.info("---Socket---socketTimeData=" + socketTimeData);

        boolean result = false;

        // As in sendMonitor, only exact empty strings skip the request; null fields still cause a
        // post.
        if (("".equals(socketBasicData)) && ("".equals(socketRwData)) && ("".equals(socketExceptionData))
                        && ("".equals(socketTimeData))) {
            StatisticsLog.info("---Socket---发送数据为空直接返回");

            result = true;// 都为空直接返回

        } else {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("sys_data", sysData));
            params.add(new BasicNameValuePair("s_basic_data", socketBasicData)); // socket基础数据
            params.add(new BasicNameValuePair("s_rw_data", socketRwData)); // socket读写数据
            params.add(new BasicNameValuePair("s_exception_data", socketExceptionData)); // socket异常数据
            // The time data is sent under the field name s_total_data.
            params.add(new BasicNameValuePair("s_total_data", socketTimeData)); // socket时长数据
            params.add(new BasicNameValuePair("sign", sign));

            StatisticsLog.info("---socketSDK.gif---");
            // 发送
            result = post("Socket", url, params, null);
        }

        return result;
    }

    /**
     * 执行post请求，向服务器传输数据
     * 
     * @param tag 日志标签
     * @param url 服务地址
     * @param params 入参
     * @param responseCallback 服务器返回数据处理handler
     */
    private static boolean post(String tag, String url, List<NameValuePair> params, ResponseCallback responseCallback) {

        // Stays false on any caught exception, on an aborted request and on any status other than
        // 200.
        boolean result = false;

        StatisticsLog.info("---" + tag + "---httpUrl = " + url);

        HttpClient httpClient = null;

        try {
            // 连接超时10秒
            BasicHttpParams httpParams = new BasicHttpParams();
            // Only the connection timeout (10 seconds) is set here; the read timeout keeps the
            // client default.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpClientParams.setRedirecting(httpParams, true); // 允许重定向

            // 是否是https协议
            if (URLUtil.isHttpsUrl(url)) {
                // HTTPS URLs get a ThreadSafeClientConnManager with http on port 80 and https on
                // port 443 registered explicitly; plain HTTP uses the client's default setup.
                SchemeRegistry supportedSchemes = new SchemeRegistry();
                supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
                ThreadSafeClientConnManager threadSafeClientConnectionManager =
                    new ThreadSafeClientConnManager(httpParams, supportedSchemes);
                httpClient = new DefaultHttpClient(threadSafeClientConnectionManager, httpParams);
            } else {
                httpClient = new DefaultHttpClient(httpParams);
            }

            HttpPost httppost = new HttpPost(url);

            // 压缩前的数据长度
            String origlength = "";

            // The 500-byte threshold is measured on params.toString(), the list's text form, not
            // on the encoded body; under it, the parameters go as an ordinary UTF-8 form.
            if (params.toString().getBytes().length < 500) {
                // 数据较小时直接以表单方式提交
                httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            } else {
                // Larger payloads are form-encoded to one string and then streamed through a
                // Deflater at level 6 instead of being sent as a form entity.
                String postStr = URLEncodedUtils.format(params, "UTF-8");

                InputStream in = new ByteArrayInputStream(postStr.getBytes());
                // For a ByteArrayInputStream, available() is the full uncompressed byte count, and
                // that count goes in the ctmam-OrigLength header.
                origlength = String.valueOf(in.available());
                DeflaterInputStream zin = new DeflaterInputStream(in, new Deflater(6));

                // A length of -1 means the compressed size is not known in advance, so the entity
                // is streamed without a fixed Content-Length.
                InputStreamEntity reqEntity = new InputStreamEntity(zin, -1); // 长度未知设定为-1
                reqEntity.setContentType("application/octet-stream");
                httppost.setEntity(reqEntity);

                // 设置压缩标识和原始长度
                httppost.setHeader("ctmam-Encoding", "gzip");
                httppost.setHeader("ctmam-OrigLength", origlength);
            }

            HttpResponse resp = httpClient.execute(httppost);
            // An aborted request leaves result false, and the callback is not invoked.
            if (httppost.isAborted()) {
                if (responseCallback != null) {
                    new IOException("request Aborted");
                }
            } else {
                // 读取请求状态
                int statusCode = resp.getStatusLine().getStatusCode();
                // A non-200 body is read only to be logged; the callback below still receives the
                // response for any status.
                if (statusCode != 200) {
                    StatisticsLog.info("---" + tag + "---StatusCode() != 200--"
                                           + EntityUtils.toString(resp.getEntity()));
                } else {
                    result = true;
                    StatisticsLog.info("---" + tag + "---StatusCode() = 200");
                }
                if (responseCallback != null) {
                    responseCallback.onResponse(resp);
                }
            }

        } catch (UnsupportedEncodingException e) {
            // httprequest.setEntity捕获
            StatisticsLog.error("UnsupportedEncodingException:");
        } catch (ClientProtocolException e) {
            // httpclient.execute捕获
            StatisticsLog.error("ClientProtocolException");
        } catch (ParseException e) {
            // EntityUtils.toString捕获
            StatisticsLog.error("ParseException");
        } catch (IOException e) {
            // 无网络异常
            StatisticsLog.error("IOException");
        } finally {
            // The connection manager is shut down in finally, so every call builds and discards
            // its own client and connections.
            if (httpClient != null && httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return result;
    }

    /**
     * 发送ANR数据
     */
    public final boolean sendAnr(String sysData, String anrData, String host) {
        // 构造url
        String url = buildUrl(RequestType.ANR, host);
        // The signature covers anrData plus salt; sys_data is sent unsigned.
        String sign = md5(anrData + salt);
        StatisticsLog.info("---ANR---sysdata=" + sysData);
        StatisticsLog.info("---ANR---anrdata=" + anrData);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("anr_data", anrData)); // ANR数据
        params.add(new BasicNameValuePair("sign", sign));

        // 发送
        return post("ANR", url, params, null);
    }

    /**
     * 原始字符串转换后后得到Md5字符串
     * 
     * @param normalStr String
     * @return String
     */
    public static String md5(String normalStr) {

        // Returns null if MD5 or UTF-8 is unavailable, and a caller then sends that null as its
        // sign.
        String result = null;

        byte[] digest = null;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            digest = md5.digest((normalStr).getBytes("UTF-8"));

        } catch (NoSuchAlgorithmException e) {
            return result;
        } catch (UnsupportedEncodingException e) {
            return result;
        }

        StringBuilder hexString = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // A byte below 0x10 gets a leading zero so that every byte takes two hex characters;
            // 0x0a becomes "0a", and a 16-byte digest gives 32 characters.
            if ((b & 0xff) < 0x10) {
                hexString.append("0");
            }
            // Masking with 0xff turns the signed byte into 0 to 255, so -1 gives 255 and prints
            // "ff" rather than a negative value.
            hexString.append(Integer.toHexString(b & 0xff));
        }

        result = hexString.toString();
        return result;
    }
}
