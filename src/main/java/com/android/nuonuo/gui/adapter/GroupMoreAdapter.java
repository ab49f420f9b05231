/*
 * Shows a list of groups, each row holding a name, a member count against its limit, a
 * description, a round avatar and a strip of label chips built from a comma-separated string.
 * getView reuses rows through a ViewHolder kept as the row's tag and rebinds every field on each
 * call, including rebuilding the label strip from scratch. The shared AsyncBitmapLoader binds
 * avatars while rows are built, and showImage asks it to load avatars for just a visible range of
 * rows. setGroups only swaps the list reference and does not notify the adapter.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.bean.Group;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.widget.CircleImageView;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupMoreAdapter extends BaseAdapter{

	private List<Group> groups = null;
	private Context context = null;
	private LayoutInflater myInflater = null;
	/**
	 * Handler bound to the thread that builds the adapter; it is only handed on to ImageParams.
	 */
	private Handler handler = new Handler();
	private ImageParams imageParams;
	private AsyncBitmapLoader bitmapLoader;
	private ListView listView;

	public GroupMoreAdapter(Context context, ListView listView){
		this.context = context;
		this.listView = listView;
		groups = new ArrayList<Group>() ;
		// One params object, with 120 and the group placeholder drawable, serves every row's
		// avatar.
		imageParams = new ImageParams( 120, R.drawable.group_terry, handler);
		bitmapLoader = AsyncBitmapLoader.getBitmapLoader();
	}

	@Override
	public int getCount(){
		return groups.size();
	}

	@Override
	public Group getItem(int pos){
		return groups.get(pos);
	}

	@Override
	public long getItemId(int position){
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		if (convertView == null){
			// myInflater is assigned only here and is reused by setLabels, so labels can be built
			// only after at least one row has been inflated.
			myInflater = LayoutInflater.from(context);
			convertView = myInflater.inflate(R.layout.nuonuo_group_item,null);

			holder = new ViewHolder();
			holder.group_name_textview = (TextView) convertView.findViewById(R.id.group_name_textview);
			holder.group_label_layout = (LinearLayout) convertView.findViewById(R.id.group_label_layout);
			holder.group_explain_textview = (TextView) convertView.findViewById(R.id.group_explain_textview);
			holder.group_peo_size_textview = (TextView) convertView.findViewById(R.id.group_peo_size_textview);
			holder.group_avaster = (CircleImageView)convertView.findViewById(R.id.group_pic);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();   
		}
		
		Group group = groups.get(position);
		holder.group_name_textview.setText(group.getGroupName());
		// Shows the current count over the maximum, for example 12 and 50 give "12/50".
		holder.group_peo_size_textview.setText(group.getGroupPeoSize() + "/" + group.getMaxPeo());
		holder.group_explain_textview.setText(group.getGroupExplain() );
		bitmapLoader.setBitmap(imageParams, group.getGroupImg(), holder.group_avaster);
		// Runs after the other fields and clears the strip first, because a recycled row still
		// holds the previous group's chips.
		setLabels(holder.group_label_layout, group.getGroupLabel());
		
		return convertView;
	}
	
	/**
	 * Fills the strip with one TextView per comma-separated label, and a null or empty string
	 * leaves it empty. "a,b" gives two chips and "a,,b" gives an empty middle chip. Trailing
	 * commas add nothing, because String.split drops trailing empty strings.
	 */
	private void setLabels(LinearLayout linearLayout,String groupLabel) {
		if(linearLayout.getChildCount()>0)linearLayout.removeAllViews();
		if(groupLabel == null || groupLabel.equals("")) return;
		String[] labels = groupLabel.split(",");
		if(labels != null && labels.length > 0){
			for(String  label : labels){
				TextView tv = (TextView)myInflater.inflate(R.layout.nuonuo_group_label_item,null);
				tv.setText(label);
				// 5dp of horizontal padding and a 5dp right margin keep chips apart; dipChangePx
				// converts dp to pixels for this screen.
				tv.setPadding(Method.dipChangePx(5f, context),Method.dipChangePx(0f, context), Method.dipChangePx(5f, context), Method.dipChangePx(0f, context) );
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, Method.dipChangePx(5f, context),0);
				tv.setLayoutParams(params);
				linearLayout.addView(tv);
			}
		}
	}

	/**
	 * Visits rows from first up to first+count, capped at the list size: first 8, count 5 and 10
	 * groups visit indices 8 and 9. Each avatar view is found because its tag equals the image
	 * URL; findViewWithTag returns null when no view carries that tag.
	 */
	public void showImage(int firstVisibleItem, int visibleItemCount) {
		int itemSize = (firstVisibleItem + visibleItemCount) < groups.size() ? (firstVisibleItem + visibleItemCount)
				: groups.size();
		Group group = null;
		ImageView mImageView = null;
		for (int i = firstVisibleItem; i < itemSize; i++) {
			group = groups.get(i);
			if (group != null) {
				mImageView = (ImageView) listView.findViewWithTag(group.getGroupImg());
				bitmapLoader.loadBitmap(imageParams, group.getGroupImg(),mImageView);
			}
		}

	}

	class ViewHolder{
		TextView group_name_textview, group_peo_size_textview, group_explain_textview;
		LinearLayout group_label_layout;
		CircleImageView group_avaster;
	};

	/**
	 * Returns the list itself rather than a copy, so edits made through it show after the next
	 * notify.
	 */
	public List<Group> getGroups() {
		return groups;
	}

	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}
}
