/*
 * Replaces the content server http://203.0.113.10: a stand-in for the tests and the start runner.
 * POST /beauty/root/index.php/beauty/<Name>/ with one JSON object answers
 * [{"status":"0","message":"","response":[...]}] computed from stubs/content.json; an unknown name
 * or a bad body gets a blank reply. GET /files/<name> serves stubs/files/<name> (404 if missing).
 *
 * index/count: index is a page number. ArticlesOper starts at 0 and showNext() adds 1 with count
 * 21, PicWallActivity adds 1 to current_page with count 30; so a reply holds the items
 * index*count .. index*count+count-1 of the list (none past its end). HomeOper's steps of 7 thus
 * ask from item 147 on its second call.
 * Related calls answer the other items of the same category as recommUri. Votes and shares live
 * in memory until reset() (or StubServers.stop()).
 */
package com.calvadex.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {
	private static final String PREFIX = "/beauty/root/index.php/beauty/";
	/** 可投票的列表和各自的 uri 键 */
	private static final String[][] KINDS = { { "articles", "articleUri" }, { "products", "productUri" },
			{ "pictures", "pictureUri" }, { "videos", "videoUri" } };
	private static JsonObject data;
	private static final Map<String, Integer> shares = new HashMap<>();
	private static final Map<String, Integer> votes = new HashMap<>();

	/** Reloads stubs/content.json, dropping votes and shares. */
	public static synchronized void reset() {
		try {
			data = new JsonParser().parse(new String(StubServers.resource("stubs/content.json"),
					StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		shares.clear();
		votes.clear();
	}

	static void handle(HttpExchange ex, String path) throws IOException {
		if (path.startsWith("/files/")) {
			sendFile(ex, path.substring(7));
			return;
		}
		if (!path.startsWith(PREFIX)) {
			StubServers.send(ex, 404, null, new byte[0]);
			return;
		}
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JsonArray response = null;
		try {
			response = call(path.substring(PREFIX.length()).replace("/", ""),
					new JsonParser().parse(body).getAsJsonObject());
		} catch (RuntimeException e) {
			// 坏的 JSON：空白回复
		}
		if (response == null) {
			StubServers.send(ex, 200, null, new byte[0]);
			return;
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("status", "0");
		reply.addProperty("message", "");
		reply.add("response", response);
		JsonArray wrap = new JsonArray();
		wrap.add(reply);
		StubServers.send(ex, 200, "application/json; charset=utf-8", wrap.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static synchronized JsonArray call(String name, JsonObject req) {
		if (data == null)
			reset();
		switch (name) {
		case "SyncArticles":
			return page(list("articles"), req);
		case "SyncArticleRelated":
			return page(related("articles", "articleUri", str(req, "recommUri")), req);
		case "SyncProducts":
			return page(list("products"), req);
		case "SyncHotSpot":
			return page(list("hotSpots"), req);
		case "SyncHotSpotDetailFromList":
			return paragraphs("hotSpotIndex", str(req, "hotSpotIndex"));
		case "SyncHotSpotDetailWithDate":
			return paragraphs("calendar", str(req, "calendar"));
		case "SyncPics":
			return page(list("pictures"), req);
		case "SyncVideo":
			return page(list("videos"), req);
		case "SyncVedioRelated":
			return page(related("videos", "videoUri", str(req, "recommUri")), req);
		case "commitVote":
			return vote(str(req, "recommUri"));
		case "shareWith":
			return share(str(req, "recommUri"), str(req, "shareWith"));
		case "SyncDate":
			return array(item("date", today()));
		case "SyncCalendarBg":
			return calendarBg(str(req, "date"), num(req, "deviceType", -1));
		default:
			return null;
		}
	}

	/** The items index*count .. index*count+count-1, as the app sees them. */
	private static JsonArray page(List<JsonObject> items, JsonObject req) {
		long index = num(req, "index", 0), count = num(req, "count", items.size());
		JsonArray out = new JsonArray();
		for (long i = Math.max(0, index * count); index >= 0 && i < Math.min(items.size(), index * count + count); i++) {
			JsonObject o = new JsonParser().parse(items.get((int) i).toString()).getAsJsonObject();
			o.remove("category");
			o.remove("paragraphs");
			if (o.has("articleUri"))
				o.addProperty("totalCount", list("articles").size());
			out.add(o);
		}
		return out;
	}

	private static List<JsonObject> list(String kind) {
		List<JsonObject> items = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray(kind))
			items.add(e.getAsJsonObject());
		return items;
	}

	private static JsonObject find(String kind, String key, String value) {
		for (JsonObject o : list(kind))
			if (o.get(key).getAsString().equals(value))
				return o;
		return null;
	}

	/** Other items of the kind in recommUri's category. */
	private static List<JsonObject> related(String kind, String key, String uri) {
		JsonObject item = find(kind, key, uri);
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : list(kind))
			if (item != null && o != item && o.get("category").equals(item.get("category")))
				out.add(o);
		return out;
	}

	private static JsonArray paragraphs(String key, String value) {
		JsonObject hot = find("hotSpots", key, value);
		return hot == null ? new JsonArray() : new JsonParser().parse(hot.getAsJsonArray("paragraphs").toString()).getAsJsonArray();
	}

	private static JsonObject votable(String uri) {
		for (String[] k : KINDS) {
			JsonObject o = find(k[0], k[1], uri);
			if (o != null)
				return o;
		}
		return null;
	}

	/** An item of the data counts on from its recommIndex; any other uri from 0. */
	private static JsonArray vote(String uri) {
		JsonObject o = votable(uri);
		int n = o == null ? votes.merge(uri, 1, Integer::sum) : o.get("recommIndex").getAsInt() + 1;
		if (o != null)
			o.addProperty("recommIndex", n);
		JsonObject r = item("recommUri", uri);
		r.addProperty("recommIndex", n);
		return array(r);
	}

	private static JsonArray share(String uri, String with) {
		JsonObject r = item("recommUri", uri);
		r.addProperty("shareWith", with);
		r.addProperty("shareCount", shares.merge(uri, 1, Integer::sum));
		return array(r);
	}

	/** Backgrounds of the date and device type; the date "today" in the data is the server's date. */
	private static JsonArray calendarBg(String date, long deviceType) {
		JsonArray out = new JsonArray();
		for (JsonObject o : list("calendarBgs")) {
			String d = o.get("date").getAsString().equals("today") ? today() : o.get("date").getAsString();
			if (d.equals(date) && o.get("deviceType").getAsLong() == deviceType) {
				JsonObject r = item("date", d);
				r.addProperty("deviceType", deviceType);
				r.addProperty("picUrl", o.get("picUrl").getAsString());
				out.add(r);
			}
		}
		return out;
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	private static JsonObject item(String key, String value) {
		JsonObject o = new JsonObject();
		o.addProperty(key, value);
		return o;
	}

	private static JsonArray array(JsonObject o) {
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	private static String str(JsonObject req, String key) {
		return req.has(key) && !req.get(key).isJsonNull() ? req.get(key).getAsString() : "";
	}

	private static long num(JsonObject req, String key, long def) {
		return req.has(key) && !req.get(key).isJsonNull() ? req.get(key).getAsLong() : def;
	}

	/** GET /files/<name>; a Range of bytes=N- answers the rest from N (a resumed download). */
	private static void sendFile(HttpExchange ex, String name) throws IOException {
		byte[] file = name.contains("/") || name.contains("..") ? null : StubServers.resource("stubs/files/" + name);
		if (file == null) {
			StubServers.send(ex, 404, null, new byte[0]);
			return;
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0;
		if (range != null && range.matches("bytes=\\d+-\\d*"))
			from = Integer.parseInt(range.substring(6, range.indexOf('-')));
		if (from > 0 && from < file.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
			StubServers.send(ex, 206, type, Arrays.copyOfRange(file, from, file.length));
		} else
			StubServers.send(ex, 200, type, file);
	}
}
