/*
 * Stand-in replacement of the Umeng social WXCallbackActivity, written for this project.
 * WeChat sign-in and sharing are not rebuilt: the activity shows nothing and finishes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
