/*
 * Serializable record of one booking: its id and status, the member's phone, the store's number,
 * name, address and coordinates, the clerk's id, name and post, a remark, and the booked date and
 * times. Every field is a String with a plain getter and setter, so nothing is checked, parsed or
 * defaulted here. A field that was never set returns null.
 */
package com.mm.dto;

import java.io.Serializable;

/**
 * 预约（排床）信息
 */
public class ArrangeDto implements Serializable{
	/**
	 * The serial version is fixed; an incompatible field change made without updating it can break
	 * reading of already serialized bookings.
	 */
	private static final long serialVersionUID = 1L;

	/** 预约id */
	private String arrId;

	/** 预约状态 */
	private String arrStatus;

	/** 会员手机号 */
	private String phoneNo;

	/** 店编号 */
	private String dianNo;

	/** 店名称 */
	private String dianName;

	/** 店员id */
	private String userId;

	/** 店员名称 */
	private String clerkName;

	/** 店员职务 */
	private String clerkPost;

	/** 备注 */
	private String remark;

	/** 预约时间【yyyy-MM-dd HH:mm:ss】 */
	private String allDateTime;

	/** 预约日期【yyyy-MM-dd】 */
	private String arrangeDate;

	/** 开始时间【HH:mm】 */
	private String startTime;

	/** 结束时间【HH:mm】 */
	private String endTime;

	/** 创建时间【yyyy-MM-dd HH:mm:ss】 */
	private String createTime;

	/** 店地址 */
	private String contactsAddress;

	/** 店经度 */
	private String longitude;

	/** 店纬度 */
	private String latitude;

	public String getArrId() {
		return arrId;
	}

	public void setArrId(String arrId) {
		this.arrId = arrId;
	}

	/**
	 * Status is a free string; the values it may take are not defined in this class.
	 */
	public String getArrStatus() {
		return arrStatus;
	}

	public void setArrStatus(String arrStatus) {
		this.arrStatus = arrStatus;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getDianNo() {
		return dianNo;
	}

	public void setDianNo(String dianNo) {
		this.dianNo = dianNo;
	}

	public String getDianName() {
		return dianName;
	}

	public void setDianName(String dianName) {
		this.dianName = dianName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getClerkName() {
		return clerkName;
	}

	public void setClerkName(String clerkName) {
		this.clerkName = clerkName;
	}

	public String getClerkPost() {
		return clerkPost;
	}

	public void setClerkPost(String clerkPost) {
		this.clerkPost = clerkPost;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns the combined date-time exactly as stored. It is not derived from arrangeDate,
	 * startTime and endTime, so the two forms agree only if the setter callers keep them in step.
	 */
	public String getAllDateTime() {
		return allDateTime;
	}

	public void setAllDateTime(String allDateTime) {
		this.allDateTime = allDateTime;
	}

	public String getArrangeDate() {
		return arrangeDate;
	}

	public void setArrangeDate(String arrangeDate) {
		this.arrangeDate = arrangeDate;
	}

	/**
	 * Start and end are separate HH:mm strings, with no check here that the end falls after the
	 * start.
	 */
	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getContactsAddress() {
		return contactsAddress;
	}

	public void setContactsAddress(String contactsAddress) {
		this.contactsAddress = contactsAddress;
	}

	/**
	 * Coordinates are strings, so callers must parse them to numbers before any map or distance
	 * use.
	 */
	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
