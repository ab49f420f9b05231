/*
 * Serializable record of one category node, linked to its parent by a parent id and carrying
 * pinyin forms of its name, plus a mutable expanded flag for display state. GridViewAdapter shows
 * getName on its buttons and passes the same name on when one is tapped.
 */
package com.android.nuonuo.gui.bean;

import java.io.Serializable;

/**
 * 分类（技能分类、城市）
 */
public class Category implements Serializable {

	/**
	 * Declared explicitly so the serialized form does not depend on a computed default UID.
	 */
	private static final long serialVersionUID = 1L;

	private String id;// 分类id
	private String name;// 分类名
	private String parentId;// 父分类id
	private String time;// 更新时间
	private String pinYin;// 全拼
	private String fristPinYin;// 首字母
	/**
	 * Defaults to false, so a new category starts collapsed.
	 */
	private boolean expanded;// 是否展开

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public String getFristPinYin() {
		return fristPinYin;
	}

	public void setFristPinYin(String fristPinYin) {
		this.fristPinYin = fristPinYin;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
