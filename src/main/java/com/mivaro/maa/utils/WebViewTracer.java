package com.mivaro.maa.utils;

import com.uc.webview.export.WebView;

/**
 * UC WebView 的加速代理设置，对应系统 WebView 的 WebViewProxy.applyProxy：作用在 UC WebView 的内核视图上
 */
public final class WebViewTracer {

    public static boolean trace(WebView webView, String url) {
        Object core = webView.getCoreView();
        // Returns false without applying anything when the core view is not a system WebView.
        return core instanceof android.webkit.WebView && WebViewProxy.applyProxy((android.webkit.WebView) core, url);
    }
}
