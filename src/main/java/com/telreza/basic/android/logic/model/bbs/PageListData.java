/*
 * Holds one page of results: paging info, the row objects in order, and extra named values, each
 * starting empty.
 */
package com.telreza.basic.android.logic.model.bbs;

import java.util.ArrayList;
import java.util.Hashtable;

public class PageListData 
{
	public PageInfo page = new PageInfo();
	
	public ArrayList<Object> data = new ArrayList<Object>();

	public Hashtable<String, Object> extendValue = new Hashtable<String, Object>();
}
