/*
 * Carries one bound device with its name, alias, type and list of monitoring items, with setters
 * so callers can edit it.
 */
package com.peldevo.baseapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用户绑定的设备
 */
public class DeviceModel implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible field changes;
	 * serializing succeeds only if the monitorings list and its MonitoringModel elements are
	 * serializable too.
	 */
	private static final long serialVersionUID = 1L;
	private String deviceId;
	private String deviceName;// <userId>_<MAC>
	private String deviceAlias;
	private String typeId;
	private String typeName;
	private String configTypes;// 1 BCG
	private List<MonitoringModel> monitorings;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceAlias() {
		return deviceAlias;
	}

	public void setDeviceAlias(String deviceAlias) {
		this.deviceAlias = deviceAlias;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getConfigTypes() {
		return configTypes;
	}

	public List<MonitoringModel> getMonitorings() {
		return monitorings;
	}

	/**
	 * Stores the given list reference without copying it.
	 */
	public void setMonitorings(List<MonitoringModel> monitorings) {
		this.monitorings = monitorings;
	}

}
