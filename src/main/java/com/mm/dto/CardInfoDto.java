/*
 * Carries one membership card's number, type name, balance, remaining uses, and start and end
 * dates as a serializable bean, with a getter and setter for each field. Every value is held as
 * text, including money and counts, so any arithmetic or date handling happens in the caller.
 */
package com.mm.dto;

import java.io.Serializable;

/**
 * 会员卡信息
 * 
 * 
 */
public class CardInfoDto implements Serializable{
	/**
	 * Fixed version for Java serialization; changing it makes earlier serialized instances fail to
	 * load.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 卡号
	 */
	private String cardNo;
	
	/**
	 * 卡类别名称（或卡名称）
	 */
	private String cardtypeName;
	
	/**
	 * 余额
	 */
	private String usableMoney;
	
	/**
	 * 剩余次数
	 */
	private String residueNum;
	
	/**
	 * 开卡时间
	 */
	private String startDate;
	
	/**
	 * 截止时间
	 */
	private String overDate;

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardtypeName() {
		return cardtypeName;
	}

	public void setCardtypeName(String cardtypeName) {
		this.cardtypeName = cardtypeName;
	}

	public String getUsableMoney() {
		return usableMoney;
	}

	public void setUsableMoney(String usableMoney) {
		this.usableMoney = usableMoney;
	}

	public String getResidueNum() {
		return residueNum;
	}

	public void setResidueNum(String residueNum) {
		this.residueNum = residueNum;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getOverDate() {
		return overDate;
	}

	public void setOverDate(String overDate) {
		this.overDate = overDate;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
