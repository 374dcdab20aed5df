/*
 * One entry of a time axis: its label plus usable and checked flags, serializable with plain
 * accessors.
 */
package com.mm.dto;

import java.io.Serializable;

/**
 * 
 * 
 * 时光轴
 */
public class TimeAxleDto implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * 时间轴名称【xxxx-xx-xx】（按月展示时间轴名称【年-月】）
	 */
	private String time;
	
	/**
	 * Both flags default to false, so a new entry is neither usable nor checked until it is set.
	 */
	private boolean usable;
	
	/** 当前是否选中 */
	private boolean checked;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isUsable() {
		return usable;
	}

	public void setUsable(boolean usable) {
		this.usable = usable;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
