/*
 * Generic HTTP wrapper over AModel, reached through a lazily made shared instance. One fetch
 * overload sends cached GETs through the inherited HttpCache, another sends POST or GET through
 * the inherited async client, and upload posts multipart-style params to the configured upload
 * address.
 */
package com.peldevo.baseapp.api;

import android.content.Context;
import android.util.Log;

import cn.trinea.android.common.entity.HttpRequest;
import cn.trinea.android.common.service.HttpCache;

import com.peldevo.baseapp.core.http.AModel;
import com.peldevo.baseapp.utils.AppConfig;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

public class CommonHttpApi extends AModel {

	static CommonHttpApi sApi = null;
	private Context mContext;
	
	/**
	 * The first caller's context is kept; later calls get the same instance whatever context they
	 * pass.
	 */
	public static CommonHttpApi getInstance(Context context){
		if(sApi == null){
			sApi = new CommonHttpApi(context);
		}
		return sApi;
	}
	
	public CommonHttpApi(Context context) {
		super(context, 2);
		mContext = context;
	}

	@Override
	public void fetch(STATE state) {
	}

	@Override
	public void fetch(STATE state, String url,
			HttpCache.HttpCacheListener httpListener, Map<String, String> params) {
		// Builds a cache-backed GET with the inherited TIME_OUT as connect timeout; the listener
		// gets the result.
		HttpRequest mHttpRequest = new HttpRequest(url);
		mHttpRequest.setParasMap(params);
		mHttpRequest.setConnectTimeout(TIME_OUT);
		super.getHttpCache().httpGet(mHttpRequest, httpListener);
	}

	@Override
	public List<?> getData() {
		return null;
	}
	
	@Override
	public void fetch(STATE state, String url,
			AsyncHttpResponseHandler httpListener, Map<String, String> params, STATE post) {

		if (null != params) {
			Log.v("applog", "url:" + url + "----data:" + params.toString());
		} else {
			Log.v("applog", "url:" + url + "----");
		}
		// Only STATE.POST posts; every other value, including null, falls through to GET.
		if (post == STATE.POST) {
			anotherHttpClient.post(mContext, url, new RequestParams(params),
					httpListener);
		} else {
			anotherHttpClient.get(url, new RequestParams(params), httpListener);
		}

	}

	public void upload(AsyncHttpResponseHandler httpListener,
			RequestParams para, String urlStr){

		// The URL is the "upload" base address, a "?", then urlStr, e.g. base "…/up" and "id=5"
		// give "…/up?id=5".
		StringBuffer buf = new StringBuffer();
		buf.append(AppConfig.getUrlByName("upload"));
		buf.append("?");
		buf.append(urlStr);
		String url = buf.toString();
		anotherHttpClient.post(url, para, httpListener);
	}

}
