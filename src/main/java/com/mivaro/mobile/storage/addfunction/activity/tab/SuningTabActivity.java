/*
 * Hosts the app's three bottom tabs (home, messages and about), each backed by an activity started
 * from its intent in onCreate. On every resume it calls hideProgressDialog. When the about tab is
 * current and ContextUtils.compareVersion returns true, it also hides the update dot on that tab's
 * indicator.
 */
package com.mivaro.mobile.storage.addfunction.activity.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.about.AboutActivity;
import com.mivaro.mobile.storage.addfunction.activity.message.MessageActivity;
import com.mivaro.mobile.storage.addfunction.utils.ContextUtils;
import com.mivaro.mobile.storage.ui.component.CompTabBottomActivity;

/**
 * 框架入口，切换Tab
 */

public class SuningTabActivity extends CompTabBottomActivity implements
		TabHost.OnTabChangeListener {
	public static final String TAB_CHANGED_MAIN_ACTION = "com.mivaro.mobile.storage.addfunction.activity.MainActivity";// 首页
	public static final String TAB_CHANGED_MESSAGE_ACTION = "com.mivaro.mobile.storage.ui.message.MessageActivity";// 消息
	public static final String TAB_CHANGED_ABOUT_ACTION = "com.mivaro.mobile.storage.ui.settings.SettingsActivity";// 设置


	/**
	 * Tab tags given to addTabForIntent; onResume compares the current tag with ABOUT_TAB_ID.
	 */
	private static final String HOME_TAB_ID = "home";// 首页
	private static final String MESSAGE_TAB_ID = "message";// 消息
	private static final String ABOUT_TAB_ID = "about";// 关于

	/**
	 * Registers this instance with the base class as its frame activity at construction, before
	 * onCreate runs.
	 */
	public SuningTabActivity() {
		setFrameActivity(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addTabForIntent(HOME_TAB_ID, getResources().getDrawable(R.drawable.tab_home), "主页",new Intent(this, MainActivity.class));
		addTabForIntent(MESSAGE_TAB_ID, getResources().getDrawable(R.drawable.tab_message), "消息",new Intent(this, MessageActivity.class));
		addTabForIntent(ABOUT_TAB_ID, getResources().getDrawable(R.drawable.tab_me),"关于",new Intent(this, AboutActivity.class));

		getTabHost().setOnTabChangedListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * TAB 发生变化的时候
	 */
	@Override
	public void onTabChanged(String tabId) {
	}

	/**
	 * The index follows the add order in onCreate: 0 home, 1 messages, 2 about. Both host and
	 * widget are set so the shown page and the highlighted tab agree.
	 */
	public void setTab(int index) {
		getTabHost().setCurrentTab(index);
		getTabWidget().setCurrentTab(index);
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideProgressDialog();
		if(ABOUT_TAB_ID.equals(getTabHost().getCurrentTabTag()) && ContextUtils.compareVersion(this)){
			// The widget child at the current tab index is that tab's indicator view, which holds
			// the update dot.
			getTabWidget().getChildAt(getTabHost().getCurrentTab()).findViewById(R.id.iv_update_point).setVisibility(View.GONE);
		}
	}

}
