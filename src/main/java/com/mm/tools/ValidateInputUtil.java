/*
 * Checks mobile numbers against the pattern below and rejects null; for example 13800000000 passes
 * and 12800000000 fails.
 */
package com.mm.tools;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidateInputUtil {

	/** 大陆手机号：11位，1开头，第二位3-9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean validateMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
