/*
 * Login, registration, verification-code and password requests, shared through a lazily created
 * instance built on AModel. Each public method looks up a named URL in AppConfig and passes the
 * params to the five-argument fetch, which logs the URL and sends a form POST or a GET through the
 * inherited async client. The cache-based fetch overloads here do nothing, so these calls go only
 * through the async client.
 */
package com.peldevo.baseapp.api;

import android.content.Context;
import android.util.Log;

import cn.trinea.android.common.service.HttpCache;

import com.peldevo.baseapp.core.http.AModel;
import com.peldevo.baseapp.utils.AppConfig;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

public class LoginAndRegisterBean extends AModel {
	
	public static final String loginSuccessFlag = "请求成功";
	
	/**
	 * Created on the first call to getLoginAndRegisterBean; later calls reuse it and keep the
	 * first context.
	 */
	static LoginAndRegisterBean model = null;
	private Context context;
	public static LoginAndRegisterBean getLoginAndRegisterBean(Context context){
		if(null==model){
			model = new LoginAndRegisterBean(context);
		}
		return model;
	}
	
	public LoginAndRegisterBean(Context context) {
		// Passes 1 to AModel, where the other API classes in this package pass 2.
		super(context, 1);
		this.context = context;
	}

	@Override
	public void fetch(STATE state) {
		
	}

	/**
	 * Empty, so a cached GET through this class sends nothing and never calls the listener.
	 */
	@Override
	public void fetch(STATE state, String url,
			HttpCache.HttpCacheListener httpListener, Map<String, String> params) {
		
	}
	
	@Override
	public void fetch(STATE state, String url,
			AsyncHttpResponseHandler httpListener, Map<String, String> params, STATE post) {
		
		// only parameter names are logged, values may hold passwords or codes
		if (null != params) {
			Log.v("applog", "url:" + url + "----data:" + params.keySet().toString());
		} else {
			Log.v("applog", "url:" + url + "----");
		}
		// STATE.POST sends form fields in the body; every other value sends a GET with the params
		// in the query string.
		if (post == STATE.POST) {
			anotherHttpClient.post(context, url, new RequestParams(params),
					httpListener);
		} else {
			anotherHttpClient.get(url, new RequestParams(params), httpListener);
		}

	}

	@Override
	public List<?> getData() {
		return null;
	}
	
	/**
	 * 获取验证码
	 */
	public void getVerifiCode(AsyncHttpResponseHandler httpListener , Map<String, String> params){
		// The verification-code request is a GET, so its params go in the URL; registration and
		// the password change below are POSTs.
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("verifiCode"), httpListener, params, STATE.GET);
	}
	
	/**
	 * 注册
	 */
	public void register(AsyncHttpResponseHandler httpListener , Map<String, String> params){
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("register"), httpListener, params, STATE.POST);
	}
	
	/**
	 * 修改密码
	 */
	public void forgetPwd(AsyncHttpResponseHandler httpListener , Map<String, String> params){
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("forgetPwd"), httpListener, params, STATE.POST);
	}
	
	/**
	 * 手机登录
	 */
	public void userLoginByPhone(AsyncHttpResponseHandler httpListener , Map<String, String> params){
		// sent as POST, so the credentials travel in the body, not in the URL
		fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("loginByPhone"), httpListener, params, STATE.POST);
	}
	

}
