/*
 * Tests the home screen: its month calendar, the day's background and the pop-up menu. The
 * calendar is a title plus five rows of seven cells, filled Sunday first, with only the month's
 * days in white and today on red. The background test compares the downloaded file with the
 * bundled stub. The failure test points the proxy port at a closed port and expects home_bg. The
 * menu test opens and closes the menu, then starts each of six screens from it.
 */
package com.calvadex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvadex.AppTestSupport;
import com.calvadex.BMApplication;
import com.calvadex.R;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2-4: the home calendar, the day's background (home_bg when the server fails) and the menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Rule
	public AppTestSupport app = new AppTestSupport();

	@Test
	public void calendarShowsThisMonthWithTodayMarked() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewGroup body = (ViewGroup) home.findViewById(R.id.dateBodyLayout);
		LocalDate today = LocalDate.now();
		// The title row reads the current year and month, so this test follows the real clock.
		assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", ((TextView) body.getChildAt(0)).getText().toString());
		assertEquals(1 + 5, body.getChildCount());
		// Cell i sits in row 1 + i / 7 and column i % 7, skipping the title at child 0.
		TextView[] cells = new TextView[35];
		for (int i = 0; i < 35; i++) {
			ViewGroup row = (ViewGroup) body.getChildAt(1 + i / 7);
			assertEquals(7, row.getChildCount());
			cells[i] = (TextView) row.getChildAt(i % 7);
		}
		// 周日在前：1 号落在它的星期几，之后每天一格，超出 35 格的几天回到第一行
		int offset = today.withDayOfMonth(1).getDayOfWeek().getValue() % 7;
		int white = 0;
		for (int d = 1; d <= today.lengthOfMonth(); d++) {
			TextView cell = cells[(offset + d - 1) % 35];
			assertEquals(String.valueOf(d), cell.getText().toString());
			assertEquals(Color.WHITE, cell.getCurrentTextColor());
			assertEquals(d == today.getDayOfMonth(), cell.getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) cell.getBackground()).getColor() == Color.RED);
		}
		for (TextView cell : cells) {
			white += cell.getCurrentTextColor() == Color.WHITE ? 1 : 0;
		}
		// Only the month's days may be white, so every cell left without a day must use another
		// colour; with at most 31 days in 35 cells, no two days share a cell.
		assertEquals(today.lengthOfMonth(), white);
	}

	@Test
	public void daysBackgroundIsDownloadedAndSet() throws Exception {
		boolean[] onMainThread = AppTestSupport.watchDownloadThread();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View homeRel = home.findViewById(R.id.homeRel);
		AppTestSupport.waitFor(() -> homeRel.getBackground() instanceof BitmapDrawable);
		// 下载不在主线程
		assertFalse(onMainThread[0]);
		byte[] served;
		// The bytes served come from the test resources, so the saved copy must match them
		// exactly.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("stubs/files/bg_today_1.png")) {
			served = in.readAllBytes();
		}
		assertArrayEquals(served, Files.readAllBytes(Paths.get(BMApplication.DESK_BG_PATH + "bg_today_1.png")));
		assertNotEquals(null, ((BitmapDrawable) homeRel.getBackground()).getBitmap());
	}

	@Test
	public void homeBgWhenTheServerFails() throws Exception {
		// Port 0 lets the system pick a free port; closing the socket at once leaves a port
		// nothing listens on, so requests through that proxy port fail.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View homeRel = home.findViewById(R.id.homeRel);
		AppTestSupport.waitFor(() -> homeRel.getBackground() != null);
		// The fallback is recognised by the resource the background was created from.
		assertEquals(R.drawable.home_bg, shadowOf(homeRel.getBackground()).getCreatedFromResId());
	}

	@Test
	public void menuOpensClosesAndStartsEachScreen() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View showHide = home.findViewById(R.id.composer_buttons_show_hide_button);
		View wrapper = home.findViewById(R.id.composer_buttons_wrapper);
		showHide.performClick();
		assertEquals(View.VISIBLE, wrapper.getVisibility());
		showHide.performClick();
		// Closing is not immediate, so the main looper runs a second of time before the wrapper
		// must be gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, wrapper.getVisibility());

		int[] ids = { R.id.composer_button_article, R.id.composer_button_product, R.id.composer_button_hot,
				R.id.composer_button_picture, R.id.composer_button_video, R.id.composer_button_index };
		Class<?>[] screens = { ArticleListActivity.class, ProductListActivity.class, HotSpotActivity.class,
				PicWallActivity.class, VideoListActivity.class, IndexListActivity.class };
		for (int i = 0; i < ids.length; i++) {
			showHide.performClick();
			// Each entry first reopens the menu, since the previous tap closed it; the tap must
			// then hide the show/hide button and start its screen.
			home.findViewById(ids[i]).performClick();
			assertEquals(View.GONE, showHide.getVisibility());
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			// 消息 5：菜单重新显示，入口按钮收起
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.VISIBLE, showHide.getVisibility());
			assertEquals(View.GONE, wrapper.getVisibility());
		}
	}
}
