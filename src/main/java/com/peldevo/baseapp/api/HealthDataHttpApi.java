/*
 * Health-data request helper built on AModel and shared through a lazily created instance. Each
 * public method names a URL key in AppConfig and hands the caller's params and handler to the
 * five-argument fetch, which logs the URL and params and sends the request through the inherited
 * async client. The history and real-time readings, the report monitors and the assessment data
 * are all read by GET; only the new-report call posts. Results arrive only through the handler.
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

public class HealthDataHttpApi extends AModel {

	static HealthDataHttpApi sApi = null;
	private Context mContext;
	
	/**
	 * The first caller's context is kept for the life of the instance and is used for every POST.
	 */
	public static HealthDataHttpApi getInstance(Context context){
		if(sApi == null){
			sApi = new HealthDataHttpApi(context);
		}
		return sApi;
	}
	
	public HealthDataHttpApi(Context context) {
		super(context, 2);
		mContext = context;
	}

	@Override
	public void fetch(STATE state) {
	}

	@Override
	public void fetch(STATE state, String url,
			HttpCache.HttpCacheListener httpListener, Map<String, String> params) {
		// Cache-backed GET; the params map becomes the request's parameter map and the inherited
		// TIME_OUT its connect timeout.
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
		// POST puts the params in a form body; any other value gives a GET with the same params in
		// the query.
		if (post == STATE.POST) {
			anotherHttpClient.post(mContext, url, new RequestParams(params),
					httpListener);
		} else {
			anotherHttpClient.get(url, new RequestParams(params), httpListener);
		}

	}
	
	/**
	 * Sleep, heart-beat, breath and HRV history each have their own URL key but share the same GET
	 * path.
	 */
	public void requestSleeps(AsyncHttpResponseHandler httpListener, Map<String, String> params){
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("getsleeps"), httpListener, params, STATE.GET);
	}
	
	public void requestHeartBeats(AsyncHttpResponseHandler httpListener, Map<String, String> params){
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("getHeartBeats"), httpListener, params, STATE.GET);
	}
	
	public void requestBreaths(AsyncHttpResponseHandler httpListener, Map<String, String> params){
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("getBreathes"), httpListener, params, STATE.GET);
	}

	public void requestHRV(AsyncHttpResponseHandler httpListener, Map<String, String> params){
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("getHrvData"), httpListener, params, STATE.GET);
	}
	
	/**
	 * The real-time readings use separate URL keys from the history ones, with the same GET path.
	 */
	public void requestRealHeartBeats(AsyncHttpResponseHandler httpListener, Map<String, String> params){
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("getRealHearBeats"), httpListener, params, STATE.GET);
	}
	
	public void requestRealHRV(AsyncHttpResponseHandler httpListener, Map<String, String> params){
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("getRealHRV"), httpListener, params, STATE.GET);
	}
	
	public void requestRealBreaths(AsyncHttpResponseHandler httpListener, Map<String, String> params){
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("getRealBreath"), httpListener, params, STATE.GET);
	}

	/**
	 * 获取报表检测项目
     */
	public void requestReportMonitors(AsyncHttpResponseHandler httpListener, Map<String, String> params){
		// Report monitor items, real-time assessment data and assessment items are also plain GETs
		// that differ only in URL key.
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("requestReportMonitors"), httpListener, params, STATE.GET);
	}

	/**
	 * 获取评估项目实时数据
     */
	public void requestRealTimeData(AsyncHttpResponseHandler httpListener, Map<String, String> params){
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("requestRealTimeData"), httpListener, params, STATE.GET);
	}

	/**
	 * 获取评估项目
     */
	public void requestData(AsyncHttpResponseHandler httpListener, Map<String, String> params){
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("requestData"), httpListener, params, STATE.GET);
	}

	/**
	 * 新建报告
     */
	public void postReportReview(AsyncHttpResponseHandler httpListener, Map<String, String> params){
		// The only request in this class that posts; the params go as form fields.
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("postReportReview"), httpListener, params, STATE.POST);
	}

}
