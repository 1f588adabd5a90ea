/*
 * Hands statistics collected by a page in a WebView to an SNJavaScriptBridge on devices below API
 * 17, where the page sends JSON through prompt() instead of a registered Java object. When a page
 * title arrives and webview collection is on, onReceivedTitle injects imageload.js, and below API
 * 17 it first loads addJavascriptInterface.js. onJsPrompt parses each prompt message and, when its
 * tag is snJsBridge, routes it by mothedName to the matching bridge method. setBridge must be
 * called first, or those messages go to the default prompt handling.
 */
package com.mivaro.statistics.tools;

import android.os.Build;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.mivaro.statistics.beans.BridgeEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在低版本系统上通过JS prompt把网页采集的数据转交给SNJavaScriptBridge.
 */
public class JSWebChromeClient extends WebChromeClient {

    /**
     * JS与原生交互的对象imp.
     */
    private SNJavaScriptBridge bridge;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        StatisticsLog.debug("onReceivedTitle time: " + System.currentTimeMillis());
        if (StatUtils.needCollectWebview()) {
            // Below API 17 no Java object is registered on the view, so addJavascriptInterface.js
            // is loaded ahead of imageload.js.
            if (Build.VERSION.SDK_INT < 17) { // <17的需要addJavascriptInterface
                // JS Addjavascriptinterface
                view.loadUrl(StatUtils.getJsCode(view.getContext(),
                        "addJavascriptInterface.js"));
            }
            // 注入统计图片加载的JS
            view.loadUrl(StatUtils.getJsCode(view.getContext(), "imageload.js"));
        }

    }

    /**
     * 处理JS通过prompt传来的JSON消息，tag为snJsBridge时按mothedName分发给bridge.
     *
     * @param view view
     * @param url webview加载的url
     * @param message 回调js传递的信息
     * @param defaultValue defaultValue
     * @param result result
     * @return 成功了与否
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              JsPromptResult result) {

        // This stays false only when the default handler says so; every path below assigns it
        // before the return.
        boolean handled = false;
        // API 17 及以上通过addJavascriptInterface交互，不走prompt
        if (Build.VERSION.SDK_INT >= 17) {
            // From API 17 the page reaches the bridge through addJavascriptInterface, so prompts
            // get the default handling here.
            handled = super.onJsPrompt(view, url, message, defaultValue, result);
        }
        else {
            try {
                JSONObject jpOo = null;
                // A message that is not JSON, such as a plain prompt("Name?") from the page,
                // throws JSONException and falls to the default handler.
                jpOo = new JSONObject(message);
                // getString throws when "tag" is missing, which takes the same fallback path; JSON
                // from other scripts without this tag goes to the default handler.
                if (!"snJsBridge".equals(jpOo
                        .getString("tag"))) {
                    handled = super.onJsPrompt(view, url, message, defaultValue, result);
                }
                else {
                    String mothedName = jpOo.getString("mothedName");
                    // Without setBridge, even well-formed snJsBridge messages go to the default
                    // handler and are not confirmed.
                    if (bridge == null) {
                        handled = super.onJsPrompt(view, url, message, defaultValue, result);
                    }
                    else {
                        // Each branch reads its keys with getString, so a missing key throws
                        // before the bridge method runs, and the prompt then falls back without
                        // confirm.
                        if (BridgeEvent.onPushPageData.name().equals(mothedName)) {
                            String webviewKey = jpOo.getString("webviewKey");
                            String pageUrl = jpOo.getString("pageUrl");
                            String timingData = jpOo.getString("timingData");
                            bridge.onPushPageData(webviewKey, pageUrl, timingData);
                        }
                        else if (BridgeEvent.onPushResData.name().equals(mothedName)) {
                            String webviewKey = jpOo.getString("webviewKey");
                            String pageUrl = jpOo.getString("pageUrl");
                            String timingData = jpOo.getString("timingData");
                            bridge.onPushResData(webviewKey, pageUrl, timingData);
                        }else if (BridgeEvent.onSaveResult.name().equals(mothedName)) {
                            String webviewKey = jpOo.getString("webviewKey");
                            bridge.onSaveResult(webviewKey);
                        }else if (BridgeEvent.onCollectJsError.name().equals(mothedName)) {
                            String webviewKey = jpOo.getString("webviewKey");
                            String filename = jpOo.getString("filename");
                            String msg = jpOo.getString("msg");
                            String lineno = jpOo.getString("lineno");
                            String colno = jpOo.getString("colno");
                            String href = jpOo.getString("href");
                            String stacks = jpOo.getString("stacks");
                            bridge.onCollectJsError(webviewKey,filename, msg, lineno, colno,href, stacks);
                        }
                        else if (BridgeEvent.logDebug.name().equals(mothedName)) {
                            String debug = jpOo.getString("debug");
                            bridge.logDebug(debug);
                        }else if (BridgeEvent.onPushAjaxData.name().equals(mothedName)) {
                            String webviewKey = jpOo.getString("webviewKey");
                            String pageUrl = jpOo.getString("pageUrl");
                            String timingData = jpOo.getString("timingData");
                            bridge.onPushAjaxData(webviewKey, pageUrl, timingData);
                        }
                        // Reached for any mothedName, and an unknown one calls no bridge method;
                        // confirm() completes the page's prompt call, and returning true keeps the
                        // WebView from showing its own prompt dialog.
                        handled = true;
                        result.confirm();
                    }
                }
            }
            catch (JSONException e) {
                StatisticsLog.error("JSWebChromeClient onJsPrompt:JSONException, "
                        + e.getMessage());
                handled = super.onJsPrompt(view, url, message, defaultValue, result);
            }
            catch (Exception e) {
                StatisticsLog.error("JSWebChromeClient onJsPrompt:Exception, " + e.getMessage());
                handled = super.onJsPrompt(view, url, message, defaultValue, result);
            }
        }
        return handled;
    }

    /**
     * 设置bridge.
     * @param bridge bridge
     */
    public final void setBridge(SNJavaScriptBridge bridge) {
        // Replaces any earlier bridge; null is accepted and routes every snJsBridge message to the
        // default handling.
        this.bridge = bridge;
    }
}
