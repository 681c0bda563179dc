/*
 * Serializable holder of in-space status values, all kept as strings behind plain getters and
 * setters.
 */
package com.dalveto.xiaoquan.model;

import java.io.Serializable;

/**
 * 圈内状态
 */
public class QXSpaceStatus implements Serializable{

	private String at;
	private String mainOnOff;
	private String favorite;
	private String reply;
	private String spaceNewContent;
	/**
	 * Named System, this field obscures java.lang.System inside the class, so a bare System here
	 * means the field; the setter assigns it without this because its parameter is lowercase.
	 */
	private String System;
	public String getAt() {
		return at;
	}
	public void setAt(String at) {
		this.at = at;
	}
	public String getMainOnOff() {
		return mainOnOff;
	}
	public void setMainOnOff(String mainOnOff) {
		this.mainOnOff = mainOnOff;
	}
	public String getFavorite() {
		return favorite;
	}
	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}
	public String getReply() {
		return reply;
	}
	public void setReply(String reply) {
		this.reply = reply;
	}
	public String getSpaceNewContent() {
		return spaceNewContent;
	}
	public void setSpaceNewContent(String spaceNewContent) {
		this.spaceNewContent = spaceNewContent;
	}
	public String getSystem() {
		return System;
	}
	public void setSystem(String system) {
		System = system;
	}
}
