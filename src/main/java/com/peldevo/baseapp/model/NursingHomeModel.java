/*
 * Exposes a single string field that callers must split into numbers.
 */
package com.peldevo.baseapp.model;

/**
 * 养老院信息
 */
public class NursingHomeModel {

	private String phone_nos;// 以逗号分隔的电话号码

	public String getPhone_nos() {
		return phone_nos;
	}

}
