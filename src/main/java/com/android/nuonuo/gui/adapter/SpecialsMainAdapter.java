/*
 * Lists special topics in a ListView whose reference the adapter keeps, with a title, content,
 * care count and background image per row. The adapter starts with its own empty list, which
 * callers fill through getSpecials or replace with setSpecials. getView binds the text and hands
 * the image URL to the loader's setBitmap. showImage later calls loadBitmap for a range of visible
 * rows, finding each image view in the list by a tag equal to its background URL.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.Special;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class SpecialsMainAdapter extends BaseAdapter {

	private List<Special> specials;
	private Context context;
	/**
	 * showImage searches this view for image views tagged with a background URL, so it must be the
	 * list this adapter is shown in.
	 */
	private ListView listView;
	private ImageParams imageParams;

	public SpecialsMainAdapter(Context context, Handler handler,ListView listView) {
		this.context = context;
		this.listView = listView;
		// Starts empty, so getCount returns 0 until specials are added.
		specials = new ArrayList<Special>();
		this.imageParams = new ImageParams(150, R.color.F0F0F0, handler);
	}

	public int getCount() {
		return specials.size();
	}

	@Override
	public Object getItem(int position) {
		return specials.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.special_item, null);
			holder.special_imageview = (ImageView)convertView.findViewById(R.id.special_imageview);
			holder.title_textview = (TextView)convertView.findViewById(R.id.title_textview);
			holder.content_textview = (TextView)convertView.findViewById(R.id.content_textview);
			holder.num_textview = (TextView)convertView.findViewById(R.id.num_textview);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Special special = specials.get(position);
		
		AsyncBitmapLoader.getBitmapLoader().setBitmap(imageParams, special.getBgUrl(), holder.special_imageview);
		holder.title_textview.setText(special.getTitle());
		holder.content_textview.setText(special.getContent());
		holder.num_textview.setText(special.getCareNum());
		return convertView;
	}
	
	/**
	 * 加载图片
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 */
	public void showImage(int firstVisibleItem,int visibleItemCount){
		// i runs from firstVisibleItem up to, but not including, l, which is clamped to the list
		// size. Starting at 3 with a count of 6 on 7 specials gives rows 3 to 6.
		int i = firstVisibleItem;
		int l = firstVisibleItem + visibleItemCount;
		if(specials.size() < l ){
			l = specials.size();
		}
		for(;i<l;i++){
			Special special = specials.get(i);
			// Null entries are skipped, and a URL with no tagged row passes a null image view to
			// loadBitmap.
			if(special != null){
				ImageView imageView = (ImageView) listView.findViewWithTag(special.getBgUrl());
				AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, special.getBgUrl(), imageView);
			}
		}
	}

	class ViewHolder{
		ImageView special_imageview;
		TextView title_textview;
		TextView content_textview;
		TextView num_textview;
		
	}

	public List<Special> getSpecials() {
		// Returns the live list, so entries added to it show once the view is notified.
		return specials;
	}

	public void setSpecials(List<Special> specials) {
		this.specials = specials;
	}
	
}
