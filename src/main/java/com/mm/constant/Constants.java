/*
 * Declares two shared string constants for other classes to reference.
 */
package com.mm.constant;

public interface Constants {

	public static final String head_portrait = "head_portrait";

	public static final String guide_first = "first_member_v1.1";
}
