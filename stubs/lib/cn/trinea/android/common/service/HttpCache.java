/*
 * Stand-in replacement of the trinea android-common HttpCache, written for this project.
 * httpGet(HttpRequest, HttpCacheListener) does a plain GET on a background thread and hands the
 * reply's body text (null when no reply came) to the listener on the main looper. Replies are not
 * cached.
 */
package cn.trinea.android.common.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.trinea.android.common.entity.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpCache {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Nothing is stored, so the context is not kept. */
	public HttpCache(Context context) {
	}

	/** GETs the request's url with its parameters; the listener gets onPreGet now, onPostGet later. */
	public void httpGet(final HttpRequest request, final HttpCacheListener listener) {
		if (listener != null) {
			listener.onPreGet();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String responseBody = get(request);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							// isInCache is always false because this stub never stores replies,
							// unlike the library's HttpCache, which can answer a GET from its
							// cache.
							listener.onPostGet(responseBody, false);
						}
					}
				});
			}
		}, "HttpCache").start();
	}

	private static String get(HttpRequest request) {
		String url = urlWithParas(request.getUrl(), request.getParasMap());
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (request.getConnectTimeout() >= 0) {
				connection.setConnectTimeout(request.getConnectTimeout());
			}
			int code = connection.getResponseCode();
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			return in == null ? null : readText(in);
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String urlWithParas(String url, Map<String, String> parasMap) {
		if (parasMap == null || parasMap.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		try {
			for (Map.Entry<String, String> e : parasMap.entrySet()) {
				sb.append(separator).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				if (e.getValue() != null) {
					sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** Told before a GET starts and, on the main looper, when its reply has come. */
	public static abstract class HttpCacheListener {

		protected void onPreGet() {
		}

		protected void onPostGet(String responseBody, boolean isInCache) {
		}
	}
}
