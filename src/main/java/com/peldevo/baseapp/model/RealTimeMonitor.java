/*
 * Pairs a reading's name with its value, both as strings.
 */
package com.peldevo.baseapp.model;

/**
 * 实时数据中的一项
 */
public class RealTimeMonitor {

	private String indexName;// 心率、呼吸、温度、电量
	private String value;

	public String getIndexName() {
		return indexName;
	}

	public String getValue() {
		return value;
	}

}
