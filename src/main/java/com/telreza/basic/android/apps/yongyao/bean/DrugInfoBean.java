/*
 * Holds one drug's label texts as public strings; it is Serializable so the whole record can be
 * stored or passed as a single value.
 */
package com.telreza.basic.android.apps.yongyao.bean;

import java.io.Serializable;

/**
 * 一种药品的说明书，字段同数据集 medicine 表的列
 */
public class DrugInfoBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable while this class's shape stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String id;
	public String itemname;
	public String truename;
	public String english;
	public String company;
	public String company_id;
	public String component;
	public String composition;
	public String character;
	public String attending;
	public String standard;
	public String usage;
	public String notes;
	public String effect;
	public String taboo;
	public String interactions;
	public String usage_women;
	public String usage_children;
	public String usage_agedness;
	public String overdose;
	public String toxicology;
	public String pharmacokinetics;
	public String store;
	public String pack;
	public String validity;
}
