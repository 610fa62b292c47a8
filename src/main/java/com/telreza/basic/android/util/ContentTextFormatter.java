/*
 * Replacements run in order; the input a\n&nbsp;b<BR/>c, with a literal backslash-n, becomes a,
 * newline, space b, newline, c.
 */
package com.telreza.basic.android.util;

/**
 * 数据集正文的整理：换行标记统一为换行，去掉 &amp;nbsp; 之类的空白实体，null 为空串
 */
public class ContentTextFormatter {

	public static String format(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("\r\n", "\n").replace("\\n", "\n").replaceAll("(?i)<br\\s*/?>", "\n")
				.replace("&nbsp;", " ");
	}
}
