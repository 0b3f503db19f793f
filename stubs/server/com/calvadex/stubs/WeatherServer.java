/*
 * Replaces the weather site (http://61.4.185.48:81/g/ and http://www.weather.com.cn/weather/<id>.shtml):
 * a stand-in for the tests and the start runner. /g/ names the current city of stubs/weather.json
 * (or the one setCity chose) as `var id=<id>;`; the city page is built from the data in the shape
 * WeatherParse and Global read. An unknown id answers 404.
 */
package com.calvadex.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class WeatherServer {
	private static JsonObject data;
	private static volatile String city;

	/** The city /g/ answers; null goes back to the data's current city. */
	public static void setCity(String id) {
		city = id;
	}

	static void handle(HttpExchange ex, String path) throws IOException {
		synchronized (WeatherServer.class) {
			if (data == null)
				data = new JsonParser().parse(new String(StubServers.resource("stubs/weather.json"),
						StandardCharsets.UTF_8)).getAsJsonObject();
		}
		String body = null;
		if (path.equals("/g/")) {
			String id = city != null ? city : data.get("current").getAsString();
			body = "var ip=\"127.0.0.1\";var id=" + id + ";";
		} else if (path.startsWith("/weather/") && path.endsWith(".shtml")) {
			String id = path.substring(9, path.length() - 6);
			for (JsonElement e : data.getAsJsonArray("cities"))
				if (e.getAsJsonObject().get("id").getAsString().equals(id))
					body = page(e.getAsJsonObject());
		}
		if (body == null)
			StubServers.send(ex, 404, null, new byte[0]);
		else
			StubServers.send(ex, 200, path.equals("/g/") ? "application/javascript; charset=utf-8"
					: "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	/** 城市页：标题、生活指数时间，指数块左右交替 */
	private static String page(JsonObject c) {
		String name = c.get("name").getAsString();
		StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\" /><title>")
				.append(name).append("天气</title></head>\n<body>\n<div class=\"city\"><h1>").append(name)
				.append("<span>").append(c.get("id").getAsString()).append("</span></h1></div>\n")
				.append("<div class=\"lifeindex\"><h1 class=\"title\">今日生活指数 ")
				.append(c.get("time").getAsString()).append("</h1>\n");
		int i = 0;
		for (JsonElement e : c.getAsJsonArray("indexes")) {
			JsonObject x = e.getAsJsonObject();
			sb.append("<dl style=\"float: ").append(i++ % 2 == 0 ? "left" : "right").append(";\">\n")
					.append("<dt><img src=\"").append(x.get("icon").getAsString()).append("\" /></dt>\n")
					.append("<dd><h2><a href=\"/zs/").append(c.get("id").getAsString())
					.append(".shtml\" target=\"_blank\">").append(x.get("title").getAsString())
					.append("<b class=\"level\">").append(x.get("level").getAsString()).append("</b></a></h2>\n")
					.append("<blockquote>").append(x.get("text").getAsString()).append("</blockquote></dd>\n</dl>\n");
		}
		return sb.append("</div>\n</body></html>\n").toString();
	}
}
