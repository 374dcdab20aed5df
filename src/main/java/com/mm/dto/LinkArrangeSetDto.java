/*
 * Holds a shop's contact number, charge standard and price explanation as a serializable bean. Its
 * getters and setters store and return references without checks, and the static accessor exposes
 * the fixed serialization version.
 */
package com.mm.dto;

import java.io.Serializable;

/**
 * 一次性设置（可按个人设置，也可根据美甲店的设置）
 * 
 * 
 */
public class LinkArrangeSetDto implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * 店长电话
	 */
	private String dianNo;
	
	/**
	 * 收费标准
	 */
	private String charge;
	
	/**
	 * 价格说明
	 */
	private String priceExplain;

	public String getDianNo() {
		return dianNo;
	}

	public void setDianNo(String dianNo) {
		this.dianNo = dianNo;
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public String getPriceExplain() {
		return priceExplain;
	}

	public void setPriceExplain(String priceExplain) {
		this.priceExplain = priceExplain;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
