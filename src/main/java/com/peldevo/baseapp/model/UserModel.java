/*
 * Holds the logged-in user's fields as read-only strings, except avatar, which has a setter so a
 * new picture can be stored on the existing object.
 */
package com.peldevo.baseapp.model;

/**
 * 当前登录用户（服务器返回的用户对象，亦以Gson存于偏好设置）
 */
public class UserModel {

	private String userId;
	private String sessionId;
	private String userName;// URL编码
	private String avatar;
	private String sex;// 1男 0女
	private String telephone;
	/**
	 * Location is kept as province, city and county ids, while the friend models carry names
	 * instead.
	 */
	private String provinceId;
	private String cityId;
	private String countyId;
	private String nursinghomeId;// 养老院id，普通用户为空

	public String getUserId() {
		return userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUserName() {
		return userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSex() {
		return sex;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public String getCountyId() {
		return countyId;
	}

	public String getNursinghomeId() {
		return nursinghomeId;
	}

	/**
	 * Returns the same field as getNursinghomeId under the other spelling.
	 */
	public String getNursingHomeId() {
		return nursinghomeId;
	}

}
