/*
 * Describes one option for a post: an int image id, its text in imageIdIntroduced, and an int
 * position, all mutable. The ints start at 0 and the string at null.
 */
package com.android.nuonuo.gui.bean;

/**
 * 帖子的选项
 */
public class MoreFunction {
	
	private int imageId,position;
	private String imageIdIntroduced;
	
	public int getImageId() {
		return imageId;
	}
	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
	public String getImageIdIntroduced() {
		return imageIdIntroduced;
	}
	public void setImageIdIntroduced(String imageIdIntroduced) {
		this.imageIdIntroduced = imageIdIntroduced;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	
	

}
