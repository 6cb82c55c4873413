/*
 * Turns four broadcast actions into empty messages on the Handler given to the constructor, so the
 * screen reacts on that Handler's thread rather than inside the receiver. Any other action is
 * ignored, and the Handler must be set before a broadcast arrives.
 */
package com.peldevo.baseapp.view.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.peldevo.baseapp.utils.AppCommon;

/**
 * 接收MQTT服务发出的异常和好友变化广播，转成消息交给界面的Handler
 */
public class NewAbnormalBroadcastReciver extends BroadcastReceiver {

	private Handler mHandler;

	public NewAbnormalBroadcastReciver(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (AppCommon.ACTION_NEW_ABNORMAL.equals(action)) {
			// Only the message code is sent, with no data from the intent, so the Handler must
			// reload whatever it shows.
			mHandler.sendEmptyMessage(AppCommon.MSG_NEW_ABNORMAL);
		} else if (AppCommon.ACTION_FRIEND_AGREE.equals(action)) {
			mHandler.sendEmptyMessage(AppCommon.MSG_FRIEND_ADD);
		} else if (AppCommon.ACTION_FRIEND_DELETE.equals(action)) {
			mHandler.sendEmptyMessage(AppCommon.MSG_FRIEND_DELETE);
		} else if (AppCommon.ACTION_MY_ABNORMAL.equals(action)) {
			mHandler.sendEmptyMessage(AppCommon.MSG_MY_ABNORMAL);
		}
	}
}
