/*
 * Pager adapter over a caller-supplied list of prebuilt views. instantiateItem adds the view at
 * the position and returns that same view as the page key, so isViewFromObject compares by
 * identity, and destroyItem removes the view without discarding it. The list reference is kept as
 * given, so changes to it affect the pager.
 */
package com.android.nuonuo.gui.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页适配器：每页是一个已建好的视图（如LocalActivityManager启动的页面）
 */
public class ActivityPagerAdapter extends PagerAdapter {
	private List<View> list = null;

	public ActivityPagerAdapter(ArrayList<View> list) {
		this.list = list;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(list.get(position));
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = list.get(position);
		((ViewPager) container).addView(v);
		return v;
	}
}
