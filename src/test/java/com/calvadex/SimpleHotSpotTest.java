/*
 * Checks the simple hot spot grid and its detail against the stored hotspots table. The grid shows
 * five cells; the first maps to row H0005, whose content is still null before any detail opens.
 * Tapping the first cell's image starts the detail, which fetches the content and picture, shows
 * them and writes the content into the row. A second detail from the same intent then shows the
 * stored text straight after setup, and a reopened list must inflate its cells with itself.
 */
package com.calvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvadex.activity.SimpleHotSpotDetailActivity;
import com.calvadex.activity.SimpleHotSpotListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the simple hot spot grid and its detail, whose content is fetched, stored and shown. */
@RunWith(RobolectricTestRunner.class)
public class SimpleHotSpotTest {

	@Rule
	public AppTestSupport app = new AppTestSupport();

	/**
	 * Returns the content column of the row with that index, or "no row" when none matches, so a
	 * missing row is told apart from a row whose content is null.
	 */
	private static String storedContent(String hotSpotIndex) {
		Cursor c = BMApplication.mHelper.query("select content from hotspots where hotSpotIndex='" + hotSpotIndex + "'");
		return c.moveToFirst() ? c.getString(0) : "no row";
	}

	@Test
	public void gridTapOpensDetailWithFetchedStoredContent() {
		SimpleHotSpotListActivity list = Robolectric.buildActivity(SimpleHotSpotListActivity.class).setup().get();
		GridView grid = list.findViewById(R.id.simplehotspot_gridview);
		AppTestSupport.waitFor(() -> grid.getChildCount() == 5);
		assertEquals("换季护肤", ((TextView) grid.getChildAt(0).findViewById(R.id.simpleHotspotName)).getText().toString());
		assertEquals("春节妆容", ((TextView) grid.getChildAt(4).findViewById(R.id.simpleHotspotName)).getText().toString());
		// Null here means the row exists but its content has not been fetched yet.
		assertEquals(null, storedContent("H0005"));

		// The click goes to the image inside the cell, not to the grid's item click.
		grid.getChildAt(0).findViewById(R.id.simpleHotspotImage).performClick();
		AppTestSupport.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(SimpleHotSpotDetailActivity.class.getName(), intent.getComponent().getClassName());
		SimpleHotSpotDetailActivity detail = Robolectric.buildActivity(SimpleHotSpotDetailActivity.class, intent).setup().get();
		assertEquals("换季护肤", ((TextView) detail.findViewById(R.id.title_simplehotspot_detail)).getText().toString());
		TextView content = detail.findViewById(R.id.content_simplehotspot_detail);
		ImageView img = detail.findViewById(R.id.img_simplehotspot_detail);
		AppTestSupport.waitFor(() -> content.getText().length() > 0 && img.getDrawable() != null);
		assertEquals("换季护肤：今日热点第一段。", content.getText().toString());
		assertEquals("换季护肤：今日热点第一段。", storedContent("H0005"));

		// once stored, the detail shows it at once
		TextView again = Robolectric.buildActivity(SimpleHotSpotDetailActivity.class, intent).setup().get()
				.findViewById(R.id.content_simplehotspot_detail);
		// Read right after setup with no wait, so the text must come from the stored row rather
		// than a fresh fetch.
		assertEquals("换季护肤：今日热点第一段。", again.getText().toString());

		// the list opens again: its rows are made with the new activity
		SimpleHotSpotListActivity list2 = Robolectric.buildActivity(SimpleHotSpotListActivity.class).setup().get();
		GridView grid2 = list2.findViewById(R.id.simplehotspot_gridview);
		AppTestSupport.waitFor(() -> grid2.getChildCount() == 5);
		assertSame(list2, grid2.getChildAt(0).getContext());
	}
}
