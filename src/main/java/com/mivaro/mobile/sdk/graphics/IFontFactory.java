package com.mivaro.mobile.sdk.graphics;

import android.graphics.Paint;

/**
 * Font sizes are picked by the int constants below, TINY 0 through LARGE 3, so callers pass one of
 * these values as the face argument.
 */
public interface IFontFactory {

	/**
	 * 小号
	 */
	static final int TINY = 0;

	/**
	 * 小
	 */
	static final int SMALL = 1;

	/**
	 * 中
	 */
	static final int MEDIUM = 2;

	/**
	 * 大
	 */
	static final int LARGE = 3;

	/**
	 * 取出字体
	 * 
	 * @param face 0-tiny, 1-small, 2-medium, 3-large; 
	 * @param bold 是否为黑体
	 * @param italic 是否为斜体
	 * @param color 字体颜色
	 * @param underlined 是否添加下划线
	 * @param strikethrough 是否添加删除线
	 * @return FontMetrics
	 */
	Paint.FontMetrics getFont(int face, boolean bold, boolean italic, int color, boolean underlined, boolean strikethrough);

}
