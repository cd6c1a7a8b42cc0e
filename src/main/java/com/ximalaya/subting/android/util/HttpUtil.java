/*
 * Makes one blocking HttpURLConnection GET per call and reduces every outcome to a body string or
 * null. It must run off the main thread, as MainActivity's AsyncTask does.
 */
package com.ximalaya.subting.android.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpUtil {
	private Context context;

	public HttpUtil(Context context) {
		this.context = context;
	}

	/**
	 * GETs url with params as its query. Returns the body on HTTP 200, else null.
	 */
	public String executeGet(String url, HashMap<String, String> params) {
		StringBuilder query = new StringBuilder();
		try {
			// The first pair gets "?" and later ones "&", so {page_id=2} gives "?page_id=2" and an
			// empty map gives no query. Keys and values are percent-encoded as UTF-8, and HashMap
			// order is not fixed.
			for (Map.Entry<String, String> param : params.entrySet()) {
				query.append(query.length() == 0 ? "?" : "&")
						.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
			// Both waits are capped at 10 s; a timeout throws and ends in the catch below.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				// Any status but 200, including other 2xx codes, gives null without reading the
				// body.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Copies 4 KB at a time until read reports the end.
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
				// The body is decoded as UTF-8 whatever charset the response declares.
				return out.toString("UTF-8");
			} finally {
				// Runs on both the null return and the body return.
				conn.disconnect();
			}
		} catch (Exception e) {
			// Failures of any kind, from a bad URL to a refused connection, are logged and return
			// the same null as a non-200 answer.
			Logger.log("请求失败：" + url + " " + e);
			return null;
		}
	}
}
