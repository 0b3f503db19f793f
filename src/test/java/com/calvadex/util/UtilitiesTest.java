/*
 * Tests the helper methods of Global and PieUtilities under Robolectric. Global is checked for a
 * stable device id kept in default preferences, weather text parsed from HTML, the zip and
 * activity-list helpers, and MD5 hex output. It is also checked for loading photos from its image
 * folder into views, a cache and a bitmap map. PieUtilities is checked for number parsing, UTF-8
 * round trips, URL escaping, file saving, ids, and salted encryption with and without a cipher.
 * Its e-mail check, distance, fallbacks on bad input, and the flip animation with its callback are
 * tested too.
 */
package com.calvadex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvadex.AppTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 22 and 24: Global's and PieUtilities' helpers. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	@Rule
	public AppTestSupport app = new AppTestSupport();

	/**
	 * The application context that Global and PieUtilities get for preferences, folders and views.
	 */
	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * Two activities in JSON; only the first has a yyyy-MM-dd date.
	 */
	private static final String ACTIVITIES = "{\"activities\":[{\"id\":1,\"title\":\"t1\",\"icon\":\"/i\",\"image\":\"/m\","
			+ "\"url\":\"/u1\",\"likes\":2,\"date\":\"2013-01-27\"},{\"id\":2,\"title\":\"t2\",\"icon\":\"/i\",\"image\":\"/m\","
			+ "\"url\":\"/u2\",\"likes\":0,\"date\":\"27.01.2013\"}]}";

	@Test
	public void globalKeepsDeviceIdAndWeatherAndReadsPagesAndLists() throws Exception {
		// current Android gives every app the same placeholder MAC: the id is a random one
		shadowOf(context).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
		String id = Global.getDeviceId(context);
		// Length and first character are fixed even though the id is random; the saved preference
		// and a second call must both give the same value.
		assertEquals(33, id.length());
		assertEquals('2', id.charAt(0));
		assertEquals(id, PreferenceManager.getDefaultSharedPreferences(context).getString("pref.deviceid.key", null));
		assertEquals(id, Global.getDeviceId(context));

		// Here the title is the text of the first h1 without its span, and the time comes from the
		// h1 holding 生活指数, with 生活 and the space dropped.
		Global.setWeatherContent("<div><h1>北京<span>101010100</span></h1></div><h1>今日生活指数 08:00发布</h1>");
		assertEquals("北京", Global.getWeatherTitle());
		assertEquals("今日指数08:00发布", Global.getWeatherTitleTime());
		Global.setWeatherContent("<h1>明日生活指数 18:00发布</h1>");
		assertEquals("明日指数18:00发布", Global.getWeatherTitleTime());
		Global.setWeatherTimeToPref("18:00发布");
		assertEquals("18:00发布", Global.getWeatherTimeFromPref());

		String zipUrl = "http://h/z.zip";
		// The unpacked folder sits in the zip folder, named by the portrait zip id of that URL.
		File unpacked = new File(Global.getZipFileDir(), PieUtilities.getZipFileId(PieUtilities.ZIPFILE_PORTRAIT, zipUrl));
		unpacked.createNewFile();
		// A plain file at that path does not count; only a directory does.
		assertFalse(Global.isDownloadedZipFile(zipUrl));
		unpacked.delete();
		unpacked.mkdirs();
		assertTrue(Global.isDownloadedZipFile(zipUrl));

		// the second activity's date is not yyyy-MM-dd: parsing stops with the first
		List<com.calvadex.util.Activity> activities = Global.getActivityList(ACTIVITIES);
		assertEquals(1, activities.size());
		assertEquals("t1", activities.get(0).getTitle());
		// A relative url gains the API_END_POINT prefix.
		assertEquals(Global.API_END_POINT + "/u1", activities.get(0).getUrl());

		// The MD5 of "abc" is a well-known digest; its hex form here is lowercase with no
		// separators.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Global.bytesToHexStringWithoutSpace(Global.MD5("abc".getBytes("UTF-8"))));
	}

	@Test
	public void globalLoadsPhotosFromTheImageFolderAndReleasesBitmaps() throws Exception {
		String url = "http://203.0.113.10/files/a05.png";
		String imageId = PieUtilities.getImageId(PieUtilities.IMAGE_PORTRAIT, url);
		// A 4 by 3 PNG is placed in the image folder under the id derived from the URL.
		try (FileOutputStream out = new FileOutputStream(new File(Global.getImageFileDir(), imageId))) {
			Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Map<String, ImageView> views = new HashMap<String, ImageView>();
		ImageView view = new ImageView(context);
		// loadPhoto registers the view under the image id, sets the decoded picture on it and puts
		// it in the image cache.
		Global.loadPhoto(views, view, url);
		assertSame(view, views.get(imageId));
		assertNotNull(view.getDrawable());
		assertNotNull(Global.getImageCache().get(imageId));
		// evicted while still shown: not recycled
		Global.getImageCache().evictAll();
		assertFalse(((BitmapDrawable) view.getDrawable()).getBitmap().isRecycled());

		Map<String, Bitmap> icons = new HashMap<String, Bitmap>();
		// The overload with a bitmap map also keeps the decoded bitmap there under the same id;
		// releaseBitmaps recycles each one and empties the map.
		Global.loadPhoto(views, icons, new ImageView(context), url);
		Bitmap icon = icons.get(imageId);
		Global.releaseBitmaps(icons);
		assertTrue(icon.isRecycled());
		assertTrue(icons.isEmpty());
	}

	@Test
	public void pieUtilitiesHelpers() throws Exception {
		// Radix 16 reads ff as 255.
		assertEquals(255, PieUtilities.getInt(16, "ff"));
		assertEquals(1.5f, PieUtilities.getFloat("1.5"), 0);
		assertEquals("中文", PieUtilities.getUTF8String(PieUtilities.getUTF8Bytes("中文")));
		// Spaces and non-ASCII text are percent-encoded from their UTF-8 bytes, an existing %2F
		// stays, and ?, &, = and parentheses are left alone.
		assertEquals("http://h.com/a%20b/c%2Fd/%E4%B8%AD?x=1&y=(2)", PieUtilities.escapeUrl("http://h.com/a b/c%2Fd/中?x=1&y=(2)"));
		// A % not followed by two hex digits becomes %25: %zz gives %25zz, the next % is followed
		// by %4 and gives %25, and the final %41 is a valid escape and stays.
		assertEquals("http://h.com/a%25zz%25%41", PieUtilities.escapeUrl("http://h.com/a%zz%%41"));
		File file = new File(context.getFilesDir(), "sub/f.bin");
		// The file lives in a subfolder; saving must succeed, and the same three bytes must read
		// back.
		assertTrue(PieUtilities.saveToFile(file, new byte[] { 1, 2, 3 }));
		assertArrayEquals(new byte[] { 1, 2, 3 }, PieUtilities.dataOfFile(file));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", PieUtilities.md5("abc"));
		// An image id is the portrait prefix p_ followed by the MD5 of the URL, so "abc" gives the
		// digest above.
		assertEquals("p_900150983cd24fb0d6963f7d28e17f72", PieUtilities.getImageId(PieUtilities.IMAGE_PORTRAIT, "abc"));
		// The type is read back from the app_ prefix of an id.
		assertEquals(PieUtilities.IMAGE_APP_ICON, PieUtilities.getImageType("app_1"));
		// With a null cipher the salted output must not show the plain words, and the same salt
		// decrypts it.
		String secret = new String(PieUtilities.encrypt(null, "你好 world", "salt"), "UTF-8");
		assertFalse(secret.contains("world"));
		assertEquals("你好 world", PieUtilities.decrypt(null, secret, "salt"));
		// With TeaCipher a byte array survives the round trip.
		assertArrayEquals(new byte[] { 9, 8 }, PieUtilities.decrypt(new TeaCipher(), PieUtilities.encrypt(new TeaCipher(), new byte[] { 9, 8 }, "s"), "s"));
		assertTrue(PieUtilities.isEmailValid("a.b@c-d.com"));
		// a@b fails while a.b@c-d.com passes.
		assertFalse(PieUtilities.isEmailValid("a@b"));
		// A one-degree step in longitude along the equator, checked to within 0.001.
		assertEquals(111.319, PieUtilities.getDistance(0, 0, 0, 1), 0.001);
	}

	@Test
	public void pieUtilitiesFallBackOnBadInput() {
		// An unparsable string returns the given default.
		assertEquals(7, PieUtilities.getInt("x", 7));
		// A null text encrypts to an empty array, and an empty string decrypts to null.
		assertEquals(0, PieUtilities.encrypt(null, (String) null, "s").length);
		assertNull(PieUtilities.decrypt(null, "", "s"));
		String secret = new String(PieUtilities.encrypt(null, "text", "salt"));
		// another salt gives another key: the text comes back as it was given
		assertEquals(secret, PieUtilities.decrypt(null, secret, "other"));
	}

	@Test
	public void flipShowsTheOtherViewAndCallsBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout container = new FrameLayout(activity);
		View from = new View(activity), to = new View(activity);
		to.setId(7);
		to.setVisibility(View.GONE);
		container.addView(from);
		container.addView(to);
		activity.setContentView(container);
		container.setClickable(true);
		final List<Integer> ended = new ArrayList<Integer>();
		PieUtilities.flipFromLeft(container, from, to, new PieUtilities.RotationCallback() {
			public void onRotationEnd(int viewId) {
				ended.add(viewId);
			}
		});
		// Advances the main looper in 100 ms steps, at most 30 times, until the callback has
		// fired.
		for (int i = 0; i < 30 && ended.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(View.GONE, from.getVisibility());
		assertEquals(View.VISIBLE, to.getVisibility());
		// The callback gets the id of the view flipped to, here 7.
		assertEquals("[7]", ended.toString());
		// The container was made clickable before the flip and must be clickable again after it.
		assertTrue(container.isClickable());
	}
}
