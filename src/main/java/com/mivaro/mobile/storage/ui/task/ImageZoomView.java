/*
 * View that draws the part of a bitmap chosen by a shared ZoomState, and redraws whenever that
 * state notifies its observers. It keeps the ratio of the bitmap's aspect to the view's aspect,
 * recomputed when the image or the layout changes, and passes it to ZoomState so zoom 1 fits the
 * whole image. onDraw turns zoom and pan into a source rectangle in bitmap pixels and clips it to
 * the bitmap. The destination shrinks to match, so the visible part is not stretched.
 */
package com.mivaro.mobile.storage.ui.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * 按 ZoomState 显示图片的一部分：倍数 1 时整图适配视图，平移位置为视图中心对应的图片位置。
 */
public class ImageZoomView extends View implements Observer {
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mRectSrc = new Rect();
	private final Rect mRectDst = new Rect();
	/**
	 * Stays 0 until both a bitmap and a non-zero view size are known; onDraw draws nothing
	 * meanwhile.
	 */
	private float mAspectQuotient;
	private Bitmap mBitmap;
	private ZoomState mState;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		calculateAspectQuotient();
		invalidate();
	}

	/**
	 * Moves this view's observer registration from the previous state to the new one. state must
	 * not be null.
	 */
	public void setZoomState(ZoomState state) {
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		calculateAspectQuotient();
	}

	private void calculateAspectQuotient() {
		if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
			// Example: an 800x400 bitmap in a 400x400 view gives 2 divided by 1, so 2.
			mAspectQuotient = ((float) mBitmap.getWidth() / mBitmap.getHeight())
					/ ((float) getWidth() / getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mState == null || mAspectQuotient == 0 || mBitmap.isRecycled()) {
			return;
		}
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		int bitmapWidth = mBitmap.getWidth();
		int bitmapHeight = mBitmap.getHeight();
		// Screen pixels per bitmap pixel. With the 800x400 bitmap, the 400x400 view and zoom 1,
		// getZoomX(2) is 1, giving 1*400/800 = 0.5. getZoomY(2) is 0.5, giving 0.5*400/400 = 0.5,
		// so both axes scale alike.
		float zoomX = mState.getZoomX(mAspectQuotient) * viewWidth / bitmapWidth;
		float zoomY = mState.getZoomY(mAspectQuotient) * viewHeight / bitmapHeight;
		// 倍数缩到 0 及以下时没有可显示的部分
		if (zoomX <= 0 || zoomY <= 0) {
			return;
		}
		// The source is centred on the pan point. With pan 0.5, 0.5 the example gives left 400 -
		// 400 = 0, top 200 - 400 = -200, right 0 + 800 = 800 and bottom -200 + 800 = 600.
		mRectSrc.left = (int) (mState.getPanX() * bitmapWidth - viewWidth / (zoomX * 2));
		mRectSrc.top = (int) (mState.getPanY() * bitmapHeight - viewHeight / (zoomY * 2));
		mRectSrc.right = (int) (mRectSrc.left + viewWidth / zoomX);
		mRectSrc.bottom = (int) (mRectSrc.top + viewHeight / zoomY);
		mRectDst.set(0, 0, viewWidth, viewHeight);
		// 源矩形超出图片的部分裁掉，目标矩形相应缩小
		if (mRectSrc.left < 0) {
			mRectDst.left += -mRectSrc.left * zoomX;
			mRectSrc.left = 0;
		}
		if (mRectSrc.right > bitmapWidth) {
			mRectDst.right -= (mRectSrc.right - bitmapWidth) * zoomX;
			mRectSrc.right = bitmapWidth;
		}
		// In the example, top -200 moves the destination top down by 200*0.5 = 100, and bottom 600
		// trims the destination bottom by 100. The image is drawn in rows 100 to 300, with empty
		// bands above and below.
		if (mRectSrc.top < 0) {
			mRectDst.top += -mRectSrc.top * zoomY;
			mRectSrc.top = 0;
		}
		if (mRectSrc.bottom > bitmapHeight) {
			mRectDst.bottom -= (mRectSrc.bottom - bitmapHeight) * zoomY;
			mRectSrc.bottom = bitmapHeight;
		}
		canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
	}
}
