/*
 * Shows a list of strings, one TextView per row. The list starts empty and is filled only through
 * the live list that getContents returns. Rows are recycled by keeping their TextView in the row's
 * tag.
 */
package com.android.nuonuo.gui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.nuonuo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索提示列表：每行一个匹配的名称
 */
public class SearchSkillAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Never null, so getCount is 0 before anything is added.
	 */
	private List<String> contents = new ArrayList<String>();

	public SearchSkillAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView search_content_text = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.search_item, parent, false);
			search_content_text = (TextView) convertView.findViewById(R.id.search_content_text);
			// The tag is the TextView itself, not a holder object, and the cast on reuse relies on
			// that.
			convertView.setTag(search_content_text);
		} else {
			search_content_text = (TextView) convertView.getTag();
		}
		search_content_text.setText(contents.get(position));
		return convertView;
	}

	/**
	 * Returns the backing list, not a copy. Edits made through it change what getCount and getView
	 * see.
	 */
	public List<String> getContents() {
		return contents;
	}
}
