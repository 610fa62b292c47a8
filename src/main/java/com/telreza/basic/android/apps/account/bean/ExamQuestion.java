package com.telreza.basic.android.apps.account.bean;

import java.util.List;

/**
 * 注册测试的一道选择题
 */
public class ExamQuestion {
	/** 题目 */
	public String question;
	/** 选项 */
	public List<String> options;
	/** 正确选项的下标 */
	public int answer;
}
