/*
 * A topic page summary: title, description text, background image address, and follower count kept
 * as a string. All fields are set and read through plain setters and getters.
 */
package com.android.nuonuo.gui.bean;

/**
 * 专题
 */
public class Special {

	private String title;// 标题
	private String content;// 说明
	private String bgUrl;// 背景图
	private String careNum;// 关注人数

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBgUrl() {
		return bgUrl;
	}

	public void setBgUrl(String bgUrl) {
		this.bgUrl = bgUrl;
	}

	public String getCareNum() {
		return careNum;
	}

	public void setCareNum(String careNum) {
		this.careNum = careNum;
	}
}
