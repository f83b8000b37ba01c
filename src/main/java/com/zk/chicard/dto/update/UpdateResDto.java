/*
 * Update-check response: a version code and name, a description text and a download URL, each held
 * as returned.
 */
package com.zk.chicard.dto.update;

public class UpdateResDto {

	/**
	 * A boxed Integer, so a missing version code is null and must be checked before comparing.
	 */
	private Integer versionCode;

	private String versionName;

	private String updateDesc;

	private String downloadUrl;

	public Integer getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpdateDesc() {
		return updateDesc;
	}

	public void setUpdateDesc(String updateDesc) {
		this.updateDesc = updateDesc;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
