/*
 * One system message or post notification: message id, the sender's user id, nickname and avatar
 * address, a short message, and the related content. Every field is a String, including the ids,
 * so compare them with equals rather than ==.
 */
package com.android.nuonuo.gui.bean;

/**
 * 系统消息、动态通知
 */
public class SysMsg {

	private String id;// 消息id
	private String userId;// 用户id
	private String nickName;// 昵称
	private String headImgUrl;// 头像
	private String msg;// 消息
	private String content;// 内容

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
