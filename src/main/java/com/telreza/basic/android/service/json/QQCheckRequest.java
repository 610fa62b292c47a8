/*
 * Request for one URL whose getJSONResponse prints a console marker and then queues a GET.
 */
package com.telreza.basic.android.service.json;

public class QQCheckRequest extends Request {

	public QQCheckRequest(String interfaceUrl) {
		super(interfaceUrl);
	}

	public void getJSONResponse() {
		System.out.println("@@--------------------------------->>getJSONResponse");
		sendGetRequest();
	}

}
