/*
 * Opens the weather indexes screen from the home menu or directly by intent, and reads each list
 * row back as one string joining its three texts and its icon's resource id. Before each test the
 * cached weather page is deleted, so a test starts with no cache unless it opens the screen itself
 * first. The second test uses its first opening to cache a page, then switches the weather
 * server's city. The third points the server at a page whose indexes match none the screen lists.
 */
package com.calvadex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvadex.activity.HomeActivity;
import com.calvadex.activity.IndexListActivity;
import com.calvadex.stubs.WeatherServer;
import com.calvadex.util.Global;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the weather indexes screen, through WeatherParse and the weather site's replacement. */
@RunWith(RobolectricTestRunner.class)
public class IndexListActivityTest {

	@Rule
	public AppTestSupport app = new AppTestSupport();

	@Before
	public void noCachedPage() {
		// Without this delete, a page cached by an earlier test could be what the screen shows
		// first.
		new File(BMApplication.DATA_DIR_PATH, "weather_store.cache").delete();
	}

	private static ListView open(Intent intent) {
		// The adapter is set only once the page has been fetched and parsed, so open waits for it
		// instead of reading the list right after setup.
		IndexListActivity a = Robolectric.buildActivity(IndexListActivity.class, intent).setup().get();
		AppTestSupport.waitFor(() -> a.getListAdapter() != null);
		return a.getListView();
	}

	/** Title, level and text of row i, and its icon's resource id. */
	private static String row(ListView list, int i) {
		// Passing a null convertView makes the adapter build a new row, so row(i) works whether or
		// not the list has laid that row out on screen.
		View v = list.getAdapter().getView(i, null, list);
		// The shadow's getCreatedFromResId gives the resource the icon drawable was made from, so
		// icons compare as R.drawable ids rather than by pixels.
		return text(v, R.id.item_txt1) + "|" + text(v, R.id.item_txt2) + "|" + text(v, R.id.item_txt3) + "|"
				+ shadowOf(((ImageView) v.findViewById(R.id.item_image)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void menuOpensTheCityIndexesWithTheirIcons() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.composer_buttons_show_hide_button).performClick();
		home.findViewById(R.id.composer_button_index).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		// The intent the menu started is handed to open, so the screen starts exactly as the menu
		// would start it.
		assertEquals(IndexListActivity.class.getName(), started.getComponent().getClassName());
		ListView list = open(started);
		// left-floated blocks first, then right-floated; 感冒指数 is filtered out, the placeholder is gone
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("穿衣指数|寒冷|天气寒冷，建议穿棉服、羽绒服。|" + R.drawable.index_icon_dressing, row(list, 0));
		assertEquals("化妆指数|保湿|空气干燥，请选用保湿型化妆品。|" + R.drawable.index_icon_makeup, row(list, 1));
		assertEquals("空气污染扩散条件指数|中|气象条件对污染物扩散无明显影响。|" + R.drawable.index_icon_air_pollution, row(list, 2));
		assertEquals("运动指数|较不宜|天气较冷，请选择室内运动。|" + R.drawable.index_icon_sports, row(list, 3));
		assertEquals("洗车指数|适宜|无雨，风力不大，适宜洗车。|" + R.drawable.index_icon_car_wash, row(list, 4));
		assertEquals("紫外线指数|弱|紫外线强度较弱，外出可涂防晒霜。|" + R.drawable.index_icon_uv, row(list, 5));
		// The publish time is stored in preferences while the same page is parsed, so it is
		// checked after the rows.
		assertEquals("2013-01-27 08:00发布", Global.getWeatherTimeFromPref());
	}

	@Test
	public void secondOpeningShowsTheCachedPageWhileRefreshing() {
		open(null);
		// The first opening has cached the first city's page, so the rows shown right away can
		// only come from that cache; the title wait below then sees the refresh for the new city
		// land.
		WeatherServer.setCity("101020100");
		ListView list = open(null);
		assertEquals("穿衣指数|寒冷|天气寒冷，建议穿棉服、羽绒服。|" + R.drawable.index_icon_dressing, row(list, 0));
		AppTestSupport.waitFor(() -> "上海".equals(Global.getWeatherTitle()));
	}

	@Test
	public void pageWithoutMatchingIndexGivesAnEmptyList() {
		WeatherServer.setCity("101990101");
		// The adapter is still set for such a page, so open's wait ends, but it holds no rows.
		assertEquals(0, open(null).getAdapter().getCount());
	}
}
