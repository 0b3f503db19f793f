/*
 * Caches images on disk under an id and downloads missing ones on one background worker thread. A
 * lookup decodes the cached file when it exists; otherwise it queues a download entry, wakes the
 * worker and returns null. The worker first deletes cached files older than three days, then
 * repeatedly takes the head of the queue, fetches it over HTTP with gzip decoding, writes it to
 * the file named by the id and broadcasts the id. The queue's monitor guards the queue and carries
 * the wake-ups for stop and abort, while mStop and mWorker are rechecked between steps so a
 * stopped or replaced worker ends. Downloads happen only after start(), since construction leaves
 * the manager stopped.
 */
package com.calvadex.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class ImageManager implements Runnable {
	/**
	 * One queued request; id is both the cache file name and the value sent in the broadcast
	 * extra.
	 */
	private static final class DownloadEntry {
		String url;
		String id;
	}

	/**
	 * Milliseconds, used for connect and read timeouts on Wi-Fi; other networks get 30000.
	 */
	private static final int TIMEOUT = 10000;

	public static final String ACTION_IMAGE_DOWNLOADED = "cn.xiaodong.IMAGE_DOWNLOADED";

	public static final String EXTRA_OUT_IMAGE_ID = "image_id";

	private Queue<DownloadEntry> mQueue;

	private boolean mStop;
	/**
	 * Set by abortAll(); cleared by the worker after it takes the next entry, or when a write in
	 * progress is abandoned.
	 */
	private boolean mAbortAll;
	// The newest worker; an older one still running after stop() and start() ends itself.
	private volatile Thread mWorker;
	
	/**
	 * Shared by every decode in tryLoad().
	 */
	private BitmapFactory.Options mDecodeOptions = new BitmapFactory.Options();

	/**
	 * getField throws when a field is absent; the catch then leaves the options at their defaults
	 * and also skips the RGB_565 setting. Example: with densityDpi 320, images are treated as 240
	 * dpi and scaled by 320/240, so 120 px becomes 160 px.
	 */
	ImageManager(Context context) {
		try {
			Field inDensityField = BitmapFactory.Options.class.getField("inDensity");
			Field inTargetDensityField = BitmapFactory.Options.class.getField("inTargetDensity");
			Field densityDpiField = DisplayMetrics.class.getField("densityDpi");
			if (inDensityField != null && inTargetDensityField != null && densityDpiField != null) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				inDensityField.set(mDecodeOptions, DisplayMetrics.DENSITY_HIGH);
				inTargetDensityField.set(mDecodeOptions, densityDpiField.get(dm));
			}
			mDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		} catch (Exception e) {
		}

		mQueue = new LinkedList<DownloadEntry>();
		// Starting stopped lets the first start() create the worker.
		mStop = true;
	}
	
	/**
	 * Once the file is gone, the next tryLoad() for this id queues a fresh download.
	 */
	public void clearCache(String id) {
		File dst = new File(Global.getImageFileDir(), id);
		if (dst.exists()) {
			dst.delete();
		}
	}

	/**
	 * stop() only sets a flag, so an older worker may still be running; replacing mWorker makes it
	 * quit at its next check. As a daemon, the worker doesn't keep the process alive.
	 */
	public void start() {
		if (mStop) {
			mStop = false;
			Thread t = new Thread(this);
			t.setPriority(Thread.MIN_PRIORITY);
			t.setDaemon(true);
			t.setName("Image manager");
			mWorker = t;
			t.start();
		}
	}

	/**
	 * The notify wakes a worker waiting on an empty queue so it sees mStop and shuts its client
	 * down.
	 */
	public void stop() {
		if (!mStop) {
			synchronized (mQueue) {
				mStop = true;
				mQueue.notify();
			}
		}
	}
	
	/**
	 * Pending entries are dropped, and mAbortAll makes a download in progress delete its partial
	 * file after the current buffer.
	 */
	public void abortAll() {
		if (!mStop) {
			synchronized (mQueue) {
				mAbortAll = true;
				mQueue.clear();
				mQueue.notify();
			}
		}
	}
	
	/**
	 * Returns null when id is empty, when the file is missing (a download is queued if url is
	 * given), or when decoding fails or runs out of memory. Each call made before the file exists
	 * queues another entry for the same id.
	 */
	public Bitmap tryLoad(String id, String url) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(id)) {
			File dst = new File(Global.getImageFileDir(), id);
			if (dst.exists()) {
				try {
					bitmap = BitmapFactory.decodeFile(dst.getAbsolutePath(), mDecodeOptions);
				} catch (OutOfMemoryError e) {
					Log.w(Global.TAG, "out of memory when loading image: " + id);
				}
			} else if (!TextUtils.isEmpty(url)) {
				synchronized (mQueue) {
					DownloadEntry entry = new DownloadEntry();
					entry.url = url;
					entry.id = id;
					mQueue.offer(entry);
					mQueue.notify();
				}
			}
		}
		return bitmap;
	}

	@Override
	public void run() {
		// Remove cached images older than three days
		File[] children = Global.getImageFileDir().listFiles();
		if (children != null) {
			// 259,200,000 ms; a file last modified 80 hours ago (288,000,000 ms) is deleted.
			final long maxDuration = 3 * 24 * 60 * 60 * 1000;
			long now = System.currentTimeMillis();
			for (File f : children) {
				if (now - f.lastModified() > maxDuration) {
					f.delete();
				}
			}
		}

		DefaultHttpClient client = createHttpClient();
		// Ends when stopped or when a newer worker has replaced this one.
		while (!mStop && mWorker == Thread.currentThread()) {
			DownloadEntry entry = null;
			synchronized(mQueue) {
				if (mQueue.isEmpty()) {
					try {
						// Woken by tryLoad(), stop() or abortAll(); peek() then may return null,
						// and the loop rechecks.
						mQueue.wait();
					} catch (InterruptedException e) {
					}
				}
				// peek() keeps the entry queued while it downloads; it is removed only afterwards.
				entry = mQueue.peek();
				// An abortAll() before this point cleared the entries it was meant for.
				mAbortAll = false;
			}
			if (entry != null && !mStop && mWorker == Thread.currentThread()) {
				File dst = new File(Global.getImageFileDir(), entry.id);
				try {
					HttpGet method = new HttpGet(PieUtilities.escapeUrl(entry.url));
					HttpResponse response = client.execute(method);
					// Anything below 300 counts as success; other statuses are skipped without
					// writing.
					if (response.getStatusLine().getStatusCode() < 300) {
						// The broadcast is sent only when the whole body reached the file.
						if (processGetResponse(response, dst)) {
							notifyChange(ACTION_IMAGE_DOWNLOADED, entry.id);
						}
					}
					// Frees the pooled connection of a response not read to its end; one read to
					// its end has already given it back.
					method.abort();
				} catch (Exception e) {
					Log.w(Global.TAG, "failed to download avatar for " + entry.id);
				}

				synchronized (mQueue) {
					// abortAll() may have cleared this entry and later ones been queued.
					mQueue.remove(entry);
				}
			}
		}
		
		client.getConnectionManager().shutdown();
	}
	
	/**
	 * Wraps the entity so callers read decompressed bytes when Content-Encoding lists gzip.
	 */
	static private HttpResponseInterceptor sInterceptor = new HttpResponseInterceptor() {
        public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
            HttpEntity entity = response.getEntity();
            Header ceheader = entity.getContentEncoding();
            if (ceheader != null) {
                HeaderElement[] codecs = ceheader.getElements();
                for (HeaderElement codec : codecs) {
                    if (codec.getName().equalsIgnoreCase("gzip")) {
                        response.setEntity(new GzipDecompressingEntity(response.getEntity()));
                        return;
                    }
                }
            }
        }
	};
	
	/**
	 * On Wi-Fi, uses 10 s timeouts and no proxy; otherwise 30 s, plus NetworkWatcher's proxy when
	 * it reports one.
	 */
	static DefaultHttpClient createHttpClient() {
		boolean inWifi = NetworkWatcher.isWifiConnected();
		
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		try {
			// A failure here is swallowed, leaving only http registered.
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		} catch (Exception e) {
			
		}

		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setConnectionTimeout(params, inWifi ? TIMEOUT : 30000);
        HttpConnectionParams.setSoTimeout(params, inWifi ? TIMEOUT : 30000);
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
        DefaultHttpClient client = new DefaultHttpClient(ccm, params);
        client.addResponseInterceptor(sInterceptor);
        if (!inWifi && NetworkWatcher.hasProxy()) {
        	HttpHost proxy = NetworkWatcher.getProxy();
        	if (proxy != null) {
        		client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        	}
        }
        return client;
	}

	private void notifyChange(String action, String imageId) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_OUT_IMAGE_ID, imageId);
		// Only receivers registered at runtime get the broadcast.
		intent.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		Global.sendBroadcast(intent);
	}
	
	/**
	 * Returns true only when the read reaches end of stream. If the old file can't be deleted or
	 * the directory can't be made, it returns false without reading the body.
	 */
	private boolean processGetResponse(HttpResponse response, File dstFile) throws IOException {
		final int bufferSize = 4096;
		boolean result = false;
		byte[] buffer = new byte[bufferSize];

		HttpEntity entity = response.getEntity();
		InputStream is = entity.getContent();
		if (is == null) {
			return false;
		}
		if (dstFile.exists()) {
			if (!dstFile.delete()) {
				return false;
			}
		}
		File parent = dstFile.getParentFile();
		if (!parent.exists()) {
			if (!parent.mkdirs()) {
				return false;
			}
		}

		FileOutputStream fos = null;
		int nRead = 0;
		try {
			fos = new FileOutputStream(dstFile);

			// The first pass writes zero bytes; each chunk is written before the flags are
			// checked, so a stop or abort discards at most one more buffer.
			while (true) {
				if (nRead == -1) {
					result = true;
					break;
				}
				fos.write(buffer, 0, nRead);
				if (mStop || mWorker != Thread.currentThread()) {
					if (fos != null) {
						fos.flush();
						fos.close();
						fos = null;
					}
					// Removes the partial file so tryLoad() won't decode a truncated image.
					dstFile.delete();
					break;
				}

				if (mAbortAll) {
					if (fos != null) {
						fos.flush();
						fos.close();
						fos = null;
					}
					dstFile.delete();
					synchronized (mQueue) {
						mAbortAll = false;
						mQueue.notify();
					}
					break;
				}
				nRead = is.read(buffer);
			}
		} catch (Exception e) {
			// result stays false, so no broadcast is sent.
			dstFile.delete();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
				}
			}
		}

		return result;
	}
}
