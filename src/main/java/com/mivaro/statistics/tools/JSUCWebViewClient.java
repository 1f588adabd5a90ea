/*
 * Extends the UC WebViewClient to prepare a WebView for page-performance collection and to inject
 * the collection script once per page load. init enables JavaScript and DOM storage, creates the
 * SNJavaScriptBridge for the given key and, from API 17, registers it as "snJsBridge".
 * onPageStarted clears pageLoadFinished. onPageFinished injects the sampling variables and
 * sn_webview.js once progress reaches 100 on a network URL, then sets the flag so that repeated
 * finish callbacks for the same load do not inject again.
 */
package com.mivaro.statistics.tools;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.URLUtil;

import com.mivaro.statistics.session.RemoteConfig;
import com.uc.webview.export.WebSettings;
import com.uc.webview.export.WebView;
import com.uc.webview.export.WebViewClient;

/**
 * WebView客户端处理WebView资源加载相关操作
 */
public class JSUCWebViewClient extends WebViewClient
{
    /**
     * True only between a completed injection and the next onPageStarted; isPageLoadFinished
     * exposes it to callers.
     */
    private boolean pageLoadFinished;
    /**
     * Created by init. It stays null if init was never called, if collection was off, or if init
     * failed before reaching the assignment.
     */
    private SNJavaScriptBridge bridge;

    // 如果返回值是true，表示自己处理,不跳转；
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url)
    {
        // 把要覆盖加载url的操作交给super处理（即webView内部处理）
        return super.shouldOverrideUrlLoading(webView, url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon)
    {
        super.onPageStarted(webView, url, favicon);
        // startTime is used only in the log line.
        long startTime = System.currentTimeMillis();
        pageLoadFinished = false;
        StatisticsLog.debug("onPageStarted... [" + startTime + "] url :" + url);
    }

    @Override
    public void onPageFinished(WebView webView, String url)
    {
        super.onPageFinished(webView, url);
        StatisticsLog.debug("onPageFinished... time: " + System.currentTimeMillis() + ", getProgress: "
                + webView.getProgress() + ", url: " + url);
        // URLUtil.isNetworkUrl accepts only http and https URLs, so local pages such as file: URLs
        // or about:blank are never instrumented.
        if (StatUtils.needCollectWebview() && webView.getProgress() == 100 && !pageLoadFinished
                && URLUtil.isNetworkUrl(url))
        {// 页面加载完成后只注入一次采集脚本
            RemoteConfig config = StatisticsService.getInstance().getSamplingConfig();
            if (config != null)
            {
                // The sampling values become page globals before sn_webview.js loads. For example,
                // a latency of 3000 and a ratio of 50 produce "javascript: var
                // _sn_webviewLatency=3000,_sn_perfpercent=50;". With no config, these globals are
                // not defined at all.
                webView.loadUrl("javascript: var _sn_webviewLatency=" + config.getWebViewLatency() + ",_sn_perfpercent="
                        + config.getWebViewRatio() + ";");
            }

            if (Build.VERSION.SDK_INT < 17)
            {
                // 加上JS接口
                webView.loadUrl(StatUtils.getJsCode(webView.getContext(), "addJavascriptInterface.js"));
            }

            webView.loadUrl(StatUtils.getJsCode(webView.getContext(), "sn_webview.js"));
            // The flag is set only after injection, so a load whose progress was still below 100
            // remains eligible on a later finish callback.
            pageLoadFinished = true;
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        StatisticsLog.debug("onReceivedError...errorCode: " + errorCode + "\n description: " + description
                + "\n failingUrl: " + failingUrl);
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    protected void init(WebView webView, String webViewKey)
    {
        // With collection off, init returns before touching the settings, so JavaScript stays as
        // the caller configured it and getBridge returns null.
        if (!StatUtils.needCollectWebview())
        {
            StatisticsLog.debug("No need collect webview, so not execute init");
            return;
        }
        try
        {
            WebSettings webSettings = webView.getSettings();
            // 支持js
            webSettings.setJavaScriptEnabled(true);
            // 支持DomStorage
            webSettings.setDomStorageEnabled(true);
            // 注册本地方法
            bridge = new SNJavaScriptBridge(webViewKey);
            // Below API 17 the bridge object is created but not registered. Calls then arrive
            // through prompts, which JSUCWebChromeClient dispatches to whatever bridge it was
            // given.
            if (Build.VERSION.SDK_INT >= 17)
            {
                webView.addJavascriptInterface(bridge, "snJsBridge");
            }
            if (Build.VERSION.SDK_INT >= 11)
            {
                // 删除不安全的WebView渲染系统隐藏接口
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }
        }
        catch (Exception e)
        {
            // Any failure is logged and swallowed, so the WebView keeps whatever part of the setup
            // was applied before the exception.
            StatisticsLog.error("JSUcWebViewClient init failure, " + e.getMessage());
        }
    }

    /**
     * @return the pageLoadFinished
     */
    public boolean isPageLoadFinished()
    {
        return pageLoadFinished;
    }

    /**
     * @return the bridge
     */
    public SNJavaScriptBridge getBridge()
    {
        return bridge;
    }
}
