/*
 * Bean for one event built on QXModel: identifiers, name, counts, time span, address, map
 * position, cover images, joined users and deposit, each with a getter and setter. Almost every
 * value is a String, so counts, times and the isEnd and isJoin flags reach callers unparsed, and
 * callers must convert them. The two coordinates are the only primitive fields, and longitude can
 * be written through two different setters.
 */
package com.dalveto.xiaoquan.model;

import java.util.List;

public class QXEvent extends QXModel{

	private String postId;
    private String eventId;
    private String postType;
    private String eventName;
    /**
     * totalCount and joinCount are Strings, so a check such as whether 20 of 20 places are taken
     * needs parsing first; nothing keeps joinCount at or below totalCount.
     */
    private String totalCount;
    private String joinCount;
    private String startTime;
    private String endTime;
	private String eventAddress;
	private String imagePath;
	private String imgname;
	/**
	 * Primitive doubles default to 0.0, so an event whose position was never set reads as 0,0
	 * rather than null.
	 */
	private double longitude;
	private double lat;
	private String eventVenue;//活动场地
	private String eventDes;//活动描述
    private String reservationId;
    private String isEnd;//是否已经结束
    private String isJoin;//是否已经报名过
    private String size;
	/**
	 * Both lists are null until a setter runs, and they are stored by reference, not copied.
	 */
	private List<QXEventCover> eventCover;
    private List<QXFavorite> joinArray;
    /**
     * The deposit amount and its unit travel as two independent strings; no setter checks one
     * against the other.
     */
    private String eventDeposit;
    private String eventDepositUnit;

	public String getPostId() {
		return postId;
	}

	public List<QXFavorite> getJoinArray() {
		return joinArray;
	}

	public void setJoinArray(List<QXFavorite> joinArray) {
		this.joinArray = joinArray;
	}

	public String getReservationId() {
		return reservationId;
	}

	public String getIsJoin() {
		return isJoin;
	}

	public String getIsEnd() {
		return isEnd;
	}

	public String getEventDes() {
		return eventDes;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getEventAddress() {
		return eventAddress;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLat() {
		return lat;
	}

	public String getEventId() {
		return eventId;
	}

	public String getPostType() {
		return postType;
	}

	public String getEventName() {
		return eventName;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public String getJoinCount() {
		return joinCount;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setPostType(String postType) {
		this.postType = postType;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public void setJoinCount(String joinCount) {
		this.joinCount = joinCount;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setEventAddress(String eventAddress) {
		this.eventAddress = eventAddress;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * setLong writes the same longitude field as setLongitude, so whichever runs last wins.
	 */
	public void setLong(double longitude) {
		this.longitude = longitude;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setEventDes(String eventDes) {
		this.eventDes = eventDes;
	}

	public void setIsEnd(String isEnd) {
		this.isEnd = isEnd;
	}

	public void setIsJoin(String isJoin) {
		this.isJoin = isJoin;
	}

	public void setReservationId(String reservationId) {
		this.reservationId = reservationId;
	}

	public List<QXEventCover> getEventCover() {
		return eventCover;
	}

	public void setEventCover(List<QXEventCover> eventCover) {
		this.eventCover = eventCover;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImgname() {
		return imgname;
	}

	public void setImgname(String imgname) {
		this.imgname = imgname;
	}

	public String getEventVenue() {
		return eventVenue;
	}

	public void setEventVenue(String eventVenue) {
		this.eventVenue = eventVenue;
	}

	public String getEventDeposit() {
		return eventDeposit;
	}

	public void setEventDeposit(String eventDeposit) {
		this.eventDeposit = eventDeposit;
	}

	public String getEventDepositUnit() {
		return eventDepositUnit;
	}

	public void setEventDepositUnit(String eventDepositUnit) {
		this.eventDepositUnit = eventDepositUnit;
	}
}
