package com.uc.webview.export;

/**
 * Stand-in for the UC web view SDK's com.uc.webview.export.JsPromptResult, over the system core's result.
 * Called members only.
 */
public class JsPromptResult {
    private final android.webkit.JsPromptResult core;

    JsPromptResult(android.webkit.JsPromptResult core) {
        this.core = core;
    }

    public void confirm() {
        core.confirm();
    }
}
