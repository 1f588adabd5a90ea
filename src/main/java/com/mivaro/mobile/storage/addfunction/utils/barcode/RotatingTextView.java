/*
 * Draws a text string through a StaticLayout, optionally turned a quarter turn counter-clockwise.
 * onMeasure rebuilds the layout, wrapping to the available width, or to the available height when
 * rotated and then reporting swapped dimensions; onLayout sets the rotation matrix; onDraw draws
 * with that matrix in rotated mode. Setters that affect size request a new layout, while a colour
 * change only redraws.
 */
package com.mivaro.mobile.storage.addfunction.utils.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public final class RotatingTextView extends View {

  /**
   * Null until the first onMeasure, which onDraw relies on.
   */
  private StaticLayout layout = null;
  private CharSequence text = null;
  private TextPaint textPaint = null;
  private Alignment alignment = Alignment.ALIGN_NORMAL;
  private Matrix matrix = new Matrix();
  private boolean rotated;

  public RotatingTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    textPaint = new TextPaint();
    textPaint.setAntiAlias(true);

    rotated = false;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Draws the measured layout, applying the rotation matrix only in rotated mode.
    if (rotated) {
      canvas.save();
      canvas.concat(matrix);
      layout.draw(canvas);
      canvas.restore();
    } else {
      layout.draw(canvas);
    }
  }

  @Override
  protected void onLayout(boolean changed,
                          int left, int top, int right, int bottom) {

    if (changed) {
      // Rotating -90 degrees around (h/2, h/2), h being the view height, maps layout point (x, y)
      // to (y, h - x), fitting the layout, whose width is h, into the view.
      int value = (bottom - top) / 2;
      matrix.reset();
      matrix.postRotate(-90, value, value);
    }

    super.onLayout(changed, left, top, right, bottom);
  }

  @Override
  protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {

    int w = MeasureSpec.getSize(widthMeasureSpec);
    int h = MeasureSpec.getSize(heightMeasureSpec);

    if (rotated) {
      w = 0;
      // Wraps at the height; w was just set to 0, so the padding flag is false.
      layout = new StaticLayout(text, textPaint, h, alignment, 1, 0, w != 0);
      setMeasuredDimension(layout.getHeight(), layout.getWidth());
    } else {
      layout = new StaticLayout(text, textPaint, w, alignment, 1, 0, false);
      setMeasuredDimension(layout.getWidth(), layout.getHeight());
    }
  }

  public void setRotated(boolean value) {
    if (rotated == value) {
      return;
    }

    rotated = value;
    requestLayout();
  }

  public void setText(CharSequence value) {
    text = value;
    requestLayout();
  }

  public void setTextAlignment(Alignment value) {
    if (value == alignment) {
      return;
    }

    alignment = value;
    requestLayout();
  }

  public void setTextColor(int value) {
    int current = textPaint.getColor();

    if (value == current) {
      return;
    }

    textPaint.setColor(value);
    invalidate();
  }

  public void setTextSize(float value) {
    // The value is scaled by display density and compared in whole pixels: 14 at density 2.0 gives
    // 28, so a repeat call with 14 returns early.
    float scaledPixels = value * getResources().getDisplayMetrics().density;

    float current = textPaint.getTextSize();

    if ((int) scaledPixels == (int) current) {
      return;
    }

    textPaint.setTextSize(scaledPixels);
    requestLayout();
  }
}
