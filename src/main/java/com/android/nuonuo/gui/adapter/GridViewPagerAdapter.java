/*
 * Pages a list of MasterAdapter grids in a ViewPager that wraps around. Each page inflates a
 * GridView bound to the adapter at position modulo the list size. Tapping a user in that grid
 * reads the UserBean back from the grid and opens it through Method.sendUserIntent. The adapters
 * list is held by reference and is readable through getAdapters, so the page mapping follows
 * whatever the list holds when a page is built.
 */
package com.android.nuonuo.gui.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.bean.UserBean;

import java.util.List;

/**
 * 达人榜分页：每页一个GridView，页面循环，第position页用第position % size个适配器
 */
public class GridViewPagerAdapter extends PagerAdapter {
	private FragmentActivity activity;
	private List<MasterAdapter> adapters;

	public GridViewPagerAdapter(FragmentActivity activity, List<MasterAdapter> adapters) {
		this.activity = activity;
		this.adapters = adapters;
	}

	/**
	 * 有数据时页数不限，可向两边一直滑动
	 */
	@Override
	public int getCount() {
		// With an empty list this returns 0, so instantiateItem never computes position % 0, which
		// would throw ArithmeticException.
		return adapters.size() > 0 ? Integer.MAX_VALUE : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(activity).inflate(R.layout.master_gridview_item, container, false);
		GridView gridView = (GridView) view.findViewById(R.id.master_gridView);
		// Example: with 3 adapters, page 7 binds adapters.get(1). Pages whose numbers differ by a
		// multiple of the size bind the same adapter object.
		gridView.setAdapter(adapters.get(position % adapters.size()));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// getItemAtPosition returns whatever the bound MasterAdapter's getItem gives, a
				// UserBean. The null check skips a cell whose entry is null.
				UserBean user = (UserBean) parent.getItemAtPosition(pos);
				if (user != null) {
					Method.sendUserIntent(user.id, activity);
				}
			}
		});
		((ViewPager) container).addView(view);
		// Returning the view itself lets isViewFromObject match it by identity and lets
		// destroyItem remove that same view.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * 刷新数据后重建所有页面
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Returns the live list, so changes made through it alter the page count and the
	 * page-to-adapter mapping.
	 */
	public List<MasterAdapter> getAdapters() {
		return adapters;
	}
}
