/*
 * Serializable holder for one question with its choices, answer, analysis and the user's state in
 * exam mode; checkNum starts at -1 until a choice is made.
 */
package com.telreza.basic.android.apps.yikao.bean;

import java.io.Serializable;

public class Question implements Serializable{

	private static final long serialVersionUID = 1L;

	public String ca = "";
	public String cb = "";
	public String cc = "";
	
	public String cnum = "";
	public String id = "";
	public String sort = "";
	public String cd = "";
	public String ce = "";
	
	public String answer = "";
	public String analysis = "";
	public String title = "";
	
	public boolean isTest;//是否是考试模式
	
	public boolean isRight;//考试模式的对错
	
	public int checkNum = -1;//选中答案的索引 
	
	/**
	 * Joins the fields with "/&" in fixed order, from id first to checkNum last, so a value
	 * containing "/&" would shift later fields when the string is split back.
	 */
	@Override
	public String toString() {
		return id + "/&" + sort + "/&" + ca + "/&" + cb + "/&" + cc + "/&" + cd + "/&" + ce + 
				"/&" + cnum + "/&" + answer + "/&" + analysis + "/&" + title 
				+ "/&" + isTest + "/&" + isRight + "/&" + checkNum;
	}
}
