/*
 * Serializable holder for a doctor user's profile, display and login fields; it has no logic of
 * its own.
 */
package com.telreza.basic.android.bean;

import java.io.Serializable;

/**
 * 医生（用户）的基本信息
 */
public class BaseDoctorBean implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String uid;
	public String username;
	public String showname;
	public String head_pic;
	public String office;
	public String signature;
	public String profession;
	public String goodAt;
	public String introduce;
	public int status_certification;
	/** 登录时输入的用户名和密码 */
	public String login_username;
	public String login_password;
	/** 昵称，set_showname为1时显示昵称 */
	public String nickname;
	public int set_showname;
	public String sex;
	public String birthday;
	public String phone;
}
