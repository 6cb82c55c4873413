/*
 * Integer codes 1 and 2 for the kinds of message the watch uploads.
 */
package com.peldevo.baseapp.model;

/**
 * 手表上传的消息类型
 */
public class MessageType {
	
	public static final int ABNORMAL=1;//上传健康异常消息
	public static final int NOTIFY=2; //上传一个跟手表操作信息或更新信息
	
}
