/*
 * Runs process-wide setup once when the application starts. It calls AppConfig.init with this
 * context, then AModel.init, and finally stores a shared HttpCache in a static field that any
 * class can read.
 */
package com.peldevo.baseapp.view;

import android.app.Application;

import cn.trinea.android.common.service.HttpCache;

import com.peldevo.baseapp.core.http.AModel;
import com.peldevo.baseapp.utils.AppConfig;

/**
 * 应用基类：读取配置、初始化请求头和缓存
 */
public class ABaseApplication extends Application {

	public static HttpCache httpCache;

	@Override
	public void onCreate() {
		super.onCreate();
		AppConfig.init(this);
		AModel.init();
		httpCache = new HttpCache(this);
	}
}
