/*
 * Plain data holder for one group. It has text fields for identity, description, images and users,
 * plus two flags and two int counters. Each field is set and read through its own accessor pair
 * with no validation, so values come back exactly as the caller stored them. Strings start as
 * null, flags as false and ints as 0.
 */
package com.android.nuonuo.gui.bean;

/**
 * 群组
 */
public class Group {
	
	/**
	 * groupPeoSize is kept as a String while maxPeo is an int, so any numeric comparison between
	 * the two needs parsing by the caller. adms is likewise a single String.
	 */
	private String groupID,groupName,groupExplain,groupImg,groupLabel,groupPeoSize,groupHeaderImgs,groupUserName,groupUserID,adms;
	private boolean isShiled,isAdd;
	private int maxPeo,proven;
	
	
	public String getAdms() {
		return adms;
	}
	public void setAdms(String adms) {
		this.adms = adms;
	}
	public String getGroupID() {
		return groupID;
	}
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getGroupExplain() {
		return groupExplain;
	}
	public void setGroupExplain(String groupExplain) {
		this.groupExplain = groupExplain;
	}
	public String getGroupImg() {
		return groupImg;
	}
	public void setGroupImg(String groupImg) {
		this.groupImg = groupImg;
	}
	public String getGroupLabel() {
		return groupLabel;
	}
	public void setGroupLabel(String groupLabel) {
		this.groupLabel = groupLabel;
	}
	public String getGroupPeoSize() {
		return groupPeoSize;
	}
	public void setGroupPeoSize(String groupPeoSize) {
		this.groupPeoSize = groupPeoSize;
	}
	public String getGroupUserName() {
		return groupUserName;
	}
	public void setGroupUserName(String groupUserName) {
		this.groupUserName = groupUserName;
	}
	/**
	 * The accessor names drop the field's is prefix: the flag isShiled is read with isShiled() and
	 * written with setShiled(boolean).
	 */
	public boolean isShiled() {
		return isShiled;
	}
	public void setShiled(boolean isShiled) {
		this.isShiled = isShiled;
	}
	public boolean isAdd() {
		return isAdd;
	}
	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}
	public String getGroupHeaderImgs() {
		return groupHeaderImgs;
	}
	public void setGroupHeaderImgs(String groupHeaderImgs) {
		this.groupHeaderImgs = groupHeaderImgs;
	}
	public String getGroupUserID() {
		return groupUserID;
	}
	public void setGroupUserID(String groupUserID) {
		this.groupUserID = groupUserID;
	}
	public int getProven() {
		return proven;
	}
	public void setProven(int proven) {
		this.proven = proven;
	}
	public int getMaxPeo() {
		return maxPeo;
	}
	public void setMaxPeo(int maxPeo) {
		this.maxPeo = maxPeo;
	}
	
	
}
