/*
 * Injects page statistics scripts into a WebView once for each page load while webview collection
 * is enabled. initJsBridge, callable from subclasses and this package, turns on JavaScript and DOM
 * storage, creates the SNJavaScriptBridge and registers it as snJsBridge from API 17.
 * onPageStarted clears jsInjected. onPageFinished, at full progress for an http or https URL,
 * loads the sampling config globals, the interface script below API 17 and sn_webview.js, then
 * sets the flag.
 */
package com.mivaro.statistics.tools;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivaro.statistics.session.RemoteConfig;

/**
 * 页面加载完成后注入统计JS的WebViewClient.
 */
public class JSWebViewClient extends WebViewClient {

    /**
     * 在initJsBridge中创建的JS交互对象.
     */
    private SNJavaScriptBridge bridge;
    /**
     * 当前页面是否已注入统计JS.
     */
    private boolean jsInjected;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        long startTime = System.currentTimeMillis();
        // Clearing the flag lets the next navigation get the scripts again.
        jsInjected = false;
        StatisticsLog.debug("onPageStarted... [" + startTime + "] url :" + url);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        StatisticsLog.debug("onPageFinished... time: " + System.currentTimeMillis() + ", getProgress: "
                + view.getProgress() + ", url: " + url);
        if (StatUtils.needCollectWebview() && view.getProgress() == 100
                    && !jsInjected && URLUtil.isNetworkUrl(url)) {
            // 注入web采样配置数据
            RemoteConfig config = StatisticsService.getInstance().getSamplingConfig();
            if(config != null) {
                // Issued before sn_webview.js so the two globals are defined first; with no config
                // they are not set at all.
                view.loadUrl("javascript: var _sn_webviewLatency=" + config.getWebViewLatency()
                        + ",_sn_perfpercent=" + config.getWebViewRatio() + ";");
            }
            if (Build.VERSION.SDK_INT < 17) {// <17的需要addJavascriptInterface
                // JS Add javascriptinterface
                view.loadUrl(StatUtils.getJsCode(view.getContext(),
                        "addJavascriptInterface.js"));
            }
            // 注入页面统计JS
            view.loadUrl(StatUtils.getJsCode(view.getContext(), "sn_webview.js"));
            // Later onPageFinished calls for this page skip injection until onPageStarted resets
            // the flag.
            jsInjected = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        StatisticsLog.debug("onReceivedError...errorCode: " + errorCode + "\n description: "
                + description + "\n failingUrl: " + failingUrl);
    }

    /**
     * 初始化JS的bridge.
     *
     * @param view      wenview
     * @param webviewId SNJSBridge里的key
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected final void initJsBridge(WebView view, String webviewId) {
        // With collection off, settings are untouched and bridge stays null.
        if (!StatUtils.needCollectWebview()) {
            StatisticsLog.debug("No need collect webview, so not execute init");
            return;
        }
        try {
            // 开启JS和DOM存储
            WebSettings webSettings = view.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            // The webviewId keys this bridge; each call replaces the previous one, and getBridge
            // returns the latest.
            bridge = new SNJavaScriptBridge(webviewId);
            if (Build.VERSION.SDK_INT >= 17) {
                view.addJavascriptInterface(bridge, "snJsBridge");
            }
            // 移除系统自带的JS接口
            if (Build.VERSION.SDK_INT >= 11) {
                // removeJavascriptInterface exists only from API 11; these names are removed
                // whether or not the platform registered them.
                view.removeJavascriptInterface("searchBoxJavaBridge_");
                view.removeJavascriptInterface("accessibility");
                view.removeJavascriptInterface("accessibilityTraversal");
            }
        } catch (Exception e) {
            // A failure part-way leaves whatever steps already ran in place, so bridge may be set
            // or still null.
            StatisticsLog.error("JSWebViewClient init failure, " + e.getMessage());
        }
    }

    /**
     * 获取jsInjected.
     *
     * @return 当前页面是否已注入统计JS
     */
    public final boolean getJsInjected() {
        return jsInjected;
    }

    /**
     * 获取bridge.
     * @return JS交互对象
     */
    public final SNJavaScriptBridge getBridge() {
        // Null until initJsBridge has run with collection enabled; this is the object
        // JSWebChromeClient.setBridge needs for the prompt path.
        return bridge;
    }


}
