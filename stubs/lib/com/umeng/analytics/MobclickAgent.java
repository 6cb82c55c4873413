/*
 * Stand-in replacement of the Umeng analytics MobclickAgent, written for this project.
 * Analytics are not rebuilt: the calls the app makes do nothing and send nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
