/*
 * Sleep record whose every field, counts and ratios included, is held as a String with no parsing
 * or checking. Each field has a plain getter and setter, and the class has no other logic.
 */
package com.peldevo.baseapp.model;

public class SleepModel {
	private String sleepFlag;// 睡眠标志,只有睡眠状态flag=1才需要进row_key_path中解析其它字段
	private String sleepTime;// 睡着的时间
	private String beginTime;// 睡着时间
	private String deepSleep;// 深度睡眠比率已百分数表示((和为100%))
	private String endTime;// 结束时间
	private String hbaseInsertTime;// 数据时间
	private String leaveCount;// 离开次数
	private String lightSleep;// 浅睡眠比率
	private String motionCount;// 运动次数
	/**
	 * Stored and returned as it is set; this class never uses it.
	 */
	private String rowKey;

	public String getSleepFlag() {
		return sleepFlag;
	}

	public void setSleepFlag(String sleepFlag) {
		this.sleepFlag = sleepFlag;
	}

	public String getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(String sleepTime) {
		this.sleepTime = sleepTime;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getDeepSleep() {
		return deepSleep;
	}

	public void setDeepSleep(String deepSleep) {
		this.deepSleep = deepSleep;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getHbaseInsertTime() {
		return hbaseInsertTime;
	}

	public void setHbaseInsertTime(String hbaseInsertTime) {
		this.hbaseInsertTime = hbaseInsertTime;
	}

	public String getLeaveCount() {
		return leaveCount;
	}

	public void setLeaveCount(String leaveCount) {
		this.leaveCount = leaveCount;
	}

	public String getLightSleep() {
		return lightSleep;
	}

	public void setLightSleep(String lightSleep) {
		this.lightSleep = lightSleep;
	}

	public String getMotionCount() {
		return motionCount;
	}

	public void setMotionCount(String motionCount) {
		this.motionCount = motionCount;
	}

	public String getRowKey() {
		return rowKey;
	}

	public void setRowKey(String rowKey) {
		this.rowKey = rowKey;
	}

}
