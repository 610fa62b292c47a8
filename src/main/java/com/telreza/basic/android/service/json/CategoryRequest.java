/*
 * Passes its constructor string to Request as the URL. getJSONResponse issues a GET.
 */
package com.telreza.basic.android.service.json;

public class CategoryRequest extends Request {

	public CategoryRequest(String category) {
		super(category);
	}

	public void getJSONResponse() {
		sendGetRequest();
	}

}
