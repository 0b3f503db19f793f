/*
 * Types each number into the console's field and clicks its button, then checks what NetInterface
 * logs under its class name as tag: entry 1 is the address called and entry 2 the reply. A
 * ProxySelector put in place for the run records whether any connection was set up on the main
 * looper's thread. The finally block restores the system selector so later tests are unaffected.
 */
package com.calvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calvadex.net.NetInterface;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Job 13: the console's numbers 0-11 fire their NetInterface call at the replacement; 12 and an empty field fire none. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public AppTestSupport app = new AppTestSupport();

	private static List<ShadowLog.LogItem> logs() {
		// Only entries tagged with NetInterface's class name count; fire clears the log first, so
		// entries 1 and 2 always belong to the latest click.
		return ShadowLog.getLogsForTag(NetInterface.class.getName());
	}

	private static void fire(EditText type, View btn, String text) {
		ShadowLog.clear();
		type.setText(text);
		btn.performClick();
	}

	@Test
	public void eachNumberFiresItsCall() {
		// 请求不在主线程上发出：代理的选择记下发请求的线程
		ProxySelector system = ProxySelector.getDefault();
		boolean[] onMainThread = { false };
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// select runs while a connection is being set up, on whichever thread sends the
				// request; the |= keeps the flag true once any call is seen on the main thread.
				onMainThread[0] |= Looper.myLooper() == Looper.getMainLooper();
				return system.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				system.connectFailed(uri, address, e);
			}
		});
		try {
			fireEachNumber();
		} finally {
			ProxySelector.setDefault(system);
		}
		assertFalse(onMainThread[0]);
	}

	private static void fireEachNumber() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText type = (EditText) main.findViewById(R.id.type);
		View btn = main.findViewById(R.id.btn);
		String[] calls = { "SyncProducts", "SyncDate", "commitVote", "shareWith", "SyncArticles", "SyncHotSpot",
				"SyncHotSpotDetailFromList", "SyncHotSpotDetailWithDate", "SyncArticleRelated", "SyncPics", "SyncVideo",
				"SyncVedioRelated" };
		for (int n = 0; n < calls.length; n++) {
			fire(type, btn, String.valueOf(n));
			// NetInterface 记下请求体、地址和回复；请求在后台线程上发出
			AppTestSupport.waitFor(() -> logs().size() >= 3);
			// calls[n] is the method that number n maps to; for example 5 must give an address
			// ending in SyncHotSpot/.
			assertEquals("http://203.0.113.10/beauty/root/index.php/beauty/" + calls[n] + "/", logs().get(1).msg);
			assertTrue(logs().get(2).msg, logs().get(2).msg.startsWith("\n[{\"status\":\"0\""));
		}
		// 12、空着或不是数字：什么也不发，之后的 1 只发它自己的请求
		fire(type, btn, String.valueOf(calls.length));
		type.setText("");
		btn.performClick();
		type.setText("1");
		btn.performClick();
		AppTestSupport.waitFor(() -> logs().size() >= 3);
		assertEquals("http://203.0.113.10/beauty/root/index.php/beauty/SyncDate/", logs().get(1).msg);
		// The log is not cleared between the 12, the empty field and the 1, so exactly 3 entries
		// after the 1 shows that the two earlier clicks logged nothing.
		assertEquals(3, logs().size());
	}
}
