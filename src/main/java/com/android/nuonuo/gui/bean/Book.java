/*
 * Holds one booking as plain mutable data: booking and service ids, the publishing user, place, a
 * from/to time pair with a separate date, a description, a note, and numeric state and mode codes.
 * Every field is protected and has a getter/setter pair that stores or returns the value unchanged
 * without checks, so any field may be null, including ids, state and mode.
 */
package com.android.nuonuo.gui.bean;

public class Book {

	/**
	 * 预约
	 */
	protected Long id;
	/**
	 * 服务
	 */
	protected Long serviceId;
	protected String serviceName;
	/**
	 * 发布up
	 */
	protected String userId;
	protected String userName;
	/**
	 * 地点
	 */
	protected String place;
	/**
	 * 预约时间 段
	 */
	protected String timeFrom ;
	/**
	 * timeFrom, timeTo and date are separate strings; nothing here parses them or checks that the
	 * range is ordered.
	 */
	protected String timeTo ;
	
	protected String date ;
	/**
	 * 描述
	 */
	protected String description;
	/**
	 * 预约Up给发布up的寄语
	 */
	protected String note;
	/**
	 * The explicit null matches the field default; getState returns null until setState is called,
	 * and unboxing that to int would throw.
	 */
	protected Integer state = null;
	
	protected Integer mode;
	
	protected String headImgUrl;

	public Long getId() {
		return id;
	}

	public void setId(Long value) {
		this.id = value;
	}

	public Long getServiceId() {
		return serviceId;
	}

	public void setServiceId(Long value) {
		this.serviceId = value;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String value) {
		this.serviceName = value;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String value) {
		this.userName = value;
	}

	public String getPlace() {
		return place;
	}

	public String getTimeFrom() {
		return timeFrom;
	}

	public void setTimeFrom(String timeFrom) {
		this.timeFrom = timeFrom;
	}

	public String getTimeTo() {
		return timeTo;
	}

	public void setTimeTo(String timeTo) {
		this.timeTo = timeTo;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setPlace(String value) {
		this.place = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String value) {
		this.note = value;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer value) {
		this.state = value;
	}

	public Integer getMode() {
		return mode;
	}

	public void setMode(Integer value) {
		this.mode = value;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}
	
	
}
