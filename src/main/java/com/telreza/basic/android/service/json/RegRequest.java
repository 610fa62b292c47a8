/*
 * Request for one URL whose getJSONResponse queues a plain GET.
 */
package com.telreza.basic.android.service.json;

public class RegRequest extends Request {


	public RegRequest(String interfaceUrl) {
		super(interfaceUrl);
	}

	public void getJSONResponse() {
		sendGetRequest();
	}

}
