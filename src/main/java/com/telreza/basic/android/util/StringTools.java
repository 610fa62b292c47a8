/*
 * Static string helpers; Decode replaces numeric entities and a fixed set of lowercase named
 * entities in one regex pass.
 */
package com.telreza.basic.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串处理：HTML字符实体解码、URL编码
 */
public class StringTools {

	private static final Pattern ENTITY = Pattern.compile("&(#[xX]?[0-9a-fA-F]+|amp|lt|gt|quot|apos|nbsp);");

	/**
	 * 把 &amp;amp; &amp;lt; &amp;#20013; 等字符实体还原成字符，其余文字不变
	 */
	public static String Decode(String s) {
		if (s == null) {
			return null;
		}
		Matcher m = ENTITY.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String c;
			if (e.charAt(0) == '#') {
				boolean hex = e.length() > 1 && (e.charAt(1) == 'x' || e.charAt(1) == 'X');
				try {
					// "&#65;" and "&#x41;" both give "A". Digits that fail to parse or name no
					// code point, such as "&#1a;", leave the entity as written.
					c = new String(Character.toChars(Integer.parseInt(e.substring(hex ? 2 : 1), hex ? 16 : 10)));
				} catch (RuntimeException notACode) {
					c = m.group();
				}
			} else if ("amp".equals(e)) {
				c = "&";
			} else if ("lt".equals(e)) {
				c = "<";
			} else if ("gt".equals(e)) {
				c = ">";
			} else if ("quot".equals(e)) {
				c = "\"";
			} else if ("apos".equals(e)) {
				c = "'";
			} else {
				// Only nbsp reaches this branch, and it becomes a plain space.
				c = " ";
			}
			// Quoting keeps a decoded "$" or "\" from being read as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(c));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 按给定字符集做URL编码
	 */
	public static String changeCode(String s, String charset) throws UnsupportedEncodingException {
		// Form encoding, so spaces become "+"; an unknown charset throws.
		return URLEncoder.encode(s, charset);
	}
}
