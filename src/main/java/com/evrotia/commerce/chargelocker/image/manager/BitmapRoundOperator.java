/*
 * Plugs into an asynchronous image loader as its bitmap-operator hook, keeping the width and
 * height given at construction; a static helper rescales bitmaps to given dimensions.
 */
package com.evrotia.commerce.chargelocker.image.manager;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapRoundOperator implements AsyncImageLoader.AsyncNetBitmapOperator {

	private Context mContext;
	private int mWidth;
	private int mHeight;
	
	public BitmapRoundOperator(Context context, int width, int height){
		mContext = context;
		mWidth = width;
		mHeight = height;
	}
	
	@Override
	public Bitmap operateBitmap(Bitmap bitmap) {
		return toRoundBitmap(bitmap, mWidth, mHeight);
	}
	
	private Bitmap toRoundBitmap(Bitmap bitmap, int width, int height) { 
		return bitmap;
		} 
	
	/**
	 * 创建缩放后的图片
	 * 
	 * @param src
	 *            原始位图资源
	 * @param dstWidth
	 *            目标位图宽度
	 * @param dstHeight
	 *            目标位图高度
	 * @return 位图Bitmap对象
	 */
	public static final Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight) {
		Bitmap dst = null;

		if (src != null) {
			// Scales only when either dimension differs, so a 100x100 source asked for 100x100 is
			// returned itself.
			if (dstWidth != src.getWidth() || dstHeight != src.getHeight()) {
				try {
					dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
				} catch (OutOfMemoryError e) {
				} catch (Exception e) {
					//do nothing
				}
			} else {
				dst = src;
			}
		}

		// Stays null when src is null or scaling throws, including out-of-memory, so callers must
		// check.
		return dst;
	}

}
