/*
 * Stand-in replacement of the trinea android-common HttpRequest, written for this project.
 * A GET request: url, query parameters and connect timeout (the members the app sets), with the
 * getters HttpCache reads.
 */
package cn.trinea.android.common.entity;

import java.util.Map;

public class HttpRequest {

	private final String url;
	private Map<String, String> parasMap;
	private int connectTimeout = -1;

	public HttpRequest(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getParasMap() {
		return parasMap;
	}

	public void setParasMap(Map<String, String> parasMap) {
		this.parasMap = parasMap;
	}

	/** Milliseconds; negative leaves the platform default. */
	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int timeoutMillis) {
		this.connectTimeout = timeoutMillis;
	}
}
