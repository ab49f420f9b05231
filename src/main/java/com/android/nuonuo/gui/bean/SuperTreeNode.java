/*
 * Top-level tree node that pairs a Category parent with its list of child TreeNodes and a hotSkill
 * string.
 */
package com.android.nuonuo.gui.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级目录封装
 */
public class SuperTreeNode {

	private Category superParent;
	/**
	 * Starts as an empty list, so getTreeNodes only returns null if setTreeNodes was given null.
	 * The getter hands out this same list, so adding to it changes the node.
	 */
	private List<TreeNode> treeNodes = new ArrayList<TreeNode>();
	private String hotSkill;

	public Category getSuperParent() {
		return superParent;
	}

	public void setSuperParent(Category superParent) {
		this.superParent = superParent;
	}

	public List<TreeNode> getTreeNodes() {
		return treeNodes;
	}

	public void setTreeNodes(List<TreeNode> treeNodes) {
		this.treeNodes = treeNodes;
	}

	public String getHotSkill() {
		return hotSkill;
	}

	public void setHotSkill(String hotSkill) {
		this.hotSkill = hotSkill;
	}
	
}
