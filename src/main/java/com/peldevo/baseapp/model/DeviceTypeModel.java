/*
 * Describes one device type a user can configure, with a display name, a note and the monitoring
 * items it offers, through getters only.
 */
package com.peldevo.baseapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 可配置的设备类型中的一项
 */
public class DeviceTypeModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String configType;// 1 BCG配网 2 输入绑定
	private String typeName;
	private String note;
	private List<MonitoringModel> monitorIdxs;

	public String getConfigType() {
		return configType;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getNote() {
		return note;
	}

	public List<MonitoringModel> getMonitorIdxs() {
		return monitorIdxs;
	}

}
