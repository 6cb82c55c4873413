/*
 * Sends user-account requests over HTTP through one shared instance of an AModel subclass.
 * updateUserInfo, updateHeadImgPath and modifyPassword each look up a URL by name in AppConfig and
 * pass it to the five-argument fetch as a POST. That fetch logs the call and hands it to the
 * inherited anotherHttpClient along with the caller's handler. The four-argument fetch instead
 * issues a GET through the inherited HttpCache, and the caller's listener receives the result.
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

public class UserHttpApi extends AModel {

    static UserHttpApi sApi = null;

    /**
     * Creates the instance on the first call. Later calls return that same object and ignore their
     * context argument, so the first context is the one kept.
     */
    public static  UserHttpApi getInstance(Context context){
        if(sApi == null){
            sApi = new UserHttpApi(context);
        }

        return sApi;
    }

	private Context mContext = null;
    public UserHttpApi(Context context) {
        super(context, 2);
        mContext = context;
    }

    @Override
    public void fetch(STATE state) {

    }

    @Override
    public void fetch(STATE state, String url, HttpCache.HttpCacheListener httpCacheListener, Map<String, String> params) {
        HttpRequest request = new HttpRequest(url);
    	request.setParasMap(params);
        request.setConnectTimeout(TIME_OUT);
        // The request uses the TIME_OUT connect timeout inherited from AModel and goes through
        // that class's HttpCache.
        super.getHttpCache().httpGet(request, httpCacheListener);
    }

    @Override
    public List<?> getData() {
        return null;
    }

    @Override
    public void fetch(STATE state, String url, AsyncHttpResponseHandler httpListener, Map<String, String> params, STATE fetchType) {
        if(params != null){
            // only the parameter names are logged, the values may hold passwords
            Log.v("netlog", "url:"+url+"----data:"+params.keySet().toString());
        }else{
            Log.v("netlog", "url:"+url+"----");
        }

    	// Any fetchType other than POST, including null, is sent as a GET, and that path does not
    	// pass the stored context.
    	if(fetchType == STATE.POST){
            anotherHttpClient.post(mContext, url, new RequestParams(params), httpListener);
        }else{
        	anotherHttpClient.get(url, new RequestParams(params),httpListener);
    	}
      }
    
    /**
     * All three helpers send a POST with state DATA_REFRESH_ONLY and differ only in the AppConfig
     * URL name they look up.
     */
    public void updateUserInfo(AsyncHttpResponseHandler httpListener,Map<String, String> params){
        fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("updateUserInfo"), httpListener, params,STATE.POST);
    }

    public void updateHeadImgPath(AsyncHttpResponseHandler httpListener,Map<String, String> params){
        fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("updateAvatar"), httpListener, params,STATE.POST);
    }
    
    public void modifyPassword(AsyncHttpResponseHandler httpListener,Map<String, String> params){
        fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("modifyPassword"), httpListener, params,STATE.POST);
    }
}
