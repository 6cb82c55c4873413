/*
 * Integer codes for friend-relationship events, 1 to 4, and 5 for a chat message.
 */
package com.peldevo.baseapp.model;

/**
 * 用户好友关系枚举类
 */
public class FriendMessageType {

	public static final int FRIEND_APPLY=1;//好友请求
	public static final int FRIEND_AGREE=2;//同意加为好友
	public static final int FRIEND_REFUSE=3;//暂不同意加为好友
	public static final int FRIEND_DELETE=4;//删除好友
	
	public static final int FRIEND_MESSAGE=5;//发送消息
}
