/*
 * Stand-in replacement of the trinea android-common HttpResponse, written for this project.
 * The reply HttpCache hands to its listener: the url asked for, the HTTP status (-1 when no reply
 * came) and the body text.
 */
package cn.trinea.android.common.entity;

public class HttpResponse {

	private final String url;
	private final int responseCode;
	private final String responseBody;

	public HttpResponse(String url, int responseCode, String responseBody) {
		this.url = url;
		this.responseCode = responseCode;
		this.responseBody = responseBody;
	}

	public String getUrl() {
		return url;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseBody() {
		return responseBody;
	}
}
