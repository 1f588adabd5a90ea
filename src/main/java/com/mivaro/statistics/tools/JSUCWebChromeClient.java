/*
 * Extends the UC WebChromeClient for two jobs: injecting collection scripts when a page title
 * arrives, and, below API 17, receiving calls from page scripts through JavaScript prompts. When
 * StatUtils.needCollectWebview() is true, onReceivedTitle loads addJavascriptInterface.js (below
 * API 17 only) and then imageload.js. onJsPrompt parses the prompt message as a JSON object. If
 * its tag is "snJsBridge", it dispatches on mothedName to the matching SNJavaScriptBridge method
 * and confirms the prompt. The bridge comes only from setBridge; until it is set, prompts fall
 * back to the default handling.
 */
package com.mivaro.statistics.tools;

import android.os.Build;

import com.mivaro.statistics.beans.BridgeEvent;
import com.uc.webview.export.JsPromptResult;
import com.uc.webview.export.WebChromeClient;
import com.uc.webview.export.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UC WebView与JS的间接通信桥梁，SDK 17以下通过onJsPrompt传递调用
 */
public class JSUCWebChromeClient extends WebChromeClient
{
    /**
     * Null until setBridge is called; onJsPrompt checks it before dispatching anything.
     */
    private SNJavaScriptBridge bridge;

    @Override
    public void onReceivedTitle(WebView webView, String title)
    {
        super.onReceivedTitle(webView, title);
        StatisticsLog.debug("onReceivedTitle time: " + System.currentTimeMillis());
        // This runs each time onReceivedTitle fires, so the scripts are loaded again on every
        // title callback for the same page.
        if (StatUtils.needCollectWebview())
        {
            if (Build.VERSION.SDK_INT < 17)
            {
                // 加上JS接口
                webView.loadUrl(StatUtils.getJsCode(webView.getContext(), "addJavascriptInterface.js"));
            }

            // 加载JS文件
            webView.loadUrl(StatUtils.getJsCode(webView.getContext(), "imageload.js"));
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
    {
        // From API 17 onward the bridge is registered through addJavascriptInterface instead, so
        // prompts are left to the default handling.
        if (Build.VERSION.SDK_INT >= 17)
        {
            // 不处理
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        try
        {
            // A message that is not a JSON object, or that lacks the tag key, throws JSONException
            // and goes back to super. For example, the plain text "Your name?" gets the default
            // prompt.
            JSONObject msgObj = new JSONObject(message);
            String bridgeName = msgObj.getString("tag");
            if ("snJsBridge".equals(bridgeName))
            {
                String mothedName = msgObj.getString("mothedName");
                if (bridge == null)
                {// 未设置桥接对象时交给父类处理
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }

                // Every field read with getString is required; a missing key throws JSONException,
                // so the bridge is not called and super handles the prompt. For example,
                // {"tag":"snJsBridge","mothedName":"onSaveResult","webviewKey":"k1"} calls
                // bridge.onSaveResult("k1").
                if (BridgeEvent.onPushPageData.name().equals(mothedName))
                {
                    String webviewKey = msgObj.getString("webviewKey");
                    String callUrl = msgObj.getString("pageUrl");
                    String perfTimingJson = msgObj.getString("timingData");
                    bridge.onPushPageData(webviewKey, callUrl, perfTimingJson);
                }
                else if (BridgeEvent.onPushResData.name().equals(mothedName))
                {
                    String webviewKey = msgObj.getString("webviewKey");
                    String callUrl = msgObj.getString("pageUrl");
                    String perfTimingJson = msgObj.getString("timingData");
                    bridge.onPushResData(webviewKey, callUrl, perfTimingJson);
                }
                else if (BridgeEvent.onSaveResult.name().equals(mothedName))
                {
                    String webviewKey = msgObj.getString("webviewKey");
                    bridge.onSaveResult(webviewKey);
                }
                else if (BridgeEvent.onCollectJsError.name().equals(mothedName))
                {
                    String webviewKey = msgObj.getString("webviewKey");
                    String fileName = msgObj.getString("filename");
                    String msg = msgObj.getString("msg");
                    String line = msgObj.getString("lineno");
                    String column = msgObj.getString("colno");
                    String path = msgObj.getString("href");
                    String errorStackInfo = msgObj.getString("stacks");
                    bridge.onCollectJsError(webviewKey, fileName, msg, line, column, path, errorStackInfo);
                }
                else if (BridgeEvent.logDebug.name().equals(mothedName))
                {
                    String logValue = msgObj.getString("debug");
                    bridge.logDebug(logValue);
                }
                else if (BridgeEvent.onPushAjaxData.name().equals(mothedName))
                {
                    String webviewKey = msgObj.getString("webviewKey");
                    String callUrl = msgObj.getString("pageUrl");
                    String perfTimingJson = msgObj.getString("timingData");
                    bridge.onPushAjaxData(webviewKey, callUrl, perfTimingJson);
                }

                // This is reached for any mothedName once the tag matches and a bridge is set,
                // including names that match no branch, so unknown calls are confirmed without any
                // effect.
                result.confirm();// 点击确定
                return true;
            }
        }
        catch (JSONException e)
        {
            StatisticsLog.error("JSUCWebChromeClient onJsPrompt:JSONException, " + e.getMessage());
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        catch (Exception e)
        {
            // Other runtime failures, including those thrown inside the bridge methods, are logged
            // and passed to super, so the prompt is not confirmed here.
            StatisticsLog.error("JSUCWebChromeClient onJsPrompt:Exception, " + e.getMessage());
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        // Reached when the tag is not "snJsBridge", which leaves ordinary page prompts to the
        // default handling.
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * @param bridge the bridge to set
     */
    public void setBridge(SNJavaScriptBridge bridge)
    {
        this.bridge = bridge;
    }
}
