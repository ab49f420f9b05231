/*
 * Shows Category names one text row each and highlights one selected row. Callers supply the data
 * with setCategories, the selected index with setSelectItem and the text alignment with
 * setGravity. getView reads all three on each bind, so a change shows once the list redraws.
 * listNumber is stored from the constructor and returned unchanged.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.Category;

import java.util.ArrayList;
import java.util.List;

public class TextListAdapter extends BaseAdapter {
	private int listNumber = 0;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectItem is called.
	 */
	private int selectItem = -1;
	/**
	 * Starts empty so getCount returns 0 before setCategories, which replaces this reference with
	 * the caller's list.
	 */
	private List<Category> categories = new ArrayList<Category>();
	private Context context = null;
	private int gravity;
	public TextListAdapter(Context context,int listNumber){
		this.context = context;
		this.listNumber = listNumber;
	}
	
	/**
	 * 拿到列表的号码
	 * @return
	 */
	public int getListNumber() {
		return listNumber;
	}

	/**
	 * Only stores the index, and the highlight appears on the next getView pass.
	 */
	public void setSelectItem(int selectItem){
		this.selectItem = selectItem;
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
		final ShopNearbyViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.text_item, null);
			holder = new ShopNearbyViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.tv_text);
			holder.textGone = convertView.findViewById(R.id.tv_view);
			convertView.setTag(holder);
		}else{
			holder = (ShopNearbyViewHolder)convertView.getTag();
		}

		Category s = (Category)categories.get(position);
		holder.name.setText(s.getName());
		// Both branches set the colour and the marker visibility, because a recycled row may still
		// carry the previous selection's state. INVISIBLE keeps the marker's space in the layout.
		if(position == selectItem){
			holder.textGone.setVisibility(View.VISIBLE);
			holder.name.setTextColor(context.getResources().getColor(R.color.light_blue));
		}else{
			holder.name.setTextColor(context.getResources().getColorStateList(R.color.category_font_color));
			holder.textGone.setVisibility(View.INVISIBLE);
		}
		// gravity is 0 until setGravity is called, and it is applied to every row.
		holder.name.setGravity(gravity);
		return convertView;
	}
	
	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	public int getGravity() {
		return gravity;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	class ShopNearbyViewHolder{
		public TextView name;
		public View textGone;
	}
}
