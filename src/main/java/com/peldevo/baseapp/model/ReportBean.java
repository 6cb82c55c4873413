/*
 * Wraps the list of per-monitor statistics under the key data.
 */
package com.peldevo.baseapp.model;

import java.util.List;

/**
 * 日报中各监测项的统计值
 */
public class ReportBean {

	private List<ReportMonitor> data;

	public List<ReportMonitor> getData() {
		return data;
	}

}
