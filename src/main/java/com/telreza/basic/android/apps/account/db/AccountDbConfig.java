package com.telreza.basic.android.apps.account.db;

import com.telreza.basic.android.util.AppUtils;

/**
 * 省市数据库：首页启动时从 assets 的 province_city.db 拷贝到 dbPath
 */
public class AccountDbConfig {

	/**
	 * ProvinceDao.open reads this path for both the province and city tables.
	 */
	public static String dbPath = AppUtils.dbDir + "province_city.db";
}
