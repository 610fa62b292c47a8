/*
 * Filled by BeanDataParser.parseQuestionDetail. Each string field becomes empty when its key is
 * absent, and images and replies start as empty lists, so a missing array leaves them empty rather
 * than null.
 */
package com.telreza.basic.android.apps.yingyong.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者向家庭医生提的问题；status 为 "1" 时问题已结束
 */
public class QuestionDetail {
	public String title;
	public String content;
	public String time;
	public String source;
	public String patientName;
	public String age;
	public String province;
	public String city;
	public String status;
	public String nickname;
	public ArrayList<String> images = new ArrayList<String>();
	public List<ReplyInfo> replies = new ArrayList<ReplyInfo>();
}
