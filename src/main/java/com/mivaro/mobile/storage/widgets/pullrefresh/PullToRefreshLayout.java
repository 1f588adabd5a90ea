/*
 * Layout that lets its content child be dragged down to reveal a header or up to reveal a footer,
 * driven by a small state machine. dispatchTouchEvent updates the pull distance and state before
 * passing each event on, and onLayout positions header, child and footer by that distance. The
 * listener is told to refresh or load when the user releases past the threshold. The caller's
 * finish calls show the result and schedule the reset to INIT on the main thread.
 */
package com.mivaro.mobile.storage.widgets.pullrefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;

/**
 * Title：上拉下拉布局
 * 布局内唯一的子视图须实现 Pullable。下拉超过头部高度松手即刷新（onRefresh），上拉超过底部高度松手即加载（onLoadMore）；
 * 完成后调用 refreshFinish / loadmoreFinish（0 成功，其他失败），显示结果 1 秒后收回。
 */
public class PullToRefreshLayout extends RelativeLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public static final int SUCCEED = 0;
	/**
	 * INIT and SUCCEED are both 0 but unrelated. DONE has no case in changeState, so the result
	 * text stays up during the one-second wait.
	 */
	private static final int INIT = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2, RELEASE_TO_LOAD = 3, LOADING = 4, DONE = 5;
	/** 手指移动距离与拉出距离之比 */
	private static final float RADIO = 2f;

	private int state = INIT;
	private OnRefreshListener listener;
	private float lastY;
	private float pullDownY, pullUpY;
	private View headView, pullableView, footView;
	private TextView stateText, loadStateText;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the header and footer are added, so the content must be the first child in
		// the XML. It is cast to Pullable on every touch.
		pullableView = getChildAt(0);
		headView = LayoutInflater.from(getContext()).inflate(R.layout.pull_head, this, false);
		footView = LayoutInflater.from(getContext()).inflate(R.layout.pull_footer, this, false);
		addView(headView);
		addView(footView);
		stateText = (TextView) headView.findViewById(R.id.state_tv);
		loadStateText = (TextView) footView.findViewById(R.id.loadstate_tv);
	}

	public void refreshFinish(int refreshResult) {
		stateText.setText(refreshResult == SUCCEED ? R.string.refresh_succeed : R.string.refresh_fail);
		finish();
	}

	public void loadmoreFinish(int refreshResult) {
		loadStateText.setText(refreshResult == SUCCEED ? R.string.load_succeed : R.string.load_fail);
		finish();
	}

	private void finish() {
		changeState(DONE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Clearing both distances and requesting layout moves the header and footer back
				// off screen.
				pullDownY = 0;
				pullUpY = 0;
				changeState(INIT);
				requestLayout();
			}
		}, 1000);
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
			case INIT:
				stateText.setText(R.string.pull_to_refresh);
				loadStateText.setText(R.string.pullup_to_load);
				break;
			case RELEASE_TO_REFRESH:
				stateText.setText(R.string.release_to_refresh);
				break;
			case REFRESHING:
				stateText.setText(R.string.refreshing);
				break;
			case RELEASE_TO_LOAD:
				loadStateText.setText(R.string.release_to_load);
				break;
			case LOADING:
				loadStateText.setText(R.string.loading);
				break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Pullable pullable = (Pullable) pullableView;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Halved by RADIO: a 100 pixel finger move pulls 50 pixels.
				float dy = (ev.getY() - lastY) / RADIO;
				lastY = ev.getY();
				// A pull-down already under way keeps going. A new one needs no pull-up in
				// progress, a downward move, the child able to pull down, and no load running.
				if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && pullable.canPullDown() && state != LOADING)) {
					pullDownY = Math.max(0, pullDownY + dy);
					// While refreshing, the header still moves but its text is left alone.
					if (state == INIT || state == RELEASE_TO_REFRESH) {
						changeState(pullDownY >= headView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
					}
				} else if (pullUpY < 0 || (dy < 0 && pullable.canPullUp() && state != REFRESHING)) {
					// Clamped at 0 so reversing a pull-up cannot turn into a pull-down within the
					// same branch.
					pullUpY = Math.min(0, pullUpY + dy);
					if (state == INIT || state == RELEASE_TO_LOAD) {
						changeState(-pullUpY >= footView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
					}
				} else {
					// Neither pull applies, so the move reaches the child unchanged.
					break;
				}
				requestLayout();
				// 正在拉动：子视图不再处理这次移动
				ev.setAction(MotionEvent.ACTION_CANCEL);
				break;
			case MotionEvent.ACTION_UP:
				if (state == RELEASE_TO_REFRESH) {
					changeState(REFRESHING);
					// Snaps the pull to exactly the header height, so the header stays visible
					// while refreshing.
					pullDownY = headView.getMeasuredHeight();
					if (listener != null) {
						listener.onRefresh(this);
					}
				} else if (state == RELEASE_TO_LOAD) {
					changeState(LOADING);
					pullUpY = -footView.getMeasuredHeight();
					if (listener != null) {
						listener.onLoadMore(this);
					}
				} else if (state != REFRESHING && state != LOADING) {
					// Released short of the threshold, so both pulls snap back.
					pullDownY = 0;
					pullUpY = 0;
				}
				requestLayout();
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// At most one of the two is non-zero. For example, pullDownY 60 with a 60 pixel header
		// places the header at 0 to 60 and the child from 60 down.
		int offset = (int) (pullDownY + pullUpY);
		int width = getMeasuredWidth();
		int height = pullableView.getMeasuredHeight();
		headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
		pullableView.layout(0, offset, width, offset + height);
		footView.layout(0, offset + height, width, offset + height + footView.getMeasuredHeight());
	}
}
