/*
 * Exercises NetInterface's static calls and NetInterfaceWithUI. A successful call must return
 * status "0" and an empty message, with the response array held as a JSON string in getOthers; the
 * test checks that array's first object. Blank, malformed or empty replies must come back as
 * status "1" with an empty message. For replies the replacement server does not give, fakeServer
 * starts a local HTTP server on a free port that answers every path with the static reply and sets
 * http.proxyPort to that server. The reply is read at request time, so setting it before each call
 * changes the next answer.
 */
package com.calvadex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Dialog;

import com.calvadex.AppTestSupport;
import com.calvadex.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 16: the thirteen calls against the replacement, the failure result, NetInterfaceWithUI's listener. */
@RunWith(RobolectricTestRunner.class)
public class NetInterfaceTest {

	@Rule
	public AppTestSupport app = new AppTestSupport();

	/**
	 * Read by fakeServer's handler; set before each call to choose its answer.
	 */
	private static String reply;

	@Test
	public void thirteenCallsReturnTheResponseArray() throws Exception {
		new NetInterface();
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), first(NetInterface.syncDate()).getString("date"));
		assertEquals("http://203.0.113.10/files/bg_20130128_1.png", first(NetInterface.syncCalendarBg("20130128", 1)).getString("picUrl"));
		NetInterfaceStatusDataStruct articles = NetInterface.syncArticles(1, 3);
		// A page size of 3 comes back as a three-element array, and the first entry also carries
		// the total count of 25.
		assertEquals(3, new JSONArray((String) articles.getOthers()).length());
		assertEquals("A0004", first(articles).getString("articleUri"));
		assertEquals(25, first(articles).getInt("totalCount"));
		assertEquals("A0007", first(NetInterface.syncArticleRelated(1, 2, "A0001")).getString("articleUri"));
		assertEquals("P0004", first(NetInterface.syncProducts(1, 3)).getString("productUri"));
		assertEquals("H0003", first(NetInterface.syncHotSpot(1, 2)).getString("hotSpotIndex"));
		assertEquals("元宵节发型：今日热点第一段。", first(NetInterface.syncHotSpotDetail("H0002")).getString("content"));
		assertEquals("情人节约会妆：今日热点第一段。", first(NetInterface.syncHotSpotDetailWithDate("20130129")).getString("content"));
		assertEquals("C0006", first(NetInterface.syncPics(1, 5)).getString("pictureUri"));
		assertEquals("V0003", first(NetInterface.syncVideo(1, 2)).getString("videoUri"));
		assertEquals("V0004", first(NetInterface.syncVedioRelated(0, 5, "V0001")).getString("videoUri"));
		assertEquals(4, first(NetInterface.commitVote("P0001")).getInt("recommIndex"));
		assertEquals(1, first(NetInterface.shareWith("V0001", "TBLOG")).getInt("shareCount"));
	}

	@Test
	public void blankMalformedOrEmptyReplyIsStatusOne() throws Exception {
		new NetInterface();
		failed(NetInterface.syncArticles(99, 20)); // 替代服务器：response 为空
		HttpServer server = fakeServer();
		try {
			// The five bodies are empty, whitespace only, not JSON, an object instead of an array,
			// and an array whose element has no response.
			for (String r : Arrays.asList("", " \n", "<html>", "{\"status\":\"0\",\"response\":[1]}", "[{\"status\":\"0\",\"message\":\"\"}]")) {
				reply = r;
				failed(NetInterface.syncDate());
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void withUIReportsStatusThenStruct() throws Exception {
		// Both finish overloads append to this list, so its order records which one was called
		// when.
		final List<Object> calls = new ArrayList<Object>();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		NetInterfaceWithUI ui = new NetInterfaceWithUI(activity,
				new NetInterfaceWithUI.NetInterfaceListener() {
					public void finish(NetInterfaceStatusDataStruct s) {
						calls.add(s);
					}

					public void finish(String status) {
						calls.add(status);
					}
				});
		ui.syncDate(true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Success reports the status string first, then the struct, and the dialog shown for true
		// must be dismissed afterwards.
		AppTestSupport.waitFor(() -> calls.size() == 2 && !dialog.isShowing());
		assertEquals("0", calls.get(0));
		assertEquals("0", ((NetInterfaceStatusDataStruct) calls.get(1)).getStatus());

		// 服务器代码 SV0004：先报代码，再报状态和结果
		calls.clear();
		HttpServer server = fakeServer();
		try {
			// A failing reply carrying a server code, given by the fake server.
			reply = "[{\"status\":\"1\",\"message\":\"SV0004\",\"response\":[{}]}]";
			ui.syncDate(false);
			AppTestSupport.waitFor(() -> calls.size() == 3);
			// without a listener the dialog is still dismissed
			new NetInterfaceWithUI(activity, null).syncDate(true);
			Dialog shown = ShadowDialog.getLatestDialog();
			AppTestSupport.waitFor(() -> !shown.isShowing());
		} finally {
			server.stop(0);
		}
		// Checked after the server stops; the call with a null listener adds nothing, so the list
		// still holds the three callbacks.
		assertEquals(Arrays.asList("SV0004", "1"), calls.subList(0, 2));
		assertEquals("SV0004", ((NetInterfaceStatusDataStruct) calls.get(2)).getMessage());
	}

	/**
	 * Asserts success and returns element 0 of the response array held as a string in getOthers.
	 */
	private static JSONObject first(NetInterfaceStatusDataStruct s) throws Exception {
		assertEquals("0", s.getStatus());
		assertEquals("", s.getMessage());
		return new JSONArray((String) s.getOthers()).getJSONObject(0);
	}

	/**
	 * Asserts the failure form, status "1" and an empty message, and leaves getOthers unchecked.
	 */
	private static void failed(NetInterfaceStatusDataStruct s) {
		assertEquals("1", s.getStatus());
		assertEquals("", s.getMessage());
	}

	/** 代替服务器给出 reply 的内容，代理设置指向它 */
	private static HttpServer fakeServer() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] b = reply.getBytes(StandardCharsets.UTF_8);
			// For HttpServer a length of -1 means no body, while 0 would mean a chunked body of
			// unknown length, so the empty reply goes out with no body at all.
			ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		// Port 0 above made the system pick a free port; the proxy port setting now names this
		// server.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}
}
