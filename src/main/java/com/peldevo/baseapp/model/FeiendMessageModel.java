/*
 * Holds one friend event as three ints: a type code and the sender and target ids.
 */
package com.peldevo.baseapp.model;

/**
 * MQTT好友消息
 */
public class FeiendMessageModel {

	private int type;// 见FriendMessageType
	private int senderId;
	private int targetId;

	public int getType() {
		return type;
	}

	public int getSenderId() {
		return senderId;
	}

	public int getTargetId() {
		return targetId;
	}

}
