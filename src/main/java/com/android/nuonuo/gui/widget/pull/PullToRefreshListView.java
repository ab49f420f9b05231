/*
 * Supplies a ListView as the inner view of the pull-to-refresh base and decides when a pull may
 * start, which is only while the list is empty or scrolled to its very top.
 */
package com.android.nuonuo.gui.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 下拉刷新的ListView
 * @ClassName: PullToRefreshListView 
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// 布局里写在本控件上的ListView属性（分割线、选择器等）用到里面的ListView上
		ListView listView = new ListView(context, attrs);
		// Gives the inner list the platform's standard list id.
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		// An empty adapter or a list with no laid-out rows counts as ready, so an empty list can
		// still be pulled; this also keeps getChildAt(0) below from returning null.
		if (refreshableView.getCount() == 0 || refreshableView.getChildCount() == 0) {
			return true;
		}
		// Example: with paddingTop 10 and a first-row top of 10 the list is ready; after scrolling
		// by 5 that top is 5 and a pull no longer starts.
		return refreshableView.getFirstVisiblePosition() == 0
				&& refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop();
	}

	/**
	 * 列表没有数据时显示的视图
	 */
	public void setEmptyView(View emptyView) {
		// Only a view without a parent is added to the wrapper, because adding a view that already
		// has a parent throws.
		if (emptyView.getParent() == null) {
			refreshableViewWrapper.addView(emptyView);
		}
		refreshableView.setEmptyView(emptyView);
	}
}
