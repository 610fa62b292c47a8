/*
 * Passes its URL to Request. getJSONResponse sends it as a GET.
 */
package com.telreza.basic.android.service.json;

public class MicroBlogRequest extends Request {

	public MicroBlogRequest(String url) {
		super(url);
	}

	public void getJSONResponse() {
		sendGetRequest();
	}

}
