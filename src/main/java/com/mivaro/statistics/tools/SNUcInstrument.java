/*
 * Static helpers that the host app calls in place of direct UC WebView calls. The loadUrl wrappers
 * trace the URL when tracing is configured on, then load it unchanged. setWebViewListener installs
 * monitoring view and chrome clients that share one bridge, and records the view client in a
 * WeakHashMap keyed by the WebView. quitWebView looks up that client, may ask the page to run its
 * quitWebView script, and then drops the entry.
 */
package com.mivaro.statistics.tools;

import android.text.TextUtils;

import com.mivaro.maa.MaaConfig;
import com.mivaro.maa.utils.WebViewTracer;
import com.uc.webview.export.WebView;

import java.util.Map;
import java.util.WeakHashMap;

public class SNUcInstrument {
    /**
     * Weak keys let an entry disappear once its WebView is garbage collected, even if quitWebView
     * is never called.
     */
    public static WeakHashMap<WebView, JSUCWebViewClient> mWebViewClientList = new WeakHashMap();

    public static void loadUrl(WebView webView, String url) {
        traceLoadUrl(webView, url);
        webView.loadUrl(url);
    }

    public static void loadUrl(WebView webView, String url, Map<String, String> extraHeaders) {
        traceLoadUrl(webView, url);
        webView.loadUrl(url, extraHeaders);
    }

    private static void traceLoadUrl(WebView view, String url) {
        // Tracing needs both the global switch and the WebView switch on; either one off skips
        // tracing while the load still happens.
        if (MaaConfig.enabled && MaaConfig.webViewEnabled) {
            WebViewTracer.trace(view, url);
        }
    }

    public static WebView setWebViewListener(WebView webView, String webviewName, JSUCWebViewClient webViewClient, JSUCWebChromeClient webChromeClient) {
        if (webView != null) {
            // An empty name is replaced by one derived from the WebView itself.
            if (TextUtils.isEmpty(webviewName)) {
                webviewName = StatUtils.getWebViewName(webView);
            }
            if (webViewClient == null) {
                webViewClient = new JSUCWebViewClient();
            }
            if (webChromeClient == null) {
                webChromeClient = new JSUCWebChromeClient();
            }
            // init runs before the clients are attached, and the chrome client is then given the
            // bridge the view client holds, so both report through one bridge.
            webViewClient.init(webView, webviewName);
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
            webChromeClient.setBridge(webViewClient.getBridge());
            synchronized (mWebViewClientList) {
                mWebViewClientList.put(webView, webViewClient);
            }
        }
        // The same instance is returned, and a null WebView is returned as null with nothing
        // installed.
        return webView;
    }

    public static void quitWebView(WebView webView) {
        JSUCWebViewClient webViewClient = mWebViewClientList.get(webView);
        if (webViewClient != null) {
            // The script runs only when collection is on and the client reports the page finished
            // loading.
            if (StatUtils.needCollectWebview() && webViewClient.isPageLoadFinished()) {
                // The typeof guard makes the call a no-op on pages that define no quitWebView
                // function.
                webView.loadUrl("javascript:if(typeof quitWebView==\"function\")quitWebView()");
            }
            synchronized (mWebViewClientList) {
                mWebViewClientList.remove(webView);
            }
        }
    }
}
