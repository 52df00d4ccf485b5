/*
 * Holds the reply of a version check: the newest version, whether the update is forced, the notes
 * and where to download it; SettingActivity parses version as a float to compare it with its own.
 */
package com.telnovik.teacher.bean;

/**
 * 版本信息, read by xml.AppParser from the version check.
 */
public class AppInfo {

	private String version;	/* 最新版本 */
	private String need;	/* "1" 强制升级 */
	private String remark;	/* 更新说明 (HTML) */
	private String apkurl;	/* 下载地址 */

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getNeed() {
		return need;
	}

	public void setNeed(String need) {
		this.need = need;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getApkurl() {
		return apkurl;
	}

	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}
}
