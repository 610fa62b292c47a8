package com.telreza.basic.android.apps.yingyong.bean;

/**
 * 家庭医生的一个订单；type 是订单状态（1 待处理，2 已完成，3 已退款，4 已取消）
 */
public class DoctorOrderItem {
	/**
	 * Every field except type is kept as the text received.
	 */
	public String id;
	public String title;
	public String patient;
	public String price;
	public String time;
	public int type;
}
