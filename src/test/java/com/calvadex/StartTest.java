/*
 * Opens the home screen once and checks three effects of starting the app: the DESK_BG_PATH folder
 * exists, sqlite_master lists the five content tables, and the home window carries
 * FLAG_FULLSCREEN.
 */
package com.calvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.WindowManager;

import com.calvadex.activity.HomeActivity;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the application creates its folders and five tables, and the home screen opens full screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public AppTestSupport app = new AppTestSupport();

	@Test
	public void applicationCreatesTablesAndHomeOpensFullScreen() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(new File(BMApplication.DESK_BG_PATH).isDirectory());
		Set<String> tables = new HashSet<String>();
		Cursor c = BMApplication.mHelper.query("select name from sqlite_master where type='table'");
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		// containsAll allows extra tables; the set's text is the failure message, showing which
		// tables were found.
		assertTrue(tables.toString(), tables.containsAll(java.util.Arrays.asList("articles", "hotspots", "pictures", "products", "videos")));
		// Masking the flags isolates the fullscreen bit from any others set on the window.
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
