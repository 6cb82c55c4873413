/*
 * Holds one point keyed by rowKey with average, maximum and minimum values, all kept as strings
 * that callers parse.
 */
package com.peldevo.baseapp.model;

/**
 * 呼吸趋势中的一点
 */
public class BreathModel {

	private String rowKey;
	private String avgValue;
	private String maxValue;
	private String minValue;

	public String getRowKey() {
		return rowKey;
	}

	public String getAvgValue() {
		return avgValue;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public String getMinValue() {
		return minValue;
	}

}
