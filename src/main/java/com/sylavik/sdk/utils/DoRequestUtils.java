/*
 * Posts a request's Bundle fields as a URL-encoded form on a new background thread. It hands the
 * parsed JSON answer, or the failure, to a callback on the main thread. requestUrl can redirect
 * every request to another scheme and host while keeping the path and query. Each call opens and
 * disconnects its own connection, so requests share no connection state.
 */
package com.sylavik.sdk.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sylavik.sdk.data.RequestModel;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class DoRequestUtils {
	/**
	 * 设置后替换每个请求地址的协议和主机(路径不变), 例如 "http://127.0.0.1:8080"; 默认不设置.
	 */
	public static String serverOverride = null;

	/**
	 * 在后台线程以表单提交请求的字段, 在主线程把JSON应答或失败交给callback
	 */
	public static void doRequest(Context context, final NetUtil.DataCallback<JSONObject> callback,
			final RequestModel requestModel) {
		// Bound to the main looper, so both callbacks run on the main thread whichever thread
		// calls doRequest.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any failure goes to callbackError as the exception's toString, including a
					// body that is not a JSON object.
					final JSONObject answer = new JSONObject(post(requestModel));
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.callbackSuccess(answer);
						}
					});
				} catch (final Exception e) {
					Log.e("DoRequestUtils", "request failed: " + requestModel.getUrl(), e);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.callbackError(String.valueOf(e));
						}
					});
				}
			}
		}).start();
	}

	static String requestUrl(String url) {
		if (serverOverride == null) {
			return url;
		}
		Uri uri = Uri.parse(url);
		return serverOverride + uri.getEncodedPath()
				+ (uri.getEncodedQuery() != null ? "?" + uri.getEncodedQuery() : "");
	}

	static String post(RequestModel requestModel) throws Exception {
		StringBuilder form = new StringBuilder();
		Bundle params = requestModel.getEntity().getParams();
		for (String key : params.keySet()) {
			if (form.length() > 0) {
				form.append("&");
			}
			// Fields are joined in the Bundle's key order, which is not fixed. A null value is
			// sent as the text null.
			form.append(URLEncoder.encode(key, "UTF-8")).append("=")
					.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl(requestModel.getUrl())).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			// A status of 400 or higher throws before the body is read, so an error body never
			// reaches the callback.
			if (conn.getResponseCode() >= 400) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					body.write(buffer, 0, n);
				}
			}
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
