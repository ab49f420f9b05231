/*
 * One picture-and-text message: text, image address, link address and a short introduction. All
 * are strings stored as given, with no checks or defaults.
 */
package com.android.nuonuo.gui.bean;

/**
 * 图文消息
 */
public class TextAndImage {

	private String content;// 文字
	private String imageUrl;// 图片
	private String httpUrl;// 链接
	private String introduce;// 简介

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
}
