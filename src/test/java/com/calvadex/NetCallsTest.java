/*
 * Exercises the network helpers against local stub servers: the async image loader, plain GET and
 * file downloads, the image manager's download thread, and the geocoder. The stub servers start in
 * BeforeClass, before any test's application is created. Most checks wait with
 * AppTestSupport.waitFor, because the work finishes on other threads and reports through
 * drawables, broadcasts or a listener. One test runs its own HttpServer and sets http.proxyPort to
 * it, so it can decide when each reply comes back.
 */
package com.calvadex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;

import com.bw.core.net.http.HttpDownload;
import com.bw.core.net.http.HttpGetCoreJava;
import com.bw.core.util.AsyncImageLoader;
import com.calvadex.stubs.StubServers;
import com.calvadex.util.Address;
import com.calvadex.util.Geocoder;
import com.calvadex.util.Global;
import com.calvadex.util.ImageCacheLoader;
import com.calvadex.util.ImageManager;
import com.calvadex.util.PieUtilities;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.http.message.BasicNameValuePair;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Jobs 15, 17, 23 and 25: the calls that reach the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class NetCallsTest {

	private static final String FILES = "http://203.0.113.10/files/";

	/** ImageManager reads the proxy setting once, when the application starts. */
	@BeforeClass
	public static void proxyBeforeTheApplication() {
		StubServers.start();
	}

	@Rule
	public AppTestSupport app = new AppTestSupport();

	/**
	 * The Robolectric application supplies the files dir for downloads and receives the broadcast
	 * receivers the tests register.
	 */
	private final Application context = RuntimeEnvironment.getApplication();

	@Test
	public void asyncImageLoaderLoadsUrlsWithAndWithoutScheme() {
		ImageView full = new ImageView(context), bare = new ImageView(context);
		AsyncImageLoader loader = ImageCacheLoader.getImageCacheLoader().getAsyncLoader();
		// One url carries the http scheme and one does not; both views must end up with a
		// drawable, so the loader has to accept both forms.
		loader.load(FILES + "a01.png", full);
		loader.load("203.0.113.10/files/a02.png", bare);
		AppTestSupport.waitFor(() -> full.getDrawable() != null && bare.getDrawable() != null);
	}

	@Test
	public void sendGetAndDownloadsWriteTheFilesAndTellTheListener() throws Exception {
		// sendGet returns the reply body as a string, and the stub's reply ends with the id
		// assignment checked here.
		assertTrue(new HttpGetCoreJava().sendGet("http://61.4.185.48:81/g/").endsWith("var id=101010100;"));
		final List<String> calls = new ArrayList<String>();
		// The listener records each outcome in call order; the five downloads below must give
		// three successes followed by two failures.
		HttpDownload.setOnDownloadFinishedListner(new HttpDownload.OnDownloadFinshedLinstener() {
			public void onSuccess() {
				calls.add("success");
			}

			public void onFailure() {
				calls.add("failure");
			}
		});
		// These reference bytes come from the test resources; each successful download must match
		// them byte for byte.
		byte[] png = getClass().getClassLoader().getResourceAsStream("stubs/files/a01.png").readAllBytes();
		File get = new File(context.getFilesDir(), "get.png"), post = new File(context.getFilesDir(), "post.png");
		File part = new File(context.getFilesDir(), "part.png");
		// The last argument is the offset to start from, so 0 fetches the whole file.
		assertTrue(HttpDownload.download(FILES + "a01.png", get.getPath(), 0));
		assertTrue(HttpDownload.download(FILES + "a01.png", post.getPath(), 0, new BasicNameValuePair("k", "v")));
		// a resumed download: the file holds the first 100 bytes, the rest comes from offset 100
		Files.write(part.toPath(), Arrays.copyOf(png, 100));
		assertTrue(HttpDownload.download(FILES + "a01.png", part.getPath(), 100));
		// A url the server does not have returns false and fires onFailure.
		assertFalse(HttpDownload.download(FILES + "missing.png", new File(context.getFilesDir(), "x").getPath(), 0));
		// a file larger than the free space is not written
		ShadowStatFs.registerStats("/", 100, 100, 0);
		File full = new File(context.getFilesDir(), "full.png");
		assertFalse(HttpDownload.download(FILES + "a01.png", full.getPath(), 0));
		assertFalse(full.exists());
		assertEquals(Arrays.asList("success", "success", "success", "failure", "failure"), calls);
		assertArrayEquals(png, Files.readAllBytes(get.toPath()));
		assertArrayEquals(png, Files.readAllBytes(post.toPath()));
		assertArrayEquals(png, Files.readAllBytes(part.toPath()));
	}

	@Test
	public void imageManagerDownloadsIntoTheImageFolderAndAnnouncesIt() {
		// The id comes from the portrait type and the url; the same id names the saved file and is
		// carried in the broadcast extra.
		String url = FILES + "a03.png", id = PieUtilities.getImageId(PieUtilities.IMAGE_PORTRAIT, url);
		final List<String> ids = new ArrayList<String>();
		context.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				ids.add(intent.getStringExtra(ImageManager.EXTRA_OUT_IMAGE_ID));
			}
		}, new IntentFilter(ImageManager.ACTION_IMAGE_DOWNLOADED));
		// The first call finds no file, so it returns null and queues the download; after the
		// broadcast the file exists and a second call returns a bitmap.
		assertNull(Global.tryLoadBitmap(id, url));
		AppTestSupport.waitFor(() -> !ids.isEmpty());
		assertEquals(Arrays.asList(id), ids);
		assertTrue(new File(Global.getImageFileDir(), id).isFile());
		assertNotNull(Global.tryLoadBitmap(id, url));
	}

	@Test
	public void imageManagerGoesOnAfterErrorsAbortAllAndARestart() throws Exception {
		// The handler releases arrived when a /slow request reaches it, then blocks on hold, so
		// the test knows a download is under way and chooses when it ends.
		Semaphore arrived = new Semaphore(0), hold = new Semaphore(0);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/slow")) {
				arrived.release();
				hold.acquireUninterruptibly();
			}
			// Paths starting with /none get a 404; every other path gets 200 with a one-byte body.
			ex.sendResponseHeaders(path.startsWith("/none") ? 404 : 200, 1);
			ex.getResponseBody().write(1);
			ex.close();
		});
		server.start();
		// Port 0 lets the system pick a free port; the proxy port is set before the manager below
		// is built, so its requests to host h reach this handler, where getPath yields /none1,
		// /ok1 and so on.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		final List<String> ids = new ArrayList<String>();
		context.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				ids.add(intent.getStringExtra(ImageManager.EXTRA_OUT_IMAGE_ID));
			}
		}, new IntentFilter(ImageManager.ACTION_IMAGE_DOWNLOADED));
		Constructor<ImageManager> c = ImageManager.class.getDeclaredConstructor(Context.class);
		c.setAccessible(true);
		// The constructor is not public, so reflection builds a fresh manager that this test
		// starts and stops itself.
		ImageManager m = c.newInstance(context);
		m.start();
		try {
			// two error replies, then abortAll with nothing downloading
			m.tryLoad("n1", "http://h/none1");
			m.tryLoad("n2", "http://h/none2");
			m.tryLoad("ok1", "http://h/ok1");
			// The ok1 broadcast arrives after two 404 replies, so error replies do not stop the
			// worker.
			AppTestSupport.waitFor(() -> ids.contains("ok1"));
			m.abortAll();
			// abortAll with nothing queued or downloading must still leave the manager able to
			// fetch ok2.
			m.tryLoad("ok2", "http://h/ok2");
			AppTestSupport.waitFor(() -> ids.contains("ok2"));
			// abortAll while downloading, then a new image
			m.tryLoad("s1", "http://h/slow1");
			// Waiting for arrived makes abortAll hit a download under way; hold is released only
			// after ok3 is queued, so the aborted request ends while ok3 waits.
			arrived.acquire();
			m.abortAll();
			m.tryLoad("ok3", "http://h/ok3");
			hold.release();
			AppTestSupport.waitFor(() -> ids.contains("ok3"));
			// stop and start while downloading: the old worker ends
			m.tryLoad("s2", "http://h/slow2");
			arrived.acquire();
			// The count is taken while s2 is held, so after stop and start it returns to this
			// value only once the old worker has ended; release(2) gives permits to up to two
			// waiting slow handlers.
			long workers = imageWorkers();
			m.stop();
			m.start();
			hold.release(2);
			AppTestSupport.waitFor(() -> imageWorkers() == workers);
		} finally {
			// The extra permits free any handler still blocked, whatever point the test failed at.
			hold.release(9);
			m.stop();
			server.stop(0);
		}
	}

	private static long imageWorkers() {
		// Counts live threads by name, so it depends on the worker being named exactly "Image
		// manager".
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Image manager")).count();
	}

	@Test
	public void geocoderGivesTheNearestAddressesUpToMaxResults() {
		// Asking for at most 2 must return exactly 2, the nearest first; a maximum of 0 returns an
		// empty list.
		List<Address> found = new Geocoder().getFromLocation(39.91, 116.40, 2);
		assertEquals(2, found.size());
		assertEquals("中国北京市东城区东长安街1号", found.get(0).getAddressLine());
		assertEquals(39.9087, found.get(0).getLatitude(), 1e-9);
		assertEquals(0, new Geocoder().getFromLocation(39.91, 116.40, 0).size());
	}
}
