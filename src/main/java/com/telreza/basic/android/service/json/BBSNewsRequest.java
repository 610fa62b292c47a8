/*
 * Request for one URL that can be sent either as a GET or as a string POST body.
 */
package com.telreza.basic.android.service.json;

public class BBSNewsRequest extends Request{


	public BBSNewsRequest(String url) {
		super(url);
	}
	
	public void getJSONResponse() {
		sendGetRequest();		
	}
	public void getJSONPostResponse(String post) {
		sendPostRequest(post);
	}

}
