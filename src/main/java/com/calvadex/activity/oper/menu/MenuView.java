/*
 * Drives the pop-up menu whose views live in the current activity's layout. The constructor finds
 * those views, ties each entry button to an activity class by index, and wires the show/hide
 * toggle. openComposer and closeComposer switch areButtonsShowing, the icon rotation and the
 * wrapper's animation together. startScreen sends its message through mHandler, so setHandler has
 * to be called before any entry button is tapped.
 */
package com.calvadex.activity.oper.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.calvadex.R;
import com.calvadex.activity.ArticleListActivity;
import com.calvadex.activity.HomeActivity;
import com.calvadex.activity.HotSpotActivity;
import com.calvadex.activity.IndexListActivity;
import com.calvadex.activity.PicWallActivity;
import com.calvadex.activity.ProductListActivity;
import com.calvadex.activity.VideoListActivity;
import com.calvadex.activity.oper.menu.animation.ComposerButtonAnimation;
import com.calvadex.activity.oper.menu.animation.InOutAnimation.Direction;

/**
 * 菜单：左下角的显示/隐藏按钮打开或关闭六个入口按钮（布局 menu_animation）。
 * 点击入口按钮时关闭菜单并隐藏显示/隐藏按钮，启动对应界面，再向 handler 发送
 * HomeActivity.MSG_MENU (5)；各界面的 handler 收到后调用 reshowComposer()，
 * 所以返回到本界面时菜单已重新显示。
 */
public class MenuView {
	/**
	 * Length in milliseconds of both the in and the out animation.
	 */
	private static final long DURATION = 200;

	private Activity mContext;
	private Handler mHandler;
	private View buttonsWrapper;
	private View showHideButton;
	private ImageView showHideIcon;
	private View[] buttons;
	/**
	 * True from openComposer until the next close; read by the toggle and by the out animation's
	 * end callback.
	 */
	private boolean areButtonsShowing = false;

	public MenuView(Activity context) {
		this.mContext = context;
		buttonsWrapper = context.findViewById(R.id.composer_buttons_wrapper);
		showHideButton = context.findViewById(R.id.composer_buttons_show_hide_button);
		showHideIcon = (ImageView) context.findViewById(R.id.composer_buttons_show_hide_button_icon);

		// ids and screens are matched by index, so reordering one array needs the same change in
		// the other; each id must exist in the activity's layout, or findViewById gives null and
		// setting the listener throws.
		int[] ids = { R.id.composer_button_article, R.id.composer_button_product, R.id.composer_button_hot,
				R.id.composer_button_picture, R.id.composer_button_video, R.id.composer_button_index };
		final Class<?>[] screens = { ArticleListActivity.class, ProductListActivity.class, HotSpotActivity.class,
				PicWallActivity.class, VideoListActivity.class, IndexListActivity.class };
		buttons = new View[ids.length];
		for (int i = 0; i < ids.length; i++) {
			// Copied into a final local so each listener keeps its own class.
			final Class<?> screen = screens[i];
			buttons[i] = context.findViewById(ids[i]);
			buttons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startScreen(screen);
				}
			});
		}

		showHideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (areButtonsShowing) {
					closeComposer(true);
				} else {
					openComposer();
				}
			}
		});
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * 菜单消息 5 的处理：显示/隐藏按钮重新可见，菜单处于关闭状态。
	 */
	public void reshowComposer() {
		// Without animation, so the wrapper is GONE at once and the menu shows closed.
		closeComposer(false);
		showHideButton.setVisibility(View.VISIBLE);
	}

	private void openComposer() {
		areButtonsShowing = true;
		// areButtonsShowing is set before this, so an out animation ending now keeps the wrapper
		// shown.
		buttonsWrapper.clearAnimation();
		// Made visible before the animation starts; a GONE view would not draw it.
		buttonsWrapper.setVisibility(View.VISIBLE);
		buttonsWrapper.startAnimation(new ComposerButtonAnimation(Direction.IN, DURATION, buttons));
		// The icon stays turned by 45 degrees while open and goes back to 0 on every close.
		showHideIcon.setRotation(45);
	}

	/**
	 * With animate, the buttons slide out and the wrapper goes GONE when the animation ends;
	 * otherwise it goes GONE at once.
	 */
	private void closeComposer(boolean animate) {
		areButtonsShowing = false;
		showHideIcon.setRotation(0);
		// Drops any running animation before choosing how to hide.
		buttonsWrapper.clearAnimation();
		if (!animate) {
			buttonsWrapper.setVisibility(View.GONE);
			return;
		}
		Animation out = new ComposerButtonAnimation(Direction.OUT, DURATION, buttons);
		out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Opened again meanwhile: leave it shown.
				if (!areButtonsShowing) {
					buttonsWrapper.setVisibility(View.GONE);
				}
			}
		});
		buttonsWrapper.startAnimation(out);
	}

	private void startScreen(Class<?> screen) {
		// The menu closes at once and the toggle is hidden before the new screen starts; the
		// message sent afterwards leads the handler to call reshowComposer.
		closeComposer(false);
		showHideButton.setVisibility(View.GONE);
		mContext.startActivity(new Intent(mContext, screen));
		// Needs setHandler to have been called; the message is handled later, on the handler's
		// thread.
		mHandler.sendEmptyMessage(HomeActivity.MSG_MENU);
	}
}
