/*
 * Reads system facts for the app: its own versionName, whether a service with a given class name
 * is running, and the device IMEI. Missing data becomes a fallback value ("", false or null)
 * rather than an error.
 */
package com.peldevo.baseapp.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * 系统信息工具
 */
public class SysTools {

	/**
	 * 应用的版本名(versionName)，取不到时返回""
	 */
	public static String getVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// A package with no versionName set also yields "".
			if (info.versionName != null) {
				return info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 指定类名的服务是否正在运行
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null || className == null) {
			return false;
		}
		List<ActivityManager.RunningServiceInfo> services = am
				.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			// getClassName is the fully qualified name, so a caller passing only the simple class
			// name never gets a match.
			if (info.service != null
					&& className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 设备IMEI，取不到时返回null
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId needs the phone-state permission. The catch also covers a null manager,
			// which raises NullPointerException here.
			return tm.getDeviceId();
		} catch (Exception e) {
			// 没有权限或系统不再提供IMEI
			return null;
		}
	}
}
