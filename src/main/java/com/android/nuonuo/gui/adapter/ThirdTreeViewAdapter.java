/*
 * Builds the top level of a three-level expandable tree from SuperTreeNode entries. Each group row
 * shows the super parent Category's name, an icon looked up by name from its id, and the entry's
 * hot-skill text. Each child row holds a nested ExpandListView backed by a new
 * SecondTreeViewAdapter that receives one TreeNode. On SDK versions above 10 the nested groups are
 * expanded or collapsed to match each Category's isExpanded flag. Data comes through setLists or
 * by changing the list from getLists, and ids are plain positions.
 */
package com.android.nuonuo.gui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.bean.Category;
import com.android.nuonuo.gui.bean.SuperTreeNode;
import com.android.nuonuo.gui.bean.TreeNode;
import com.android.nuonuo.gui.widget.ExpandListView;

import java.util.ArrayList;
import java.util.List;

public class ThirdTreeViewAdapter extends BaseExpandableListAdapter {
	private List<SuperTreeNode> lists = new ArrayList<SuperTreeNode>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Read once here and used by getChildView to decide whether to sync the nested list's expanded
	 * groups.
	 */
	private int sdkVersion;
	public ThirdTreeViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		sdkVersion = Method.getAndroidSDKVersion();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return lists.get(groupPosition).getTreeNodes().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("NewApi") public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		Childolder childolder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.expend_list, null);
			childolder = new Childolder();
			childolder.setChildList((ExpandListView)convertView.findViewById(R.id.expand_two));
			convertView.setTag(childolder);
		}else{
			childolder = (Childolder)convertView.getTag();
		}
		
		// A new second-level adapter is built on every bind, recycled views included, holding only
		// this child's TreeNode.
		SecondTreeViewAdapter twoLevelAdapter = new SecondTreeViewAdapter(context);
		twoLevelAdapter.getTreeNodes().add((TreeNode)lists.get(groupPosition).getTreeNodes().get(childPosition));
		childolder.getChildList().setAdapter(twoLevelAdapter);
		// Null removes the nested list's default group indicator.
		childolder.getChildList().setGroupIndicator(null);
		// Expansion state is kept in each Category's isExpanded flag, so it is reapplied after the
		// new adapter is set. The two-argument expandGroup is why the method suppresses the NewApi
		// lint check.
		if(sdkVersion > 10){
			for(int i = 0 ; i < twoLevelAdapter.getGroupCount(); i++){
				// Each nested group is cast to Category to read its isExpanded flag.
				Category category = (Category)twoLevelAdapter.getGroup(i);
				if(category.isExpanded()){
					childolder.getChildList().expandGroup(i,true);
				}else{
					childolder.getChildList().collapseGroup(i);
				}
			}
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return lists.get(groupPosition).getTreeNodes().size() ;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return lists.get(groupPosition).getSuperParent();
	}

	@Override
	public int getGroupCount() {
		return lists.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("NewApi") public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Category category = lists.get(groupPosition).getSuperParent();
		GroupHolder groupHolder;
		if(convertView == null){
			groupHolder = new GroupHolder();
			convertView = inflater.inflate(R.layout.super_parent_node, null);
			groupHolder.setParentText((TextView)convertView.findViewById(R.id.parent_text));
			groupHolder.setChildText((TextView)convertView.findViewById(R.id.child_text));
			groupHolder.setArrowImg((ImageView)convertView.findViewById(R.id.arrow_img));
			convertView.setTag(groupHolder);
		}else{
			groupHolder = (GroupHolder)convertView.getTag();
		}
		
		// The arrow is set from isExpanded on every bind, so a recycled group view never keeps
		// another group's arrow.
		if (isExpanded)
			groupHolder.getArrowImg().setImageResource(R.drawable.skin_indicator_expanded);
		else {
			groupHolder.getArrowImg().setImageResource(R.drawable.skin_indicator_unexpanded);
		}
			
		groupHolder.getParentText().setText(category.getName());
		// The icon is found by name: a category with id 5 maps to the drawable named icon_5 in
		// this package.
		int resId = context.getResources().getIdentifier("icon_" + category.getId(), "drawable", context.getPackageName());
		Drawable image = context.getResources().getDrawable(resId);
		// setCompoundDrawables draws nothing without bounds, so the bounds are set to the
		// drawable's minimum size first.
		image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
		groupHolder.getParentText().setCompoundDrawables(image, null, null, null);
		groupHolder.getChildText().setText(lists.get(groupPosition).getHotSkill());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they do not follow items when the data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Keeps the child row's nested ExpandListView so it is not looked up again when the row is
	 * recycled.
	 */
	class Childolder{
		private ExpandListView childList;

		public ExpandListView getChildList() {
			return childList;
		}

		public void setChildList(ExpandListView childList) {
			this.childList = childList;
		}
		
	}
	
	class GroupHolder{
		private TextView parentText;
		private ImageView arrowImg;
		private TextView childText;
		
		public TextView getParentText() {
			return parentText;
		}
		public void setParentText(TextView parentText) {
			this.parentText = parentText;
		}
		public ImageView getArrowImg() {
			return arrowImg;
		}
		public void setArrowImg(ImageView arrowImg) {
			this.arrowImg = arrowImg;
		}
		public TextView getChildText() {
			return childText;
		}
		public void setChildText(TextView childText) {
			this.childText = childText;
		}
	}
	
	public List<SuperTreeNode> getLists() {
		return lists;
	}

	public void setLists(List<SuperTreeNode> lists) {
		this.lists = lists;
	}
	
}
