/*
 * Builds a bottom tab bar in which each tab launches an Intent and shows an indicator inflated
 * from component_tab_indicator, with a title and an icon. Callers add tabs with addTabForIntent,
 * and the tabs appear in call order. A tab labelled "关于" also shows an update dot when
 * ContextUtils.compareVersion returns false.
 */
package com.mivaro.mobile.storage.ui.component;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.utils.ContextUtils;

/**
 * 描述：梳理所有的TAB
 */
public class CompTabBottomActivity extends CompTabActivity {
    /**
     * Set in onCreate and fetched again lazily if addTabForIntent runs first.
     */
    private TabHost mTabHost;// TAB集合

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabHost = getTabHost();
    }

    /**
     * Label-only tab; the icon view is given null.
     */
    public void addTabForIntent(String tag, CharSequence label,
            Intent mIntent) {
        addTabForIntent(tag, null, label, mIntent);
    }

    /**
     * Icon-only tab; the title view is given null text.
     */
    public void addTabForIntent(String tag, Drawable icon,
            Intent mIntent) {
        addTabForIntent(tag, icon, null, mIntent);
    }

    /**
     * 将各个活动的标签依次添加到标签管理器中
     * 
     * @param tag 标签名称
     * @param icon 标签图标
     * @param label 标签标题
     * @param mIntent 对应的活动的意图
     */
    public void addTabForIntent(String tag, Drawable icon, CharSequence label,
            Intent mIntent) {
        // A tab with no tag or intent, or with neither an icon nor a label, is skipped without
        // notice.
        if (tag == null || mIntent == null || (icon == null && label == null)) {
            return;
        }

        View view = createTabView(getTabWidget(), label, icon);
        // Matches the label text exactly, so an icon-only tab (null label) never gets the dot.
        if (!ContextUtils.compareVersion(CompTabBottomActivity.this) && "关于".equals(label)) {
            View ivUpdatePoint = view.findViewById(R.id.iv_update_point);
            ivUpdatePoint.setVisibility(View.VISIBLE);
        }
        if (mTabHost == null) {
            mTabHost = getTabHost();
        }
        // The tag identifies the tab to TabHost; the Intent supplies its content activity.
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag)
                .setIndicator(view).setContent(mIntent);
        mTabHost.addTab(tabSpec);
    }

    /**
     * 创建标签视图
     * 
     * @param tabWidget 标签容器
     * @param label 标签标题
     * @param icon 标签图标
     */
    public View createTabView(TabWidget tabWidget, CharSequence label,
            Drawable icon) {
        // Inflated without a parent view; TabHost attaches it when it is used as the indicator.
        View tabIndicator = ((LayoutInflater)getBaseContext().getSystemService("layout_inflater")).inflate(R.layout.component_tab_indicator, null, false);
                        
        TextView tvTitle = (TextView)tabIndicator.findViewById(R.id.tv_title); 
        // A null label or icon is passed straight through, leaving that view empty.
        tvTitle.setText(label);
        
        ImageView ivIcon = (ImageView)tabIndicator.findViewById(R.id.icon);   
        ivIcon.setImageDrawable(icon);
        
        return tabIndicator;
    }
}
