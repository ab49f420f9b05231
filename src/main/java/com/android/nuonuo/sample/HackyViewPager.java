/*
 * A ViewPager whose interception check turns an IllegalArgumentException from the base class into
 * "do not intercept".
 */
package com.android.nuonuo.sample;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放 PhotoView 的ViewPager：多指缩放时 ViewPager 可能因手指下标失效抛 IllegalArgumentException，这里吞掉不拦截
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
