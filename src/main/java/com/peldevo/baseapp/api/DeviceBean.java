/*
 * Device-related request helper built on AModel and shared through a lazily created instance. Each
 * public device method looks up a named URL in AppConfig and routes it through one of the fetch
 * overloads: form params go as GET or POST through the inherited async client, while a JSON object
 * goes as a JSON body. Results reach the caller only through the handler it passes in.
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

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class DeviceBean extends AModel {

    static DeviceBean model = null;
    private Context context;

    /**
     * The first caller's context is kept and used for every later POST.
     */
    public static DeviceBean getDeviceBean(Context context) {
        if (null == model) {
            model = new DeviceBean(context);
        }
        return model;
    }

    public DeviceBean(Context context) {
        super(context, 2);
        this.context = context;
    }

    @Override
    public void fetch(STATE state) {

    }

    @Override
    public void fetch(STATE state, String url,
                      HttpCache.HttpCacheListener httpListener, Map<String, String> params) {
        // Cache-backed GET; the inherited HttpCache decides when the listener is called.
        HttpRequest mHttpRequest = new HttpRequest(url);
        mHttpRequest.setParasMap(params);
        mHttpRequest.setConnectTimeout(TIME_OUT);
        super.getHttpCache().httpGet(mHttpRequest, httpListener);

    }

    @Override
    public void fetch(STATE state, String url,
                      AsyncHttpResponseHandler httpListener, Map<String, String> params, STATE post) {

        if (null != params) {
            Log.v("applog", "url:" + url + "----data:" + params.toString());
        } else {
            Log.v("applog", "url:" + url + "----");
        }
        // POST sends the map as form params; any other value of post sends them as query params on
        // a GET.
        if (post == STATE.POST) {
            anotherHttpClient.post(context, url, new RequestParams(params), httpListener);
        } else {
            anotherHttpClient.get(url, new RequestParams(params), httpListener);
        }

    }

    /**
     * 新的fetch(支持json post方式请求，sever在json中获取参数)
     * 无参数时用GET，有参数时以json POST
     */
    public void fetch(STATE state, String url,
                      AsyncHttpResponseHandler httpListener, JSONObject jsonParams, STATE post) {

        if (null != jsonParams) {
            Log.v("applog", "url:" + url + "----data:" + jsonParams.toString());
        } else {
            Log.v("applog", "url:" + url + "----");
        }
        // Here the post argument is not read: a null JSON object always gives a GET with empty
        // params, and a non-null one always gives a JSON POST.
        if (null == jsonParams) {
            anotherHttpClient.get(url, new RequestParams(), httpListener);
        } else {
            StringEntity entity = null;

            try {
                // Wraps the JSON text as a UTF-8 body with the application/json type.
                entity = new StringEntity(jsonParams.toString(), "application/json", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The content type is passed again so the client sets the request header to match the
            // body.
            anotherHttpClient.post(context, url, entity, "application/json", httpListener);
        }
    }

    @Override
    public List<?> getData() {
        return null;
    }

    /**
     * 获取用户的数据
     *
     * @param jsonParams   请求的参数
     * @param url          请求的服务器地址
     */
    public void getServerData(AsyncHttpResponseHandler httpListener, JSONObject jsonParams, String url) {

        // Both branches reach the JSON overload, where the body's presence alone picks the method,
        // so the GET/POST argument here has no further effect.
        if (jsonParams == null) {
            fetch(STATE.DATA_REFRESH_ONLY, url, httpListener, jsonParams, STATE.GET);
        } else
            fetch(STATE.DATA_REFRESH_ONLY, url, httpListener, jsonParams, STATE.POST);
    }

    /**
     * 查询设备列表
     */
    public void getDeviceList(AsyncHttpResponseHandler httpListener, Map<String, String> params) {

        // Uses the same "getDeviceList" URL key and GET as requestDeviceByUserId, so the two calls
        // send identical requests.
        fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("getDeviceList"), httpListener, params, STATE.GET);
    }

    /**
     * 删除设备
     */
    public void deteleDevice(AsyncHttpResponseHandler httpListener, Map<String, String> params) {

        // Changing calls such as delete, alias change, bind and revise go as POST; the lookups go
        // as GET.
        fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("deteleDevice"), httpListener, params, STATE.POST);
    }

    /**
     * 修改设备备注
     */
    public void modifyAlias(AsyncHttpResponseHandler httpListener, Map<String, String> params) {

        fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("modifyAlias"), httpListener, params, STATE.POST);
    }

    /**
     * 添加设备
     */
    public void bindDevice(AsyncHttpResponseHandler httpListener, Map<String, String> params) {

        fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("bindDevice"), httpListener, params, STATE.POST);
    }

    /**
     * 获取设备类型
     */
    public void getDeviceType(AsyncHttpResponseHandler httpListener, Map<String, String> params) {

        fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("deviceType"), httpListener, params, STATE.GET);
    }

    public void requestDeviceByUserId(AsyncHttpResponseHandler httpListener, Map<String, String> params) {

        fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("getDeviceList"), httpListener,
                params, STATE.GET);
    }

    public void requestDeviceByNursinghomeUserId(
            AsyncHttpResponseHandler httpListener, Map<String, String> params) {

        // Same GET pattern, against a different configured URL for the nursing-home user's device
        // list.
        fetch(STATE.DATA_REFRESH_ONLY,
                AppConfig.getUrlByName("getNursinghomeUserDeviceList"),
                httpListener, params, STATE.GET);
    }

    public void revise(AsyncHttpResponseHandler httpListener, Map<String, String> params) {

        // The params map is sent as form fields of a POST to the "revise" address.
        fetch(STATE.DATA_REFRESH_ONLY, AppConfig.getUrlByName("revise"), httpListener, params, STATE.POST);
    }
}
