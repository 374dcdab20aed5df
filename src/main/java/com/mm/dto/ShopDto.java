/*
 * Describes a bound shop as a serializable bean with plain getters and setters: its id, number,
 * name and the member's cards at that shop.
 */
package com.mm.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 我的美甲店（绑定手机号码）
 * 
 * 
 */
public class ShopDto implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * id（等同于卡号）
	 */
	private String id;
	
	/**
	 * 美甲店编号
	 */
	private String dianNo;
	
	/**
	 * 美甲店名称
	 */
	private String dianName;
	
	/**
	 * 我的会员卡列表（会员卡基本信息）
	 */
	private List<CardInfoDto> subList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	/**
	 * Returns the same list object that was given to setSubList, or null if it was never set, so
	 * changes made through it alter this shop's cards.
	 */
	public List<CardInfoDto> getSubList() {
		return subList;
	}

	public void setSubList(List<CardInfoDto> subList) {
		this.subList = subList;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
