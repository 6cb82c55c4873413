/*
 * Carries the latest app version's details, all as strings. releaseNote is the only field with a
 * setter; versionCode, versionName, forceUpgrade and updateUrl can only be read through the
 * methods shown.
 */
package com.peldevo.baseapp.model;

/**
 * 最新版本信息
 */
public class VersionBean {

	private String versionCode;
	private String versionName;
	private String releaseNote;// HTML
	private String forceUpgrade;// 1强制升级
	private String updateUrl;

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getReleaseNote() {
		return releaseNote;
	}

	public void setReleaseNote(String releaseNote) {
		this.releaseNote = releaseNote;
	}

	public String getForceUpgrade() {
		return forceUpgrade;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

}
