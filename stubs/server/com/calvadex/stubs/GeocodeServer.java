/*
 * Replaces the geocoding service http://maps.google.com/maps/api/geocode/json: a stand-in for the
 * tests and the start runner. latlng=<lat>,<lng> answers {"results":[...]} with every place of
 * stubs/places.json, nearest first (Geocoder keeps the first maxResults); a missing or bad latlng
 * answers no results.
 */
package com.calvadex.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Answers a reverse-geocode request by sorting every place of stubs/places.json by great-circle
 * angle from latlng, nearest first. Unlike Google's Geocoding API, the reply has no status field,
 * and a missing or bad latlng gives empty results instead of an error status.
 */
public class GeocodeServer {
	private static JsonArray places;

	static void handle(HttpExchange ex, String path, String query) throws IOException {
		if (!path.equals("/maps/api/geocode/json")) {
			StubServers.send(ex, 404, null, new byte[0]);
			return;
		}
		synchronized (GeocodeServer.class) {
			if (places == null)
				places = new JsonParser().parse(new String(StubServers.resource("stubs/places.json"),
						StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("places");
		}
		List<JsonObject> sorted = new ArrayList<>();
		try {
			String latlng = null;
			for (String p : (query == null ? "" : query).split("&"))
				if (p.startsWith("latlng="))
					latlng = URLDecoder.decode(p.substring(7), StandardCharsets.UTF_8);
			String[] ll = latlng.split(",");
			double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
			for (JsonElement e : places)
				sorted.add(e.getAsJsonObject());
			sorted.sort(Comparator.comparingDouble(o -> distance(o, lat, lng)));
		} catch (RuntimeException e) {
			sorted.clear();
		}
		JsonArray results = new JsonArray();
		for (JsonObject o : sorted)
			results.add(o);
		JsonObject reply = new JsonObject();
		reply.add("results", results);
		StubServers.send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** 球面距离（弧度） */
	private static double distance(JsonObject place, double lat, double lng) {
		JsonObject loc = place.getAsJsonObject("geometry").getAsJsonObject("location");
		double a = Math.toRadians(lat), b = Math.toRadians(loc.get("lat").getAsDouble());
		double d = Math.toRadians(loc.get("lng").getAsDouble() - lng);
		return Math.acos(Math.min(1, Math.sin(a) * Math.sin(b) + Math.cos(a) * Math.cos(b) * Math.cos(d)));
	}
}
