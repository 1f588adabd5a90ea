/*
 * Wraps the caller's adapter so every row becomes a SwipeMenuLayout, and turns horizontal drags on
 * a row into scrolls of that row. ACTION_DOWN records the touched row and closes any other open
 * row. Once a move passes the slop and is more horizontal than vertical, the list's own gesture is
 * cancelled and the row follows the finger. On release the row settles open or shut. openView
 * holds the one open row and is cleared when that row closes, is clicked or is recycled.
 */
package com.mivaro.mobile.storage.addfunction.views.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * 可侧滑的列表：向左滑动一行露出由 SwipeMenuCreator 建立的菜单，点菜单项回调
 * OnMenuItemClickListener.onMenuItemClick(行号, 菜单, 菜单项序号) 并收起。同一时刻只展开一行。
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Minimum horizontal travel in pixels before a drag counts as a swipe.
     */
    private final int touchSlop;
    private float downX, downY;
    private boolean swiping;
    /**
     * The row's scrollX at touch down, so a drag on a row that is already open continues from its
     * open position.
     */
    private int startScroll;
    private SwipeMenuLayout touchView, openView;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every non-null adapter is wrapped, so the list's own adapter is the wrapper;
        // getWrappedAdapter returns the original.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    void onMenuClick(SwipeMenuLayout layout, int index) {
        // The row closes before the listener runs, so the callback finds it shut.
        layout.close();
        if (openView == layout) {
            openView = null;
        }
        if (onMenuItemClickListener != null) {
            onMenuItemClickListener.onMenuItemClick(layout.position, layout.menu, index);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // down() can run from both this method and onTouchEvent for one gesture. It only rereads
        // the event and the current row state, so running it again gives the same result.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (swiping || startsSwipe(ev)) {
                    // Dragging left increases scrollX: from startScroll 0, moving the finger from
                    // x 300 to 220 scrolls to 80. swipe then clamps the value to 0..menuWidth.
                    touchView.swipe(startScroll + (int) (downX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    touchView.settle();
                    // Only a row that settled fully open is remembered; a row that closed clears
                    // the record.
                    openView = touchView.isOpen() ? touchView : null;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        int position = pointToPosition((int) downX, (int) downY);
        // pointToPosition gives an adapter position; subtracting the first visible position turns
        // it into a child index.
        View view = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        touchView = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
        // Touching anywhere except the open row closes it, so at most one row stays open.
        if (openView != null && openView != touchView) {
            openView.close();
            openView = null;
        }
        startScroll = touchView == null ? 0 : touchView.getScrollX();
    }

    /** 横向移动超过触摸阈值且大于纵向移动时开始侧滑，并取消列表自身的按下/滚动 */
    private boolean startsSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // The gesture stays with the list when there is no row under the finger, a swipe is
        // already running, travel is within the slop, or the move is mostly vertical. E.g. with
        // slop 16, dx 20 and dy 25 it stays a scroll.
        if (touchView == null || swiping || dx <= touchSlop || dx <= Math.abs(ev.getY() - downY)) {
            return false;
        }
        swiping = true;
        // A copy of the event, set to ACTION_CANCEL, ends the list's own press or scroll state;
        // the copy is recycled after use.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    /** 把每一行的内容包进 SwipeMenuLayout；其余全部交给原适配器 */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout = (SwipeMenuLayout) convertView;
            // The old content is passed back as convertView, so the wrapped adapter can recycle
            // its own view inside the reused row.
            View content = adapter.getView(position, layout == null ? null : layout.content, parent);
            if (layout == null) {
                // A menu is built only along with a new layout; a recycled layout keeps the menu
                // it was built with.
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(content, menu, SwipeMenuListView.this);
            } else {
                layout.setContent(content);
                // A recycled row is closed, so a new position never appears with the previous
                // row's menu open.
                layout.close();
                if (openView == layout) {
                    openView = null;
                }
            }
            // The position is updated on both paths, so menu clicks report the row currently
            // shown.
            layout.position = position;
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
