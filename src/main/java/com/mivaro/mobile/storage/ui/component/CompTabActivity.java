/*
 * Activity base that inflates a layout holding a TabHost and wires it to the inherited
 * LocalActivityManager, so subclasses can add tabs whose content is an activity started by an
 * intent.
 */
package com.mivaro.mobile.storage.ui.component;

import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;

/**
 * 描述：承载 TabHost 的基础页（同 TabActivity），各 Tab 的内容页由本 ActivityGroup 的 LocalActivityManager 管理。
 */
public class CompTabActivity extends SuningStorageActivity {
    private TabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.component_tab_content);
        mTabHost = (TabHost) findViewById(R.id.tabhost);
        // setup with the activity manager is what allows intent-based tab content. getTabHost
        // returns null until this has run.
        mTabHost.setup(getLocalActivityManager());
    }

    public TabHost getTabHost() {
        return mTabHost;
    }

    public TabWidget getTabWidget() {
        return mTabHost.getTabWidget();
    }
}
