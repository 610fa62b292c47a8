/*
 * Holds a company's contact details and the drugs listed under it.
 */
package com.telreza.basic.android.apps.yongyao.bean;

import java.util.ArrayList;

/**
 * 药品生产企业及其药品
 */
public class CompanyInfo {
	public String id;
	public String company;
	public String telephone;
	public String fax;
	public String address;
	public String postcode;
	public String website;
	public String introduction;
	public ArrayList<DrugItem> drugs;
}
