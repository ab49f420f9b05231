/*
 * Shows each category from a list as a button in a grid. Tapping a button passes that category's
 * name to InterMethod's addSkill handler, if one is set. The list starts empty and the adapter
 * never fills it itself: it shows only what is put into the live list that getCategories returns,
 * and getView reads that list fresh for each cell.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.gui.bean.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * 技能分类下的技能按钮，点击把技能名交给添加技能页面(InterMethod.addSkill)
 */
public class GridViewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty rather than null, so getCount is 0 until entries are added through
	 * getCategories.
	 */
	private List<Category> categories = new ArrayList<Category>();

	public GridViewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Button button = null;
		// A new cell stores its Button as the view's tag so a recycled cell can skip findViewById.
		// The tag must stay the Button itself, or the cast on reuse fails.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.skill_button, parent, false);
			button = (Button) convertView.findViewById(R.id.button);
			convertView.setTag(button);
		} else {
			button = (Button) convertView.getTag();
		}
		final Category category = categories.get(position);
		button.setText(category.getName());
		// A new listener is set on every bind and replaces the one from the cell's earlier
		// position, so a recycled button adds the category it now shows.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InterMethod interMethod = InterMethod.getInstance();
				// When addSkill is unset, the tap does nothing.
				if (interMethod.addSkill != null) {
					interMethod.addSkill.add(category.getName());
				}
			}
		});
		return convertView;
	}

	public List<Category> getCategories() {
		return categories;
	}
}
