/*
 * ListView that is its own scroll listener and asks a registered PullUpCallBack to load more rows
 * once the user stops or flings at the last row. onScroll records the first visible position and
 * whether the last row is on screen. onScrollStateChanged reads both and fires at most once, until
 * finisheLoadingMore clears the loading flag.
 */
package com.mivaro.mobile.storage.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Title：ListView滚动到底部。上拉加载更多
 * 
 */

public class PullUpListview extends ListView implements AbsListView.OnScrollListener {
	private boolean isScrollToBottom;
	private int firstVisibleItem;
	private PullUpCallBack pullUpCallBack;
	private boolean isLoadingMore = false;

	public PullUpListview(Context context) {
		super(context);
		initListView();
	}

	public PullUpListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListView();
	}

	public PullUpListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListView();
	}

	private void initListView() {
		setOnScrollListener(this);
		setFooterDividersEnabled(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// firstVisibleItem > 0 means the list has scrolled past its first row, so a list that fits
		// on one screen never triggers loading.
		if (firstVisibleItem > 0 && (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_IDLE)
				&& isScrollToBottom && !isLoadingMore) {
			isLoadingMore = true;
			setSelection(getCount());
			if (pullUpCallBack != null) {
				pullUpCallBack.onLoadingMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// For example, with 20 rows and position 19 visible the flag is set, and any scroll that
		// hides row 19 clears it.
		if (getLastVisiblePosition() == (totalItemCount - 1)) {
			isScrollToBottom = true;
		} else {
			isScrollToBottom = false;
		}
	}

	public void setPullUpCallBack(PullUpCallBack pullUpCallBack) {
		this.pullUpCallBack = pullUpCallBack;
	}

	/**
	 * Call this after each load; until then isLoadingMore stays true and no further callback
	 * fires.
	 */
	public void finisheLoadingMore() {
		this.isLoadingMore = false;
	}

	public interface PullUpCallBack {
		public void onLoadingMore();
	}

}
