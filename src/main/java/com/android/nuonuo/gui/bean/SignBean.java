/*
 * Result of a daily check-in: coins earned today, the number of consecutive days as a string, and
 * signs, where "0" means the check-in box is not shown.
 */
package com.android.nuonuo.gui.bean;

/**
 * 每日签到结果
 */
public class SignBean {

	private int num;// 今天得到的粉币
	private String signNum;// 连续签到天数
	private String signs;// 是否显示签到框，"0"不显示

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getSignNum() {
		return signNum;
	}

	public void setSignNum(String signNum) {
		this.signNum = signNum;
	}

	public String getSigns() {
		return signs;
	}

	public void setSigns(String signs) {
		this.signs = signs;
	}
}
