/*
 * Serializable holder for one store post name, the value each row of ArrangePostListingAdapter
 * displays.
 */
package com.mm.dto;

import java.io.Serializable;

/**
 * 商户职务
 */
public class DianPostDto implements Serializable{
	private static final long serialVersionUID = 1L;

	/** 职务名称 */
	private String post;

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}
}
