package com.bw.core.net.http;

import com.bw.core.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostCoreJava {
	/**
	 * Kept as a field so close() can reach the reader of the last request.
	 */
	private BufferedReader postin = null;

	/**
	 * POSTs body as it is and reads the reply as UTF-8. As in sendGet, every line is prefixed with
	 * "\n". timeout (ms) is both the connect and the read timeout. On any exception, including
	 * a reply status that is not 2xx, it returns what was read so far, or "".
	 */
	public String sendPost(String url, byte[] body, int timeout) {
		String res = "";
		try {
			URL realUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) realUrl
					.openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			InputStream is = conn.getInputStream();
			postin = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = postin.readLine()) != null) {
				res += "\n" + line;
			}
		} catch (Exception e) {
			Log.e("HTTPPostCore", "发送POST请求出现异常！" + e);
			e.printStackTrace();
		} finally {
			try {
				if (postin != null) {
					postin.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	public void close() {
		if (postin != null) {
			try {
				postin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
