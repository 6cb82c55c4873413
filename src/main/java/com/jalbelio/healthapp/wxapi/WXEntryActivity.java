/*
 * Adds nothing to the Umeng social library's WXCallbackActivity; all handling comes from that
 * superclass.
 */
package com.jalbelio.healthapp.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
