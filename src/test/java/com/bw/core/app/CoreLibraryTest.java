/*
 * Exercises the core library under Robolectric: JSON reading into plain values, the queued SQLite
 * task manager and its helper, unzipping into a folder, version comparison, device and storage
 * lookups, view size reading, the Wi-Fi scan and crash handling. The rule gives each test fresh
 * server data before it and clears the app's static singletons after it. The database tests share
 * the application's pictures table through SQLiteTaskManager and BMApplication.mHelper, so each
 * one starts from the empty table that the cleared singletons leave.
 */
package com.bw.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.bw.core.json.JsonCore;
import com.bw.core.json.JsonParser;
import com.bw.core.json.JsonUtils;
import com.bw.core.net.wifi.WIFIAdminView;
import com.bw.core.sqlite.RFGSqliteHelper;
import com.bw.core.sqlite.SQLiteTaskManager;
import com.bw.core.util.ApplactionCrashHandler;
import com.bw.core.util.DeviceUtils;
import com.bw.core.util.ReadStorageUtil;
import com.bw.core.util.SoftVerCompare;
import com.bw.core.util.UnZipLib;
import com.bw.core.util.ViewSizeInfoUtil;
import com.calvadex.AppTestSupport;
import com.calvadex.BMApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Jobs 18-21 and 27: the core library's JSON, SQLite, unzip, device and service calls. */
@RunWith(RobolectricTestRunner.class)
public class CoreLibraryTest {

	/**
	 * Resets server data before each test and clears the static state of the database helpers
	 * after it; this is why each test's getInstance call gets a new manager.
	 */
	@Rule
	public AppTestSupport app = new AppTestSupport();

	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * A one-entry map, the form in which JsonCore returns a JSON object, so parsed results can be
	 * compared to it through Map equality.
	 */
	private static Map<String, Object> map(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(key, value);
		return m;
	}

	@Test
	public void jsonCoreGivesPlainValuesAndJsonUtilsReadsKeysAndIndexes() throws Exception {
		// Whole numbers come back as Long and decimals as Double, because Long.equals fails on an
		// Integer; JSON null becomes Java null, objects become maps and arrays become lists, all
		// nested the same way.
		assertEquals(Arrays.asList(3L, 2.5, "s", true, null, map("a", Arrays.asList(1L, map("b", "c")))),
				JsonCore.getList("[3, 2.5, \"s\", true, null, {\"a\":[1,{\"b\":\"c\"}]}]"));
		// The int 0 is written out as a bare number, not as a quoted string.
		assertEquals("[{\"index\":0}]", JsonCore.bean2Json(Collections.singletonList(map("index", 0))));
		JsonUtils object = new JsonUtils("{\"s\":\"x\",\"i\":7,\"b\":true,\"f\":1.5,\"a\":[1,2]}");
		assertEquals("x", object.getString("s"));
		assertEquals(7, object.getInt("i"));
		assertTrue(object.getBoolean("b"));
		assertEquals(1.5, object.getFloat("f"), 0);
		assertEquals(2, object.getJsonArray("a").length());
		// Over a top-level array, the two-argument getters take an index, so ("s", 1) reads the
		// second object and gives z.
		JsonUtils array = new JsonUtils(new ByteArrayInputStream("[{\"s\":\"y\"},{\"s\":\"z\",\"i\":2}]".getBytes("UTF-8")));
		assertEquals("z", array.getString("s", 1));
		assertEquals(2, array.getInt("i", 1));
		assertEquals(2, array.getList().size());
		// A lone object becomes a one-element list holding that JSONObject.
		assertEquals("v", ((JSONObject) new JsonParser("{\"k\":\"v\"}".getBytes("UTF-8")).getList().get(0)).getString("k"));
		// a character split by the end of the first 1 MiB read stays whole
		byte[] big = ("[\"" + "a".repeat(1024 * 1024 - 3) + "中\"]").getBytes("UTF-8");
		// The prefix [" is 2 bytes and there are 1048573 a's, making 1048575 bytes, so the three
		// UTF-8 bytes of the last character start at the final byte of the first 1048576-byte read
		// and end in the next read.
		assertTrue(((String) new JsonParser(new ByteArrayInputStream(big)).getList().get(0)).endsWith("a中"));
	}

	@Test
	public void jsonReadersRefuseOtherTypesBadTextAndFailedReads() throws Exception {
		// Every read of this stream throws, which makes a read fail partway through the input.
		InputStream failing = new InputStream() {
			public int read() throws IOException {
				throw new IOException();
			}
		};
		// 1048577 spaces: the good input fills a whole 1 MiB read with one byte left over, so the
		// failure surfaces only on a later read.
		byte[] spaces = " ".repeat(1024 * 1024 + 1).getBytes("UTF-8");
		// An Integer, an empty string, a truncated array and a stream that fails mid-read must
		// each end in IllegalArgumentException from the constructor; both parse errors and read
		// errors surface as that one type.
		for (Object bad : new Object[] { 1, "", "[1,", new SequenceInputStream(new ByteArrayInputStream(spaces), failing) }) {
			try {
				new JsonParser(bad);
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
		// A key holding JSON null and a key that is absent both come back as null instead of
		// throwing.
		JSONObject o = new JSONObject("{\"n\":null}");
		assertNull(JsonUtils.jsonObjectGetString(o, "n"));
		assertNull(JsonUtils.jsonObjectGetJSONArray(o, "missing"));
	}

	/**
	 * Turns each row into "col0:col1" using getString, which gives numbers in text form (a count
	 * of 1 reads "1"), and closes the cursor, so callers pass cursors straight in.
	 */
	private static List<String> rows(Cursor c) {
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			rows.add(c.getString(0) + ":" + c.getString(1));
		}
		c.close();
		return rows;
	}

	@Test
	public void taskManagerRunsQueuedStatementsAndQueries() {
		// the application's manager, made by DBHelper over RFGSqliteHelper
		SQLiteTaskManager m = SQLiteTaskManager.getInstance(context, null, 1, null);
		String[] cols = { "content", "recommIndex", "pictureUri" };
		// The apostrophe in O'Neil checks quoting: the later query returns O'Neil:3 intact.
		m.insert("pictures", cols, new Object[] { "O'Neil", 3, "u1" });
		m.insert("pictures", cols, new Object[] { "b", 5, "u2" });
		m.insert("pictures", cols, new Object[] { "c", 5, "u3" });
		m.insert("pictures", cols, new Object[] { "d", 1, "u4" });
		// Inserts are only queued; the table stays empty until excuteTask runs the queue.
		assertEquals(0, rows(m.queryAll("pictures")).size());
		assertTrue(m.excuteTask());
		m.update("pictures", new String[] { "content" }, new Object[] { "B" }, "pictureUri", "u2");
		// An update may set a column to null; the count that follows finds exactly one such row,
		// u4.
		m.update("pictures", new String[] { "content" }, new Object[] { null }, "pictureUri", "u4");
		m.delete("pictures", "pictureUri", "u3");
		assertTrue(m.excuteTask());
		// After the second run the table holds u1 (O'Neil, 3), u2 (B, 5) and u4 (null, 1); u3 was
		// deleted.
		assertEquals(Arrays.asList("1:u4"), rows(m.query("select count(*), pictureUri from pictures where content is null")));
		// recommIndex >= 3, highest first: B at 5, then O'Neil at 3; u4 at 1 is left out.
		assertEquals(Arrays.asList("B:5", "O'Neil:3"), rows(m.query("pictures", new String[] { "content", "recommIndex" },
				"recommIndex", SQLiteTaskManager.OPERATOR_MOREOREQUAL, 3, "recommIndex", "desc", null)));
		m.insert("pictures", cols, new Object[] { "e", 3, "u5" });
		// This run only has to land u5 for the grouping below, so its result goes unchecked.
		m.excuteTask();
		// Rows are now u1 and u5 at 3, u2 at 5, u4 at 1; grouping over recommIndex > 0 in
		// ascending order gives 1:1, 3:2 and 5:1.
		assertEquals(Arrays.asList("1:1", "3:2", "5:1"), rows(m.query("pictures", new String[] { "recommIndex", "count(*)" },
				"recommIndex", SQLiteTaskManager.OPERATOR_MORETHAN, 0, "recommIndex", "asc", "recommIndex")));
		// mHelper runs the statement at once, outside the manager's queue; it removes u4, the one
		// row below 3.
		BMApplication.mHelper.excute("delete from pictures where recommIndex < 3");
		// Of the groups left, only 3 (u1 and u5) has more than one row; 5 has one.
		assertEquals(Arrays.asList("3:2"), rows(BMApplication.mHelper.query("select recommIndex, count(*) from pictures group by recommIndex having count(*) > 1")));
		// deleteAll takes effect without excuteTask, as the empty query right after shows.
		m.deleteAll("pictures");
		assertEquals(0, rows(m.queryAll("pictures")).size());
	}

	@Test
	public void storingOnOneThreadWhileAnotherQueriesEndsOnBoth() throws Exception {
		// The writer inserts 300 rows one statement at a time while the reader keeps counting, to
		// show neither thread blocks the other forever on the shared helper.
		Thread writer = new Thread(() -> {
			for (int i = 0; i < 300; i++) {
				BMApplication.mHelper.excute("insert into pictures (pictureUri) values ('u" + i + "')");
			}
		});
		Thread reader = new Thread(() -> {
			while (writer.isAlive()) {
				BMApplication.mHelper.query("select count(*) from pictures").close();
			}
		});
		// Daemon threads do not hold the JVM open if they hang, and the rule's after step waits
		// only for non-daemon workers, so it skips them.
		writer.setDaemon(true);
		reader.setDaemon(true);
		writer.start();
		reader.start();
		// The writer gets 20 seconds; the reader then needs at most one more loop, since it stops
		// polling once the writer is dead.
		writer.join(20000);
		reader.join(1000);
		assertFalse(writer.isAlive() || reader.isAlive());
		// 300 rows, and as strings u0 sorts before every other value from u1 to u299.
		assertEquals(Arrays.asList("300:u0"), rows(BMApplication.mHelper.query("select count(*), min(pictureUri) from pictures")));
	}

	@Test
	public void failedTaskKeepsTheQueueUntilCleared() throws Exception {
		// One valid insert is queued ahead of a statement on a table that does not exist.
		SQLiteTaskManager m = SQLiteTaskManager.getInstance(context, null, 1, null);
		m.insert("pictures", new String[] { "pictureUri" }, new Object[] { "u1" });
		m.excuteSql("insert into nosuchtable values (1)");
		// The failure fails the whole run: the second call fails again, so the queue is kept, and
		// the valid insert queued first does not reach the table.
		assertFalse(m.excuteTask());
		assertFalse(m.excuteTask());
		assertEquals(0, rows(m.queryAll("pictures")).size());
		// clear drops the queued statements, after which excuteTask succeeds.
		SQLiteTaskManager.clear();
		assertTrue(m.excuteTask());

		// a table that fails to create leaves the database uncreated, and the next open creates it
		Field single = RFGSqliteHelper.class.getDeclaredField("rfgSqliteHelper");
		single.setAccessible(true);
		single.set(null, null);
		// The second statement is not valid SQL, so creating the tables fails after table a.
		RFGSqliteHelper.setTableList(new ArrayList<String>(Arrays.asList("create table a (x)", "create tabel b (x)")));
		RFGSqliteHelper helper = RFGSqliteHelper.getInstance(context, "created.db", 1, null);
		try {
			// Even table a, whose statement was valid, is absent after the failed creation.
			helper.execSql("insert into a values (1)");
			fail();
		} catch (SQLiteException expected) {
		}
		// With a valid list, the next execSql on the same helper creates both tables, so the
		// insert into b succeeds.
		RFGSqliteHelper.setTableList(new ArrayList<String>(Arrays.asList("create table a (x)", "create table b (x)")));
		helper.execSql("insert into b values (1)");
	}

	/**
	 * Each entry's content is its own name in UTF-8, so a test can tell by content which entry was
	 * written to a file.
	 */
	private File zip(String... names) throws IOException {
		File f = File.createTempFile("zip", ".zip", context.getCacheDir());
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			for (String name : names) {
				z.putNextEntry(new ZipEntry(name));
				z.write(name.getBytes("UTF-8"));
			}
		}
		return f;
	}

	@Test
	public void unZipExtractsIntoTheFolder() throws Exception {
		File out = new File(context.getCacheDir(), "out"), a = new File(out, "d/a.txt");
		String zip = zip("d/", "d/a.txt").getPath();
		// With overwrite true, the d/ entry gives the folder and d/a.txt is written into it.
		assertTrue(UnZipLib.unZipToFolder(zip, out.getPath(), true));
		assertEquals("d/a.txt", new String(Files.readAllBytes(a.toPath()), "UTF-8"));
		// without overwrite an existing file stays as it is
		Files.write(a.toPath(), "kept".getBytes("UTF-8"));
		// Without overwrite, the file that already exists is left as it is, and the call still
		// reports true.
		assertTrue(UnZipLib.unZipToFolder(zip, out.getPath(), false));
		assertEquals("kept", new String(Files.readAllBytes(a.toPath()), "UTF-8"));
	}

	@Test
	public void unZipRefusesEntriesOutsideTheFolder() throws Exception {
		File out = new File(context.getCacheDir(), "out");
		// Both names climb out of the target folder through ..; the second aims at a sibling,
		// out2, whose path begins with the target's own path.
		for (String name : new String[] { "../evil.txt", "../out2/evil.txt" }) {
			try {
				UnZipLib.unZipToFolder(zip(name).getPath(), out.getPath(), true);
				fail(name);
			} catch (IOException expected) {
			}
			// Nothing is written outside the target before the IOException is thrown.
			assertFalse(name, new File(out, name).exists());
		}
	}

	@Test
	public void deviceStorageViewAndWifiHelpers() throws Exception {
		// Parts compare as numbers, so 9 < 10 puts 1.2.9 before 1.2.10, the reverse of plain
		// string order.
		assertTrue(SoftVerCompare.softVerCompareTo("1.2.0", "1.3.0") < 0);
		assertTrue(SoftVerCompare.softVerCompareTo("1.2.9", "1.2.10") < 0);
		// The _s variant gives the matching sign for the reversed pair.
		assertTrue(SoftVerCompare.softVerCompareTo_s("1.2.10", "1.2.9") > 0);
		assertEquals(0, SoftVerCompare.softVerCompareTo("1.2", "1.2"));
		assertEquals(0, SoftVerCompare.softVerCompareTo_s("1.2", "1.2"));

		assertEquals("1.0", DeviceUtils.getAppVersion());
		// Sets the SIM state on Robolectric's telephony shadow so that isSimExist sees a ready
		// SIM.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		assertTrue(DeviceUtils.isSimExist());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The call starts an ACTION_CALL intent with a tel: URI; the shadow records the intent
		// instead of dialling.
		DeviceUtils.call(activity, "10086");
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:10086", call.getAction() + " " + call.getDataString());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 100 blocks in total with 10 free and available; readSDcard reports the total, 100 times
		// the block size.
		ShadowStatFs.registerStats(ReadStorageUtil.getFileSystemPath(), 100, 10, 10);
		assertEquals(Environment.getExternalStorageDirectory().getPath(), ReadStorageUtil.getFileSystemPath());
		assertEquals(100L * ShadowStatFs.BLOCK_SIZE, ReadStorageUtil.readSDcard());

		View view = new View(context), other = new View(context);
		// Left 1, top 2, right 31, bottom 52 gives a width of 30 and a height of 50.
		view.layout(1, 2, 31, 52);
		other.layout(0, 0, 5, 7);
		// Both maps are taken before the pre-draw dispatch and are read only after it.
		Map<String, Integer> size = ViewSizeInfoUtil.getViewSizeInfo(view), otherSize = ViewSizeInfoUtil.getViewSizeInfo(other);
		view.getViewTreeObserver().dispatchOnPreDraw();
		other.getViewTreeObserver().dispatchOnPreDraw();
		assertEquals(Arrays.asList(2, 52, 50, 30), Arrays.asList(size.get(ViewSizeInfoUtil.TOP),
				size.get(ViewSizeInfoUtil.BOTTOM), size.get(ViewSizeInfoUtil.HEIGHT), size.get(ViewSizeInfoUtil.WIDTH)));
		// A second view gets its own map: 0 to 7 gives a height of 7.
		assertEquals(Integer.valueOf(7), otherSize.get(ViewSizeInfoUtil.HEIGHT));

		// A single scan result is placed in the Wi-Fi shadow ahead of the scan.
		ScanResult found = new ScanResult();
		found.SSID = "calvadex";
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(found));
		final List<String> scans = new ArrayList<String>();
		context.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				scans.add(intent.getAction());
			}
		}, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// Creating the view, then running the main looper, delivers exactly one scan-results
		// broadcast to the receiver.
		new WIFIAdminView(context);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, scans.size());
	}

	@Test
	public void crashServiceHandsItselfAndCrashHandlerPassesTheCrashOn() {
		CrashHandlerService service = Robolectric.buildService(CrashHandlerService.class).create().get();
		// The binder handed out by onBind returns the very service instance that created it.
		assertSame(service, ((CrashHandlerService.CrashServiceBinder) service.onBind(new Intent())).getService());
		List<Throwable> caught = new ArrayList<Throwable>();
		Throwable crash = new IllegalStateException();
		// The listener collects the throwable, so the check shows the handler passes the exact
		// same object on, once.
		ApplactionCrashHandler.getInstance().setOnUnCaughtExceptionListner(caught::add);
		ApplactionCrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
		assertEquals(Arrays.asList(crash), caught);
	}
}
