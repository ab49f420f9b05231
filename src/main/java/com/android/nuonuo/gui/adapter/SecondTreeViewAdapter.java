/*
 * Drives an ExpandableListView from a list of TreeNodes. Each node's parent Category is a group
 * row, and each entry in its list is a child row that is itself a List<Category> shown as a
 * FollowGridView. The group row shows the category name and an up or down arrow for the expansion
 * state, and writes that state back into the Category. Each child bind creates a new
 * GridViewAdapter, drops categories named "其他" and fills the grid with the rest.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.Category;
import com.android.nuonuo.gui.bean.TreeNode;
import com.android.nuonuo.gui.widget.FollowGridView;

import java.util.ArrayList;
import java.util.List;

public class SecondTreeViewAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	/**
	 * Package-visible and replaced by reference through setTreeNodes; every position lookup below
	 * indexes into it.
	 */
	List<TreeNode> treeNodes; 
	private Context context;
	
	public SecondTreeViewAdapter(Context  context){
		inflater = LayoutInflater.from(context);
		this.context = context;
		treeNodes = new ArrayList<TreeNode>();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		Childolder child = null;
		@SuppressWarnings("unchecked")
		List<Category> strings = (List<Category>) treeNodes.get(groupPosition).getList().get(childPosition);
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_item, null);  
			child = new Childolder();
			child.setGridView((FollowGridView)convertView.findViewById(R.id.grid_view)); 
			convertView.setTag(child);
		} else{
			child = (Childolder)convertView.getTag();
		}
		
		// A new GridViewAdapter is attached on every bind, so a recycled child row never shows the
		// previous grid's categories.
		GridViewAdapter adapter = new GridViewAdapter(context);
		child.getGridView().setAdapter(adapter);
		if(strings != null){
			// Iterating a copy lets the loop remove from strings without a
			// ConcurrentModificationException. The removal changes the list stored in the node, so
			// later binds find nothing to drop.
			List<Category> beans = new ArrayList<Category>();
			beans.addAll(strings);
			for (Category category : beans) {
				if(category.getName().equals("其他")){
					strings.remove(category);
				}
			}
			adapter.getCategories().addAll(strings);
			// Padding differs between a child with a category list and a null entry, which leaves
			// the grid empty.
			child.getGridView().setPadding(15, 10, 15, 10);
		}else{
			child.getGridView().setPadding(-10, -10, -10, -10);
		}
		return convertView;  
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).getList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return  treeNodes.get(groupPosition).getParent();
	}

	@Override
	public int getGroupCount() {
		return  treeNodes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		GroupHolder holder = null;
		Category category =  treeNodes.get(groupPosition).getParent();
		
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.parent_node, null);
			holder.setParentText((TextView) convertView.findViewById(R.id.parent_text));  
			holder.setArrowImg((ImageView) convertView.findViewById(R.id.arrow_img));  
			convertView.setTag(holder);  
		} else {
			holder = (GroupHolder) convertView.getTag();  
		}
		
		if(isExpanded) {
			holder.getArrowImg().setImageResource(R.drawable.child_arrow_up);
		} else {
			holder.getArrowImg().setImageResource(R.drawable.child_arrow_down);
		}
		// Stores the expansion state on the Category each time the group row is drawn.
		category.setExpanded(isExpanded);
		holder.getParentText().setText(category.getName());
		return convertView;  
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class Childolder{
		private FollowGridView gridView;

		public FollowGridView getGridView() {
			return gridView;
		}
		public void setGridView(FollowGridView gridView) {
			this.gridView = gridView;
		}
	}
	
	class GroupHolder {
		private TextView parentText;  
		private ImageView arrowImg;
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
	}

	public List<TreeNode> getTreeNodes() {
		return treeNodes;
	}

	public void setTreeNodes(List<TreeNode> treeNodes) {
		this.treeNodes = treeNodes;
	}
	
}
