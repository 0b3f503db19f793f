package com.calvadex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bw.core.net.http.HttpDownload;
import com.calvadex.stubs.ContentServer;
import com.calvadex.stubs.StubServers;
import com.calvadex.stubs.WeatherServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Test rule: the replacement servers on 127.0.0.1 (reached through the proxy setting) with fresh
 * data before each test, the app's singletons cleared after it once its worker threads have ended
 * (the singletons outlive each test's Application in Robolectric's sandbox), and a wait that runs
 * the main looper while background work finishes.
 */
public final class AppTestSupport extends ExternalResource {

	private static final String[] SINGLETONS = {
			"com.calvadex.data.db.DBHelper", "com.bw.core.sqlite.SQLiteTaskManager",
			"com.bw.core.sqlite.RFGSqliteHelper", "com.calvadex.activity.oper.ArticlesOper",
			"com.calvadex.activity.oper.HomeOper", "com.calvadex.activity.oper.ProductOper",
			"com.calvadex.activity.oper.HotSpotOper", "com.calvadex.activity.oper.SimpleHotSpotOper",
			"com.calvadex.activity.oper.PictureOper", "com.calvadex.activity.oper.VideoOper",
			"com.calvadex.data.VideoArrayDataStruct", "com.calvadex.data.PictureArrayDataStruct",
			"com.calvadex.data.HotSpotArrayDataStruct",
			"com.bw.core.net.http.HttpDownload" };

	/** The threads alive when the test began; the app's workers started later end before the next test. */
	private Set<Thread> running;

	@Override
	protected void before() {
		StubServers.start();
		// the device's storage: 4 GiB, all of it free
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
		ContentServer.reset();
		WeatherServer.setCity(null);
		running = Thread.getAllStackTraces().keySet();
	}

	@Override
	protected void after() {
		try {
			// the app's own one-shot workers (plain Thread-N) would otherwise write into the next test
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!running.contains(t) && !t.isDaemon() && t.getName().startsWith("Thread-")) {
					t.join(10000);
				}
			}
			for (String name : SINGLETONS) {
				for (Field f : Class.forName(name).getDeclaredFields()) {
					int m = f.getModifiers();
					if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
						f.setAccessible(true);
						Class<?> t = f.getType();
						f.set(null, !t.isPrimitive() ? null : t == boolean.class ? (Object) false : t == float.class ? (Object) 0f
								: t == double.class ? (Object) 0d : t == long.class ? (Object) 0L : (Object) 0);
					}
				}
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The content replacement's live items of one kind ("articles", "pictures"...), to change its data. */
	static JsonArray contentItems(String kind) throws ReflectiveOperationException {
		Field f = ContentServer.class.getDeclaredField("data");
		f.setAccessible(true);
		return ((JsonObject) f.get(null)).getAsJsonArray(kind);
	}

	/**
	 * Watches the downloads that finish from now on: the flag tells whether the last one ran on
	 * the main thread. It starts true, so a download that never ends fails the check as well.
	 */
	public static boolean[] watchDownloadThread() {
		boolean[] onMainThread = { true };
		HttpDownload.setOnDownloadFinishedListner(new HttpDownload.OnDownloadFinshedLinstener() {
			public void onSuccess() {
				onMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
			}

			public void onFailure() {
			}
		});
		return onMainThread;
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
