/*
 * Describes one discovered device built from a JSON object. equals and hashCode both use mac, or
 * ip when mac is absent, so a set keeps one entry per device.
 */
package com.peldevo.baseapp.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 局域网内搜索到的床垫传感器（UDP发现应答）。同一设备（按mac，无mac时按ip）视为相等。
 */
public class BcgModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String ip;
	private String mac;
	private String hostname;

	public BcgModel(JSONObject json) throws JSONException {
		// A missing ip throws JSONException, while a missing mac or hostname leaves that field
		// null.
		ip = json.getString("ip");
		mac = json.optString("mac", null);
		hostname = json.optString("hostname", null);
	}

	public String getIp() {
		return ip;
	}

	public String getMac() {
		return mac;
	}

	public String getHostname() {
		return hostname;
	}

	private String deviceKey() {
		return mac != null ? mac : ip;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof BcgModel)) {
			return false;
		}
		String key = deviceKey();
		String other = ((BcgModel) o).deviceKey();
		// Two replies with the same mac but different ips are equal; a reply with a mac and one
		// without compare the mac against the ip.
		return key == null ? other == null : key.equals(other);
	}

	@Override
	public int hashCode() {
		String key = deviceKey();
		return key == null ? 0 : key.hashCode();
	}

}
