/*
 * Shows the chosen skills in a grid, one cell per Service, with the service's content as text. The
 * add icon is visible only on cells whose Service reports isAddBtn. Both the text and the icon's
 * visibility are set on every bind, so recycled cells never carry over the previous item's state.
 * The list is held by reference, so the grid follows changes its owner makes to it.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.Service;

import java.util.List;

/**
 * 已选技能：每格一个技能名；添加按钮(Service.isAddBtn)带添加图标
 */
public class RegisterServiceAdapter extends BaseAdapter {
	private Context context;
	private List<Service> services;

	public RegisterServiceAdapter(Context context, List<Service> services) {
		this.context = context;
		this.services = services;
	}

	@Override
	public int getCount() {
		return services.size();
	}

	@Override
	public Object getItem(int position) {
		return services.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.register_skill_item, parent, false);
			holder.register_skill_icon = (ImageView) convertView.findViewById(R.id.register_skill_icon);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Service service = services.get(position);
		holder.text.setText(service.getContent());
		// GONE rather than INVISIBLE, so the icon takes up no space in ordinary skill cells.
		holder.register_skill_icon.setVisibility(service.isAddBtn() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		ImageView register_skill_icon;
		TextView text;
	}
}
