/*
 * Space record extended with one member's view of it: display name, image, and whether the member
 * uses basic info, stored as a string.
 */
package com.dalveto.xiaoquan.model;

/**微圈用户基本信息
 *
 */

public class QXUserInSpace extends QXSpace {
  private String isUseBaseInfo;
  private String memberImage;
public String getMemberName() {
	return memberName;
}
public void setMemberName(String memberName) {
	this.memberName = memberName;
}
public String getIsUseBaseInfo() {
	return isUseBaseInfo;
}
public void setIsUseBaseInfo(String isBaseInfo) {
	this.isUseBaseInfo = isBaseInfo;
}
public String getMemberImage() {
	return memberImage;
}
public void setMemberImage(String memberImage) {
	this.memberImage = memberImage;
}
private String memberName;

  
}
