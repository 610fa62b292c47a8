/*
 * Thin wrapper over android.util.Base64; NO_WRAP drops the line breaks the DEFAULT flag inserts.
 */
package com.telreza.basic.android.util;

/**
 * Base64编码（一行，无换行）
 */
public class Base64 {
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
