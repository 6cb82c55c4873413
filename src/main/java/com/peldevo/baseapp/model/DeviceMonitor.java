/*
 * Serializable value object linking one monitor, by id and name, to one device's id, name and
 * alias.
 */
package com.peldevo.baseapp.model;

import java.io.Serializable;

public class DeviceMonitor implements Serializable{
	
	private static final long serialVersionUID = -1058826125032474449L;
	
	public String monitorId;
	public String monitorName;
	public String deviceId;
	public String deviceName;
	public String deviceAlias;

}
