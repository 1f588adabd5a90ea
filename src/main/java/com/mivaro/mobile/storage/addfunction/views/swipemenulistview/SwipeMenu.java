/*
 * Holds the ordered items of one row's swipe menu. SwipeMenuLayout reads them through
 * getMenuItems, which returns the live list.
 */
package com.mivaro.mobile.storage.addfunction.views.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单：按添加顺序从左到右排列的菜单项。
 */
public class SwipeMenu {

    private List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
