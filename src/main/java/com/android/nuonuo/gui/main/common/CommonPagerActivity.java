/*
 * Base activity for a two-page ViewPager screen with left and right segment buttons in the title
 * bar. onCreate builds a LocalActivityManager, sets the common_viewpager layout and binds views.
 * Page changes switch which segment button looks pressed and record currIndex. Touches on topBtn
 * go through a GestureDetector, which calls the registered DoubleClickListener on a double tap,
 * and each resume and pause reports the page to MobclickAgent.
 */
package com.android.nuonuo.gui.main.common;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.DoubleClickListener;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.widget.popup.GuidePopup;
import com.umeng.analytics.MobclickAgent;

public class CommonPagerActivity extends FragmentActivity implements View.OnTouchListener {
	protected ViewPager pager = null;
	protected int currIndex;
	protected SystemParams params;
	protected LocalActivityManager manager = null;
	protected Button comLeftBtn, comRightBtn, backBtn, rightBtn, topBtn;
	protected LinearLayout topBtnLayout;
	protected RelativeLayout title_bar;
	protected InterMethod interMethod;
	protected GuidePopup guidePopup;
	protected DoubleClickListener doubleClickListener;
	protected GestureDetector gd;
	/** 友盟统计的页面名，子类在super.onCreate之前赋值 */
	protected String mPageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager receives the saved state here and is torn down in onDestroy with isFinishing
		// before the activity itself, so its lifecycle brackets this activity's.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		setContentView(R.layout.common_viewpager);
		params = SystemParams.getParams();
		interMethod = InterMethod.getInstance();
		initView();
	}

	private void initView() {
		backBtn = (Button) findViewById(R.id.mx_topleft);
		backBtn.setVisibility(View.GONE);
		rightBtn = (Button) findViewById(R.id.mx_topright);
		rightBtn.setVisibility(View.VISIBLE);
		comLeftBtn = (Button) findViewById(R.id.left_btn);
		comRightBtn = (Button) findViewById(R.id.right_btn);
		title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		pager = (ViewPager) findViewById(R.id.common_viewpager);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		topBtnLayout = (LinearLayout) findViewById(R.id.top_btn_layout);
		topBtnLayout.setVisibility(View.VISIBLE);
		topBtn = (Button) findViewById(R.id.top_btn);
		topBtn.setVisibility(View.VISIBLE);
		topBtn.setOnTouchListener(this);
		gd = new GestureDetector(this, new OnDoubleClick());
		// Starts with the left button highlighted, matching the pager's first page.
		setBtn(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart and onResume here pair with onPageEnd and onPause in onPause, both using the
		// same mPageName.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// gd exists once onCreate has run initView, and its result tells the button whether the
		// event was consumed.
		return gd.onTouchEvent(event);
	}
	
	public class OnDoubleClick extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if(doubleClickListener != null){
				doubleClickListener.click();
			}
			return true;
		}
	}

	/**
	 * Exactly one of the two buttons looks pressed. When isLeft is true, the left button gets the
	 * pressed background and light blue text, and the right button gets the normal background and
	 * white text; when it is false, the two swap.
	 */
	protected void setBtn(boolean isLeft) {
		comLeftBtn.setBackgroundResource(isLeft ? R.drawable.left_btn_press : R.drawable.left_btn_normal);
		comLeftBtn.setTextColor(isLeft ? getResources().getColor(R.color.light_blue) : getResources().getColor(R.color.white));
		comRightBtn.setBackgroundResource(!isLeft ? R.drawable.right_btn_press : R.drawable.right_btn_normal);
		comRightBtn.setTextColor(!isLeft ? getResources().getColor(R.color.light_blue) : getResources().getColor(R.color.white));
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {// ---滑动后
			// Only pages 0 and 1 change the buttons; any other index just updates currIndex.
			switch (arg0) {
			case 0:
				setBtn(true);
				break;
			case 1:
				setBtn(false);
				break;
			}
			currIndex = arg0;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	public DoubleClickListener getDoubleClickListener() {
		return doubleClickListener;
	}

	public void setDoubleClickListener(DoubleClickListener doubleClickListener) {
		this.doubleClickListener = doubleClickListener;
	}

}
