/*
 * Touch listener that pans a ZoomState. Each move shifts the pan against the finger by the moved
 * distance over the view size and the zoom, then notifies observers so views redraw. setZoomState
 * must be called before the first move arrives.
 */
package com.mivaro.mobile.storage.ui.task;

import android.view.MotionEvent;
import android.view.View;

/**
 * 拖动平移图片：手指移动多少，图片跟着移动多少（按当前倍数换算），并通知 ZoomState 的观察者。
 */
public class SimpleZoomListener implements View.OnTouchListener {
	private ZoomState mState;
	private float mX;
	private float mY;

	public void setZoomState(ZoomState state) {
		mState = state;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mX = x;
			mY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState.getZoom() > 0) {
				// Example: a view 400 wide at zoom 2 with the finger moving 100 right lowers panX
				// by 100/400/2 = 0.125, so the content follows the finger.
				mState.setPanX(mState.getPanX() - (x - mX) / v.getWidth() / mState.getZoom());
				mState.setPanY(mState.getPanY() - (y - mY) / v.getHeight() / mState.getZoom());
				mState.notifyObservers();
			}
			mX = x;
			mY = y;
			break;
		}
		// Consuming every event, DOWN included, keeps the following MOVE events coming to this
		// listener.
		return true;
	}
}
