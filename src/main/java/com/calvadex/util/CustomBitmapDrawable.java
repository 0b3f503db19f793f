/*
 * Shows a bitmap like a plain BitmapDrawable but draws nothing once its bitmap is null or
 * recycled, rather than handing a recycled bitmap to the Canvas.
 */
package com.calvadex.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * 位图被回收后不再绘制的BitmapDrawable
 */
public class CustomBitmapDrawable extends BitmapDrawable {

	public CustomBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap bitmap = getBitmap();
		// The null test comes first because isRecycled cannot be called on a missing bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			super.draw(canvas);
		}
	}
}
