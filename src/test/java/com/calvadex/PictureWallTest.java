/*
 * Opens the picture wall from the home menu or directly, reads its waterfall as three columns of
 * FlowView, and checks column placement, paging, recycling while scrolling, the detail pager a
 * picture opens and the picture dialog. Test data is changed through AppTestSupport.contentItems
 * before the screen opens, and the later assertions rely on the server then serving the changed
 * list. shown counts an ImageView as showing a picture only when it holds a BitmapDrawable with a
 * bitmap, which is how recycled views are told apart from loaded ones.
 */
package com.calvadex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvadex.activity.HomeActivity;
import com.calvadex.activity.PicWallActivity;
import com.calvadex.activity.PictureDetailActivity;
import com.calvadex.ui.PictureDetailDialog;
import com.calvadex.ui.waterfall.FlowView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 and 14: the picture wall, the picture detail it opens and the picture dialog. */
@RunWith(RobolectricTestRunner.class)
public class PictureWallTest {

	@Rule
	public AppTestSupport app = new AppTestSupport();

	/** The three columns' pictures, column by column. */
	private static List<List<FlowView>> columns(Activity wall) {
		// The casts assume every child of the container is a column group and every child of a
		// column is a FlowView.
		ViewGroup container = wall.findViewById(R.id.pic_waterfall_container);
		List<List<FlowView>> out = new ArrayList<List<FlowView>>();
		for (int c = 0; c < container.getChildCount(); c++) {
			ViewGroup column = (ViewGroup) container.getChildAt(c);
			List<FlowView> views = new ArrayList<FlowView>();
			for (int i = 0; i < column.getChildCount(); i++) {
				views.add((FlowView) column.getChildAt(i));
			}
			out.add(views);
		}
		return out;
	}

	private static int count(Activity wall) {
		int n = 0;
		for (List<FlowView> column : columns(wall)) {
			n += column.size();
		}
		return n;
	}

	private static boolean shown(ImageView v) {
		// Checks both the drawable type and its bitmap, so no drawable, another drawable type, or
		// a bitmap drawable without a bitmap all count as not shown.
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
	}

	private static PicWallActivity open(int pictures) {
		PicWallActivity wall = Robolectric.buildActivity(PicWallActivity.class).setup().get();
		// Pictures arrive after the page has loaded, so this waits for the count rather than for
		// the first layout.
		AppTestSupport.waitFor(() -> count(wall) == pictures);
		return wall;
	}

	@Test
	public void wallFillsShortestOfThreeColumnsAndAsksNextPageAtBottom() throws Exception {
		// the replacement holds 12 pictures: 38 more in its data leave a second page of 30
		JsonArray pictures = AppTestSupport.contentItems("pictures");
		for (int i = 13; i <= 50; i++) {
			JsonObject p = new JsonObject();
			p.addProperty("pictureUri", "C00" + i);
			p.addProperty("content", "美图" + i);
			// 1 + i % 9 cycles the url through nine files; for example i = 13 gives c05.png and i
			// = 18 gives c01.png.
			p.addProperty("picUrl", "http://203.0.113.10/files/c0" + (1 + i % 9) + ".png");
			p.addProperty("recommIndex", i);
			pictures.add(p);
		}
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.composer_buttons_show_hide_button).performClick();
		home.findViewById(R.id.composer_button_picture).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		PicWallActivity wall = Robolectric.buildActivity(PicWallActivity.class, intent).setup().get();
		AppTestSupport.waitFor(() -> count(wall) == 30);

		List<List<FlowView>> columns = columns(wall);
		assertEquals(3, columns.size());
		int[] heights = new int[3];
		int[] last = new int[3];
		for (int c = 0; c < 3; c++) {
			for (FlowView v : columns.get(c)) {
				// Each picture is a third of the display width, using integer division.
				assertEquals(wall.getWindowManager().getDefaultDisplay().getWidth() / 3, v.getLayoutParams().width);
				last[c] = v.getLayoutParams().height;
				heights[c] += last[c];
			}
		}
		// when each column got its last picture it was the shortest
		for (int c = 0; c < 3; c++) {
			// heights[c] - last[c] is the column's height before its last picture; columns only
			// grow, so if it was the shortest then, it cannot exceed today's minimum. For example
			// heights 300, 280, 310 with a last picture of 60 in column 0 give 240 <= 280, which
			// passes.
			assertTrue(heights[c] - last[c] <= Math.min(heights[0], Math.min(heights[1], heights[2])));
		}

		ViewGroup scroll = wall.findViewById(R.id.pic_waterfall_scroll);
		// Scrolling would not move until the content is taller than the viewport; scrolling to its
		// full height reaches the bottom, which must fetch the next page and store all 50 rows.
		AppTestSupport.waitFor(() -> scroll.getChildAt(0).getHeight() > scroll.getHeight());
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		AppTestSupport.waitFor(() -> count(wall) == 50);
		Cursor rows = BMApplication.mHelper.query("select count(*) from pictures");
		rows.moveToFirst();
		assertEquals(50, rows.getInt(0));
	}

	@Test
	@Config(qualifiers = "h120dp")
	public void farOffPicturesAreRecycledAndReloaded() {
		PicWallActivity wall = open(12);
		ViewGroup scroll = wall.findViewById(R.id.pic_waterfall_scroll);
		AppTestSupport.waitFor(() -> scroll.getChildAt(0).getHeight() > 3 * scroll.getHeight());
		List<List<FlowView>> columns = columns(wall);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		for (List<FlowView> column : columns) {
			// At the bottom, each column's first picture is far above and must have let go of its
			// bitmap; back at the top the last ones have, and the first ones must load again,
			// which takes a wait.
			assertFalse(shown(column.get(0)));
		}
		scroll.scrollTo(0, 0);
		for (List<FlowView> column : columns) {
			assertFalse(shown(column.get(column.size() - 1)));
		}
		AppTestSupport.waitFor(() -> shown(columns.get(0).get(0)) && shown(columns.get(1).get(0)) && shown(columns.get(2).get(0)));
	}

	@Test
	public void tapOpensPagesOverUrlsWithLikeShareAndDownloadOfPageShown() throws Exception {
		JsonObject entry = AppTestSupport.contentItems("pictures").get(5).getAsJsonObject();
		// Two more ';'-separated urls on the sixth entry add two pages to the detail pager that
		// entry opens.
		entry.addProperty("picUrl", entry.get("picUrl").getAsString() + ";http://203.0.113.10/files/c03.png;http://203.0.113.10/files/c09.png");
		PicWallActivity wall = open(12);
		FlowView c06 = null;
		for (List<FlowView> column : columns(wall)) {
			for (FlowView v : column) {
				// The picture is found by its tag's file name, because its column depends on the
				// heights.
				if (v.getFlowTag().getFileName().contains("c06.png")) {
					c06 = v;
				}
			}
		}
		c06.performClick();
		Intent intent = shadowOf(wall).getNextStartedActivity();
		assertEquals(PictureDetailActivity.class.getName(), intent.getComponent().getClassName());
		PictureDetailActivity detail = Robolectric.buildActivity(PictureDetailActivity.class, intent).setup().get();
		ViewPager pager = detail.findViewById(R.id.image_list);
		assertEquals(4, pager.getAdapter().getCount());
		// With the first page current, the pager holds that page and its right-hand neighbour as
		// children, and both must get a picture.
		AppTestSupport.waitFor(() -> pager.getChildCount() == 2 && ((ImageView) pager.getChildAt(0)).getDrawable() != null
				&& ((ImageView) pager.getChildAt(1)).getDrawable() != null);

		TextView like = detail.findViewById(R.id.btn_like);
		assertEquals("6", like.getText().toString());
		like.performClick();
		// The count starts from the entry's data, and one click must raise it by one once the
		// change is done.
		AppTestSupport.waitFor(() -> like.getText().toString().equals("7"));

		detail.findViewById(R.id.btn_share).performClick();
		AppTestSupport.waitFor(() -> true);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(detail.getString(R.string.shear_text), send.getStringExtra(Intent.EXTRA_TEXT));

		pager.setCurrentItem(1);
		// The download saves the page now current, page 1, and the saved file must equal that
		// page's source file byte for byte.
		detail.findViewById(R.id.btn_download).performClick();
		AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/c06b.png").toPath()),
				Files.readAllBytes(new File(BMApplication.DESK_BG_VIDEO_PATH + "c06b.png").toPath()));

		// to the last page and back: the page shown is still its url's picture
		int c03 = BitmapFactory.decodeFile("stubs/data/files/c03.png").getPixel(0, 0);
		// The pager places page i at left i times its width, so the check below finds page 2 by
		// position; going to page 3 and back must still show the picture from page 2's own url,
		// matched by the top-left pixel.
		pager.setCurrentItem(2);
		pager.setCurrentItem(3);
		pager.setCurrentItem(2);
		AppTestSupport.waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ImageView page = (ImageView) pager.getChildAt(i);
				if (page.getLeft() == 2 * pager.getWidth() && shown(page)) {
					return ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(0, 0) == c03;
				}
			}
			return false;
		});
	}

	@Test
	public void dialogShowsItsPicture() {
		PicWallActivity wall = Robolectric.buildActivity(PicWallActivity.class).setup().get();
		PictureDetailDialog dialog = new PictureDetailDialog(wall);
		// The url has no scheme, and the dialog must still get a drawable once shown.
		dialog.loadImg("203.0.113.10/files/c01.png");
		dialog.show();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		ImageView img = shown.findViewById(R.id.picture_detail_img);
		assertNotNull(img);
		AppTestSupport.waitFor(() -> img.getDrawable() != null);
	}
}
