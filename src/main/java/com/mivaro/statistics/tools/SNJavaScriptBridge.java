/*
 * Receives page, resource, ajax and JavaScript-error timing strings that page scripts push through
 * the JavaScript interface methods, marked for both the platform and UC WebView. Page, resource
 * and ajax records are buffered per webviewKey in three maps until onSaveResult runs for that key.
 * onSaveResult merges the buffered records into one PageTimingData, clears that key's page entry,
 * and appends the result to the shared SNInstrumentation.mWebViewInfoList. JavaScript errors skip
 * the buffers and go straight to SNInstrumentation.mJsErrorList. Page data must arrive before
 * onSaveResult, because without it nothing is saved and the key's resource and ajax records stay
 * buffered.
 */
package com.mivaro.statistics.tools;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.mivaro.statistics.beans.AjaxData;
import com.mivaro.statistics.beans.JsErrorData;
import com.mivaro.statistics.beans.PageData;
import com.mivaro.statistics.beans.PageTimingData;
import com.mivaro.statistics.beans.ResData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SNJavaScriptBridge {
    /**
     * Copied into every record so records from several WebViews can be told apart; webviewKey
     * identifies a page load within this WebView.
     */
    private final String webviewId;
    /**
     * Holds at most one page record per key; a later push for the same key replaces the earlier
     * one.
     */
    private HashMap<String, PageData> pageDataMap = new HashMap<>();
    private HashMap<String, ArrayList<AjaxData>> ajaxDataMap = new HashMap<>();
    private HashMap<String, ArrayList<ResData>> resDataMap = new HashMap<>();

    public SNJavaScriptBridge(String webviewID) {
        this.webviewId = webviewID;
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void onPushPageData(String webviewKey, String pageUrl, String timingData) {
        // A push with an empty key or empty timing string is dropped silently; pageUrl may be
        // empty or null.
        if (!TextUtils.isEmpty(timingData) && !TextUtils.isEmpty(webviewKey)) {
            PageData pageData = new PageData();
            pageData.setTimestamp(StatUtils.currentTimestamp());
            pageData.setPageUrl(pageUrl);
            pageData.setWebviewKey(webviewKey);
            pageData.setWebviewId(this.webviewId);
            pageData.setTimingData(timingData);
            this.pageDataMap.put(webviewKey, pageData);
            logDebug("wv_page_data: " + pageData);
        }
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void onPushResData(String webviewKey, String pageUrl, String timingData) {
        if (!TextUtils.isEmpty(timingData) && !TextUtils.isEmpty(webviewKey)) {
            // One timestamp is taken for the whole batch, so every entry split from this push
            // shares it.
            String ts = StatUtils.currentTimestamp();
            // resource entries are separated by "$^$"
            String[] arr = timingData.split("\\$\\^\\$");
            ArrayList<ResData> resList = new ArrayList();
            for (int i = 0; i < arr.length; i++) {
                ResData res = new ResData();
                res.setTimestamp(ts);
                res.setPageUrl(pageUrl);
                res.setWebviewId(this.webviewId);
                res.setWebviewKey(webviewKey);
                res.setTimingData(arr[i]);
                resList.add(res);
            }
            // The first batch for a key becomes the stored list; later batches are appended to it,
            // so resources accumulate across pushes.
            if (this.resDataMap.get(webviewKey) == null) {
                this.resDataMap.put(webviewKey, resList);
            } else {
                this.resDataMap.get(webviewKey).addAll(resList);
            }
            logDebug("wv_res_data size: " + resList.size());
        }
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void onPushAjaxData(String webviewKey, String pageUrl, String timingData) {
        if (!TextUtils.isEmpty(timingData) && !TextUtils.isEmpty(webviewKey)) {
            AjaxData data = new AjaxData();
            data.setTimestamp(StatUtils.currentTimestamp());
            data.setPageUrl(pageUrl);
            data.setWebviewKey(webviewKey);
            data.setWebviewId(this.webviewId);
            data.setTimingData(timingData);
            // Unlike page data, ajax records accumulate, one per call, in arrival order.
            if (this.ajaxDataMap.get(webviewKey) == null) {
                this.ajaxDataMap.put(webviewKey, new ArrayList());
            }
            this.ajaxDataMap.get(webviewKey).add(data);
            logDebug("wv_ajax_data: " + data);
        }
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void onSaveResult(String webviewKey) {
        if (!TextUtils.isEmpty(webviewKey)) {
            PageData pageData = this.pageDataMap.get(webviewKey);
            // Without a page record for this key the call does nothing, leaving any resource and
            // ajax records in place for a later save.
            if (pageData != null) {
                PageTimingData pageTimingData = new PageTimingData();
                pageTimingData.setPageTiming(pageData);
                // The page entry is removed at once, so a second onSaveResult for the same key
                // finds nothing and saves nothing.
                this.pageDataMap.remove(webviewKey);
                ArrayList<ResData> resList = this.resDataMap.get(webviewKey);
                if (resList != null && resList.size() > 0) {
                    pageTimingData.addResTimings(resList);
                    this.resDataMap.remove(webviewKey);
                }
                List<AjaxData> ajaxDataList = this.ajaxDataMap.get(webviewKey);
                if (ajaxDataList != null && ajaxDataList.size() > 0) {
                    pageTimingData.setAjaxData(ajaxDataList);
                    this.ajaxDataMap.remove(webviewKey);
                }
                // The list's own monitor is held across the add and the counting loop, so the
                // total is computed over a list no other synchronized writer can change meanwhile.
                synchronized (SNInstrumentation.mWebViewInfoList) {
                    SNInstrumentation.mWebViewInfoList.add(pageTimingData);
                    int length = SNInstrumentation.mWebViewInfoList.size();
                    int webViewCount = 0;
                    // The threshold is on the summed count() of all entries, not on the list size;
                    // entries counting 60, 50 and 45 give 155, which exceeds 150 and posts message
                    // 2.
                    for (int i = 0; i < length; i++) {
                        webViewCount += SNInstrumentation.mWebViewInfoList.get(i).count();
                    }
                    // Every save made while the total stays above 150 posts message 2 again.
                    if (webViewCount > 150) {
                        StatisticsService.getInstance().getHandler().sendEmptyMessage(2);
                    }
                }
            }
        }
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void onCollectJsError(String webviewKey, String filename, String msg, String lineno, String colno,
            String href, String stacks) {
        if (!TextUtils.isEmpty(webviewKey)) {
            // Constructor arguments run timestamp, href, key, WebView id, filename, line, column,
            // message, stacks; lineno and colno stay strings as received.
            JsErrorData jsErrorData = new JsErrorData(StatUtils.currentTimestamp(), href, webviewKey, this.webviewId, filename, lineno, colno, msg, stacks);
            logDebug("wv_jserror: " + jsErrorData);
            synchronized (SNInstrumentation.mJsErrorList) {
                SNInstrumentation.mJsErrorList.add(jsErrorData);
                // The 101st queued error is the first to post message 3, and each later add above
                // 100 posts it again.
                if (SNInstrumentation.mJsErrorList.size() > 100) {
                    StatisticsService.getInstance().getHandler().sendEmptyMessage(3);
                }
            }
        }
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void logDebug(String debug) {
        StatisticsLog.debug(debug);
    }
}
