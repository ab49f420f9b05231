/*
 * List adapter that shows one label name per row. The row's TextView itself is kept as the view
 * tag instead of a holder class.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.Label;

import java.util.List;

/**
 * 选择标签列表：每行一个标签名
 */
public class ChooseLabelAdapter extends BaseAdapter {
	private Context context;
	private List<Label> labels;

	public ChooseLabelAdapter(Context context, List<Label> labels) {
		this.context = context;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView label_text = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.nuonuo_choose_label_item, parent, false);
			label_text = (TextView) convertView.findViewById(R.id.label_text);
			// Storing the TextView as the tag lets recycled rows skip findViewById.
			convertView.setTag(label_text);
		} else {
			label_text = (TextView) convertView.getTag();
		}
		// Labels are looked up by position in the list passed in, so a change to that list appears
		// on the next redraw.
		label_text.setText(labels.get(position).getLabelName());
		return convertView;
	}
}
