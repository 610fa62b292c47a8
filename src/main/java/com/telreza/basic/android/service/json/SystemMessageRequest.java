package com.telreza.basic.android.service.json;

/**
 * Passes its URL to Request. getJSONResponse sends it as a GET.
 */
public class SystemMessageRequest extends Request {
	
	public SystemMessageRequest(String url) {
		super(url);
	}

	public void getJSONResponse() {
		sendGetRequest();
	}

}
