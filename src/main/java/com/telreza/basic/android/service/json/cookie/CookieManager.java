package com.telreza.basic.android.service.json.cookie;

import android.net.Uri;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The client's own cookie store, by host: holds the cookies copied from the WebView for the
 * requests that the client sends itself.
 */
public class CookieManager {

	private static CookieManager instance;
	/**
	 * Cookies are kept per host, so every path and scheme of a host gets the same cookies. Each
	 * host's LinkedHashMap keeps names in first-stored order, and a replaced value keeps its
	 * place.
	 */
	private final Map<String, LinkedHashMap<String, String>> cookies = new HashMap<String, LinkedHashMap<String, String>>();

	/**
	 * Synchronized so that two threads calling this at once cannot create two separate stores.
	 */
	public static synchronized CookieManager getInstance() {
		if (instance == null) {
			instance = new CookieManager();
		}
		return instance;
	}

	/**
	 * Stores the "name=value; name2=value2" pairs for the url's host; a later value replaces an
	 * earlier one of the same name.
	 */
	public synchronized void setCookie(String url, String value) {
		if (value == null) {
			return;
		}
		// Only the host is used as the key; the path and port of the url are ignored.
		String host = Uri.parse(url).getHost();
		LinkedHashMap<String, String> hostCookies = cookies.get(host);
		if (hostCookies == null) {
			hostCookies = new LinkedHashMap<String, String>();
			cookies.put(host, hostCookies);
		}
		for (String pair : value.split(";")) {
			int eq = pair.indexOf('=');
			// Only the first '=' splits a pair, so "a=b=c" stores name "a" with value "b=c". Pairs
			// with no '=' or starting with '=' are skipped.
			if (eq > 0) {
				hostCookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
	}

	/**
	 * The url host's cookies as a Cookie header value, or null when there are none.
	 */
	public synchronized String getCookie(String url) {
		LinkedHashMap<String, String> hostCookies = cookies.get(Uri.parse(url).getHost());
		// A host whose pairs were all skipped has an empty map, and this returns null for it just
		// as for an unknown host.
		if (hostCookies == null || hostCookies.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : hostCookies.entrySet()) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}
