/*
 * Checks a password against one precompiled pattern; null is rejected without matching.
 */
package com.telreza.basic.android.util;

import java.util.regex.Pattern;

/**
 * 密码规则：6～16位字母、数字或下划线
 */
public class PasswordRuleChecker {
	private static final Pattern RULE = Pattern.compile("^\\w{6,16}$");

	public static boolean isValid(String password) {
		return password != null && RULE.matcher(password).matches();
	}
}
