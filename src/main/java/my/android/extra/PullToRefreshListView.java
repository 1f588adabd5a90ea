/*
 * Adapts a ListView to PullToRefreshBase. It builds the list and tells the base when the list sits
 * at its top or bottom edge, so a drag there can start a refresh. It also listens to its own
 * scrolling: when pull-load is enabled and the scroll state changes to anything other than a
 * finger drag, with the last item fully shown, it calls startLoading itself.
 */
package my.android.extra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView. With pull-load enabled, reaching the last item by scrolling also
 * starts a pull-up refresh.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered after super so the list from createRefreshableView already exists. Setting
        // another scroll listener on the list later replaces this one and stops scroll-triggered
        // loading.
        getRefreshableView().setOnScrollListener(this);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        // An absent or empty adapter counts as being at the top, so a pull still works on an empty
        // list.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View first = list.getChildAt(0);
        // Position 0 alone is not enough, because the first child may be partly scrolled out. With
        // top -5 and top padding 0, the list is still mid-scroll and returns false.
        return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() >= adapter.getCount() - 1 && last != null
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (isPullLoadEnabled() && scrollState != SCROLL_STATE_TOUCH_SCROLL && isReadyForPullUp()) {
            startLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
