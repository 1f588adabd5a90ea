/*
 * Stands in for URLConnection, Apache HttpClient, OkHttp 2, okhttp3 and WebView load calls, so
 * that each request can be timed, tagged with trace headers and, when MaaConfig allows, sent
 * through an HTTP proxy. Each network entry point first asks StatUtils.needCollectHttp. When it
 * declines, the call goes straight to the library, at most with a proxy choice. Collected calls
 * fill an HttpInformationEntry, either through wrapped connections, entities, handlers and calls,
 * or directly in handleResponse and getException. Finished entries reach SyncHttpList, which files
 * them into one of two shared static lists, while the WebView helpers keep a weak map of
 * registered clients and apply a proxy before each load.
 */
package com.mivaro.statistics.tools;

import android.text.TextUtils;
import android.webkit.WebView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.SNCall;
import com.squareup.okhttp.SNInternal;
import com.squareup.okhttp.internal.Internal;
import com.mivaro.maa.MaaConfig;
import com.mivaro.maa.proxy.MaaCore;
import com.mivaro.maa.proxy.ProxyRoutePlanner;
import com.mivaro.maa.utils.WebViewProxy;
import com.mivaro.statistics.beans.CodePerfData;
import com.mivaro.statistics.beans.DataRecord;
import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.beans.JsErrorData;
import com.mivaro.statistics.beans.PageTimingData;
import com.mivaro.statistics.tools.httpcall.CallTrace;
import com.mivaro.statistics.tools.httpcall.TracedCall;
import com.mivaro.statistics.tools.httpcall.TracedInternal;
import com.mivaro.statistics.tools.httpclient.TrackedHttpEntity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.SNDns;
import okhttp3.SNInterceptor;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 该类用来放置外部调用API时需要URLConnection,HttpClient,OkHttp的 所谓的Instrumented类返回
 */
public class SNInstrumentation {

    /**
     * Entries whose host URL does not end in one of the static-resource suffixes checked in
     * SyncHttpList; that method adds to it while holding this list's own monitor.
     */
    public static List<HttpInformationEntry> mHttpInfoList = new ArrayList<HttpInformationEntry>();
    public static List<PageTimingData> mWebViewInfoList = new ArrayList<PageTimingData>();
    public static List<JsErrorData> mJsErrorList = new ArrayList<JsErrorData>();
    public static final List<DataRecord> mSocketList = new ArrayList<DataRecord>();
    public static final List<CodePerfData> mCodePerfList = new ArrayList<CodePerfData>();
    /**
     * Entries whose host URL ends in an image, script, style or flash suffix, as sorted by
     * SyncHttpList, which adds under this list's monitor; its size counts toward the same
     * 100-entry threshold as mHttpInfoList.
     */
    public static List<HttpInformationEntry> mRHttpInfoList = new ArrayList<HttpInformationEntry>();
    /**
     * Weak keys let a WebView that is no longer referenced elsewhere drop out without quitWebView;
     * setWebViewListener and quitWebView write to it under a lock on the map itself, while the
     * lookup in quitWebView is not locked.
     */
    public static WeakHashMap<WebView, JSWebViewClient> mWebViewClientList = new WeakHashMap<WebView, JSWebViewClient>();
    /**
     * HttpUrlConnnction
     */
    public static URLConnection openConnection(URL url) throws IOException {
        // Uncollected URLs still go through selectProxy, with no entry to mark; a null result
        // means the plain default openConnection.
        if (!StatUtils.needCollectHttp(url.toString())) {
            Proxy proxy = selectProxy(url, null, null);
            return null == proxy ? url.openConnection() : url.openConnection(proxy);
        }
        // A new entry per connection; selectProxy may set its fast code before wrapConnection
        // hands it to the instrumented connection.
        HttpInformationEntry httpInformationEntry = new HttpInformationEntry();
        Proxy proxy = selectProxy(url, httpInformationEntry, null);
        return wrapConnection(url, proxy, httpInformationEntry);
    }

    /**
     * HttpUrlConnection
     */
    public static URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        // The caller's proxy is used as given; this overload never consults selectProxy, collected
        // or not.
        if (!StatUtils.needCollectHttp(url.toString())) {
            return url.openConnection(proxy);
        }
        HttpInformationEntry httpInformationEntry = new HttpInformationEntry();
        // wrapConnection treats a null proxy as a request for the default connection.
        return wrapConnection(url, proxy, httpInformationEntry);
    }

    /**
     * The HTTPS test must come before the HTTP one because HttpsURLConnection extends
     * HttpURLConnection; connections of neither kind, such as file or jar URLs, are returned
     * unwrapped and the entry goes unrecorded.
     */
    private static URLConnection wrapConnection(URL url, Proxy proxy, HttpInformationEntry httpInformationEntry) throws IOException {
        final URLConnection res = proxy == null ? url.openConnection() : url.openConnection(proxy);
        if (res instanceof HttpsURLConnection) {
            return new InstrumentedHttpsURLConnection((HttpsURLConnection) res, httpInformationEntry);
        } else if (res instanceof HttpURLConnection) {
            return new InstrumentedHttpURLConnection((HttpURLConnection) res, httpInformationEntry);
        } else {
            return res;
        }
    }

    /**
     * webview
     */
    public static void quitWebView(WebView view) {
        JSWebViewClient client = mWebViewClientList.get(view);
        if (client != null) {
            // The quit script is sent only when WebView collection is on and the client reports
            // its script as injected; the typeof guard makes it a no-op on pages that define no
            // quitWebView function.
            if (StatUtils.needCollectWebview() && client.getJsInjected())
                view.loadUrl("javascript:if(typeof quitWebView==\"function\")quitWebView()");
            // The view is unregistered after the script is queued, so a view with no registered
            // client is left untouched.
            synchronized (mWebViewClientList) {
                mWebViewClientList.remove(view);
            }
        }
    }

    /**
     * Returns the same view so the call can be chained; a null view is returned as is with nothing
     * registered.
     */
    public static WebView setWebViewListener(WebView view, String n, JSWebViewClient client,
                                             JSWebChromeClient chromeClient) {
        if (view != null) {
            String name = n;
            // A null or empty name falls back to StatUtils.getWebViewName for this view.
            if (TextUtils.isEmpty(name)) {
                name = StatUtils.getWebViewName(view);
            }
            if (client == null)
                client = new JSWebViewClient();
            if (chromeClient == null)
                chromeClient = new JSWebChromeClient();
            // The bridge is set up on the view client before either client is attached, and the
            // chrome client receives getBridge from the view client only after initJsBridge has
            // run.
            client.initJsBridge(view, name);
            view.setWebViewClient(client);
            view.setWebChromeClient(chromeClient);
            chromeClient.setBridge(client.getBridge());

            synchronized (mWebViewClientList) {
                // A second registration for the same view replaces the earlier client in the map.
                mWebViewClientList.put(view, client);
            }
        }
        return view;
    }

    /**
     * 针对webview.loadUrl(String)方法
     */
    public static void loadUrl(WebView webView, String url) {
        // The proxy is applied before the load is issued so the load itself can follow it.
        reportWebViewUrl(webView, url);
        webView.loadUrl(url);
    }

    /**
     * 针对webview.loadUrl(String,Map<String, String >)方法
     */
    public static void loadUrl(WebView webView, String url, Map<String, String> additionalHttpHeaders) {
        reportWebViewUrl(webView, url);
        webView.loadUrl(url, additionalHttpHeaders);
    }

    /**
     * 针对webview.postUrl(String url, byte[] postData)
     */
    public static void postUrl(WebView webView, String url, byte[] postData) {
        reportWebViewUrl(webView, url);
        webView.postUrl(url, postData);
    }

    /**
     * 针对webivew.loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
     * String historyUrl)
     */
    public static void loadDataWithBaseURL(WebView webView, String baseUrl, String data,
                                           String mimeType, String encoding, String historyUrl) {
        reportWebViewUrl(webView, baseUrl);
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * Webview代理
     */
    private static void reportWebViewUrl(WebView webView, String url) {
        // Both the global switch and the WebView switch must be on; otherwise the load goes out
        // without any proxy change.
        if (MaaConfig.webViewEnabled && MaaConfig.enabled) {
            WebViewProxy.applyProxy(webView, url);
        }
    }

    /**
     * HttpClient （多个重载）
     */
    public static HttpResponse execute(HttpClient httpClient, HttpUriRequest request)
            throws IOException {
        // All HttpClient overloads share one pattern: uncollected requests only get the route
        // planner check with a null entry, while collected ones get trace headers, the planner,
        // and recording on both success and IOException.
        if (!StatUtils.needCollectHttp(request.getURI().toString())) {
            setRoutePlanner(httpClient, null, request);
            return httpClient.execute(request);
        }
        // The trace is cleared on entry and again on every exit path, so each collected call
        // begins and ends with no current trace.
        CallTrace.clearCurrent();
        HttpInformationEntry httpInformationEntry = CallTrace.current().getEntry();
        // Headers are set before the request is executed so they are both sent and included in the
        // recorded request head.
        injectTraceHeaders(request, httpInformationEntry);
        try {
            setRoutePlanner(httpClient, httpInformationEntry, request);
            HttpResponse response = httpClient.execute(request);
            CallTrace.clearCurrent();
            // handleResponse may swap the response entity for a tracked one, so its return value
            // is what the caller must receive.
            response = handleResponse(response, httpInformationEntry);
            return response;
        } catch (IOException e) {
            CallTrace.clearCurrent();
            // getException records the failure and returns the same exception object, so the
            // caller sees the original type and message.
            throw getException(e, httpInformationEntry);
        }
    }

    public static HttpResponse execute(HttpClient httpClient,
                                       HttpHost target, HttpRequest request, HttpContext context) throws IOException {
        if (!StatUtils.needCollectHttp(target.toURI())) {
            setRoutePlanner(httpClient, null, request);
            return httpClient.execute(target, request, context);
        }
        CallTrace.clearCurrent();
        HttpInformationEntry httpInformationEntry = CallTrace.current().getEntry();
        // With a host and a request, the recorded URL is assembled from the target's scheme and
        // authority plus the request line's path.
        injectTraceHeadersForHost(target, request, httpInformationEntry);
        try {
            setRoutePlanner(httpClient, httpInformationEntry, request);
            HttpResponse response = httpClient.execute(target, request, context);
            CallTrace.clearCurrent();
            response = handleResponse(response, httpInformationEntry);
            return response;
        } catch (IOException e) {
            CallTrace.clearCurrent();
            throw getException(e, httpInformationEntry);
        }
    }

    public static <T> T execute(HttpClient httpClient, HttpHost target, HttpRequest request,
                                ResponseHandler<? extends T> responseHandler, HttpContext context)
            throws IOException, ClientProtocolException {
        if (!StatUtils.needCollectHttp(target.toURI())) {
            setRoutePlanner(httpClient, null, request);
            return httpClient.execute(target, request, responseHandler, context);
        }
        CallTrace.clearCurrent();
        HttpInformationEntry httpInformationEntry = CallTrace.current().getEntry();
        injectTraceHeadersForHost(target, request, httpInformationEntry);
        try {
            setRoutePlanner(httpClient, httpInformationEntry, request);
            // With a response handler, this method never passes the response to handleResponse;
            // InstrumentedResponseHandler wraps the caller's handler with the entry instead.
            T result = httpClient.execute(target, request,
                    new InstrumentedResponseHandler<T>(httpInformationEntry,
                            responseHandler), context);
            CallTrace.clearCurrent();
            return result;
        } catch (ClientProtocolException e) {
            CallTrace.clearCurrent();
            throw getException(e, httpInformationEntry);
        } catch (IOException e) {
            CallTrace.clearCurrent();
            throw getException(e, httpInformationEntry);
        }
    }

    public static <T> T execute(HttpClient httpClient, HttpHost target, HttpRequest request,
                                ResponseHandler<? extends T> responseHandler) throws IOException,
            ClientProtocolException {
        if (!StatUtils.needCollectHttp(target.toURI())) {
            setRoutePlanner(httpClient, null, request);
            return httpClient.execute(target, request, responseHandler);
        }
        CallTrace.clearCurrent();
        HttpInformationEntry httpInformationEntry = CallTrace.current().getEntry();
        injectTraceHeadersForHost(target, request, httpInformationEntry);
        try {
            setRoutePlanner(httpClient, httpInformationEntry, request);
            T result = httpClient.execute(target, request,
                    new InstrumentedResponseHandler<T>(httpInformationEntry,
                            responseHandler));
            CallTrace.clearCurrent();
            return result;
        } catch (ClientProtocolException e) {
            CallTrace.clearCurrent();
            throw getException(e, httpInformationEntry);
        } catch (IOException e) {
            CallTrace.clearCurrent();
            throw getException(e, httpInformationEntry);
        }
    }

    public static HttpResponse execute(HttpClient httpClient, HttpHost target, HttpRequest request)
            throws IOException {
        if (!StatUtils.needCollectHttp(target.toURI())) {
            setRoutePlanner(httpClient, null, request);
            return httpClient.execute(target, request);
        }
        CallTrace.clearCurrent();
        HttpInformationEntry httpInformationEntry = CallTrace.current().getEntry();
        injectTraceHeadersForHost(target, request, httpInformationEntry);
        try {
            setRoutePlanner(httpClient, httpInformationEntry, request);
            HttpResponse response = httpClient.execute(target, request);
            CallTrace.clearCurrent();
            response = handleResponse(response, httpInformationEntry);
            return response;
        } catch (IOException e) {
            CallTrace.clearCurrent();
            throw getException(e, httpInformationEntry);
        }
    }

    public static HttpResponse execute(HttpClient httpClient, HttpUriRequest request, HttpContext context)
            throws IOException {
        if (!StatUtils.needCollectHttp(request.getURI().toString())) {
            setRoutePlanner(httpClient, null, request);
            return httpClient.execute(request, context);
        }
        CallTrace.clearCurrent();
        HttpInformationEntry httpInformationEntry = CallTrace.current().getEntry();
        injectTraceHeaders(request, httpInformationEntry);
        try {
            setRoutePlanner(httpClient, httpInformationEntry, request);
            HttpResponse response = httpClient.execute(request, context);
            CallTrace.clearCurrent();
            response = handleResponse(response, httpInformationEntry);
            return response;
        } catch (ClientProtocolException e) {
            CallTrace.clearCurrent();
            throw getException(e, httpInformationEntry);
        } catch (IOException e) {
            CallTrace.clearCurrent();
            throw getException(e, httpInformationEntry);
        }
    }

    public static <T> T execute(HttpClient httpClient, HttpUriRequest request,
                                ResponseHandler<? extends T> responseHandler, HttpContext context)
            throws IOException, ClientProtocolException {
        if (!StatUtils.needCollectHttp(request.getURI().toString())) {
            setRoutePlanner(httpClient, null, request);
            return httpClient.execute(request, responseHandler, context);
        }
        CallTrace.clearCurrent();
        HttpInformationEntry httpInformationEntry = CallTrace.current().getEntry();
        injectTraceHeaders(request, httpInformationEntry);
        try {
            setRoutePlanner(httpClient, httpInformationEntry, request);
            T result = httpClient.execute(request,
                    new InstrumentedResponseHandler<T>(httpInformationEntry,
                            responseHandler), context);
            CallTrace.clearCurrent();
            return result;
        } catch (ClientProtocolException e) {
            CallTrace.clearCurrent();
            throw getException(e, httpInformationEntry);
        } catch (IOException e) {
            CallTrace.clearCurrent();
            throw getException(e, httpInformationEntry);
        }
    }

    public static <T> T execute(HttpClient httpClient, HttpUriRequest request,
                                ResponseHandler<? extends T> responseHandler) throws IOException,
            ClientProtocolException {
        if (!StatUtils.needCollectHttp(request.getURI().toString())) {
            setRoutePlanner(httpClient, null, request);
            return httpClient.execute(request, responseHandler);
        }
        CallTrace.clearCurrent();
        HttpInformationEntry httpInformationEntry = CallTrace.current().getEntry();
        injectTraceHeaders(request, httpInformationEntry);
        try {
            setRoutePlanner(httpClient, httpInformationEntry, request);
            T result = httpClient.execute(request,
                    new InstrumentedResponseHandler<T>(httpInformationEntry, responseHandler));
            CallTrace.clearCurrent();
            return result;
        } catch (ClientProtocolException e) {
            CallTrace.clearCurrent();
            throw getException(e, httpInformationEntry);
        } catch (IOException e) {
            CallTrace.clearCurrent();
            throw getException(e, httpInformationEntry);
        }
    }

    /**
     * 为DefaultHttpClient替换默认的路由规划器
     */
    private static void setRoutePlanner(HttpClient httpClient, HttpInformationEntry httpInformationEntry,
                                        HttpRequest request) {
        // The planner is replaced only for a DefaultHttpClient, with MaaConfig enabled and the
        // mode not CLOSE, and only while its current planner is a ProxySelectorRoutePlanner. After
        // one replacement that test fails, so later calls on the same client keep the first
        // ProxyRoutePlanner with the entry and request it was built with.
        if (MaaConfig.enabled && httpClient instanceof DefaultHttpClient
                && MaaConfig.mode != MaaConfig.ProxyMode.CLOSE) {
            DefaultHttpClient defaultHttpClient = (DefaultHttpClient) httpClient;
            if (defaultHttpClient.getRoutePlanner() instanceof ProxySelectorRoutePlanner) {
                defaultHttpClient.setRoutePlanner(new ProxyRoutePlanner(
                        httpClient.getConnectionManager().getSchemeRegistry(), httpInformationEntry, request));
            }
        }
    }

    private static void injectTraceHeaders(HttpUriRequest request, HttpInformationEntry httpInformationEntry) {
        // setHeader replaces any existing header of the same name, so a caller-supplied trace
        // header with that key is overwritten.
        request.setHeader(httpInformationEntry.getHiro_trace_id_key(), httpInformationEntry.getHiro_trace_id());
        request.setHeader(httpInformationEntry.getHiro_trace_type_key(), httpInformationEntry.getHiro_trace_type());
        // The request head is stored in List.toString form, a bracketed, comma-separated list of
        // the headers including the two just set.
        if (request.getAllHeaders().length > 0) {
            httpInformationEntry.setRequestHead(Arrays.asList(request.getAllHeaders()).toString());
        }
        URI uri = request.getURI();
        httpInformationEntry.setRequestHostUrl(uri.getScheme() + "://" + uri.getAuthority() + uri.getPath());
    }

    /**
     * Same shape as injectTraceHeaders uses for URIs: protocol, authority and path, with no query.
     */
    public static void getRequestInfo(URL url, HttpInformationEntry httpInformationEntry) {
        httpInformationEntry.setRequestHostUrl(url.getProtocol() + "://" + url.getAuthority() + url.getPath());
    }

    private static void injectTraceHeadersForHost(HttpHost target, HttpRequest request, HttpInformationEntry httpInformationEntry) {
        request.setHeader(httpInformationEntry.getHiro_trace_id_key(), httpInformationEntry.getHiro_trace_id());
        request.setHeader(httpInformationEntry.getHiro_trace_type_key(), httpInformationEntry.getHiro_trace_type());
        Header[] headers = request.getAllHeaders();
        // Guarded against a null header array before the head is recorded.
        if (headers != null && headers.length > 0) {
            httpInformationEntry.setRequestHead(Arrays.asList(headers).toString());
        }

        if (target != null && request != null) {
            String hostHeader = target.toURI();
            String urlString = request.getRequestLine().getUri();
            try {
                URL url = new URL(hostHeader);
                URI uri = new URI(urlString);
                httpInformationEntry.setRequestHostUrl(url.getProtocol() + "://" + url.getAuthority() + uri.getPath());
            } catch (MalformedURLException e) {
                httpInformationEntry.setRequestHostUrl(hostHeader);
            } catch (URISyntaxException e) {
                httpInformationEntry.setRequestHostUrl(hostHeader);
            }

        }
    }

    /**
     * 将入参的response进行热乎记录
     */
    protected static HttpResponse handleResponse(HttpResponse response,
                                                 HttpInformationEntry httpInformationEntry) {
        // The end time is stamped first, so it is set even when the response is null.
        httpInformationEntry.setEndTime(System.currentTimeMillis());
        if (response != null) {
            int code = response.getStatusLine().getStatusCode();
            httpInformationEntry.setStatusCode(Integer.toString(code));
            // The first-packet time is taken right after the end time, so the two differ by at
            // most the time taken to read the status code.
            httpInformationEntry.setFirstPkgEnd(System.currentTimeMillis());
            // For status 500 and above the body is read in full to keep it as exception info, then
            // replaced with an in-memory UTF-8 copy so the caller can still read it. If reading
            // fails, the original entity is wrapped instead. A reply without a body is left as it is.
            if (code >= 500 && response.getEntity() != null) {
                HttpEntity entity = response.getEntity();
                try {
                    // EntityUtils.toString reads the whole body stream, which is why the entity
                    // has to be replaced before the response is handed back.
                    String content = EntityUtils.toString(entity);
                    httpInformationEntry.setExceptionInfo(content);
                    StringEntity entity2 = new StringEntity(content, "UTF-8");
                    response.setEntity(new TrackedHttpEntity(entity2, httpInformationEntry));
                } catch (ParseException e) {
                    // On a parse or read failure, whatever getEntity now returns is wrapped, so
                    // the response still gets a tracked entity.
                    response.setEntity(new TrackedHttpEntity(response.getEntity(),
                            httpInformationEntry));
                } catch (IOException e) {
                    response.setEntity(new TrackedHttpEntity(response.getEntity(),
                            httpInformationEntry));
                }
            } else if (response.getEntity() != null) {

                response.setEntity(new TrackedHttpEntity(response.getEntity(), httpInformationEntry));
            }
            // Only header values are joined, without names, each followed by ';'. Values
            // "text/html" and "42" give "text/html;42;", and the last character is then removed to
            // give "text/html;42".
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < response.getAllHeaders().length; i++) {
                sb.append(response.getAllHeaders()[i].getValue()).append(";");
            }
            String temp = sb.toString();
            if (temp != null) {
                // Any '|' in a header value becomes a space in the stored head.
                if (temp.contains("|"))
                    temp = temp.replace("|", " ");
                if (temp.length() > 0)
                    temp = temp.substring(0, temp.length() - 1);
            }
            StatisticsLog.debug("response.getAllHeaders()=" + temp);
            httpInformationEntry.setResponseHead(temp);
            // Only the first Content-Length header is recorded; without one the response length
            // stays unset.
            if (response.getHeaders("Content-Length").length != 0)
                httpInformationEntry.setResponseLength(response.getHeaders("Content-Length")[0].getValue());
        }
        // When StatUtils.needCheckNetwork returns true, the entry is not added to a list here.
        if (!StatUtils.needCheckNetwork(httpInformationEntry)) {
            SyncHttpList(httpInformationEntry);
        }
        return response;
    }

    /**
     * HttpOKOkHttp
     * 重写okhttp中open方法
     */
    public static HttpURLConnection open(OkUrlFactory okUrlFactory, URL url) throws IOException {
        // obtainProxy works on the clone's client rather than on okUrlFactory.client() directly,
        // and the connection is opened from the clone.
        if (!StatUtils.needCollectHttp(url.toString())) {
            OkUrlFactory newfactory = okUrlFactory.clone();
            obtainProxy(newfactory.client(), url, null);
            return newfactory.open(url);
        }
        // OkUrlFactory connections carry no injected trace headers here, so the host URL is filled
        // from the URL alone.
        HttpInformationEntry httpInformationEntry = new HttpInformationEntry();
        getRequestInfo(url, httpInformationEntry);
        OkUrlFactory newfactory = okUrlFactory.clone();
        obtainProxy(newfactory.client(), url, httpInformationEntry);
        HttpURLConnection response = newfactory.open(url);
        // Any result that is not HTTPS is wrapped as a plain HttpURLConnection, since
        // OkUrlFactory.open returns an HttpURLConnection.
        if (response instanceof HttpsURLConnection) {
            return new InstrumentedHttpsURLConnection((HttpsURLConnection) response,
                    httpInformationEntry);
        } else {
            return new InstrumentedHttpURLConnection(response, httpInformationEntry);
        }
    }

    /**
     * 获取OkHttp中的Proxy，记录并设置http状态
     */
    @SuppressWarnings("ConstantConditions")
    private static Proxy obtainProxy(OkHttpClient client, URL url, HttpInformationEntry httpInformationEntry) {
        // The returned proxy is not used by open; the effect that matters is client.setProxy on a
        // hit.
        if (!MaaConfig.enabled) {
            return null;
        }
        // HTTPS URLs are never given a proxy here. A client that already has a proxy or a proxy
        // selector keeps it: the existing proxy is returned, or null when only a selector is set.
        if (client != null && !"https".equals(url.getProtocol())) {
            Proxy proxy = client.getProxy();
            ProxySelector selector = client.getProxySelector();
            if (proxy == null && selector == null) {
                //user didn't set proxy or proxy selector, so set default proxy
                String proxyHost = MaaConfig.getProxyHost();
                // With no proxy host configured, nothing is set and no fast code is recorded.
                if (TextUtils.isEmpty(proxyHost)) {
                    return null;
                }
                String hostname = url.getHost().toString();
                boolean isHit = MaaCore.shouldProxy(hostname);
                // The fast code is recorded only in SAMPLE mode, and only for hostnames in
                // MaaConfig.domainList; a miss still records the direct code.
                int fastCode = isHit ? MaaConfig.maaFastCode : MaaConfig.directFastCode;
                if (isHit) {
                    proxy = new Proxy(Proxy.Type.HTTP,
                            new InetSocketAddress(proxyHost, MaaConfig.proxyPort));
                    // Only a hit sets the proxy on the client; a miss leaves the client with no
                    // proxy and returns null.
                    client.setProxy(proxy);
                }
                if (httpInformationEntry != null) {
                    boolean isValid = MaaConfig.mode == MaaConfig.ProxyMode.SAMPLE
                            && MaaConfig.domainList.contains(hostname);
                    if (isValid) {
                        httpInformationEntry.setMaaFast(fastCode);
                    }
                }
                return proxy;
            }
            return proxy;
        }
        return null;
    }

    /**
     * record the IOException
     */
    public static IOException getException(IOException e, HttpInformationEntry httpInformationEntry) {
        // Mirrors the bookkeeping in handleResponse for the failure path: end time, exception
        // details from StatUtils.fillExceptionInfo, then storage unless needCheckNetwork holds.
        httpInformationEntry.setEndTime(System.currentTimeMillis());
        StatUtils.fillExceptionInfo(httpInformationEntry, e);
        if (!StatUtils.needCheckNetwork(httpInformationEntry)) {
            SyncHttpList(httpInformationEntry);
        }
        return e;
    }

    /**
     * record the http entry
     */
    public static synchronized void SyncHttpList(HttpInformationEntry httpInformationEntry) {
        // Entries are kept only when the sampling ratio is exactly 1 and a host URL was recorded;
        // every other ratio drops the entry. The method is synchronized on the class, and each
        // list add also takes that list's own lock.
        int order = StatisticsService.getInstance().getSamplingConfig().getSamplingRatio();
        if (order != 1
                || TextUtils.isEmpty(httpInformationEntry.getRequestHostUrl()))
            return;
        // Both sizes are read before the add, and the one for the list added to is then raised by
        // one, so their sum counts this entry.
        int statu_sise = SNInstrumentation.mRHttpInfoList.size();
        int size = SNInstrumentation.mHttpInfoList.size();
        // The suffix test is case-sensitive and needs no dot, so "/a.PNG" goes to mHttpInfoList,
        // while a path such as "/getjs" goes to mRHttpInfoList.
        if (httpInformationEntry.getRequestHostUrl().endsWith("jpg")
                || httpInformationEntry.getRequestHostUrl().endsWith("gif")
                || httpInformationEntry.getRequestHostUrl().endsWith("png")
                || httpInformationEntry.getRequestHostUrl().endsWith("bmp")
                || httpInformationEntry.getRequestHostUrl().endsWith("swf")
                || httpInformationEntry.getRequestHostUrl().endsWith("js")
                || httpInformationEntry.getRequestHostUrl().endsWith("css")
                || httpInformationEntry.getRequestHostUrl().endsWith("webp")) {
            synchronized (SNInstrumentation.mRHttpInfoList) {
                SNInstrumentation.mRHttpInfoList.add(httpInformationEntry);
                statu_sise = statu_sise + 1;
            }
        } else {
            synchronized (SNInstrumentation.mHttpInfoList) {
                SNInstrumentation.mHttpInfoList.add(httpInformationEntry);
                size = size + 1;
            }
        }
        // The message is sent only above 100 entries in total: 60 and 41 give 101 and send it,
        // while 60 and 40 do not.
        if (statu_sise + size > 100) {
            StatisticsService.getInstance().getHandler().sendEmptyMessage(1);
        }
    }

    /**
     * 代理选择器，根据不同url选择不同代理
     */
    private static Proxy selectProxy(URL url,
                                     HttpInformationEntry httpInformationEntry,
                                     Proxy proxy) {
        // With MaaConfig disabled, null is returned and no fast code is set. With it enabled, a
        // miss returns the proxy argument unchanged, which both callers pass as null.
        if (MaaConfig.enabled) {
            String hostname = url.getHost().toString();
            boolean isHit = MaaCore.shouldProxy(hostname);
            int fastCode = isHit ? MaaConfig.maaFastCode : MaaConfig.directFastCode;
            if (isHit) {
                String proxyHost = MaaConfig.getProxyHost();
                // A hit on an HTTPS URL, or a hit with no proxy host, returns at once, before any
                // fast code is recorded, so those entries carry no fast code.
                if (TextUtils.isEmpty(proxyHost) || url.getProtocol().equals("https")) {
                    return null;
                } else {
                    proxy = new Proxy(Proxy.Type.HTTP,
                            new InetSocketAddress(proxyHost, MaaConfig.proxyPort));
                }
            }
            if (httpInformationEntry != null) {
                boolean isValid = MaaConfig.mode == MaaConfig.ProxyMode.SAMPLE
                        && MaaConfig.domainList.contains(hostname);
                if (isValid) {
                    httpInformationEntry.setMaaFast(fastCode);
                }
            }
            return proxy;
        }
        return null;
    }

    /**
     * 重写okhttp中newCall方法
     */
    public static com.squareup.okhttp.Call newCall(OkHttpClient client, Request request) {
        // OkHttp 2 path: uncollected requests get the client's own call with no proxy handling.
        if (!StatUtils.needCollectHttp(request.urlString())) {
            return client.newCall(request);
        }

        // Internal.instance is a process-wide hook; it is wrapped only once, and the instanceof
        // test keeps later calls from wrapping it again.
        if (!(Internal.instance instanceof SNInternal)) {
            Internal.instance = new SNInternal(Internal.instance);
        }

        // An SNCall is returned in place of the client's own call for collected requests; the
        // third argument is passed as null.
        return new SNCall(client, request, null);
    }

    /**
     * Maps request.hashCode() to the okhttp3 Call that newCall3 built for that request.
     */
    public static final ConcurrentHashMap<Integer, Call> callRequest = new ConcurrentHashMap<Integer, Call>();

    public static Call newCall3(okhttp3.OkHttpClient mClient, okhttp3.Request request) {
        if (!StatUtils.needCollectHttp(request.url().toString())) {
            return mClient.newCall(request);
        }

        // The okhttp3 hook is wrapped once, the same way as the OkHttp 2 one in newCall.
        if (!(okhttp3.internal.Internal.instance instanceof TracedInternal)) {
            okhttp3.internal.Internal.instance = new TracedInternal(okhttp3.internal.Internal.instance);
        }

        boolean needReplaceInterceptor = true;

        okhttp3.OkHttpClient client;
        // The caller's client is only read; any change goes into a new client built from
        // mClient.newBuilder().
        okhttp3.OkHttpClient.Builder newBuilder = mClient.newBuilder();
        List<Interceptor> interceptors = mClient.interceptors();
        // Only the first SNInterceptor is considered. If it is last, it stays and the client is
        // rebuilt unchanged. If it is elsewhere, it is removed from the builder so a new one goes
        // at the end, so [A, SN, B] becomes [A, B, SN]. With none, one is simply appended.
        for (int i = 0; i < interceptors.size(); i++) {
            Interceptor interceptor = interceptors.get(i);
            if (interceptor instanceof SNInterceptor) {
                // interceptor在队列尾部不需要重置
                needReplaceInterceptor = i != interceptors.size() - 1;
                if (needReplaceInterceptor) {
                    newBuilder.interceptors().remove(interceptor);
                }
                break;
            }
        }

        if (needReplaceInterceptor) {
            SNInterceptor snInterceptor = new SNInterceptor();
            // SNDns is installed only together with a new interceptor; a client whose
            // SNInterceptor is already last keeps its own DNS.
            client = newBuilder.addInterceptor(snInterceptor).dns(new SNDns()).build();
            // The interceptor is given the built client afterwards, because that client exists
            // only once build returns.
            snInterceptor.setHttpClient(client);
        } else {
            client = newBuilder.build();
        }

        // The call comes from the rebuilt client. The caller receives the TracedCall wrapper,
        // while the map stores the unwrapped call.
        Call call = client.newCall(request);
        TracedCall tracedCall = new TracedCall(call);
        // Keyed by request.hashCode(), so two requests with equal hash codes overwrite each other.
        // SNInterceptor takes the entry out when the call runs.
        callRequest.put(request.hashCode(), call);
        return tracedCall;
    }
}
