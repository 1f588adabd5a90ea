package com.mivaro.mobile.storage.addfunction.views.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.mivaro.mobile.storage.R;

/**
 * 带底部加载栏（swipelistview_pullup）的侧滑列表。加载栏默认隐藏：现有页面一次取回全部数据，不分页加载。
 */
public class SwipeMenuListViewPullUp extends SwipeMenuListView {

    public SwipeMenuListViewPullUp(Context context, AttributeSet attrs) {
        super(context, attrs);
        View footer = LayoutInflater.from(context).inflate(R.layout.swipelistview_pullup, this, false);
        footer.findViewById(R.id.loading_layout).setVisibility(View.GONE);
        addFooterView(footer, null, false);
        setFooterDividersEnabled(false);
    }
}
