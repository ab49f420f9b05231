/*
 * A contact name and phone number, set once in the constructor and exposed only through getters.
 */
package com.android.nuonuo.gui.bean;

/**
 * 手机联系人
 */
public class PhoneInfo {

	private String name;// 联系人姓名
	private String phoneNum;// 手机号

	public PhoneInfo(String name, String phoneNum) {
		this.name = name;
		this.phoneNum = phoneNum;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}
}
