/*
 * A ViewPager whose swipe paging can be switched off while setCurrentItem still works.
 */
package com.android.nuonuo.gui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止手势翻页的ViewPager
 */
public class EnableScrollViewpager extends ViewPager {

	private boolean isScrolEnable = true;

	public EnableScrollViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 是否允许手势翻页（setCurrentItem 不受影响）
	 */
	public void setScrolEnable(boolean isScrolEnable) {
		this.isScrolEnable = isScrolEnable;
	}

	/**
	 * support-v4 r7 的 ViewPager 只有 setOnPageChangeListener，只保存一个监听
	 */
	public void addOnPageChangeListener(OnPageChangeListener listener) {
		// Delegates to the single-listener setter, so each call replaces the listener set before
		// it.
		setOnPageChangeListener(listener);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, both methods return false, so the pager neither takes touches from its
		// children nor uses them itself.
		return isScrolEnable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isScrolEnable && super.onTouchEvent(ev);
	}
}
