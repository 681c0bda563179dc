/*
 * Bean for one gold box: description, type, status, source, sender details, count, gold, bag
 * counts, ballot entries and content. The aliases setDescribe, setType and setSource write the
 * same fields as setBoxDes, setBoxType and setBoxSource. Values are stored as given, with no
 * checks between fields.
 */
package com.dalveto.xiaoquan.model;

public class QXGoldBox extends QXModel{
	/**
	 * String codes meant for boxType. Neither setBoxType nor setType checks a value against them,
	 * and since they are Strings, comparisons need equals rather than ==.
	 */
	public static final String BOX_TYPE_LUCKY="1";
	public static final String BOX_TYPE_NORMAL="2";
	
	private String boxDes;
	private String boxType;
	private String boxStatus;
	private String boxSource;
	private String senderId;
	private String senderName;
	private String senderImage;
	private String isOverDue;
	private String count;
	private String gold;
	
	private String timeBitween;
	/**
	 * The array is stored and returned by reference, so a caller that changes an element changes
	 * this box too.
	 */
	private String[] ballotArr;
	
	/**
	 * userIds is one String, not a list, so any splitting into separate ids is left to the caller.
	 */
	private String userIds;
	private String boxContent;

	/**
	 * Primitive ints start at 0; nothing keeps leftBagCount between 0 and totalBagCount, so a
	 * total of 5 with 7 left is accepted.
	 */
	private int totalBagCount;
	private int leftBagCount;

	public String getIsOverDue() {
		return isOverDue;
	}

	public void setIsOverDue(String isOverDue) {
		this.isOverDue = isOverDue;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderImage() {
		return senderImage;
	}

	public void setSenderImage(String senderImage) {
		this.senderImage = senderImage;
	}

	public String getBoxSource() {
		return boxSource;
	}

	public void setBoxSource(String boxSource) {
		this.boxSource = boxSource;
	}
	
	public String getBoxStatus() {
		return boxStatus;
	}

	public void setBoxStatus(String boxStatus) {
		this.boxStatus = boxStatus;
	}

	public String getBoxType() {
		return boxType;
	}

	public void setBoxType(String boxType) {
		this.boxType = boxType;
	}

	public String getBoxDes() {
		return boxDes;
	}

	public void setBoxDes(String boxDes) {
		this.boxDes = boxDes;
	}

	public int getTotalBagCount() {
		return totalBagCount;
	}

	public void setTotalBagCount(int totalBagCount) {
		this.totalBagCount = totalBagCount;
	}

	public int getLeftBagCount() {
		return leftBagCount;
	}

	public void setLeftBagCount(int leftBagCount) {
		this.leftBagCount = leftBagCount;
	}

	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public void setDescribe(String describe) {
		this.boxDes = describe;
	}
	public void setType(String type) {
		this.boxType = type;
	}
	public void setSource(String source) {
		this.boxSource = source;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getGold() {
		return gold;
	}
	public void setGold(String gold) {
		this.gold = gold;
	}
	public String getTimeBitween() {
		return timeBitween;
	}
	public void setTimeBitween(String timeBitween) {
		this.timeBitween = timeBitween;
	}
	public String[] getBallotArr() {
		return ballotArr;
	}
	public void setBallotArr(String[] ballotArr) {
		this.ballotArr = ballotArr;
	}
	public String getBoxContent() {
		return boxContent;
	}
	public void setBoxContent(String boxContent) {
		this.boxContent = boxContent;
	}

}
