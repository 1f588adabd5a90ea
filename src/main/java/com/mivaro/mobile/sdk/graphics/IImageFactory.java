package com.mivaro.mobile.sdk.graphics;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Factory for Bitmaps made from sizes, file paths, byte ranges or pixel arrays.
 */
public interface IImageFactory {

	/**
	 * 创建图片
	 * 
	 * @return 创建好的图片对象
	 */
	Bitmap createImage(int w, int h);

	/**
	 * The isNeedScale flag lets a caller choose whether the requested size may be scaled.
	 */
	Bitmap createImage(int w, int h, boolean isNeedScale);

	/**
	 * 输入路径创建图片
	 * 
	 * @param path
	 *            图片路径
	 * @return 创建好的图片对象
	 */
	Bitmap createImage(String path) throws IOException;
	
	/**
	 * Unlike createImage(String), this variant loads the image at its unscaled size, as its name
	 * says.
	 */
	Bitmap createUnscaledImage(String path) throws IOException;

	/**
	 * 数据流方式创建图片
	 * 
	 * @return 创建好的图片对象
	 */
	Bitmap createImage(byte[] imageData, int imageOffset, int imageLength);

	/**
	 * 像素创建图片
	 * 
	 * @return 创建好的图片对象
	 */
	Bitmap createRGBImage(int[] rgb, int width, int height, boolean processAlpha);

	/**
	 * 商品图片生成
	 * 
	 * @param jpeg
	 *            要压缩的图片bytes
	 * @param maxWidth
	 *            缩放到该长度以内
	 * @param maxHeight
	 *            缩放到该高度以内
	 */
	byte[] createScaledJpeg(byte[] jpeg, int maxWidth, int maxHeight);
	
	/**
	 * 裁切正方形的图片
	 */
	Bitmap  createSquareImage(final byte[] bytes , final int side) throws IOException;
	

}
