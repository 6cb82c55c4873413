/*
 * Wraps every get and post overload of AsyncHttpClient with a connectivity check against the
 * context given at construction. Each override calls checkNet first. With no connection, it shows
 * a toast and returns null instead of a RequestHandle, and the response handler is never called.
 * Otherwise the arguments pass unchanged to the superclass. Callers therefore have to accept a
 * null handle, and they must not rely on a callback arriving to close any UI they opened for the
 * request.
 */
package com.peldevo.baseapp.core.http;

import android.content.Context;

import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.utils.NetUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 通过继承AsyncHttpClient，这个类实现了网络的检查
 */
public class AClient extends AsyncHttpClient {

	/**
	 * Used only for the network check and the offline toast. The context argument of each overload
	 * is forwarded to the superclass separately and may differ from this one.
	 */
	private Context mContext;

	public AClient(Context c) {
		mContext = c;
	}

	@Override
	public RequestHandle get(Context context, String url, Header[] headers,
			RequestParams params, ResponseHandlerInterface responseHandler) {

		RequestHandle result = null;

		// An offline request is not queued for later. Nothing is sent, and neither onSuccess nor
		// onFailure of the handler will run.
		if (checkNet() == false) {
			ToastUtils.show(mContext, "当前没有网络");
			return result;
		}

		result = super.get(context, url, headers, params, responseHandler);

		return result;
	}

	@Override
	public RequestHandle get(Context context, String url, HttpEntity entity,
			String contentType, ResponseHandlerInterface responseHandler) {
		RequestHandle result = null;

		if (checkNet() == false) {
			ToastUtils.show(mContext, "当前没有网络");
			return result;
		}
		result = super.get(context, url, entity, contentType, responseHandler);

		return result;
	}

	@Override
	public RequestHandle get(Context context, String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		RequestHandle result = null;

		if (checkNet() == false) {
			ToastUtils.show(mContext, "当前没有网络");
			return result;
		}
		result = super.get(context, url, params, responseHandler);

		return result;
	}

	@Override
	public RequestHandle get(Context context, String url,
			ResponseHandlerInterface responseHandler) {
		RequestHandle result = null;

		if (checkNet() == false) {
			ToastUtils.show(mContext, "当前没有网络");
			return result;
		}
		result = super.get(context, url, responseHandler);

		return result;
	}

	@Override
	public RequestHandle get(String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {

		RequestHandle result = null;

		if (checkNet() == false) {
			ToastUtils.show(mContext, "当前没有网络");
			return result;
		}
		result = super.get(url, params, responseHandler);

		return result;
	}

	@Override
	public RequestHandle get(String url, ResponseHandlerInterface responseHandler) {

		RequestHandle result = null;

		if (checkNet() == false) {
			ToastUtils.show(mContext, "当前没有网络");
			return result;
		}
		result = super.get(url, responseHandler);

		return result;
	}

	/**
	 * The post overloads repeat the get pattern exactly: check, toast and return null when
	 * offline, otherwise delegate with identical arguments. A new overload needs the same guard,
	 * or it will send while offline.
	 */
	@Override
	public RequestHandle post(Context context, String url, Header[] headers,
			HttpEntity entity, String contentType,
			ResponseHandlerInterface responseHandler) {

		RequestHandle result = null;

		if (checkNet() == false) {
			ToastUtils.show(mContext, "当前没有网络");
			return result;
		}
		result = super.post(context, url, headers, entity, contentType,
				responseHandler);

		return result;
	}

	@Override
	public RequestHandle post(Context context, String url, Header[] headers,
			RequestParams params, String contentType,
			ResponseHandlerInterface responseHandler) {

		RequestHandle result = null;

		if (checkNet() == false) {
			ToastUtils.show(mContext, "当前没有网络");
			return result;
		}
		result = super.post(context, url, headers, params, contentType,
				responseHandler);

		return result;
	}

	@Override
	public RequestHandle post(Context context, String url, HttpEntity entity,
			String contentType, ResponseHandlerInterface responseHandler) {

		RequestHandle result = null;

		if (checkNet() == false) {
			ToastUtils.show(mContext, "当前没有网络");
			return result;
		}
		result = super.post(context, url, entity, contentType, responseHandler);

		return result;
	}

	@Override
	public RequestHandle post(Context context, String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {

		RequestHandle result = null;

		if (checkNet() == false) {
			ToastUtils.show(mContext, "当前没有网络");
			return result;
		}
		result = super.post(context, url, params, responseHandler);

		return result;
	}

	@Override
	public RequestHandle post(String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {

		RequestHandle result = null;

		if (checkNet() == false) {
			ToastUtils.show(mContext, "当前没有网络");
			return result;
		}
		result = super.post(url, params, responseHandler);

		return result;
	}

	@Override
	public RequestHandle post(String url,
			ResponseHandlerInterface responseHandler) {

		RequestHandle result = null;

		if (checkNet() == false) {
			ToastUtils.show(mContext, "当前没有网络");
			return result;
		}
		result = super.post(url, responseHandler);

		return result;
	}

	/**
	 * Returns false both for a null context and when NetUtils.getNetConnect returns the string
	 * "NO". Any other returned value counts as connected. A model built with a null context
	 * therefore has every request refused.
	 */
	private boolean checkNet() {

		if (null == mContext)
			return false;

		String strNetState = NetUtils.getNetConnect(mContext);

		if ("NO".equals(strNetState)) {
			return false;
		}

		return true;
	}

}
