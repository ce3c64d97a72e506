/*
 * Both public calls go through request. It sends a GET when param is null and a form POST
 * otherwise, reads the whole body as UTF-8, and disconnects in every case.
 */
package com.mineto.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP requests; not for the main thread. Each returns the answer's body as text, or ""
 * when the request fails.
 */
public class NetworkConnection {

	/**
	 * Ten seconds, applied to connecting and to each read separately, so a whole request can take
	 * longer than this.
	 */
	private static final int TIMEOUT = 10000;

	public static String getOnlineData(String url) {
		return request(url, null);
	}

	/**
	 * Posts param as the body of a form (application/x-www-form-urlencoded).
	 */
	public static String postData2Srv(String url, String param) {
		return request(url, param);
	}

	private static String request(String url, String param) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// A null param means GET. An empty string still makes a POST, with an empty body.
			if (param != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(param.getBytes("UTF-8"));
				os.close();
			}
			// getInputStream throws on error statuses such as 404, and the catch turns that into
			// "". So "" means either a failure or an empty body.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			is.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
