/*
 * User record of three strings, each defaulting to an empty string.
 */
package com.telreza.basic.android.logic.model.home;

public class UserInfoItem {
	public String uid = "";
	public String username = "";
	public String ucuid = "";
}
