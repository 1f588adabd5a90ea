/*
 * Shows the reporting page: a WebView loads the bundled asset jb.html with JavaScript, DOM storage
 * and an app cache on, and its WebViewClient turns tel: and mailto: links into dialer and mail
 * intents instead of navigating. The screen fills BaseActivity's hooks: setContentView(Bundle)
 * inflates the layout, initHead shows the back button and a title from the launching intent, and
 * initView builds the WebView.
 */
package com.mivaro.mobile.storage.addfunction.activity.rules;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;

/**
 * 举报方式
 *
 */
public class LogisticsReportActivity extends BaseActivity {

    private WebView webView;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        super.setContentView(savedInstanceState);
        setContentView(R.layout.activity_rules);
    }


    @Override
    public void initHead() {
        super.initHead();
        top_left.setVisibility(View.VISIBLE);
        // PersonalActivity puts the tapped row's label in this extra, so the title reads 举报方式 when
        // opened from that list.
        title.setText(getIntent().getStringExtra("title"));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // True means this method handled the URL, so the WebView must not load it.
                boolean isunvaildUrl = false;
                // contains matches "tel:" anywhere in the URL, not only as the scheme; tel:123
                // becomes an ACTION_DIAL intent, which opens the dialer pre-filled rather than
                // placing the call.
                if (url.contains("tel:")) {
                    isunvaildUrl = true;
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        // No dialer on this device; the link is still consumed.
                    }
                } else {
                    // A device with no mail app makes startActivity throw, which shows a toast,
                    // and the URL is still consumed.
                    try {
                        if (url.contains("mailto:")) {
                            isunvaildUrl = true;
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        contextViewUtils.showToastShort("设备不支持邮件发送");
                        isunvaildUrl = true;
                    }

                }
                // Unmatched URLs fall back to the default WebViewClient, which returns false so
                // the WebView loads them in place.
                return isunvaildUrl ? true : super.shouldOverrideUrlLoading(view, url);
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // getDir creates or reuses a private app_cache directory in the app's data folder.
        String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 5 * 1024 * 1024 = 5,242,880 bytes, a 5 MiB cap.
        webSettings.setAppCacheMaxSize(5 * 1024 * 1024);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadUrl("file:///android_asset/jb.html");
    }


}
