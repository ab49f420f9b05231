/*
 * Shows skill categories as a grid of pictures. The adapter owns a list that starts empty and
 * changes only through its add, romove and clear methods. getView maps each category id to a
 * drawable named after that id and sets it on the row's image.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.Category;

import java.util.ArrayList;
import java.util.List;

public class SkillAdapter extends BaseAdapter {

	private Context context = null;
	private List<Category> mCategorys = null;
	private LayoutInflater myInflater = null;

	public SkillAdapter(Context context) {
		this.context = context;
		this.mCategorys = new ArrayList<Category>();
	}

	@Override
	public int getCount() {
		return mCategorys == null ? 0 : mCategorys.size();
	}

	@Override
	public Category getItem(int pos) {
		return mCategorys.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	public void addAll(List<Category> temp) {
		this.mCategorys.addAll(temp);
	}

	/**
	 * Inserts at the given index and shifts later categories down one row; the index must be from
	 * 0 to the current size.
	 */
	public void add(int index, Category obj) {
		this.mCategorys.add(index, obj);
	}

	public void add(Category obj) {
		this.mCategorys.add(obj);
	}

	/**
	 * Removes by index, because the int parameter selects List.remove(int) rather than
	 * remove(Object).
	 */
	public void romove(int index) {
		this.mCategorys.remove(index);
	}

	public void clearMsg() {
		this.mCategorys.clear();
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			myInflater = LayoutInflater.from(this.context);
			convertView = myInflater.inflate(R.layout.skill_grid_item, null);
			holder.skill_pic = (ImageView) convertView.findViewById(R.id.skill_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Category category = mCategorys.get(pos);
		// 按分类id查找名为 c_<id> 的图片资源
		int id = context.getResources().getIdentifier("c_"+category.getId(), "drawable", context.getPackageName());
		holder.skill_pic.setImageResource(id);
		return convertView;
	}

	class ViewHolder {
		ImageView skill_pic;
	}

}
