/*
 * The author of a chat message as a serializable value: a string id, plus a nickname and a
 * head-image name for display.
 */
package com.android.nuonuo.gui.bean;

import java.io.Serializable;

/**
 * 聊天消息的发送者
 */
public class ChatUser implements Serializable {

	/**
	 * Declared explicitly so the serialized form does not depend on a computed default UID.
	 */
	private static final long serialVersionUID = 1L;

	private String userID;// 用户id
	private String nickName;// 昵称
	private String headImgName;// 头像地址

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadImgName() {
		return headImgName;
	}

	public void setHeadImgName(String headImgName) {
		this.headImgName = headImgName;
	}
}
