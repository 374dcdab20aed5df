/*
 * Serializable store record holding the store's number, name, address and coordinates. All fields
 * are strings with plain accessors and no validation, and an unset field returns null.
 */
package com.mm.dto;

import java.io.Serializable;

/**
 * 商户（店）信息
 */
public class DianInfoDto implements Serializable{
	private static final long serialVersionUID = 1L;

	/** 店编号 */
	private String dianNo;

	/** 店名称 */
	private String dianName;

	/** 地址 */
	private String contactsAddress;

	/** 经度 */
	private String longitude;

	/** 纬度 */
	private String latitude;

	/**
	 * The store number is the only identifying field in this record.
	 */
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

	public String getContactsAddress() {
		return contactsAddress;
	}

	public void setContactsAddress(String contactsAddress) {
		this.contactsAddress = contactsAddress;
	}

	/**
	 * Longitude and latitude are kept as text, so any numeric use needs parsing by the caller.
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
