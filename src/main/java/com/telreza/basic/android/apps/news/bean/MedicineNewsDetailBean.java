/*
 * Adds the recommended articles to a news detail; the list starts empty and is never null.
 */
package com.telreza.basic.android.apps.news.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 医学动态详情：正文和相关推荐
 */
public class MedicineNewsDetailBean extends NewsDetailBean {
	public List<RecommendBean> recommendList = new ArrayList<RecommendBean>();
}
