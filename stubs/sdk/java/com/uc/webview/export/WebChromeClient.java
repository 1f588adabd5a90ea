package com.uc.webview.export;

/**
 * Stand-in for the UC web view SDK's com.uc.webview.export.WebChromeClient, with the system
 * WebChromeClient's defaults (false lets the core show its own prompt). Called members only.
 */
public class WebChromeClient {

    public void onReceivedTitle(WebView view, String title) {
    }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }
}
