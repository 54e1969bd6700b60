package com.alrano.net;

import com.alrano.event.EventHandler;
import com.alrano.util.thread.Task;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a URL in the background. EVENT_COMPLETE is executed once, on the worker thread, with the
 * response body, or with the failure's message when the request fails.
 */
public class URLLoader {
	public EventHandler<String> EVENT_COMPLETE = new EventHandler<String>();

	public void load(final String url) {
		Task.run(new Task.ITaskVoidMethod() {
			@Override
			public void execute() {
				String data;
				try {
					data = request(url);
				} catch (Exception ex) {
					data = String.valueOf(ex);
				}
				EVENT_COMPLETE.execute(URLLoader.this, data);
			}
		});
	}

	String request(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
