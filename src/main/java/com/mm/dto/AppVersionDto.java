/*
 * Serializable holder for app version info: numeric code, name, update notes and installer
 * download address, with plain accessors only.
 */
package com.mm.dto;

import java.io.Serializable;

/**
 * app版本信息
 */
public class AppVersionDto implements Serializable{
	/**
	 * The serial version is fixed, so serialized copies stay readable as long as the field set
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 版本号 */
	private int versionCode;

	/** 版本名称 */
	private String versionName;

	/** 更新说明（多行以|分隔） */
	private String description;

	/** 安装包下载地址 */
	private String downloadUrl;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
