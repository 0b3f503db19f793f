package com.calvadex.renderer;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Implementations draw their content into the container the caller passes in, using the given
 * activity.
 */
public interface ContentRenderer {

	/**
	 * 在指定容器中绘制内容
	 * 
	 * @param act
	 * @param viewGroup
	 */
	public void draw(Activity act, ViewGroup viewGroup);
}
