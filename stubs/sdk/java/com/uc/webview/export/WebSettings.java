package com.uc.webview.export;

/**
 * Stand-in for the UC web view SDK's com.uc.webview.export.WebSettings, over the system core's settings.
 * Called members only.
 */
public class WebSettings {
    private final android.webkit.WebSettings core;

    WebSettings(android.webkit.WebSettings core) {
        this.core = core;
    }

    public void setJavaScriptEnabled(boolean flag) {
        core.setJavaScriptEnabled(flag);
    }

    public void setDomStorageEnabled(boolean flag) {
        core.setDomStorageEnabled(flag);
    }
}
