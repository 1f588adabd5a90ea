/*
 * Adds no behaviour of its own; it only provides the SwipeMenuListView constructor used when
 * inflating from layout XML.
 */
package com.mivaro.mobile.storage.addfunction.views.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 上拉列表中的侧滑列表（装车、离站页面；数据一次取回）。
 */
public class SwipeMenuListViewPullUp extends SwipeMenuListView {

    public SwipeMenuListViewPullUp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
