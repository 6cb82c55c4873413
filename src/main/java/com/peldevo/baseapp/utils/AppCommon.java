/*
 * Constants shared across the app: integer message codes written in hex, and string action names
 * for friend and abnormal events. Within each group, every code and every action string is
 * distinct.
 */
package com.peldevo.baseapp.utils;

/**
 * 用来存储应用中的常量和默认值
 * 
 */
public class AppCommon {
	public static final int MSG_NEW_ABNORMAL = 0x8c;
	public static final int MSG_CODE_SEARCH = 0x8d;
	public static final int MSG_CODE_UPDATEUI = 0x8e;
	public static final int MSG_FRIEND_ADD = 0x91;
	public static final int MSG_FRIEND_DELETE = 0x92;
	public static final int MSG_MY_ABNORMAL = 0x93;

	public final static String ACTION_FRIEND_CHANGE = "friend_change";
	public final static String ACTION_FRIEND_DELETE = "friend_delete";
	public final static String ACTION_FRIEND_AGREE = "friend_agree";
	public final static String ACTION_NEW_ABNORMAL = "new_abnormal";
	public final static String ACTION_MY_ABNORMAL = "my_abnormal";
}
