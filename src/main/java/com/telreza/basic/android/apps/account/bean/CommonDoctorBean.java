/*
 * Doctor profile that adds an id, follow flag, hospital, counters and fan and friend lists to
 * BaseDoctorBean.
 */
package com.telreza.basic.android.apps.account.bean;

import com.telreza.basic.android.bean.BaseDoctorBean;

import java.util.List;

public class CommonDoctorBean extends BaseDoctorBean {

	private static final long serialVersionUID = -133182186777416063L;
	
	public int id;
	/**
	 * The toString below includes the inherited profile fields but leaves out the fans and friends
	 * lists.
	 */
	public int isFriend;//是否已经关注
	public String hospital;
	public DoctorDigitInfo digitInfo;//统计信息
	public List<PeopleBean> fans;
	public List<PeopleBean> friends;
	@Override
	public String toString() {
		return "CommonDoctorBean [id=" + id + ", isFriend=" + isFriend
				+ ", hospital=" + hospital + ", uid=" + uid + ", username="
				+ username + ", showname=" + showname + ", office=" + office
				+ ", profession=" + profession + ", digitInfo=" + digitInfo
				+ ", goodAt=" + goodAt + ", signature=" + signature
				+ ", introduce=" + introduce + ", head_pic=" + head_pic + "]";
	}
	
}
