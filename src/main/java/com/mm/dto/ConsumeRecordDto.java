/*
 * Carries one card consumption record as a serializable bean: record id, phone, shop, date,
 * operation type and its text, card type and number, amount, remaining count, deduction type and
 * clerk name. Each field has a plain getter and setter with no validation, so any string,
 * including null, is accepted and returned unchanged.
 */
package com.mm.dto;

import java.io.Serializable;

/**
 * 会员卡消费记录
 * 
 * 
 */
public class ConsumeRecordDto implements Serializable{
	/**
	 * Fixed serialization version; altering it breaks reading instances serialized under the old
	 * value.
	 */
	private static final long serialVersionUID = 1L;
	
	/** 
	 * 消费记录id 
	 */
	private String allId;
	
	/**
	 * 手机号
	 */
	private String mobileTelephone;
	
	/**
	 * 店名
	 */
	private String jdianName;
	
	/**
	 * 消费日期
	 */
	private String postDate;
	
	/**
	 * 操作类别编号
	 */
	private String postType;
	
	/**
	 * 操作类别说明
	 */
	private String postTypeExplain;
	
	/** 卡类型编号（0：储值卡，1：套卡，2：服务收款，3:服务卡 , 4: 现金卡）*/
	private String postCardType;
	
	/**
	 * 卡号
	 */
	private String useCardNo;
	
	/**
	 * 卡类型名称
	 */
	private String cardTypeName;
	
	/**
	 * 金额（余额）
	 */
	private String postMoney;
	
	/**
	 * 可用次数(剩余次数)
	 */
	private String postResume;
	
	/** 抵扣类型（0：抵扣次数，1：抵扣余额 ，2：消费金额，3：抵扣优惠劵） */
	private String resumeType;
	
	/**
	 * 店员姓名
	 */
	private String payUserName;

	public String getAllId() {
		return allId;
	}

	public void setAllId(String allId) {
		this.allId = allId;
	}

	public String getMobileTelephone() {
		return mobileTelephone;
	}

	public void setMobileTelephone(String mobileTelephone) {
		this.mobileTelephone = mobileTelephone;
	}

	public String getJdianName() {
		return jdianName;
	}

	public void setJdianName(String jdianName) {
		this.jdianName = jdianName;
	}

	public String getPostDate() {
		return postDate;
	}

	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}

	public String getPostType() {
		return postType;
	}

	public void setPostType(String postType) {
		this.postType = postType;
	}

	public String getPostTypeExplain() {
		return postTypeExplain;
	}

	public void setPostTypeExplain(String postTypeExplain) {
		this.postTypeExplain = postTypeExplain;
	}

	/**
	 * The card-type code is a string, so callers compare it with text such as "0" or "4"; codes
	 * outside the listed range are stored as they are.
	 */
	public String getPostCardType() {
		return postCardType;
	}

	public void setPostCardType(String postCardType) {
		this.postCardType = postCardType;
	}

	public String getUseCardNo() {
		return useCardNo;
	}

	public void setUseCardNo(String useCardNo) {
		this.useCardNo = useCardNo;
	}

	public String getCardTypeName() {
		return cardTypeName;
	}

	public void setCardTypeName(String cardTypeName) {
		this.cardTypeName = cardTypeName;
	}

	public String getPostResume() {
		return postResume;
	}

	public void setPostResume(String postResume) {
		this.postResume = postResume;
	}

	/**
	 * Like the card type, the deduction-type code is text and is never checked against its listed
	 * values.
	 */
	public String getResumeType() {
		return resumeType;
	}

	public void setResumeType(String resumeType) {
		this.resumeType = resumeType;
	}

	/**
	 * The amount is kept as a string, so sums or formatting must parse it first.
	 */
	public String getPostMoney() {
		return postMoney;
	}

	public void setPostMoney(String postMoney) {
		this.postMoney = postMoney;
	}

	public String getPayUserName() {
		return payUserName;
	}

	public void setPayUserName(String payUserName) {
		this.payUserName = payUserName;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	
}
