/*
 * Immutable province record built from a database row's id and name columns.
 */
package com.telreza.basic.android.apps.account.bean;

/**
 * 省份
 */
public class Province {

	private String id;
	private String name;

	public Province(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
