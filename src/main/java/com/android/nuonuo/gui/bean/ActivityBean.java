/*
 * Holds one discovery-page banner: the image URL to show, the path opened on tap, and an int type.
 * ViewPagerAdapter compares that type with NNType.ACTIVITY_JUMP_LABEL to decide how the path is
 * opened.
 */
package com.android.nuonuo.gui.bean;

/**
 * 发现页活动图
 */
public class ActivityBean {

	private String imageUrl;// 活动图片
	private String activityPath;// 活动链接
	private int type;// 活动类型

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getActivityPath() {
		return activityPath;
	}

	public void setActivityPath(String activityPath) {
		this.activityPath = activityPath;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
