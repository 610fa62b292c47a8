/*
 * Serializable entry of the fans and friends lists in CommonDoctorBean.
 */
package com.telreza.basic.android.apps.account.bean;

import java.io.Serializable;

public class PeopleBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String fid;
	public String avatar;
	
}
