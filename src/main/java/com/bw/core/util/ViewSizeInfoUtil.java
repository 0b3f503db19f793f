package com.bw.core.util;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;

public class ViewSizeInfoUtil {

	public static final String TOP = "top";
	
	public static final String LEFT = "left";
	
	public static final String RIGHT = "right";
	
	/**
	 * The value is spelled "bootom"; onPreDraw writes the sizes under these keys.
	 */
	public static final String BOTTOM = "bootom";
	
	public static final String HEIGHT = "height";
	
	public static final String WIDTH = "width";
	/**
	 *功能点
	 * 1.获取View的位置及尺寸
	 * */
	public static synchronized HashMap<String, Integer> getViewSizeInfo(final View view) {

		// The returned map is this view's own; its sizes are filled in on the view's next
		// pre-draw.
		final HashMap<String, Integer> sizeInfoMap = new HashMap<String, Integer>();
		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
			@Override
			public boolean onPreDraw() {
				// 此处回调时已经测量完毕，因此可拿到宽高
				// Measured once: the listener removes itself.
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				sizeInfoMap.put(TOP, view.getTop());
				sizeInfoMap.put(LEFT, view.getLeft());
				sizeInfoMap.put(RIGHT,  view.getRight());
				sizeInfoMap.put(BOTTOM, view.getBottom());
				sizeInfoMap.put(HEIGHT, view.getHeight());
				sizeInfoMap.put(WIDTH, view.getWidth());
				// Returning true lets the current frame draw.
				return true;
			}

		});
		return sizeInfoMap;
	}
}
