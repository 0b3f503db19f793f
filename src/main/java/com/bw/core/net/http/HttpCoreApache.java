/*
 * Opens HTTP response streams with Apache HttpClient. Both send methods build a GET or a form POST
 * and pass it to execute, which adds a Range header for resumed downloads, sets timeouts and the
 * device proxy, runs the request on a new client and returns the body stream for a 2xx reply.
 * execute stores each response in the static mResponse, which is shared by every caller.
 * getContentLength reads that field, so it describes the request executed most recently and
 * belongs between a send and the next one.
 */
package com.bw.core.net.http;

import com.bw.core.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 基于Apache HttpClient的请求核心类，返回应答的输入流，供HttpDownload使用
 */
public class HttpCoreApache {
	/**
	 * The response of the last request, read by getContentLength.
	 */
	private static HttpResponse mResponse;

	/**
	 * GET方式取得输入流；offset大于0时从该字节续传。出错或应答不是2xx时返回null。
	 */
	public static InputStream sendGetInputStream(String url, long offset) {
		try {
			// fullUrl runs before the request is built, so a stored URL without a scheme still
			// parses; any exception is logged and becomes null, unlike the POST path, which
			// throws.
			return execute(new HttpGet(fullUrl(url)), offset);
		} catch (Exception e) {
			Log.e("HttpCoreApache", "GET请求出现异常！" + e);
			return null;
		}
	}

	/**
	 * POST方式取得输入流，mValuePair作为表单内容（为null时表单为空）。
	 * 应答不是2xx时返回null，网络错误抛出。
	 */
	public static InputStream sendPostInputStream(String url, long offset, NameValuePair mValuePair)
			throws IOException {
		HttpPost post = new HttpPost(fullUrl(url));
		// Holds at most one pair; with null the form is sent with no fields.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (mValuePair != null) {
			pairs.add(mValuePair);
		}
		post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
		return execute(post, offset);
	}

	/**
	 * 上一次应答的内容长度（字节），未知时为-1
	 * @throws IOException 还没有应答时
	 */
	public static long getContentLength() throws IOException {
		HttpResponse response = mResponse;
		// Thrown when no request has run yet, when the last execute threw before a reply arrived,
		// or when the reply had no body.
		if (response == null || response.getEntity() == null) {
			throw new IOException("no response");
		}
		// After a Range request this is the length of the remaining part, not of the whole file.
		return response.getEntity().getContentLength();
	}

	/**
	 * Stored URLs may have "http://" cut off; it is put back.
	 */
	private static String fullUrl(String url) {
		return url.indexOf("://") < 0 ? "http://" + url : url;
	}

	private static InputStream execute(HttpRequestBase request, long offset) throws IOException {
		// Cleared first so a failed execute leaves no stale reply for getContentLength.
		mResponse = null;
		if (offset > 0) {
			// Open-ended range: an offset of 1024 sends "bytes=1024-", asking for everything from
			// byte 1024 on.
			request.addHeader("Range", "bytes=" + offset + "-");
		}
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		// 10 s to connect, and 30 s without data while reading, before a timeout exception.
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);
		// 走设备的代理
		String proxyHost = android.net.Proxy.getDefaultHost();
		int proxyPort = android.net.Proxy.getDefaultPort();
		// The proxy is used only when both a host and a positive port are set.
		if (proxyHost != null && proxyHost.length() > 0 && proxyPort > 0) {
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, proxyPort));
		}
		HttpResponse response = client.execute(request);
		mResponse = response;
		HttpEntity entity = response.getEntity();
		int status = response.getStatusLine().getStatusCode();
		// Non-2xx replies and replies without a body are drained so the connection is released,
		// and the caller gets null; a 206 partial reply counts as success.
		if (status < 200 || status >= 300 || entity == null) {
			EntityUtils.consume(entity);
			Log.e("HttpCoreApache", "status " + status + " for " + request.getURI());
			return null;
		}
		return entity.getContent();
	}
}
