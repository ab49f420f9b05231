package com.android.nuonuo.gui.util;

/**
 * 表单输入检查
 */
public class CheckTools {

	/** 密码最短位数 */
	private static final int PASSWORD_MIN_LENGTH = 6;

	/**
	 * 邮箱格式：name@domain.tld
	 * @param email
	 * @return
	 */
	public static boolean checkEmail(String email) {
		return email != null
				&& email.matches("[\\w.%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	}

	/**
	 * 密码不能少于6位
	 * @param password
	 * @return
	 */
	public static boolean checkPassword(String password) {
		return password != null && password.length() >= PASSWORD_MIN_LENGTH;
	}

	/**
	 * 手机号：1开头的11位数字，可带+86或86前缀
	 * @param phoneNum
	 * @return
	 */
	public static boolean checkPhoneNum(String phoneNum) {
		return phoneNum != null && phoneNum.matches("(\\+?86)?1\\d{10}");
	}
}
