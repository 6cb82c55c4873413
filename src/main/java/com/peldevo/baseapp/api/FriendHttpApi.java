/*
 * Friend-related request helper built on AModel and shared through a lazily created instance.
 * Every public method looks up a named URL in AppConfig and passes the caller's params and handler
 * to the five-argument fetch, which logs the URL and params and then sends a form POST or a GET
 * through the inherited async client. Lookups use GET; adding, accepting, deleting, renaming and
 * the nursing call use POST.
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

public class FriendHttpApi extends AModel {

	static FriendHttpApi sApi = null;
	private Context mContext;
	
	/**
	 * The first caller's context is kept; it is the one used for every later POST.
	 */
	public static FriendHttpApi getInstance(Context context){
		if(sApi == null){
			sApi = new FriendHttpApi(context);
		}
		return sApi;
	}
	
	public FriendHttpApi(Context context) {
		super(context, 2);
		mContext = context;
	}

	@Override
	public void fetch(STATE state) {
	}

	@Override
	public void fetch(STATE state, String url,
			HttpCache.HttpCacheListener httpListener, Map<String, String> params) {
		// Cache-backed GET path, with the inherited TIME_OUT as connect timeout.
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
		// Anything but STATE.POST, null included, is sent as a GET with the params in the query
		// string.
		if (post == STATE.POST) {
			anotherHttpClient.post(mContext, url, new RequestParams(params),
					httpListener);
		} else {
			anotherHttpClient.get(url, new RequestParams(params), httpListener);
		}

	}

	/**
	 * The state argument is always DATA_REFRESH_ONLY here; the five-argument fetch does not read
	 * it.
	 */
	public void requestFriendList(AsyncHttpResponseHandler httpListener, Map<String, String> params) {
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("getFriendList"), httpListener, params, STATE.GET);
	}
	
	public void requestFriendById(AsyncHttpResponseHandler httpListener, Map<String, String> params){
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("getFriendInfo"), httpListener, params, STATE.GET);
	}
	
	public void searchUserByPhone(AsyncHttpResponseHandler httpListener, Map<String, String> params){
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("searchFriendByPhone"), httpListener, params, STATE.GET);
	}

	/**
	 * Add, accept, delete and remark updates all post the params as form fields.
	 */
	public void addFriendHttpApi(AsyncHttpResponseHandler httpListener, Map<String, String> params){
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("addFriend"), httpListener, params, STATE.POST);
	}
	
	/** 接受好友请求 */
	public void passFriendHttpApi(AsyncHttpResponseHandler httpListener, Map<String, String> params){
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("passFriend"), httpListener, params, STATE.POST);
	}

	public void deleteFriendHttpApi(AsyncHttpResponseHandler httpListener, Map<String, String> params){
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("deleteFriend"), httpListener, params, STATE.POST);
	}
	
	public void updataFriendRemakeHttpApi(AsyncHttpResponseHandler httpListener, Map<String, String> params){
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("updateRemark"), httpListener, params, STATE.POST);
	}
	
	/**
	 * Fetches history records; paired with the next method, which fetches the total page count for
	 * the same query, so callers can page through results.
	 */
	public void queryFriendAbnormalHttpApi(AsyncHttpResponseHandler httpListener, Map<String, String> params){
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("hisQuery"), httpListener, params, STATE.GET);
	}

	public void queryFriendAbnormalCountHttpApi(AsyncHttpResponseHandler httpListener, Map<String, String> params){
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("queryHisTotalPage"), httpListener, params, STATE.GET);
	}

	/**
	 * Sent as POST even though the name reads as a fetch.
	 */
	public void nursingGet(AsyncHttpResponseHandler httpListener, Map<String, String> params){
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("nursingGet"), httpListener, params, STATE.POST);
	}
}
