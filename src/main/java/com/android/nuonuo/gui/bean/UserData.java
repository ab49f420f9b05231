/*
 * Holds a user's id, pwd and code together with the key names used to cache them; isNotNull is
 * true only when code and pwd are both non-empty, whatever id holds.
 */
package com.android.nuonuo.gui.bean;

import org.apache.commons.lang.StringUtils;

public class UserData {

	public static final String USER_CACHE_DATA = "NuoNUo_User_cache_data";
	public static final String USER_CACHE_ID = "NuoNuo_User_id";
	public static final String USER_CACHE_PWD = "NuoNuo_User_pwd";
	public static final String USER_CACHE_CODE = "NuoNuo_User_code";

	public String id;
	public String pwd;
	public String code;

	public boolean isNotNull() {
		if (StringUtils.isNotEmpty(code) && StringUtils.isNotEmpty(pwd)) {
			return true;
		}
		return false;
	}
}
