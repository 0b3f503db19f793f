/*
 * Replaces the app's three outside servers (the content server 203.0.113.10, the weather site
 * 61.4.185.48:81 / www.weather.com.cn and the geocoding service maps.google.com) with one local
 * server on 127.0.0.1. A stand-in for the tests and the start runner only: the app reaches it
 * through the HTTP proxy setting (http.proxyHost / http.proxyPort), so requests arrive with the
 * absolute URL and are dispatched on their host, or by path when sent to this server itself.
 */
package com.calvadex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServers {
	private static HttpServer server;
	private static ExecutorService pool;

	/** Starts the server on a free port (once); later calls return the running port. */
	public static int start() {
		return start(0);
	}

	static synchronized int start(int port) {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			});
			server.setExecutor(pool);
			server.createContext("/", StubServers::handle);
			server.start();
		}
		int p = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(p));
		return p;
	}

	/** Stops the server; votes, shares and the city of setCity are forgotten. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
		}
		ContentServer.reset();
		WeatherServer.setCity(null);
	}

	public static void main(String[] args) {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub servers on 127.0.0.1:" + port);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			String path = uri.getPath();
			boolean weather = host.equals("61.4.185.48") || host.equals("www.weather.com.cn");
			boolean geocode = host.equals("maps.google.com");
			// 发给本服务器自己的请求按路径分派，默认是内容服务器
			if (!weather && !geocode && !host.equals("203.0.113.10")) {
				weather = path.equals("/g/") || path.startsWith("/weather/");
				geocode = path.startsWith("/maps/");
			}
			if (weather)
				WeatherServer.handle(ex, path);
			else if (geocode)
				GeocodeServer.handle(ex, path, uri.getRawQuery());
			else
				ContentServer.handle(ex, path);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, null, new byte[0]);
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** A file of the class path, or null when there is none. */
	static byte[] resource(String name) throws IOException {
		try (InputStream in = StubServers.class.getClassLoader().getResourceAsStream(name)) {
			return in == null ? null : in.readAllBytes();
		}
	}
}
