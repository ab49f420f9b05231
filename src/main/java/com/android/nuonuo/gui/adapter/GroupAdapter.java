/*
 * Binds a list of groups to rows that show the name, member count against the limit, description,
 * a round avatar and a strip of label chips. Rows are inflated once from nuonuo_group_item, with
 * their views kept in a ViewHolder tag. Avatars are fetched by the shared AsyncBitmapLoader using
 * one ImageParams built in the constructor. Labels are rebuilt by setLabels on every bind from a
 * comma-separated string.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.bean.Group;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.widget.CircleImageView;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.List;

public class GroupAdapter extends BaseAdapter {
	
	private List<Group> groups = null;
	private Context context = null;
	private LayoutInflater myInflater = null;
	private Handler handler = new Handler();
	private ImageParams imageParams;
	private AsyncBitmapLoader bitmapLoader;
	
	public GroupAdapter(Context context,List<Group> groups){
		this.context = context;
		this.groups  = groups;
		// Size 120 and the group_terry drawable are paired with a Handler created here, on the
		// thread that builds the adapter, and reused for every avatar load.
		imageParams = new ImageParams(120,R.drawable.group_terry,handler);
		bitmapLoader = AsyncBitmapLoader.getBitmapLoader();
	}
	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Group getItem(int pos) {
		return groups.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if(convertView == null){
			myInflater = LayoutInflater.from(context);
			convertView = myInflater.inflate(R.layout.nuonuo_group_item, null);
			holder = new ViewHolder();
			holder.group_name_textview = (TextView) convertView.findViewById(R.id.group_name_textview);
			holder.group_label_layout  = (LinearLayout) convertView.findViewById(R.id.group_label_layout);
			holder.group_explain_textview = (TextView) convertView.findViewById(R.id.group_explain_textview);
			holder.group_peo_size_textview = (TextView) convertView.findViewById(R.id.group_peo_size_textview);
			holder.group_avaster = (CircleImageView) convertView.findViewById(R.id.group_pic);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Group group = groups.get(position);
		holder.group_name_textview.setText(group.getGroupName());
		// Shows current members over the limit: 12 members with a limit of 50 give "12/50".
		holder.group_peo_size_textview.setText(String.valueOf(group.getGroupPeoSize())+"/"+group.getMaxPeo());
		holder.group_explain_textview.setText(group.getGroupExplain());
		bitmapLoader.loadBitmap(imageParams, group.getGroupImg(), holder.group_avaster);
		
		//设置labels
		setLabels(holder.group_label_layout,group.getGroupLabel());
		return convertView;
	}
	
	/**
	 * 设置标签
	 * @param layout
	 * @param label_text
	 */
	private void setLabels(LinearLayout layout,String label_text){
		// Old chips are removed first because a recycled row still holds the labels of the group
		// it showed before.
		if(layout.getChildCount()>0){
			layout.removeAllViews();
		}
		if(label_text == null || label_text.equals("")){
			return;
		}
		// For "music,travel" this yields two chips, each with 5dp left and right padding and a 5dp
		// right margin, so the chips sit 5dp apart. A string made only of commas splits to an
		// empty array and adds nothing.
		String[] labels = label_text.split(",");
		if(labels == null || labels.length<=0){
			return;
		}
		for(String label:labels){
			// Relies on myInflater, which is assigned only when getView inflates a new row.
			TextView textView = (TextView) myInflater.inflate(R.layout.nuonuo_group_label_item, null);
			textView.setText(label);
			textView.setPadding(Method.dipChangePx(5, context), Method.dipChangePx(0, context),
					Method.dipChangePx(5, context), Method.dipChangePx(0, context));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, Method.dipChangePx(5, context), 0);
			textView.setLayoutParams(layoutParams);
			layout.addView(textView);
		}
	}
	
	public List<Group> getGroups() {
		return groups;
	}
	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}
	class ViewHolder{
		TextView group_name_textview;
		LinearLayout group_label_layout;
		TextView group_explain_textview;
		TextView group_peo_size_textview;
		CircleImageView group_avaster;
	}
	
	
}
