/*
 * Holds one friend list entry; every field is read-only except abnormalCount, which starts at 0.
 */
package com.peldevo.baseapp.model;

import java.io.Serializable;

/**
 * 好友列表中的一项
 */
public class FriendModel implements Serializable {

	/**
	 * The fixed serialVersionUID keeps older serialized copies readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String userId;
	private String userName;// URL编码
	private String avatar;
	private String remark;// 备注名，未设置时为null
	private String relationId;
	private String provinceName;
	private String cityName;
	private String countyName;
	private String nursinghomeId;
	private String telephone;
	private int sex;// 1男
	private int abnormalCount;// 未读报警数，仅本地使用

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getRemark() {
		return remark;
	}

	public String getRelationId() {
		return relationId;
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

	public String getNursinghomeId() {
		return nursinghomeId;
	}

	public String getTelephone() {
		return telephone;
	}

	/**
	 * sex is an int here, not a string as in FriendDetailModel and UserModel.
	 */
	public int getSex() {
		return sex;
	}

	public int getAbnormalCount() {
		return abnormalCount;
	}

	public void setAbnormalCount(int abnormalCount) {
		this.abnormalCount = abnormalCount;
	}

	/**
	 * Returns the same field as getNursinghomeId, so either spelling may be called.
	 */
	public String getNursingHomeId() {
		return nursinghomeId;
	}

}
