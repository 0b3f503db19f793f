/*
 * Sends one GET request and returns the whole response body as text; any failure is logged and the
 * text read so far, possibly empty, is returned.
 */
package com.bw.core.net.http;

import com.bw.core.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetCoreJava {
	private BufferedReader getin = null;

	public String sendGet(String url) {
		String res = "";
		try {
			URL realUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) realUrl
					.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestProperty("Accept", "*/*");
			conn.connect();
			InputStream is = conn.getInputStream();
			getin = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = getin.readLine()) != null) {
				// readLine drops line endings, so each line gets a leading newline: a body of
				// lines "a" and "b" yields "\na\nb".
				res += "\n" + line;
			}
		} catch (Exception e) {
			Log.e("HTTPGetCore", "发送GET请求出现异常！" + e);
			e.printStackTrace();
		} finally {
			try {
				if (getin != null) {
					getin.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	public void close() {
		if (getin != null) {
			try {
				getin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
