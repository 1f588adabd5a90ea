/*
 * Shows a page shipped in the app's assets inside a WebView, under a header whose left button is
 * visible and whose title comes from the launching intent or a default.
 */
package com.mivaro.mobile.storage.addfunction.activity.rules;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;

/**
 * 服务规范：显示随包发布的规范页面
 */
public class RulesActivity extends BaseActivity {

    @Override
    public void setContentView(Bundle savedInstanceState) {
        super.setContentView(savedInstanceState);
        setContentView(R.layout.activity_me_rules);
    }

    @Override
    public void initHead() {
        super.initHead();
        top_left.setVisibility(View.VISIBLE);
        // PersonalActivity 打开时不带 "title"
        String name = getIntent().getStringExtra("title");
        title.setText(TextUtils.isEmpty(name) ? "服务规范" : name);
    }

    @Override
    public void initView() {
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/gf.html");
    }
}
