/*
 * Base for animation sets that bring a group of views in or out: the constructor picks which
 * subclass hook fills the set, then applies one duration to it.
 */
package com.calvadex.activity.oper.menu.animation;

import android.view.View;
import android.view.animation.AnimationSet;

public abstract class InOutAnimation extends AnimationSet {
	public Direction direction;

	public InOutAnimation(Direction direction, long duration, View[] views) {
		super(true);
		this.direction = direction;

		// Each hook runs before the subclass's own field initializers have run.
		switch (this.direction) {
		case IN:
			addInAnimation(views);
			break;
		case OUT:
			addOutAnimation(views);
			break;
		default:
			break;
		}

		setDuration(duration);
	}

	protected abstract void addInAnimation(View[] views);

	protected abstract void addOutAnimation(View[] views);

	public enum Direction {
		IN, OUT
	};
}
