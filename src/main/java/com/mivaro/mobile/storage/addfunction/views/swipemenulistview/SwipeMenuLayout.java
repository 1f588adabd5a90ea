/*
 * Lays out one list row as content filling the row's width, with the menu placed just past the
 * content's right edge. The menu is revealed by scrolling the whole group horizontally. Menu width
 * is the sum of the item widths, fixed at construction. swipe, settle and close only change
 * scrollX, and swipe keeps it within 0 to menuWidth. SwipeMenuListView drives the scrolling and
 * receives button clicks with the item's index.
 */
package com.mivaro.mobile.storage.addfunction.views.swipemenulistview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 列表的一行：内容占满宽度，菜单排在内容右侧；横向滚动 scrollX（0..菜单宽度）把菜单拉出来。
 */
class SwipeMenuLayout extends ViewGroup {

    View content;
    final SwipeMenu menu;
    /**
     * Adapter position of the row currently shown. It is set on every getView call and reported
     * with menu clicks.
     */
    int position;
    private final LinearLayout menuView;
    private int menuWidth;

    SwipeMenuLayout(View content, SwipeMenu menu, final SwipeMenuListView listView) {
        super(content.getContext());
        this.menu = menu;
        menuView = new LinearLayout(getContext());
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setText(item.getTitle());
            tv.setTextSize(item.getTitleSize());
            tv.setTextColor(item.getTitleColor());
            tv.setBackground(item.getBackground());
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.onMenuClick(SwipeMenuLayout.this, index);
                }
            });
            menuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            menuWidth += item.getWidth();
        }
        addView(menuView);
        setContent(content);
    }

    void setContent(View view) {
        // The same view is already attached, so there is nothing to swap.
        if (view == content) {
            return;
        }
        if (content != null) {
            removeView(content);
        }
        content = view;
        // Content without layout params gets match-parent width and wrap-content height, because
        // onMeasure reads those params.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Index 0 keeps the content ahead of the menu among the children.
        addView(view, 0);
    }

    /** 拖到 x（限制在 0..菜单宽度） */
    void swipe(int x) {
        scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
    }

    /** 松手：拉出超过一半则展开，否则收起 */
    void settle() {
        // Opens if the row is pulled past half the menu: with menuWidth 200, scrollX 101 opens to
        // 200 and scrollX 100 closes to 0.
        swipe(getScrollX() > menuWidth / 2 ? menuWidth : 0);
    }

    boolean isOpen() {
        // A row with no menu items never counts as open, even though its scrollX and menuWidth are
        // both 0.
        return menuWidth > 0 && getScrollX() == menuWidth;
    }

    void close() {
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Content is forced to the row's full width; its height comes from its own params measured
        // against the parent's spec.
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
        int height = content.getMeasuredHeight();
        // The menu is measured at its summed width and at exactly the content's height, so the
        // buttons match the row height.
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        content.layout(0, 0, w, h);
        // The menu sits off-screen to the right of the content; scrolling by up to menuWidth
        // brings it into view.
        menuView.layout(w, 0, w + menuWidth, h);
    }
}
