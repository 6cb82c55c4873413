/*
 * Fetches the friend list over HTTP and hands the result to the caller's Handler.
 * requestFriendList builds a RequestFriendListCallback and passes it, with the request data, to
 * the FriendHttpApi singleton. The callback's base class decides between success and failure. On
 * success, successDo parses the "returnObject" entry into FriendModel objects and posts the list
 * as a Message's obj.
 */
package com.peldevo.baseapp.business.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.trinea.android.common.util.JSONUtils;

import com.peldevo.baseapp.api.FriendHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.FriendModel;
import com.peldevo.baseapp.utils.PaserJson;

import java.util.ArrayList;
import java.util.Map;

public class FriendRequest {
	private static final String TAG = "FriendRequest";
	private Context mContext;

	public FriendRequest(Context context){
		this.mContext = context;
	}
	
	/**
	 * 好友列表
	 */
	public void requestFriendList(Map<String, String> data, Handler handler){
		// Without a context, neither the API singleton nor the callback's base class can be given
		// one, so the request is dropped with only a log line.
		if(null == mContext){
			Log.e(TAG,"requestFriendList: mContext is null");
			return;
		}
		if(null == data){
			Log.e(TAG,"requestFriendList: data is null");
		}
		RequestFriendListCallback callback = new RequestFriendListCallback(handler);
		FriendHttpApi.getInstance(mContext).requestFriendList(callback ,data);
	}
	
	class RequestFriendListCallback extends BaseAsyncHttpResponseHandler{
	 
		private Handler mHandler;
		public RequestFriendListCallback(Handler handler) {
			// The callback's simple class name becomes the log tag the base handler writes under.
			super(RequestFriendListCallback.class.getSimpleName(), mContext);			 
			this.mHandler = handler;
		}
		
		@Override
		public void failureDo(String responseStr) {
			 
			JSONUtils.parseKeyAndValueToMap(responseStr);
		}
 
		@Override
		public void successDo(String responseStr, Map<String, String> responMap) {
 
			Log.d("TAG",responseStr);
			
			PaserJson<FriendModel> pJson = new PaserJson<FriendModel>();
			// The list comes from the map that the base handler already parsed from the body. When
			// parsing yields null, no message is sent, so the Handler hears nothing for that
			// response.
			ArrayList<FriendModel> friendModelList = pJson.getBeanList(responMap.get("returnObject"), FriendModel.class);
			
			if(friendModelList != null){
				Message msg = new Message();
				msg.obj = friendModelList;
				mHandler.sendMessage(msg);
			}
		}

		
	}
}
