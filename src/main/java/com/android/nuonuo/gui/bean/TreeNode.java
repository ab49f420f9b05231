/*
 * One second-level node of the skill tree, holding its Category and the rows of third-level
 * Categories beneath it.
 */
package com.android.nuonuo.gui.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 技能树的二级目录
 */
public class TreeNode {

	private Category parent;// 二级分类
	/**
	 * Starts empty and is returned as the same list, so rows of third-level categories are added
	 * through getList.
	 */
	private List<List<Category>> list = new ArrayList<List<Category>>();// 三级分类

	public Category getParent() {
		return parent;
	}

	public void setParent(Category parent) {
		this.parent = parent;
	}

	public List<List<Category>> getList() {
		return list;
	}
}
