/*
 * Passes its URL to Request. getJSONResponse sends it as a GET.
 */
package com.telreza.basic.android.service.json;

public class ArticleRequest extends Request {

	public ArticleRequest(String interfaceUrl) {
		super(interfaceUrl);
	}

	public void getJSONResponse() {
		sendGetRequest();
	}

}
