/*
 * Filled by BeanDataParser.parseDoctorAccount; orders starts empty, so a missing list leaves it
 * empty rather than null.
 */
package com.telreza.basic.android.apps.yingyong.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭医生的账户：现金和一页订单
 */
public class DoctorAccountInfo {
	public String cash;
	public List<DoctorOrderItem> orders = new ArrayList<DoctorOrderItem>();
}
