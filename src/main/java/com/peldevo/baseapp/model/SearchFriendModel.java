/*
 * Describes one user found by a search, with a state code giving the friendship status as a
 * string.
 */
package com.peldevo.baseapp.model;

/**
 * 按手机号查找到的用户
 */
public class SearchFriendModel {

	private String userId;
	private String userName;
	private String telephone;
	private String avatar;
	private String state;// 0可添加 1等待验证 2已是好友 3待我通过

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getState() {
		return state;
	}

}
