/*
 * Base for data models that fetch over HTTP. Each instance owns an AClient, which sends nothing
 * while offline, and subclasses implement the fetch overloads and getData. Headers live in one
 * static map shared by all instances. init seeds that map, and buildHeaders refreshes its
 * user-specific entries and then copies the whole map onto this instance's client. Whatever is in
 * the map when a model is built is what that model's client sends.
 */
package com.peldevo.baseapp.core.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import cn.trinea.android.common.service.HttpCache;

import com.peldevo.baseapp.api.LoginAndRegisterBean;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.MD5Util;
import com.peldevo.baseapp.view.ABaseApplication;
import com.peldevo.baseapp.view.activity.IAsyncTaskListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public abstract class AModel {
	public enum STATE {
		DATA_REFRESH_ONLY, // if only want to refresh the data
		FRAGMENT_REPLACE, UI_REFRESH, POST, GET
	}

	public static int TIME_OUT = 20000;

	/**
	 * The common ajax client
	 */
	protected AsyncHttpClient anotherHttpClient;
	/**
	 * the parser type of the data model:model & data parser
	 */
	private ADataParser parser;
	/**
	 * Observer list for the observer design patter in java
	 */
	protected List<IAsyncTaskListener> observers = null;
	/**
	 * the http request url
	 */
	protected String url = "";
	/**
	 * The http context
	 */
	protected Context ctx = null;

	/**
	 * The http headers
	 */
	private static Map<String, String> sHeaders = new HashMap<String, String>();

	/**
	 * 加上User—Id标识
	 */
	private LoginAndRegisterBean loginAndRegister = null;

	public AModel(Context context, String url) {
		this.url = url;
		this.ctx = context;

		anotherHttpClient = new AClient(context);
		// Lets the underlying Apache client follow redirect chains that revisit a URL instead of
		// failing with a circular-redirect error.
		anotherHttpClient.getHttpClient().getParams()
				.setParameter("http.protocol.allow-circular-redirects", true);
		buildHeaders();

		if (context != null) {
			// The cast requires any non-null context passed here to implement IAsyncTaskListener;
			// otherwise construction throws ClassCastException.
			this.addObserver((IAsyncTaskListener) context);
		}

	}

	/**
	 * Sets neither url nor an observer. An authorizationId of 1 skips buildHeaders, so that client
	 * starts with none of the shared headers.
	 */
	public AModel(Context context, int authorizationId) {
		this.ctx = context;
		anotherHttpClient = new AClient(context);
		anotherHttpClient.getHttpClient().getParams()
				.setParameter("http.protocol.allow-circular-redirects", true);

		if (authorizationId != 1) {
			buildHeaders();
		}
	}

	/**
	 * init the http headers
	 */
	public static void init() {
		// These entries become defaults on every client built afterwards, because buildHeaders
		// copies the entire map and never removes them.
		sHeaders.put("accessToken", "");
		// 以json格式提交数据
		sHeaders.put("Content-Type", "application/json;charset=utf-8");

		sHeaders.put("Content-Encoding", "utf-8");
	}

	/**
	 * Sine we use the observer design pattern, we should have two methods to
	 * control the observer list
	 *
	 * @param o
	 */
	public void addObserver(IAsyncTaskListener o) {
		// The list is created lazily, so removeObserver before any add is a harmless no-op.
		if (observers == null) {
			observers = new ArrayList<IAsyncTaskListener>();
		}
		observers.add(o);
	}

	public void removeObserver(IAsyncTaskListener o) {
		if (observers != null && observers.size() > 0) {
			observers.remove(o);
		}

	}

	public HttpCache getHttpCache() {
		return ABaseApplication.httpCache;
	}

	public ADataParser getParser() {
		return parser;
	}

	public void setParser(ADataParser parser) {
		this.parser = parser;
	}

	@SuppressLint("SimpleDateFormat")
	private void buildHeaders() {
		if (AppPreferences.getUser() != null) {
			sHeaders.put("userId", AppPreferences.getUser().getUserId());

			// A 14-digit local-time string to the second. The same string is fed into the SEC
			// signature, so both headers must come from this one call.
			DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			String timeStr = df.format(new Date());
			sHeaders.put("timestamp", timeStr);

			if (AppPreferences.getUser().getSessionId() != null) {
				sHeaders.put("sessionId", AppPreferences.getUser()
						.getSessionId());
			} else {
				// Clears a sessionId left in the shared map by an earlier user when the current
				// user has none.
				sHeaders.remove("sessionId");
			}

			// request signature: MD5(userId + timestamp + salt)
			String SEC = MD5Util.MD5(AppPreferences.getUser().getUserId()
					+ timeStr + "YOUR_SIGNING_SALT");
			sHeaders.put("SEC", SEC);
		} else {
			// no user logged in: drop the previous user's headers
			sHeaders.remove("userId");
			sHeaders.remove("timestamp");
			sHeaders.remove("sessionId");
			sHeaders.remove("SEC");
		}

		try {
			// The value is "Basic " plus the Base64 of the UTF-8 bytes of a user:password string.
			// Java guarantees UTF-8 support, so the catch is not expected to run.
			sHeaders.put("Authorization", "Basic "
					+ new String(Base64.encodeBase64("YOUR_USERNAME:YOUR_PASSWORD"
							.getBytes("UTF-8"))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (sHeaders != null) {
			sHeaders.put("Content-Encoding", "utf-8");
			// addHeader stores each entry on this client for all its later requests. Entries
			// removed from the map afterwards stay on clients that were already built.
			for (Map.Entry<String, String> entity : sHeaders.entrySet()) {
				anotherHttpClient.addHeader(entity.getKey(), entity.getValue());
			}
		}

		Log.e("222222222222222222222222222", sHeaders.keySet().toString());
	}

	public abstract void fetch(STATE requestType, String url,
			AsyncHttpResponseHandler requestHandler,
			Map<String, String> params, STATE httpMethod);

	public abstract void fetch(STATE requestType, String url,
			HttpCache.HttpCacheListener listener, Map<String, String> params);

	public abstract void fetch(STATE requestType);

	public abstract List<?> getData();

}
