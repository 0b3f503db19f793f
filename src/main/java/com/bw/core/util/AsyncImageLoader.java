/*
 * Loads pictures from URLs into ImageViews off the UI thread. load first checks an LRU memory
 * cache sized in bytes. On a miss, a pool of three daemon threads downloads and decodes the
 * picture with loadBitmap, caches it and posts it to the main thread. Before setting it, the
 * posted task checks mViewUrls, so a view that was reused for a newer URL is not overwritten by an
 * older download.
 */
package com.bw.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步加载网络图片：后台下载并解码，放入内存缓存，在主线程设置到ImageView上
 */
public class AsyncImageLoader {
	/**
	 * Small memory cache of decoded pictures by URL, at most 1/16 of the heap (counted in bytes).
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counted in bytes to match the limit, which is also in bytes: a 64 MB heap gives a 4
			// MB cache.
			return value.getByteCount();
		}
	};

	/**
	 * The last URL asked for each view, so a reused list row only shows its latest picture.
	 */
	private final Map<ImageView, String> mViewUrls = new WeakHashMap<ImageView, String>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncImageLoader");
			// Daemon threads do not keep the process alive.
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * 加载url的图片到view。url没有"http://"时补上；缓存中有时直接设置，
	 * 否则后台下载，成功后在主线程设置。下载失败时view不变。
	 */
	public void load(String url, final ImageView view) {
		if (url == null || view == null) {
			return;
		}
		final String fullUrl = url.indexOf("://") < 0 ? "http://" + url : url;
		synchronized (mViewUrls) {
			// Recorded before the cache check, so a cache hit also supersedes any older pending
			// download for this view.
			mViewUrls.put(view, fullUrl);
		}
		Bitmap cached = mCache.get(fullUrl);
		// A recycled bitmap cannot be drawn, so it counts as a miss and the picture is downloaded
		// again.
		if (cached != null && !cached.isRecycled()) {
			view.setImageBitmap(cached);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(fullUrl);
				if (bitmap == null) {
					return;
				}
				mCache.put(fullUrl, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (mViewUrls) {
							// A later load for this view asked for another URL; that picture wins
							// and this one is dropped.
							if (!fullUrl.equals(mViewUrls.get(view))) {
								return;
							}
						}
						view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	/**
	 * 下载并解码图片，失败时返回null
	 */
	public static Bitmap loadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			// Only 200 is accepted; any other code, including 206, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("AsyncImageLoader", "status " + conn.getResponseCode() + " for " + url);
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode, which callers treat as a
				// failure.
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			Log.e("AsyncImageLoader", "加载图片出现异常！" + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
