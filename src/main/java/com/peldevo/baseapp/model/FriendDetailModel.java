/*
 * Holds one friend's profile as read-only strings, including location names and the relation and
 * nursing home ids.
 */
package com.peldevo.baseapp.model;

/**
 * 好友详细信息
 */
public class FriendDetailModel {

	private String userId;
	private String userName;
	private String avatar;
	/**
	 * sex is a string code here, whereas FriendModel stores it as an int.
	 */
	private String sex;// 0女 1男
	private String provinceName;
	private String cityName;
	private String countyName;
	private String relationId;
	/**
	 * Spelled nursingHomeId, unlike the nursinghomeId field of FriendModel and UserModel.
	 */
	private String nursingHomeId;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSex() {
		return sex;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCountyName() {
		return countyName;
	}

	public String getRelationId() {
		return relationId;
	}

	public String getNursingHomeId() {
		return nursingHomeId;
	}

}
