/*
 * Serializable record of a store clerk: id, number, display name, post, sex code and avatar
 * address. Each is a String with a plain getter and setter.
 */
package com.mm.dto;

import java.io.Serializable;

/**
 * 商户店员信息
 */
public class DianUserInfoDto implements Serializable{
	private static final long serialVersionUID = 1L;

	/** 店员id */
	private String userId;

	/** 店员编号 */
	private String userNo;

	/** 店员名称 */
	private String userCname;

	/** 职务 */
	private String post;

	/** 性别：0女，1男 */
	private String userSex;

	/** 头像地址 */
	private String picPath;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public String getUserCname() {
		return userCname;
	}

	public void setUserCname(String userCname) {
		this.userCname = userCname;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	/**
	 * Sex is a string code, "0" or "1" per the field note, so compare it as text; other values are
	 * not rejected here.
	 */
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
