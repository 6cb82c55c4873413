/*
 * Common response handler that manages an optional wait dialog and routes each response to
 * successDo or failureDo. A 200 status whose JSON body has a responseCode equal to
 * HttpStatusEnum.HTTP_OK's value goes to successDo with the parsed map. Any other non-empty body,
 * at 200 or any other status, goes to failureDo. Transport failures and null bodies only dismiss
 * the dialog and show a toast.
 */
package com.peldevo.baseapp.core.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.peldevo.baseapp.utils.HttpStatusEnum;
import com.peldevo.baseapp.utils.NetUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Map;

import org.apache.http.Header;

public abstract class BaseAsyncHttpResponseHandler extends
		AsyncHttpResponseHandler {

	private Context mContext;

	private String strTag;
	public WaitProgressDialog dialog;

	public BaseAsyncHttpResponseHandler(String tagStr, Context context) {

		mContext = context;
		strTag = tagStr;
	}

	/**
	 * Shows the dialog only when NetUtils reports a connection, matching AClient, which sends
	 * nothing offline. The dialog is created once and reused, and exceptions from show are
	 * swallowed.
	 */
	public void PreparWork() {
		if (!NetUtils.getNetConnect(mContext).equals("NO")) {
			if (dialog == null) {

				dialog = new WaitProgressDialog(mContext, "");

			}
			try {
				dialog.show();
			} catch (Exception e) {

			}

		}

	}

	public void finishWork() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
		// Dismissing here and in onSuccess closes the dialog from PreparWork whichever way the
		// request ends.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		Toast.makeText(mContext, "连接服务器失败", Toast.LENGTH_SHORT).show();
		Log.i(strTag, "login server not reply and response code =" + arg0);
		if (arg2 != null)
			Log.i(strTag,
					"login server not reply and response arg2 =" + new String(
							arg2));
	}

	@SuppressLint("NewApi")
	@Override
	public void onSuccess(int arg0, Header[] headers, byte[] arg2) {

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		if (arg2 != null && arg0 == 200) {
			String responseStr = new String(arg2);
			Log.i(strTag, "login request get response = " + responseStr);

			// A 200 response with an empty body reaches neither successDo nor failureDo.
			if (responseStr != null && !responseStr.isEmpty()) {
				Map<String, String> responMap = JSONUtils
						.parseKeyAndValueToMap(responseStr);
				// A null parse result or a missing responseCode also leads to failureDo, so
				// subclasses see malformed bodies there.
				if ( responMap != null && responMap.containsKey("responseCode")
						&& responMap.get("responseCode").equals(HttpStatusEnum.HTTP_OK.getValue())) {
					successDo(responseStr, responMap);
				}else {
					failureDo(responseStr);
				}

			}

		} else if (arg2 != null) {
			String responseStr = new String(arg2);
			Log.i(strTag, "login request get response = " + responseStr);
			failureDo(responseStr);
		} else {
			Log.i(strTag, "http return code is null");
			Toast.makeText(mContext, "失败", Toast.LENGTH_SHORT).show();

		}

	}

	public abstract void failureDo(String responseStr);

	public abstract void successDo(String responseStr,
			Map<String, String> responMap);

}
