/*
 * Serializable data for one posted item, either a post or a live broadcast. It covers who
 * published it, its text, its attached media, its counters and several flags. The live-specific
 * fields (guest, start and end time) sit beside the post fields in the same class. Latitude and
 * longitude are kept as strings, not as numbers. The getters return the stored list and array
 * references, so changes made through them alter this object.
 */
package com.android.nuonuo.gui.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 动态（帖子）、直播
 */
public class Dynamic implements Serializable {

	/**
	 * Declared explicitly so the serialized form does not depend on a computed default UID.
	 */
	private static final long serialVersionUID = 1L;

	private int id;// 动态id
	private String userId;// 发布者id
	private String userName;// 发布者昵称
	private String headImgUrl;// 发布者头像
	private String job;// 发布者职业
	private String title;// 标题
	private String content;// 内容
	private String time;// 发布时间
	private int type;// 文件类型
	/**
	 * For Dynamic to serialize, Media must be Serializable and the list must be a serializable
	 * implementation. Otherwise writing the object throws NotSerializableException.
	 */
	private List<Media> medias;// 图片、视频
	/**
	 * One head-image address per entry. Nothing in this class ties its length to praiseNum.
	 */
	private String[] icos;// 点赞用户头像
	/**
	 * These counters are plain ints set from outside. Nothing here keeps them in step with each
	 * other or with the media and icos fields.
	 */
	private int commentNum;// 评论数
	private int praiseNum;// 点赞数
	private int pv;// 浏览数
	/**
	 * Stored as strings, so callers must parse them before any numeric use.
	 */
	private String lat;// 纬度
	private String lon;// 经度
	private String location;// 发布地点
	private String guest;// 直播嘉宾
	private String startTime;// 直播开始时间
	private String endTime;// 直播结束时间
	/**
	 * Each of these four flags defaults to false until set.
	 */
	private boolean collect;// 是否已收藏
	private boolean praise;// 是否已点赞
	private boolean essence;// 是否精华
	private boolean top;// 是否置顶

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns the stored list, not a copy.
	 */
	public List<Media> getMedias() {
		return medias;
	}

	public void setMedias(List<Media> medias) {
		this.medias = medias;
	}

	/**
	 * Returns the array itself, so writing into it changes this object's data.
	 */
	public String[] getIcos() {
		return icos;
	}

	public void setIcos(String[] icos) {
		this.icos = icos;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public int getPv() {
		return pv;
	}

	public void setPv(int pv) {
		this.pv = pv;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getGuest() {
		return guest;
	}

	public void setGuest(String guest) {
		this.guest = guest;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}

	public boolean isPraise() {
		return praise;
	}

	public void setPraise(boolean praise) {
		this.praise = praise;
	}

	public boolean isEssence() {
		return essence;
	}

	public void setEssence(boolean essence) {
		this.essence = essence;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}
}
