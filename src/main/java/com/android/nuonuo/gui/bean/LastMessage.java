/*
 * Serializable record of one conversation entry. It holds both participant ids, the other side's
 * nickname and avatar URL, the message type, the time and text of the last message, and an unread
 * count. It only stores and returns values through accessor pairs; nothing here keeps lastTime,
 * lastMessageText and unReadNum consistent with one another.
 */
package com.android.nuonuo.gui.bean;

import java.io.Serializable;

public class LastMessage implements Serializable {

    /**
     * Fixed at 1 so that Java serialization checks against this value instead of one computed from
     * the class's shape.
     */
    private static final long serialVersionUID = 1L;
	private String mineID;
	private String otherID;
	private String otherNickName;
	private String otherHeadImgUrl;//对方的头像地址
	private int type;//IM 消息的类型
	private long lastTime; //最后一条消息的时间
	private String lastMessageText; //最后一条消息的内容
	/**
	 * Starts at 0 until set.
	 */
	private int unReadNum;
	
	
	public String getMineID() {
		return mineID;
	}
	public void setMineID(String mineID) {
		this.mineID = mineID;
	}
	public String getOtherID() {
		return otherID;
	}
	public void setOtherID(String otherID) {
		this.otherID = otherID;
	}
	public String getOtherNickName() {
		return otherNickName;
	}
	public void setOtherNickName(String otherNickName) {
		this.otherNickName = otherNickName;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getLastTime() {
		return lastTime;
	}
	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
	public String getLastMessageText() {
		return lastMessageText;
	}
	public void setLastMessageText(String lastMessageText) {
		this.lastMessageText = lastMessageText;
	}
	public int getUnReadNum() {
		return unReadNum;
	}
	public void setUnReadNum(int unReadNum) {
		this.unReadNum = unReadNum;
	}
	
	public String getOtherHeadImgUrl() {
		return otherHeadImgUrl;
	}
	public void setOtherHeadImgUrl(String otherHeadImgUrl) {
		this.otherHeadImgUrl = otherHeadImgUrl;
	}	
	
}
