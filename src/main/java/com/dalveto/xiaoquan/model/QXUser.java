/*
 * User record that extends QXMember with a login token, a password and an unread count, merges
 * partial updates from another user, and can be copied with clone. Strings start empty and
 * counters start at zero rather than null.
 */
package com.dalveto.xiaoquan.model;

/**
 * 用户基本信息
 */
public class QXUser extends QXMember implements Cloneable {
	private String token = "";
	private String password = "";
	private int noRead = 0;
	private int applyNoRead = 0;
	private int noticeNoRead = 0;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Copies each field that userNew actually carries into this user: -1 marks an unset id or
	 * isUseBasicInfo, null or empty marks an unset string, and null marks an unset flag. For
	 * example, a userNew with name set and tel empty changes only the name.
	 */
	public void update(QXUser userNew) {
		if (userNew.getId() != -1L) {
			this.setId(userNew.getId());
		}
		if (userNew.getTel() != null && !userNew.getTel().isEmpty()) {
			this.setTel(userNew.getTel());
		}
		if (userNew.getBirth() != null && !userNew.getBirth().isEmpty()) {
			this.setBirth(userNew.getBirth());
		}
		if (userNew.getPhoto() != null && !userNew.getPhoto().isEmpty()) {
			this.setPhoto(userNew.getPhoto());
		}
		if (userNew.getName() != null && !userNew.getName().isEmpty()) {
			this.setName(userNew.getName());
		}
		if (userNew.getPassword() != null && !userNew.getPassword().isEmpty()) {
			this.setPassword(userNew.getPassword());
		}
		if (userNew.getToken() != null && !userNew.getToken().isEmpty()) {
			this.setToken(userNew.getToken());
		}
		if (userNew.getCanShowBirth() != null) {
			this.setCanShowBirth(userNew.getCanShowBirth());
		}
		if (userNew.getCanShowSex() != null) {
			this.setCanShowSex(userNew.getCanShowSex());
		}
		if (userNew.getCanShowTel() != null) {
			this.setCanShowTel(userNew.getCanShowTel());
		}
		if (userNew.getIsUseBasicInfo() != -1) {
			this.setIsUseBasicInfo(userNew.getIsUseBasicInfo());
		}
		if (userNew.getMemberType() != null && !userNew.getMemberType().isEmpty()) {
			this.setMemberType(userNew.getMemberType());
		}
		if (userNew.getPassTime() != null && !userNew.getPassTime().isEmpty()) {
			this.setPassTime(userNew.getPassTime());
		}
		if (userNew.getRole() != null && !userNew.getRole().isEmpty()) {
			this.setRole(userNew.getRole());
		}
		if (userNew.getSex() != null && !userNew.getSex().isEmpty()) {
			this.setSex(userNew.getSex());
		}
		// Location fields are only checked for null, so an empty value here does overwrite the
		// current one.
		if (userNew.getCountry() != null) {
			this.setCountry(userNew.getCountry());
		}
		if (userNew.getProvince() != null) {
			this.setProvince(userNew.getProvince());
		}
		if (userNew.getCity() != null) {
			this.setCity(userNew.getCity());
		}
	}

	@Override
	public QXUser clone() {
		QXUser o = null;
		try {
			o = (QXUser) super.clone();
		} catch (CloneNotSupportedException e) {
			System.out.println(e.toString());
		}
		return o;
	}
	
	public void setNoRead(int data) {
		this.noRead = data;
	}

	public int getNoRead() {
		return noRead;
	}
}
