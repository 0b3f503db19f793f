/*
 * Supplies the animation pair for each Direction of InOutAnimation: a vertical slide combined with
 * a fade over the same duration.
 */
package com.calvadex.activity.oper.menu.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 菜单按钮的进出动画：进入时按钮从下方升起并淡入，退出时下沉并淡出。
 * The set is started on the buttons' wrapper, so one move and one fade carry all the buttons.
 */
public class ComposerButtonAnimation extends InOutAnimation {

	public ComposerButtonAnimation(Direction direction, long duration, View[] views) {
		super(direction, duration, views);
	}

	@Override
	protected void addInAnimation(View[] views) {
		// Y goes from 1 to 0 of the animated view's own height: it starts one full height below
		// its place and ends in it.
		addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));
		addAnimation(new AlphaAnimation(0, 1));
	}

	@Override
	protected void addOutAnimation(View[] views) {
		// The reverse of the in move: from its place down by one full height of itself, while the
		// fade below runs from opaque to transparent.
		addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1));
		addAnimation(new AlphaAnimation(1, 0));
	}
}
