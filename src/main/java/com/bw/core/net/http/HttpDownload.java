package com.bw.core.net.http;

import android.os.Handler;
import android.util.Log;

import com.bw.core.util.FileCore;
import com.bw.core.util.ReadStorageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 文件下载的处理核心类
 * @ClassName: HttpDownload
 */
public class HttpDownload {
	/**
	 * 下载完成的监听器
	 */
	private static OnDownloadFinshedLinstener mLinstener;
	/**
	 * post方式下载文件的主方法
	 * @param url
	 * @param path
	 * @param offset
	 * @param mValuePair
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws SocketTimeoutException
	 * @throws UnsupportedEncodingException
	 * @throws ClientProtocolException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static boolean download(String url, String path, long offset, NameValuePair mValuePair)
			throws ConnectTimeoutException, SocketTimeoutException,
			UnsupportedEncodingException, ClientProtocolException,
			IllegalStateException, IOException {
		// Passes a null Handler, so FileCore.writeInputStream gets no Handler from this overload.
		return download(url, path, offset, mValuePair, null);
	}
	
	
	/**
	 * post方式下载文件的主方法
	 * @param url
	 * @param path
	 * @param offset
	 * @param mValuePair
	 * @param handler
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws SocketTimeoutException
	 * @throws UnsupportedEncodingException
	 * @throws ClientProtocolException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static boolean download(String url, String path, long offset, NameValuePair mValuePair, Handler handler)
			throws ConnectTimeoutException, SocketTimeoutException,
			UnsupportedEncodingException, ClientProtocolException,
			IllegalStateException, IOException {
		// Stays false unless writeInputStream returns true, so a write exception or too little
		// space ends in onFailure and a false return.
		boolean isWrite = false;
		InputStream is = HttpCoreApache.sendPostInputStream(url, offset,
				mValuePair);
		// Runs only when offset is 0, meaning the file is fetched from the first byte. A resumed
		// download skips the storage lookup.
		boolean ishave = true;
		if (offset == 0) {
			try {
				long len = HttpCoreApache.getContentLength();
				long storageLen = ReadStorageUtil.readSDcardAvailable();
				ishave = FileCore.isHaveStorage(len, storageLen);
				Log.e("isset",ishave + " "+storageLen);
				Log.e("content-length", HttpCoreApache.getContentLength() + "");
			} catch (IOException e) {
				// Failures of the size or storage lookup are only printed and do not stop the
				// download.
				e.printStackTrace();
			}
		}
		// The listener is static and shared by every download. The default is installed lazily so
		// the calls below never hit null.
		if (mLinstener == null) {
			mLinstener = new DefaultListner();
		}
		// Any exception from writing is swallowed here rather than thrown to the caller. A file
		// larger than the free space is not written at all and counts as a failure.
		try {
			if (ishave) {
				isWrite = FileCore.writeInputStream(is, path, offset, handler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 如果测试出来是写入成功，那么会去调用对应监听器方法
		if (isWrite) {
			// Exactly one of onSuccess or onFailure fires per call, on the thread that called
			// download.
			mLinstener.onSuccess();
			Log.i("isWrite  ", isWrite + "");
		} else {
			mLinstener.onFailure();
			Log.i("isWrite ", isWrite + "");
		}
		return isWrite;
	}

	
	/**
	 * get方式下载文件的主要方法
	 * @param url
	 * @param path
	 * @param offset
	 * @return
	 */
	public static boolean download(String url, String path, long offset) {
		// new Handler() binds to the calling thread's Looper. It throws if that thread has none,
		// so call this overload from a Looper thread such as the main thread.
		return download(url, path, offset, new Handler());
	}
	
	
	/**
	 * get方式下载文件的主要方法
	 * @param url
	 * @param path
	 * @param offset
	 * @param handler
	 * @return
	 */
	public static boolean download(String url, String path, long offset,
			Handler handler) {
		boolean isWrite = false;
		InputStream is = HttpCoreApache.sendGetInputStream(url, offset);
		boolean ishave = true;
		if (offset == 0) {
			try {
				long len = HttpCoreApache.getContentLength();
				long storageLen = ReadStorageUtil.readSDcardAvailable();
				ishave = FileCore.isHaveStorage(len, storageLen);
				Log.e("isset",ishave + " "+storageLen);
				Log.e("content-length", HttpCoreApache.getContentLength() + "");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mLinstener == null) {
			mLinstener = new DefaultListner();
		}
		try {
			if (ishave) {
				isWrite = FileCore.writeInputStream(is, path, offset, handler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 如果测试出来是写入成功，那么会去调用对应监听器方法
		if (isWrite) {
			mLinstener.onSuccess();
			Log.i("isWrite  ", isWrite + "");
		} else {
			mLinstener.onFailure();
			Log.i("isWrite ", isWrite + "");
		}

		return isWrite;
	}
	
	
	/**
	 * 设置监听器的方法
	 * @param listner
	 */
	public static void setOnDownloadFinishedListner(OnDownloadFinshedLinstener listner) {
		// Null is ignored, so once a listener is set it cannot be cleared, only replaced.
		if (listner != null) {
			mLinstener = listner;
		}
	}

	
	/**
	 * 默认的文件下载监听器，功能可以忽略
	 */
	static class DefaultListner implements OnDownloadFinshedLinstener {
		@Override
		public void onSuccess() {
			Log.i(HttpDownload.class.getName(), "file has been downloaded...");
		}

		@Override
		public void onFailure() {
			Log.i(HttpDownload.class.getName(), "file downloaded error...");
		}
	}
	
	
	/**
	 * 下载完成时执行的接口
	 * @ClassName: OnDownloadFinshedLinstener
	 */
	public interface OnDownloadFinshedLinstener {
		public abstract void onSuccess();

		public abstract void onFailure();
	}
}
