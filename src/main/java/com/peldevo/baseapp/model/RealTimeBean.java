/*
 * Pairs a list of live readings with a string timestamp for the snapshot.
 */
package com.peldevo.baseapp.model;

import java.util.List;

/**
 * 实时数据
 */
public class RealTimeBean {

	private List<RealTimeMonitor> records;
	private String timeStamp;// yyyyMMddHHmmss

	public List<RealTimeMonitor> getRecords() {
		return records;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

}
