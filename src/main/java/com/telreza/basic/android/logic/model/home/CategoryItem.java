/*
 * Category record whose four string fields all default to empty strings.
 */
package com.telreza.basic.android.logic.model.home;

public class CategoryItem {
	public String id="";
	public String name="";
	public String desc="";
	public String num="";
}
