/*
 * Covers the paged video list and the video detail. The list shows two videos per page, so five
 * stored rows make three pages and the counter reads 1/3. Each page item holds a first video and,
 * in vedio2_layout, a second one, and tapping either starts the detail with that video's position.
 * The detail loads its cover, hands playback to a view intent, and likes, shares and downloads the
 * way the product detail does. The second test thins the served list to one video and checks that
 * a reopened list still pages all five stored rows and inflates its pages with itself.
 */
package com.calvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvadex.activity.VideoDetailActivity;
import com.calvadex.activity.VideoListActivity;

import java.io.File;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the video pager, two a page, and the video detail with play, like, share and download. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

	@Rule
	public AppTestSupport app = new AppTestSupport();

	@Test
	public void pagerShowsTwoVideosAPageAndDetailPlaysVotesSharesAndDownloads() {
		VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
		TextView counter = (TextView) list.findViewById(R.id.video_list_pageCount);
		// Five videos at two a page round up to three pages; the counter shows the current page
		// over that count.
		AppTestSupport.waitFor(() -> "1/3".contentEquals(counter.getText()));
		assertEquals(5, ArticlesTest.rows("select count(*) from videos"));
		ViewPager pager = (ViewPager) list.findViewById(R.id.vedios_list);
		AppTestSupport.waitFor(() -> ArticlesTest.pageShowing(pager, "职场穿搭") != null);
		// newest row first: V0005 on top, V0004 below
		View item = ArticlesTest.pageShowing(pager, "职场穿搭").getChildAt(0);
		assertEquals("面膜的正确敷法", ((TextView) item.findViewById(R.id.list_item_vedio_vedio2_title)).getText().toString());
		assertEquals(View.VISIBLE, item.findViewById(R.id.vedio2_layout).getVisibility());
		// Clicking the second half of the item starts the detail at position 1, the lower video;
		// clicking the item itself below gives position 0.
		item.findViewById(R.id.vedio2_layout).performClick();
		assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("position", -1));
		item.performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(0, open.getIntExtra("position", -1));

		VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, open).setup().get();
		assertEquals("职场穿搭", ((TextView) detail.findViewById(R.id.video_detail_title)).getText().toString());
		ImageView cover = (ImageView) detail.findViewById(R.id.video_detail_cover);
		AppTestSupport.waitFor(() -> cover.getDrawable() != null);
		detail.findViewById(R.id.video_detail_playBtn).performClick();
		Intent play = (Intent) shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://203.0.113.10/files/clip.mp4", play.getDataString());
		assertEquals("video/*", play.getType());

		Button like = (Button) detail.findViewById(R.id.btn_like);
		assertEquals("10", like.getText().toString());
		like.performClick();
		// The like count goes from 10 to 11 only after the vote finishes, so the text is polled.
		AppTestSupport.waitFor(() -> "11".contentEquals(like.getText()));
		detail.findViewById(R.id.btn_share).performClick();
		AppTestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent send = (Intent) shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("职场穿搭" + detail.getString(R.string.shear_text), send.getStringExtra(Intent.EXTRA_TEXT));
		detail.findViewById(R.id.btn_download).performClick();
		AppTestSupport.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(new File("stubs/data/files/v5.png").length(), new File(BMApplication.DESK_BG_VIDEO_PATH + "v5.png").length());

		// Page index 2 is the third page; the counter is checked right away, so it must update on
		// the page change itself.
		pager.setCurrentItem(2);
		assertEquals("3/3", counter.getText().toString());
	}

	@Test
	public void reopenedListPagesAllStoredVideosWithItself() throws Exception {
		ActivityController<VideoListActivity> first = Robolectric.buildActivity(VideoListActivity.class).setup();
		TextView firstCounter = (TextView) first.get().findViewById(R.id.video_list_pageCount);
		AppTestSupport.waitFor(() -> "1/3".contentEquals(firstCounter.getText()));
		first.pause().stop().destroy();
		// the server now lists one video: the five stored still make three pages
		Iterator<?> it = AppTestSupport.contentItems("videos").iterator();
		it.next();
		while (it.hasNext()) {
			it.next();
			it.remove();
		}
		VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
		TextView counter = (TextView) list.findViewById(R.id.video_list_pageCount);
		// Waits until the counter leaves 加载中, then expects three pages: the five stored rows
		// decide the count, not the one served.
		AppTestSupport.waitFor(() -> !"加载中".contentEquals(counter.getText()));
		assertEquals("1/3", counter.getText().toString());
		// its pages are made with the list now showing, not the destroyed one
		ViewPager pager = (ViewPager) list.findViewById(R.id.vedios_list);
		assertSame(list, pager.getChildAt(0).getContext());
	}
}
