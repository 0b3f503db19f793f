/*
 * Drives the product screens end to end under Robolectric. A product list is opened, waited on and
 * destroyed, then a second list is opened, and its grid cells must carry the new activity as their
 * context. That grid must hold all eight stored products, newest first. Tapping the second cell
 * starts the detail with position 1, and the detail built from that intent loads its text and
 * picture, then likes, shares and downloads the item; each step is waited on because it finishes
 * asynchronously. The last step checks ProductDataStruct's JSON parsing on its own.
 */
package com.calvadex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvadex.activity.ProductDetailActivity;
import com.calvadex.activity.ProductListActivity;
import com.calvadex.data.ProductDataStruct;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 7: the product grid and the product detail with like, share and download. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

	@Rule
	public AppTestSupport app = new AppTestSupport();

	@Test
	public void gridShowsProductsAndDetailVotesSharesAndDownloads() throws Exception {
		// a list opened again after the first was destroyed makes its cells through itself
		ActivityController<ProductListActivity> gone = Robolectric.buildActivity(ProductListActivity.class).setup();
		// The first list must have filled its grid before it is destroyed, so the second list
		// opens only after a completed first load.
		AppTestSupport.waitFor(() -> ((GridView) gone.get().findViewById(R.id.product_gridview)).getChildCount() > 0);
		gone.pause().stop().destroy();
		ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class).setup().get();
		GridView grid = (GridView) list.findViewById(R.id.product_gridview);
		AppTestSupport.waitFor(() -> grid.getChildCount() > 0);
		// Fails if the cell views were inflated with the destroyed activity rather than the list
		// now showing.
		assertEquals(list, grid.getChildAt(0).getContext());
		assertEquals(8, ArticlesTest.rows("select count(*) from products"));
		assertEquals(8, grid.getAdapter().getCount());
		// newest row first: P0008 眼影盘 with 24 votes
		assertEquals("眼影盘", ((TextView) grid.getChildAt(0).findViewById(R.id.productName)).getText().toString());
		assertEquals("24", ((TextView) grid.getChildAt(0).findViewById(R.id.productLikeNum)).getText().toString());
		ImageView cell = (ImageView) grid.getChildAt(0).findViewById(R.id.productImage);
		AppTestSupport.waitFor(() -> cell.getDrawable() != null);

		// Position 1 is the second-newest product; the same number comes back in the intent's
		// position extra, and the detail built from that intent shows 香氛身体乳.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("position", -1));
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, open).setup().get();
		assertEquals("香氛身体乳", ((TextView) detail.findViewById(R.id.title_products_detail)).getText().toString());
		assertEquals("香氛身体乳，适合日常使用。", ((TextView) detail.findViewById(R.id.content_products_detail)).getText().toString());
		ImageView img = (ImageView) detail.findViewById(R.id.img_products_detail);
		AppTestSupport.waitFor(() -> img.getDrawable() != null);

		Button like = (Button) detail.findViewById(R.id.btn_like);
		// Likes start at the stored 21, and the click raises the button text to 22 only once the
		// vote finishes, hence the wait.
		assertEquals("21", like.getText().toString());
		like.performClick();
		AppTestSupport.waitFor(() -> "22".contentEquals(like.getText()));
		detail.findViewById(R.id.btn_share).performClick();
		// peek leaves the intent queued, so the following getNextStartedActivity still returns it.
		AppTestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		// The started intent wraps the send intent under EXTRA_INTENT, the way a chooser does.
		Intent send = (Intent) shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("香氛身体乳" + detail.getString(R.string.shear_text), send.getStringExtra(Intent.EXTRA_TEXT));
		// stored with http://
		detail.findViewById(R.id.btn_download).performClick();
		AppTestSupport.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		// Equal lengths of the stub and the saved copy show the whole picture was written, into
		// the folder named by DESK_BG_VIDEO_PATH.
		assertEquals(new File("stubs/data/files/p7.png").length(), new File(BMApplication.DESK_BG_VIDEO_PATH + "p7.png").length());
		// the title that list parsing fills is the one getTitle reads
		ProductDataStruct parsed = new ProductDataStruct();
		parsed.initWithList("{\"picUrl\":\"p\",\"title\":\"眼影盘\",\"calendar\":\"c\",\"hotSpotIndex\":\"P0008\"}");
		assertEquals("眼影盘", parsed.getTitle());
	}
}
