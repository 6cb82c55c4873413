/*
 * Holds one daily report as strings only, so numeric fields such as sleep minutes and counts must
 * be parsed by callers.
 */
package com.peldevo.baseapp.model;

/**
 * 日报
 */
public class ReportDataBean {

	/**
	 * deepSleep and lightSleep are separate minute counts; for example, 90 and 300 add up to 390
	 * minutes of sleep.
	 */
	private String deepSleep;// 分钟
	private String lightSleep;// 分钟
	private String leaveCount;
	private String motionCount;
	private String systemComment;// HTML
	private String quality;// 1较差 2良好
	private String heartbeat;
	private String breath;
	private String sv;

	public String getDeepSleep() {
		return deepSleep;
	}

	public String getLightSleep() {
		return lightSleep;
	}

	public String getLeaveCount() {
		return leaveCount;
	}

	public String getMotionCount() {
		return motionCount;
	}

	public String getSystemComment() {
		return systemComment;
	}

	public String getQuality() {
		return quality;
	}

	public String getHeartbeat() {
		return heartbeat;
	}

	public String getBreath() {
		return breath;
	}

	public String getSv() {
		return sv;
	}

}
