/*
 * Drives the article list and detail screens under Robolectric against the local content server,
 * checking both what the pager and detail views show and what lands in the articles table through
 * BMApplication.mHelper. openList waits until the first page is shown, and openDetail taps through
 * that list as a user would; pageShowing, itemOf and find walk the view tree by text; rows and
 * title read the database. Most checks go through AppTestSupport.waitFor, which runs the main
 * looper while background loads finish.
 */
package com.calvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvadex.activity.ArticleDetailActivity;
import com.calvadex.activity.ArticleListActivity;
import com.calvadex.activity.HomeActivity;
import com.calvadex.activity.oper.ArticlesOper;
import com.calvadex.activity.oper.HomeOper;
import com.calvadex.stubs.StubServers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 6 and 26: the article list pager, the article detail with like, share, related and download, HomeOper. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

	@Rule
	public AppTestSupport app = new AppTestSupport();

	@Test
	public void listStoresArticlesPagesThreeAndAsksNextBatchOnLastLoadedPage() {
		ArticleListActivity list = openList();
		ViewPager pager = (ViewPager) list.findViewById(R.id.article_list);
		// The first batch stores 21 rows.
		assertEquals(21, rows("select count(*) from articles"));
		// newest row first, three to a page
		assertEquals(Arrays.asList(title("A0021"), title("A0020"), title("A0019")), titles(pageShowing(pager, title("A0021"))));
		// A0020 is the second item on the first page, so the detail intent carries position 1:
		// positions count rows newest first.
		itemOf(pager, title("A0020")).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("position", -1));
		// 翻页消息：到下一页，计数跟着它
		TextView counter = (TextView) list.findViewById(R.id.pageCount);
		((Handler) list.mHandler).sendEmptyMessage(ArticleListActivity.MSG_CHANGEPAGE);
		// Running the looper delivers the page-change message; the counter is one-based, so page
		// index 1 reads 2.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/9", counter.getText().toString());

		// Page index 6 is the seventh page, the last one the 21 loaded rows fill (21 / 3 = 7), and
		// reaching it loads the next batch.
		pager.setCurrentItem(6);
		AppTestSupport.waitFor(() -> "7/9".contentEquals(counter.getText()));
		// The second batch adds four rows, for 25 in all.
		assertEquals(25, rows("select count(*) from articles"));
		// 25 rows make eight full pages of three and a ninth page holding only the oldest row.
		pager.setCurrentItem(8);
		// the scroll ends (idle state) on the frames' draws, which the host does not run
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		pager.computeScroll();
		AppTestSupport.waitFor(() -> "9/9".contentEquals(counter.getText()));
		assertEquals(Arrays.asList(title("A0001")), titles(pageShowing(pager, title("A0001"))));
		// pages the pager let go are gone: only pages 7 and 8 remain
		assertEquals(2, pager.getChildCount());
	}

	@Test
	public void detailShowsArticleAndLikeAndShareGiveTheirResults() {
		// A0021 is the newest row, so it is the first item on the first page.
		ArticleDetailActivity detail = openDetail("A0021");
		assertEquals(title("A0021"), ((TextView) detail.findViewById(R.id.title_articles_detail)).getText().toString());
		assertEquals("腮红的位置：第21篇美丽小贴士，简单易学。", ((TextView) detail.findViewById(R.id.content_articles_detail)).getText().toString());
		ImageView img = (ImageView) detail.findViewById(R.id.img_articles_detail);
		// The picture loads in the background, so the drawable is set only after the looper has
		// run.
		AppTestSupport.waitFor(() -> img.getDrawable() != null);
		Button like = (Button) detail.findViewById(R.id.btn_like);
		// The like count from the server starts at 7; a click sends the vote, and the button shows
		// 8 once the answer comes back.
		assertEquals("7", like.getText().toString());
		like.performClick();
		AppTestSupport.waitFor(() -> "8".contentEquals(like.getText()));

		detail.findViewById(R.id.btn_share).performClick();
		AppTestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		// Sharing goes through a chooser that wraps a send intent whose text is the title followed
		// by the app's share string.
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(title("A0021") + detail.getString(R.string.shear_text), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void relatedStoresTheRelatedArticlesAndReturnsToTheListWithThem() {
		ArticleDetailActivity detail = openDetail("A0020");
		// Waits for the related lookup to end before checking that the related button is shown.
		AppTestSupport.waitFor(() -> !ArticlesOper.init(detail).isLoading());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_relative).getVisibility());
		detail.findViewById(R.id.btn_relative).performClick();
		AppTestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent back = shadowOf(detail).getNextStartedActivity();
		assertEquals(ArticleListActivity.class.getName(), back.getComponent().getClassName());
		// A0025 is the one related article of A0020 the first batch did not hold
		assertEquals(22, rows("select count(*) from articles"));

		// The list built from the returned intent puts the related articles first, newest first:
		// A0025, then A0021 and A0020.
		ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class, back).setup().get();
		ViewPager pager = (ViewPager) list.findViewById(R.id.article_list);
		AppTestSupport.waitFor(() -> pageShowing(pager, title("A0025")) != null);
		assertEquals(Arrays.asList(title("A0025"), title("A0021"), title("A0020")), titles(pageShowing(pager, title("A0025"))));
	}

	@Test
	public void relatedWithoutResultsLeavesTheListLoadingItsNextBatch() throws Exception {
		// The served item at index 20 gets another category before the list loads, which leaves
		// the article opened below without related results.
		AppTestSupport.contentItems("articles").get(20).getAsJsonObject().addProperty("category", "香水");
		ArticleListActivity list = openList();
		ViewPager pager = (ViewPager) list.findViewById(R.id.article_list);
		itemOf(pager, title("A0021")).performClick();
		ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		detail.findViewById(R.id.btn_relative).performClick();
		// The sleep gives the related request time to end, and a waitFor whose condition is
		// already true runs the main looper exactly once.
		Thread.sleep(300);
		AppTestSupport.waitFor(() -> true);
		// With no results, no activity is started.
		assertEquals(null, shadowOf(detail).peekNextStartedActivity());
		// Reaching page index 6 still makes the list load its next batch, bringing the table to 25
		// rows.
		pager.setCurrentItem(6);
		AppTestSupport.waitFor(() -> rows("select count(*) from articles") == 25);
	}

	@Test
	public void listOpenedWhileServerIsDownLoadsOnceItIsBack() {
		StubServers.stop();
		ArticleListActivity down = Robolectric.buildActivity(ArticleListActivity.class).setup().get();
		// With the server down the load still ends, and the counter keeps its loading text.
		AppTestSupport.waitFor(() -> !ArticlesOper.init(down).isLoading());
		assertEquals("加载中", ((TextView) down.findViewById(R.id.pageCount)).getText().toString());
		StubServers.start();
		// A list opened after the restart loads the full first batch.
		openList();
		assertEquals(21, rows("select count(*) from articles"));
	}

	@Test
	public void listOpenedAgainOrReturnedToMakesItsPagesAndDetailsThroughItself() {
		ActivityController<ArticleListActivity> first = Robolectric.buildActivity(ArticleListActivity.class).setup();
		AppTestSupport.waitFor(() -> !ArticlesOper.init(first.get()).isLoading());
		// The first list is fully destroyed, so the next list must not reuse it as the context for
		// its pages.
		first.pause().stop().destroy();
		ActivityController<ArticleListActivity> again = Robolectric.buildActivity(ArticleListActivity.class).setup();
		ArticleListActivity list = again.get();
		ViewPager pager = (ViewPager) list.findViewById(R.id.article_list);
		AppTestSupport.waitFor(() -> pageShowing(pager, title("A0021")) != null);
		// Page items are built with the live list as their context.
		assertEquals(list, itemOf(pager, title("A0021")).getContext());
		itemOf(pager, title("A0021")).performClick();
		ActivityController<ArticleDetailActivity> detail = Robolectric.buildActivity(ArticleDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		AppTestSupport.waitFor(() -> !ArticlesOper.init(detail.get()).isLoading());
		again.pause();
		// The detail opened from this list is destroyed while the list is paused.
		detail.pause().stop().destroy();
		again.resume();
		pager.setCurrentItem(3);
		// Page index 3 holds rows 12, 11 and 10 counted newest first (pages of 21-19, 18-16,
		// 15-13, then 12-10), so A0012 is built after the resume and must still use the list as
		// its context.
		assertEquals(list, itemOf(pager, title("A0012")).getContext());
	}

	@Test
	public void downloadSavesPictureStoredWithoutSchemeAndToasts() {
		ArticleDetailActivity detail = openDetail("A0021");
		// The stored picture URL has no scheme, and the download must still succeed.
		assertEquals("203.0.113.10/files/a21.png", ArticlesOper.init(detail).queryData(0).getPicUrl());
		// The watch is set before the click, so it sees this download's finish.
		boolean[] onMainThread = AppTestSupport.watchDownloadThread();
		detail.findViewById(R.id.btn_download).performClick();
		AppTestSupport.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		// false means the success callback ran off the main thread; a download that never finished
		// would leave it true and fail here.
		assertFalse(onMainThread[0]);
		// The saved file has the same size as the file the server sends.
		assertEquals(new File("stubs/data/files/a21.png").length(), new File(BMApplication.DESK_BG_VIDEO_PATH + "a21.png").length());
	}

	@Test
	public void serverDownKeepsVoteCountAndToastsFailedDownload() throws InterruptedException {
		ArticleDetailActivity detail = openDetail("A0021");
		AppTestSupport.waitFor(() -> !ArticlesOper.init(detail).isLoading());
		// The server stops after the detail has loaded, so both the vote and the download fail.
		StubServers.stop();
		Button like = (Button) detail.findViewById(R.id.btn_like);
		like.performClick();
		detail.findViewById(R.id.btn_download).performClick();
		AppTestSupport.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// The sleep and one looper pass give any late vote result the chance to reach the button
		// before the count is checked.
		Thread.sleep(300);
		AppTestSupport.waitFor(() -> true);
		assertEquals("7", like.getText().toString());
	}

	@Test
	public void homeOperStoresNoDuplicatesAndBindsArticlesToAGallery() {
		// HomeOper is first initialised with a destroyed activity, so the later init with a live
		// one must bind to that one; the gallery items below check this.
		HomeOper.init(Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy().get());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// openList has already stored the 21 articles, and loadArticles must not store them again.
		openList();
		HomeOper oper = HomeOper.init(home);
		boolean[] loaded = { false };
		oper.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A message with what 0 marks the articles as loaded.
				loaded[0] = msg.what == 0;
			}
		});
		oper.loadArticles();
		AppTestSupport.waitFor(() -> loaded[0]);
		assertEquals(21, rows("select count(*) from articles"));
		Gallery gallery = new Gallery(home);
		oper.bindAdapter(gallery);
		// Measuring and laying out the gallery at 480 by 200 makes it create its child views.
		gallery.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		gallery.layout(0, 0, 480, 200);
		// the gallery holds the 20 newest rows
		assertEquals(20, gallery.getCount());
		assertEquals(title("A0021"), ((TextView) gallery.getChildAt(0).findViewById(R.id.title1_article_listitem)).getText().toString());
		assertEquals(home, gallery.getChildAt(0).getContext());
	}

	/**
	 * The counter reads 1/9 only once the first batch is stored and the first page is shown.
	 */
	static ArticleListActivity openList() {
		ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class).setup().get();
		TextView counter = (TextView) list.findViewById(R.id.pageCount);
		AppTestSupport.waitFor(() -> "1/9".contentEquals(counter.getText()));
		return list;
	}

	/** As a user goes: the list, then a tap on the article. */
	static ArticleDetailActivity openDetail(String uri) {
		ArticleListActivity list = openList();
		itemOf((ViewGroup) list.findViewById(R.id.article_list), title(uri)).performClick();
		return Robolectric.buildActivity(ArticleDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/**
	 * Reads the first column of the first row as an int, which suits count(*) queries since they
	 * return one row.
	 */
	static int rows(String sql) {
		Cursor c = BMApplication.mHelper.query(sql);
		c.moveToFirst();
		return c.getInt(0);
	}

	static String title(String uri) {
		// Returns null when no row has that uri.
		Cursor c = BMApplication.mHelper.query("select title from articles where articleUri='" + uri + "'");
		return c.moveToFirst() ? c.getString(0) : null;
	}

	/** The pager's page (a child of the pager) that shows a view with this text, or null. */
	static ViewGroup pageShowing(ViewGroup pager, String text) {
		// Only direct children of the pager count as pages, but each one is searched all the way
		// down.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (find(pager.getChildAt(i), text) != null) {
				return (ViewGroup) pager.getChildAt(i);
			}
		}
		return null;
	}

	/** The list item (a child of its page) holding this title. */
	static View itemOf(ViewGroup pager, String text) {
		// Climbs from the matching text view until its parent's parent is the pager; if no view
		// has the text, find returns null and this throws.
		View v = find(pager, text);
		while (((View) v.getParent()).getParent() != pager) {
			v = (View) v.getParent();
		}
		return v;
	}

	static View find(View v, String text) {
		// Depth-first: the view itself, then its children in order, so the first match in drawing
		// order wins.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	static List<String> titles(ViewGroup page) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < page.getChildCount(); i++) {
			// Each child of a page is one list item, read through its title view.
			out.add(((TextView) page.getChildAt(i).findViewById(R.id.title1_article_listitem)).getText().toString());
		}
		return out;
	}
}
