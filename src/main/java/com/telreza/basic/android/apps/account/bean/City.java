/*
 * Holds a city's id, name and the id of its province, all through plain getters and setters.
 */
package com.telreza.basic.android.apps.account.bean;

/**
 * 城市，属于编号为 provinceId 的省份
 */
public class City {

	private String id;
	private String name;
	private String provinceId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}
}
