/*
 * Reads and writes app settings in SharedPreferences through static methods, using two kinds of
 * file. A shared file named common holds the login user as Gson JSON and a boot flag. A private
 * file per user, named by the userId argument, holds login state, phone, password, comment time,
 * abnormal text, device name and the new-friend flag. Every setter writes with commit, which
 * blocks until the data is stored. Getters return fixed defaults for missing keys.
 */
package com.peldevo.baseapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.text.TextUtils;
import android.util.Log;

import com.peldevo.baseapp.HealthAPP;
import com.peldevo.baseapp.model.UserModel;
import com.google.gson.Gson;

/**
 * 工具类 保存首选项
 * 
 */
public class AppPreferences {
	/**
	 * Name of the shared file used for data not tied to one user.
	 */
	private static final String SP_COMMON = "common";

	private static final String TAG = "AppPreferences";

	private static SharedPreferences mPreferences;
	private static AppPreferences mHaierPreference;
	/**
	 * user
	 */
	private final static String USER_KEY = "user";
	/**
	 * loginSuccess
	 */
	private final static String LOGIN_SUCCESS_KEY = "loginSuccess";
	private final static String PHONE_KEY = "phone";
	private final static String PWD_KEY = "pwd";
	/**
	 * 最新评论的关联时间
	 */
	private final static String COMMENT_TIME = "comment_time";
	private final static String MY_ABNORMAL = "my_abnormal";
	private final static String NEW_FRIEND = "newfriend";
	/**
	 * 设备号
	 */
	private final static String DEVICE_NAME = "devicename";

	public static final String SP_BOOT_FLAG = "sp_boot_flag";

	/**
	 * 全局状态，比如第一次开机，开机完成的状态
	 * 
	 * @return
	 */
	private static SharedPreferences getCommonSharedPreference() {
		Log.d(TAG, "getCommonSharedPreference");
		// Each call fetches the file again; no field caches it.
		return HealthAPP.getApplication().getSharedPreferences(SP_COMMON, Context.MODE_PRIVATE);
	}

	public static void saveCommonBootAnimation(String flag) {
		// The commit result is dropped here, unlike the boolean setters below.
		getCommonSharedPreference().edit().putString(SP_BOOT_FLAG, flag).commit();
		Log.d(TAG, "saveCommonBootAnimation flag=" + flag);
	}

	public static String getCommonBootAnimation() {
		// Returns the text 0 when no flag has been saved.
		String flag = getCommonSharedPreference().getString(SP_BOOT_FLAG, "0");
		Log.d(TAG, "getCommonBootAnimation flag=" + flag);
		return flag;
	}

	/**
	 * 按用户id区分的首选项
	 * 
	 * @return
	 */
	private static SharedPreferences getUserSharePreference(String userId) {
		Log.d(TAG, "getUserSharePreference userId=" + userId);
		// The userId is used directly as the file name, so each id gets its own file. Readers must
		// pass the same id the writer used.
		return HealthAPP.getApplication().getSharedPreferences(userId, Context.MODE_PRIVATE);
	}

	/**
	 * 用户信息
	 * 
	 * @param user
	 * @return
	 */
	public static boolean setUser(UserModel user) {
		SharedPreferences prefs;
		prefs = AppPreferences.getCommonSharedPreference();
		Editor editor = prefs.edit();
		Gson gson = new Gson();
		// The whole model is stored as one JSON string under user and replaces any earlier user.
		String uJson = gson.toJson(user);
		editor.putString(USER_KEY, uJson);
		Log.d(TAG, "setUser" + uJson);
		return editor.commit();
	}

	public static UserModel getUser() {
		SharedPreferences prefs = AppPreferences.getCommonSharedPreference();
		String uJson = prefs.getString(USER_KEY, "");
		Gson gson = new Gson();
		UserModel user = null;
		// Returns null when nothing is stored; otherwise Gson maps the JSON back onto UserModel.
		if (uJson != null && !TextUtils.isEmpty(uJson))
			user = gson.fromJson(uJson, UserModel.class);
		Log.d(TAG, "getUser " + uJson);
		return user;
	}

	public static boolean getLoginSuccess(String userId) {
		SharedPreferences prefs = AppPreferences.getUserSharePreference(userId);
		// False when this user's file has no entry.
		boolean loginBool = prefs.getBoolean(LOGIN_SUCCESS_KEY, false);
		Log.d(TAG, "getLoginSuccess " + loginBool);
		return loginBool;
	}

	public static boolean setLoginSuccess(String userId, boolean loginBool) {
		SharedPreferences prefs = AppPreferences.getUserSharePreference(userId);
		Editor editor = prefs.edit();
		editor.putBoolean(LOGIN_SUCCESS_KEY, loginBool);
		Log.d(TAG, "setLoginSuccess " + loginBool);
		return editor.commit();
	}

	public static String getPhone(String userId) {
		SharedPreferences prefs = AppPreferences.getUserSharePreference(userId);
		// Empty text when no phone is stored for this user.
		String phone = prefs.getString(PHONE_KEY, "");
		Log.d(TAG, "getPhone " + phone);
		return phone;
	}

	public static boolean setTime(String userId, Long time) {
		SharedPreferences prefs = AppPreferences.getUserSharePreference(userId);
		Editor editor = prefs.edit();
		// Auto-unboxing the Long means a null time throws NullPointerException before anything is
		// written.
		editor.putLong(COMMENT_TIME, time);
		Log.d(TAG, "setPhone " + time);
		return editor.commit();
	}

	public static Long getTime(String userId) {
		SharedPreferences prefs = AppPreferences.getUserSharePreference(userId);
		// Defaults to 0 when no time is stored.
		Long time = prefs.getLong(COMMENT_TIME, 0);
		Log.d(TAG, "getTime " + time);
		return time;
	}

	public static boolean setPhone(String userId, String phone) {
		SharedPreferences prefs = AppPreferences.getUserSharePreference(userId);
		Editor editor = prefs.edit();
		editor.putString(PHONE_KEY, phone);
		Log.d(TAG, "setPhone " + phone);
		return editor.commit();
	}

	public static String getMyAbnormal(String userId) {
		SharedPreferences prefs = AppPreferences.getUserSharePreference(userId);
		String abnormal = prefs.getString(MY_ABNORMAL, "");
		Log.d(TAG, "getMyAbnormal " + abnormal);
		return abnormal;
	}

	public static boolean setMyAbnormal(String userId, String abnormal) {
		SharedPreferences prefs = AppPreferences.getUserSharePreference(userId);
		Editor editor = prefs.edit();
		editor.putString(MY_ABNORMAL, abnormal);
		Log.d(TAG, "setMyAbnormal " + abnormal);
		return editor.commit();
	}

	public static String getDeviceName(String userId) {
		SharedPreferences prefs = AppPreferences.getUserSharePreference(userId);
		String deviceNmae = prefs.getString(DEVICE_NAME, "");
		Log.d(TAG, "getDeviceName " + deviceNmae);
		return deviceNmae;
	}

	public static boolean setDeviceName(String userId, String mDeviceName) {
		SharedPreferences prefs = AppPreferences.getUserSharePreference(userId);
		Editor editor = prefs.edit();
		editor.putString(DEVICE_NAME, mDeviceName);
		Log.d(TAG, "setDeviceName " + mDeviceName);
		return editor.commit();
	}

	public static String getPwd(String userId) {
		SharedPreferences prefs = AppPreferences.getUserSharePreference(userId);
		String pwd = prefs.getString(PWD_KEY, "");
		// Logs only the call, not the stored value.
		Log.d(TAG, "getPwd");
		return pwd;
	}

	public static boolean setPwd(String userId, String pwd) {
		SharedPreferences prefs = AppPreferences.getUserSharePreference(userId);
		Editor editor = prefs.edit();
		editor.putString(PWD_KEY, pwd);
		Log.d(TAG, "setPwd");
		return editor.commit();
	}

	public static boolean getNewFriendFlag(String userId) {
		SharedPreferences prefs = AppPreferences.getUserSharePreference(userId);
		// False until a flag has been stored for this user.
		boolean flag = prefs.getBoolean(NEW_FRIEND, false);
		Log.d(TAG, "NEW_FRIEND " + flag);
		return flag;
	}

	public static boolean setNewFriendFlag(String userId, boolean newFlag) {
		SharedPreferences prefs = AppPreferences.getUserSharePreference(userId);
		Editor editor = prefs.edit();
		editor.putBoolean(NEW_FRIEND, newFlag);
		Log.d(TAG, "newfriend" + newFlag);
		return editor.commit();
	}

	/**
	 * Must be the same listener instance that was registered on the common file.
	 */
	public static void unregisterListener(OnSharedPreferenceChangeListener mListener) {
		getCommonSharedPreference().unregisterOnSharedPreferenceChangeListener(mListener);
	}

	/**
	 * Listeners attach to the common file only, so they hear changes to the user JSON and boot
	 * flag but not to any per-user file.
	 */
	public static void registerListener(OnSharedPreferenceChangeListener mListener) {
		getCommonSharedPreference().registerOnSharedPreferenceChangeListener(mListener);
	}
}
