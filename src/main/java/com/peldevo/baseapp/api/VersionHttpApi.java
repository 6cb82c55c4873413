/*
 * Checks for app updates over HTTP through one lazily created shared instance of an AModel
 * subclass. checkAppUpdate resolves the checkAppUpdate URL from AppConfig and calls the
 * five-argument fetch with GET. That fetch logs the URL with the parameter map and sends the
 * request through the inherited anotherHttpClient. The four-argument fetch runs a GET through the
 * inherited HttpCache with the TIME_OUT connect timeout.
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

public class VersionHttpApi extends AModel {

    static VersionHttpApi sApi = null;

    /**
     * The first context passed is kept for the instance's lifetime, and later calls reuse it.
     */
    public static VersionHttpApi getInstance(Context context){
        if(sApi == null){
            sApi = new VersionHttpApi(context);
        }

        return sApi;
    }

    private Context mContext = null;
    public VersionHttpApi(Context context) {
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
        super.getHttpCache().httpGet(request, httpCacheListener);
    }

    @Override
    public List<?> getData() {
        return null;
    }

    @Override
    public void fetch(STATE state,String url,AsyncHttpResponseHandler httpListener,Map<String, String> params, STATE stateEnum){
        if(params != null){
            Log.v("netlog", "url:"+url+"----data:"+params.toString());
        }else{
            Log.v("netlog", "url:"+url+"----");
        }

        // Only POST goes through the context-taking post call; every other stateEnum value becomes
        // a GET.
        if(stateEnum == STATE.POST){
            anotherHttpClient.post(mContext, url, new RequestParams(params), httpListener);
        }else{
            anotherHttpClient.get(url, new RequestParams(params),httpListener);
        }
    }
    
    public void checkAppUpdate(AsyncHttpResponseHandler httpListener,Map<String, String> params){
        fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("checkAppUpdate"), httpListener, params,STATE.GET);
	}

}
