/*
 * Form input checks; matches needs the whole string to fit, so 13800138000 passes while
 * 12800138000 or a 12-digit number fails.
 */
package com.zk.chicard.utils;

/**
 * 输入校验
 */
public class RegexUtils {

	/**
	 * 大陆手机号码：1 开头，第二位 3-9，共 11 位数字
	 */
	public static boolean isPhoneNumber(String phoneNumber) {
		return phoneNumber != null && phoneNumber.matches("1[3-9]\\d{9}");
	}

	/**
	 * 密码：6 到 18 个字符
	 */
	public static boolean isPassword(String password) {
		// Counts UTF-16 chars with no rule on content, so six spaces pass.
		return password != null && password.length() >= 6 && password.length() <= 18;
	}
}
