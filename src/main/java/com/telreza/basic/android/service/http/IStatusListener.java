/*
 * Callbacks for a connection error or a timeout, each with a report code and a path.
 */
package com.telreza.basic.android.service.http;

public interface IStatusListener
{
	public void onConnError(int report, String happenPath);

	public void onTimeOut(int report, String happenPath);
}
