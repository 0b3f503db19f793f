/*
 * ScrollView that turns each scroll change into listener calls. It caches its first child and
 * compares that child's measured height with the scroll offset plus its own height to detect the
 * bottom. Nothing is reported until setOnScrollListener is called.
 */
package com.calvadex.ui.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 报告滚动位置的 ScrollView：每次滚动都调用 onAutoScroll，再按位置调用 onTop、onBottom 或 onScroll。
 */
public class LazyScrollView extends ScrollView {
	private View view;
	private OnScrollListener onScrollListener;

	public LazyScrollView(Context context) {
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 第一个子 View（图片列的容器）
	 */
	public View getView() {
		if (view == null) {
			// Cached on first use, so a child that replaces it later is not seen.
			view = getChildAt(0);
		}
		return view;
	}

	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener == null) {
			return;
		}
		onScrollListener.onAutoScroll(l, t, oldl, oldt);
		// Top is checked first, so content shorter than the view reports onTop at offset 0, not
		// onBottom.
		if (t == 0) {
			onScrollListener.onTop();
		} else if (getView() != null && view.getMeasuredHeight() <= t + getHeight()) {
			onScrollListener.onBottom();
		} else {
			onScrollListener.onScroll();
		}
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public interface OnScrollListener {
		void onTop();

		void onScroll();

		void onBottom();

		void onAutoScroll(int l, int t, int oldl, int oldt);
	}
}
