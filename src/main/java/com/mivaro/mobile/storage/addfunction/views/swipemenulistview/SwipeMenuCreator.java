/*
 * Callback that fills an empty SwipeMenu once for each newly built row layout.
 */
package com.mivaro.mobile.storage.addfunction.views.swipemenulistview;

/**
 * 为每一行建立侧滑菜单
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
