/*
 * Version update data: the lowest supported version and the current one, both kept as strings.
 */
package com.dalveto.xiaoquan.model;

/**
 * 版本更新实体
 */
public class QXVersionInfo {
	private String minVersion;
	private String curVersion;

	public String getMinVersion() {
		return minVersion;
	}

	public void setMinVersion(String minVersion) {
		this.minVersion = minVersion;
	}

	public String getCurVersion() {
		return curVersion;
	}

	public void setCurVersion(String curVersion) {
		this.curVersion = curVersion;
	}
}
