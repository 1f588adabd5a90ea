/*
 * Observable holding zoom and pan, shared by ImageZoomView and SimpleZoomListener. Setters mark
 * the state changed only when the value really differs, so notifyObservers after unchanged setters
 * reaches no one. Zoom starts at 0, which draws nothing until it is set.
 */
package com.mivaro.mobile.storage.ui.task;

import java.util.Observable;

/**
 * 图片缩放状态：缩放倍数（1 为整图适配视图）与视图中心对应的图片位置（0..1）。修改后调用 notifyObservers 刷新视图。
 */
public class ZoomState extends Observable {
	private float mZoom;
	private float mPanX;
	private float mPanY;

	public float getZoom() {
		return mZoom;
	}

	public void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}

	public float getPanX() {
		return mPanX;
	}

	public void setPanX(float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public float getPanY() {
		return mPanY;
	}

	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	/** 横向缩放；aspectQuotient 为图片宽高比除以视图宽高比 */
	float getZoomX(float aspectQuotient) {
		return Math.min(mZoom, mZoom * aspectQuotient);
	}

	/**
	 * With quotient 2 (image wider than the view), zoomY is half of zoom while zoomX equals it. A
	 * quotient of 0.5 reverses this.
	 */
	float getZoomY(float aspectQuotient) {
		return Math.min(mZoom, mZoom / aspectQuotient);
	}
}
