/*
 * Pairs a monitorId code with its minimum, maximum and average, all as strings that callers parse.
 */
package com.peldevo.baseapp.model;

/**
 * 一个监测项的最小、最大、平均值
 */
public class ReportMonitor {

	private String monitorId;// 1心率 3呼吸
	private String minValue;
	private String maxValue;
	private String avgValue;

	public String getMonitorId() {
		return monitorId;
	}

	public String getMinValue() {
		return minValue;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public String getAvgValue() {
		return avgValue;
	}

}
