/*
 * Builds the auto-login userkey by wrapping the uid and the user name in nested layers of Base64
 * and UTF-8 URL encoding.
 */
package com.telreza.basic.android.logic.qqlogin;

import com.telreza.basic.android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class YineiAuth {
	public static String auth(String userName, String uid) {
		// userName bytes use the platform default charset. The method returns null if UTF-8 is
		// reported unsupported.
		String baseStr = "blank-12345-" + uid + "-" + Base64.encode(userName.getBytes());
		String encodedBase;
		String final_str = null;
		try {
			encodedBase = Base64.encode(URLEncoder.encode(baseStr, "UTF-8").getBytes());
			final_str = "blank" + encodedBase;
			final_str = Base64.encode(URLEncoder.encode(final_str, "UTF-8").getBytes());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			final_str = null;
		}
		return final_str;
	}
}
