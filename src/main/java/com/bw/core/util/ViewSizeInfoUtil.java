package com.bw.core.util;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;

public class ViewSizeInfoUtil {

	public static final String TOP = "top";
	
	public static final String LEFT = "left";
	
	public static final String RIGHT = "right";
	
	/**
	 * The value is spelled "bootom" and must match the key written in onPreDraw.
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
				sizeInfoMap.put("top", view.getTop());
				sizeInfoMap.put("left", view.getLeft());
				sizeInfoMap.put("right",  view.getRight());
				sizeInfoMap.put("bootom", view.getBottom());
				sizeInfoMap.put("height", view.getHeight());
				sizeInfoMap.put("width", view.getWidth());
				// Returning true lets the current frame draw.
				return true;
			}

		});
		return sizeInfoMap;
	}
}
