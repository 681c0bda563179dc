package com.dalveto.xiaoquan.model;

import java.util.regex.Pattern;

public class QXImage extends QXMediaClip{
	/**
	 * Copies uri, size, path, extension and isCopy only; id, name, length and duration stay unset.
	 */
	public QXImage(QXMediaClip clip){
		this.uri = clip.getUri();
		this.width = clip.getWidth();
		this.height = clip.getHeight();
		this.path = clip.getPath();
		this.extension = clip.getExtension();
		this.isCopy = clip.isCopy();
	}

	public QXImage() {
	}

	/**
	 * 获取压缩的图片
     */
	public String getMiddleUri(){
		// Example: "x/p.jpg" gives "x/p_m.jpg". Every ".jpg" in the uri is changed, in any case,
		// not just the last.
		return getUri().replaceAll("(?i)(" + Pattern.quote("."+getExtension()) + ")","_m$1");
	}
}
