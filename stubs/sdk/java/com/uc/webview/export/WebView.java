/*
 * Wraps a system android.webkit.WebView in a FrameLayout and forwards each call and callback to
 * it, handing clients the export types; no UC core is ever loaded here.
 */
package com.uc.webview.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Stand-in for the UC web view SDK's com.uc.webview.export.WebView (vendor SDK, no registry serves it).
 * Runs on the system WebView core, as the SDK does when its own core is not loaded. Called members only.
 */
public class WebView extends FrameLayout {
    private final android.webkit.WebView core;

    public WebView(Context context) {
        super(context);
        core = new android.webkit.WebView(context);
        addView(core, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getCoreView() {
        return core;
    }

    public void loadUrl(String url) {
        core.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        core.loadUrl(url, additionalHttpHeaders);
    }

    public WebSettings getSettings() {
        return new WebSettings(core.getSettings());
    }

    public int getProgress() {
        return core.getProgress();
    }

    public void addJavascriptInterface(Object object, String name) {
        core.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        core.removeJavascriptInterface(name);
    }

    public void setWebViewClient(final WebViewClient client) {
        core.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        core.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WebView.this, title);
            }

            @Override
            public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue,
                    android.webkit.JsPromptResult result) {
                return client.onJsPrompt(WebView.this, url, message, defaultValue, new JsPromptResult(result));
            }
        });
    }
}
