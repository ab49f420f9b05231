/*
 * Data for one comment on a post, with a second set of fields describing the comment it replies
 * to: that comment's author name, content, type and media. Unlike Dynamic, it does not implement
 * Serializable, so it cannot be put into an Intent or Bundle as a Serializable.
 */
package com.android.nuonuo.gui.bean;

import java.util.List;

/**
 * 动态评论；r开头的字段是被回复的评论
 */
public class DynamicComment {

	private int id;// 评论id
	private String userId;// 评论者id
	private String userName;// 评论者昵称
	private String headImgUrl;// 评论者头像
	private String job;// 评论者职业
	private String date;// 评论时间
	private String content;// 评论内容
	/**
	 * type and rType are raw ints stored as given; nothing in this class checks their values.
	 */
	private int type;// 评论类型
	private List<Media> medias;// 评论附带的文件
	/**
	 * The reply fields stand alone: they hold no id of the replied comment, only its author's
	 * name, content, type and media.
	 */
	private String commentUserName;// 被回复者昵称
	private String replyContent;// 被回复的内容
	private int rType;// 被回复评论的类型
	private List<Media> rMedias;// 被回复评论附带的文件

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns the stored list, not a copy, so changes made through it alter this comment.
	 */
	public List<Media> getMedias() {
		return medias;
	}

	public void setMedias(List<Media> medias) {
		this.medias = medias;
	}

	public String getCommentUserName() {
		return commentUserName;
	}

	public void setCommentUserName(String commentUserName) {
		this.commentUserName = commentUserName;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public int getrType() {
		return rType;
	}

	public void setrType(int rType) {
		this.rType = rType;
	}

	/**
	 * Returns the stored list, not a copy.
	 */
	public List<Media> getrMedias() {
		return rMedias;
	}

	public void setrMedias(List<Media> rMedias) {
		this.rMedias = rMedias;
	}
}
