/*
 * Adapter for the pinned posts on a label page. Each row shows one text line, the post's title, or
 * its content when the title is rejected. The row's TextView is kept as the view tag for reuse.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.bean.Dynamic;

import java.util.List;

/**
 * 标签页置顶动态：每行显示动态标题，没有标题时显示内容
 */
public class DynamicTopAdapter extends BaseAdapter {
	private Context context;
	private List<Dynamic> dynamics;

	public DynamicTopAdapter(Context context, List<Dynamic> dynamics) {
		this.context = context;
		this.dynamics = dynamics;
	}

	@Override
	public int getCount() {
		return dynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_top_title = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dynamic_top_item, parent, false);
			tv_top_title = (TextView) convertView.findViewById(R.id.tv_top_title);
			// The TextView itself is the tag, so reused rows need no findViewById.
			convertView.setTag(tv_top_title);
		} else {
			tv_top_title = (TextView) convertView.getTag();
		}
		Dynamic dynamic = dynamics.get(position);
		// The title is shown when Method.checkStr accepts it; otherwise the row falls back to the
		// content.
		tv_top_title.setText(Method.checkStr(dynamic.getTitle()) ? dynamic.getTitle() : dynamic.getContent());
		return convertView;
	}

	/**
	 * Returns the same list the adapter reads, so callers can change the rows through it.
	 */
	public List<Dynamic> getDynamics() {
		return dynamics;
	}
}
