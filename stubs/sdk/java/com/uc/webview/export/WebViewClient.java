package com.uc.webview.export;

import android.graphics.Bitmap;

/**
 * Stand-in for the UC web view SDK's com.uc.webview.export.WebViewClient: page callbacks of a UC WebView,
 * with the system WebViewClient's defaults. Called members only.
 */
public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
