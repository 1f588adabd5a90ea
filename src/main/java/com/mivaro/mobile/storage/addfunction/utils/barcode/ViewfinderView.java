/*
 * Draws the scan overlay on every onDraw: a centred rectangle sized from the view, a mask over the
 * four bands around it, a 2-pixel outline and a 3-pixel-high line through its middle.
 */
package com.mivaro.mobile.storage.addfunction.utils.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.mivaro.mobile.storage.R;

/**
 * 盖在相机预览上的取景框：框外半透明遮罩、框线和中间一条红色扫描线。
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private final int maskColor;
    private final int frameColor;
    private final int laserColor;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = getResources().getColor(R.color.viewfinder_mask);
        frameColor = getResources().getColor(R.color.viewfinder_frame);
        laserColor = getResources().getColor(R.color.viewfinder_laser);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The frame is three quarters of the width wide and square, unless that is more than half
        // the height; e.g. a 1080x1920 view gives 810x810 at left 135, top 555.
        int frameWidth = width * 3 / 4;
        int frameHeight = Math.min(frameWidth, height / 2);
        frame.set((width - frameWidth) / 2, (height - frameHeight) / 2, (width + frameWidth) / 2, (height + frameHeight) / 2);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        // Four rectangles cover the top band, the strips left and right of the frame, and the
        // bottom band, leaving the frame itself unmasked.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(frameColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawRect(frame, paint);

        paint.setColor(laserColor);
        paint.setStyle(Paint.Style.FILL);
        int middle = frame.centerY();
        // Inset by 2 pixels at each end so the line stays inside the frame outline; it spans
        // middle-1 to middle+2.
        canvas.drawRect(frame.left + 2, middle - 1, frame.right - 2, middle + 2, paint);
    }
}
