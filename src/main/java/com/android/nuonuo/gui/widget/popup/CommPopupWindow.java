/*
 * Shows a menu of strings in a wrap-content popup, with one TextView row per entry bound by the
 * inner LvAdapter. Row text color and background come from fields read at bind time. Positions
 * added with addEnablePosition get a gray background instead. Each showAsDropDown override
 * refreshes the adapter first, so changes from setTextColor, setData(position, str) or the gray
 * list appear when the menu next opens. Row clicks go straight to the listener passed to the
 * constructor.
 */
package com.android.nuonuo.gui.widget.popup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.adapter.CommonAdapter;
import com.android.nuonuo.gui.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CommPopupWindow extends PopupWindow {
	private Context mContext;
	private List<String> mList_data; // 菜单列表
	private ListView mLv_menu;
	private int mTextColor;
	private int mBackground;
	private List<Integer> mList_enables; // 灰色按钮的数组
	private LvAdapter mAdapter;

	public CommPopupWindow(Context context, List<String> mlist, AdapterView.OnItemClickListener listener) {
		super();
		this.mList_enables = new ArrayList<Integer>();
		mTextColor = Color.WHITE;
		// Default row background, used for every row not in mList_enables.
		mBackground = R.drawable.pop_button_bg;
		mContext = context;
		mList_data = mlist;
		@SuppressLint("InflateParams")
		View view = LayoutInflater.from(mContext).inflate(R.layout.ppw_menu, null);
		mLv_menu = (ListView) view.findViewById(R.id.lv_ppw);
		mAdapter = new LvAdapter(mContext, mList_data, R.layout.ppw_menu_item);
		mLv_menu.setAdapter(mAdapter);
		mLv_menu = (ListView) view.findViewById(R.id.lv_ppw);
		// Gray rows still reach this listener; only their background differs.
		mLv_menu.setOnItemClickListener(listener);
		// 设置弹出窗体的View
		this.setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Swaps in a new list with a new adapter. Gray positions are plain indexes, so they carry over
	 * unchanged onto the new rows.
	 */
	public void setData(List<String> datas) {
		this.mList_data = datas;
		mAdapter = new LvAdapter(mContext, mList_data, R.layout.ppw_menu_item);
		mLv_menu.setAdapter(mAdapter);
	}
	
	/**
	 * Edits one row's text in place and ignores positions at or past the end. Nothing redraws
	 * until refreshUI or the next showAsDropDown.
	 */
	public void setData(int position, String str){
		if(mList_data!=null && mList_data.size()>position){
			mList_data.set(position, str);
		}
	}

	/**
	 * The value goes straight to TextView.setTextColor, so it is a color int, not a resource id;
	 * it applies from the next refresh.
	 */
	public void setTextColor(int resource) {
		this.mTextColor = resource;
	}
	
	public void setClickBackground(int resource){
		mLv_menu.setSelector(resource);
	}

	/**
	 * Adds a position to the gray list, ignoring duplicates.
	 */
	public void addEnablePosition(int position) {
		if (mList_enables == null) {
			mList_enables = new ArrayList<Integer>();
			mList_enables.add(position);
		} else if (!mList_enables.contains(position)) {
			mList_enables.add(position);
		}
	}

	public void cleanEnableList() {
		if (mList_enables != null)
			mList_enables.clear();
	}

	private class LvAdapter extends CommonAdapter<String> {

		public LvAdapter(Context context, List<String> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		/**
		 * Runs for each bound row, so color and gray state match the fields at the last refresh.
		 */
		@Override
		public void convert(ViewHolder helper, String item, int position) {
			TextView tv_item = helper.getView(R.id.tv_menuItem);
			tv_item.setText(item);
			tv_item.setTextColor(mTextColor);
			if (mList_enables != null && mList_enables.contains(position)) {
				tv_item.setBackgroundResource(R.color.gray);
			} else {
				tv_item.setBackgroundResource(mBackground);
			}

		}

	}
	
	public void refreshUI(){
		if(mAdapter!=null)
			mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Refreshes first so edits made since the last display are drawn.
	 */
	@Override
	public void showAsDropDown(View anchor) {
		refreshUI();
		super.showAsDropDown(anchor);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		refreshUI();
		super.showAsDropDown(anchor, xoff, yoff);
	}	

	@TargetApi(Build.VERSION_CODES.KITKAT) @Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		refreshUI();
		super.showAsDropDown(anchor, xoff, yoff, gravity);
	}
}
