/*
 * Grid adapter for the consecutive sign-in rewards. Each cell shows the day number and the reward
 * amount from a FenBean. The amount's background marks whether that day is selected.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.FenBean;

import java.util.List;

/**
 * 连续登录积分：每格显示第几天和当天的粉币，已签到的天换成选中的背景
 */
public class FenDialogAdapter extends BaseAdapter {
	private Context context;
	private List<FenBean> fenBeans;

	public FenDialogAdapter(Context context, List<FenBean> fenBeans) {
		this.context = context;
		this.fenBeans = fenBeans;
	}

	@Override
	public int getCount() {
		return fenBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return fenBeans.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.custom_dialog_fen_item, parent, false);
			holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.tv_fen_num = (TextView) convertView.findViewById(R.id.tv_fen_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FenBean fenBean = fenBeans.get(position);
		// R.string.day is formatted with getDay() as its argument.
		holder.tv_day.setText(context.getString(R.string.day, fenBean.getDay()));
		// The amount gets a plus sign in front, so a FenBean with fen 5 shows "+5".
		holder.tv_fen_num.setText("+" + fenBean.getFen());
		// The background is set on every bind, in both states, so a recycled cell never keeps the
		// previous day's selected look.
		holder.tv_fen_num.setBackgroundResource(fenBean.isSelect() ? R.drawable.fen_dialog_choose_icon : R.drawable.fen_dialog_num_bg);
		return convertView;
	}

	class ViewHolder {
		TextView tv_day;
		TextView tv_fen_num;
	}
}
