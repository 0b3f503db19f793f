package com.calvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvadex.activity.HomeActivity;
import com.calvadex.activity.HotSpotActivity;
import com.calvadex.data.HotSpotDataStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the hot spot screen, opened from the home menu, with the five hot spots of the replacement. */
@RunWith(RobolectricTestRunner.class)
public class HotSpotTest {

	@Rule
	public AppTestSupport app = new AppTestSupport();

	/** Home, then the menu's hot spot button; the grids fill (5 hot spots: 3 rows of two). */
	private HotSpotActivity openFromMenu() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.composer_buttons_show_hide_button).performClick();
		home.findViewById(R.id.composer_button_hot).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(HotSpotActivity.class.getName(), intent.getComponent().getClassName());
		HotSpotActivity hot = Robolectric.buildActivity(HotSpotActivity.class, intent).setup().get();
		GridView left = hot.findViewById(R.id.hotspot_left_gridview);
		GridView right = hot.findViewById(R.id.hotspot_right_gridview);
		AppTestSupport.waitFor(() -> left.getChildCount() == 3 && right.getChildCount() == 3);
		return hot;
	}

	/** Row r of the left grid: its picture. */
	private static ImageView rowImage(HotSpotActivity hot, int row) {
		GridView left = hot.findViewById(R.id.hotspot_left_gridview);
		return left.getChildAt(row).findViewById(R.id.img1_article_listitem);
	}

	/** The texts of the detail panel's pages, and the pictures on them. */
	private static List<Object> detail(HotSpotActivity hot) {
		List<Object> out = new ArrayList<Object>();
		ViewGroup panel = hot.findViewById(R.id.hotspot_detail_layout);
		for (int p = 0; p < panel.getChildCount(); p++) {
			ViewGroup page = (ViewGroup) panel.getChildAt(p);
			for (int i = 0; i < page.getChildCount(); i++) {
				View v = page.getChildAt(i);
				out.add(v instanceof TextView ? ((TextView) v).getText().toString() : v);
			}
		}
		return out;
	}

	@Test
	public void gridsFillAndTapLaysDetailOut() {
		HotSpotActivity hot = openFromMenu();
		ImageView img = rowImage(hot, 0);
		AppTestSupport.waitFor(() -> img.getDrawable() != null);
		// newest first: row 0 holds H0005 on the left and H0004 on the right, each with its title
		assertEquals("换季护肤", ((TextView) ((View) img.getParent()).findViewById(R.id.title1_article_listitem)).getText().toString());
		img.performClick();
		AppTestSupport.waitFor(() -> detail(hot).size() == 3);
		List<Object> d = detail(hot);
		assertEquals("换季护肤：今日热点第一段。", d.get(0));
		assertEquals("换季护肤的要点是自然、干净、舒服。", d.get(2));
		ImageView picture = (ImageView) d.get(1);
		AppTestSupport.waitFor(() -> picture.getDrawable() != null);
		assertEquals(40, picture.getLayoutParams().height);
		GridView right = hot.findViewById(R.id.hotspot_right_gridview);
		right.getChildAt(0).findViewById(R.id.img1_article_listitem).performClick();
		AppTestSupport.waitFor(() -> "踏青穿搭：今日热点第一段。".equals(detail(hot).get(0)));
	}

	/** How many views each page holds once the paragraphs are drawn into a 200 x 300 panel. */
	private static List<Integer> pages(String paragraphs) throws Exception {
		Activity stage = Robolectric.buildActivity(Activity.class).setup().get();
		// the screen width that lines are cut to, which home measures before the hot spot screen opens
		BMApplication.initScreenInfo(stage);
		LinearLayout panel = new LinearLayout(stage);
		panel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		HotSpotDataStruct hotSpot = new HotSpotDataStruct();
		hotSpot.initWithDetail(paragraphs);
		hotSpot.draw(stage, panel);
		List<Integer> sizes = new ArrayList<Integer>();
		for (int p = 0; p < panel.getChildCount(); p++) {
			sizes.add(((ViewGroup) panel.getChildAt(p)).getChildCount());
		}
		return sizes;
	}

	@Test
	public void detailPagesByTheSpaceLeft() throws Exception {
		String line = "{\"type\":\"text\",\"content\":\"一行\"},";
		// 三行字后 200 高的图还放得下，剩下的地方不够再放一行
		assertEquals(Arrays.asList(4, 1), pages("[" + line + line + line
				+ "{\"type\":\"img\",\"width\":50,\"height\":200,\"content\":\"203.0.113.10/files/h1.png\"}," + line + "]"));
		// 每页放到剩下不足一行为止，下一页从整页高度算起
		List<Integer> sizes = pages("[" + String.join("", Collections.nCopies(30, line)) + "]");
		assertTrue(sizes.toString(), sizes.size() > 1 && sizes.get(0) > 1 && sizes.get(1).equals(sizes.get(0)));
	}

	@Test
	public void oddLastRowOpensItsItemAndNextTapReplacesDetail() {
		HotSpotActivity hot = openFromMenu();
		rowImage(hot, 0).performClick();
		AppTestSupport.waitFor(() -> detail(hot).size() == 3);
		// the last row holds only item 4 (H0001)
		rowImage(hot, 2).performClick();
		AppTestSupport.waitFor(() -> "春节妆容：今日热点第一段。".equals(detail(hot).get(0)));
		assertEquals(3, detail(hot).size());
		// the screen opens again while the list holds hot spots whose detail was never loaded;
		// its rows are made with the new activity
		HotSpotActivity again = Robolectric.buildActivity(HotSpotActivity.class).setup().get();
		GridView grid = again.findViewById(R.id.hotspot_left_gridview);
		AppTestSupport.waitFor(() -> grid.getChildCount() == 3);
		assertSame(again, grid.getChildAt(0).getContext());
	}
}
