/*
 * Answers the layout's pull-down refresh and pull-up load-more callbacks without loading anything:
 * each creates a Handler on the calling thread's Looper and, 5000 ms later, reports completion to
 * the same layout with result 0.
 */
package com.mivaro.mobile.storage.widgets.pullrefresh;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

/**
 * Title：上拉下拉
 * 
 */
@SuppressLint("HandlerLeak")
public class PullToRefreshListener implements PullToRefreshLayout.OnRefreshListener {

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

}
