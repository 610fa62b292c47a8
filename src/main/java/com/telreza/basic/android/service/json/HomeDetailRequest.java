/*
 * Request for one URL whose getJSONResponse queues a GET through sendGetRequest.
 */
package com.telreza.basic.android.service.json;

public class HomeDetailRequest extends Request {

	public HomeDetailRequest(String url) {
		super(url);
	}

	public void getJSONResponse() {
		sendGetRequest();
	}

}
