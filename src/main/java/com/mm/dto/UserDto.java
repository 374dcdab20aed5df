/*
 * Serializable member account record: phone number, hashed password, nickname, sex code and avatar
 * address, with plain accessors and no checks.
 */
package com.mm.dto;

import java.io.Serializable;

/**
 * 会员用户信息
 */
public class UserDto implements Serializable{
	private static final long serialVersionUID = 1L;

	/** 手机号 */
	private String phoneNo;

	/** 密码（MD5） */
	private String userPwd;

	/** 昵称 */
	private String userName;

	/** 性别：0女，1男 */
	private String userSex;

	/** 头像地址 */
	private String picPath;

	/**
	 * No format check happens here; ValidateInputUtil.validateMobile tests the 11-digit form
	 * separately.
	 */
	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getUserPwd() {
		return userPwd;
	}

	/**
	 * Stores the string as given and does no hashing itself.
	 */
	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
}
