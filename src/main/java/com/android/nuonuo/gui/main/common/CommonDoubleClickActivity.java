/*
 * Base activity for screens whose top button reacts to a double tap. onCreate fetches the shared
 * SystemParams and InterMethod instances. A subclass then sets its layout and calls initView,
 * which binds the title bar views and sends touches on topBtn through a GestureDetector. A
 * detected double tap calls whatever DoubleClickListener was set through setDoubleClickListener,
 * and does nothing when none is set.
 */
package com.android.nuonuo.gui.main.common;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.DoubleClickListener;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.widget.popup.GuidePopup;

public class CommonDoubleClickActivity extends FragmentActivity implements View.OnTouchListener {
	protected SystemParams params;
	protected InterMethod interMethod;

	protected Button leftBtn, rightBtn, topBtn;
	protected TextView titleView;
	protected RelativeLayout bgLayout, mainLayout, title_bar;
	protected LinearLayout mainFilterBar;
	protected GuidePopup guidePopup;
	protected DoubleClickListener doubleClickListener;
	protected GestureDetector gd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		params = SystemParams.getParams();
		interMethod = InterMethod.getInstance();
	}

	/**
	 * Must run after the subclass has set a layout holding these ids, because findViewById
	 * searches the current content view. It also creates gd, which onTouch needs before any touch
	 * reaches topBtn.
	 */
	protected void initView() {
		leftBtn = (Button) findViewById(R.id.mx_topleft);
		rightBtn = (Button) findViewById(R.id.mx_topright);
		titleView = (TextView) findViewById(R.id.tv_title);
		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		
		mainFilterBar = (LinearLayout) findViewById(R.id.main_filter_bar);

		topBtn = (Button) findViewById(R.id.top_btn);
		topBtn.setVisibility(View.VISIBLE);
		topBtn.setOnTouchListener(this);
		
		bgLayout = (RelativeLayout) findViewById(R.id.bg_layout);
		gd = new GestureDetector(this, new OnDoubleClick());
	}
	
	public class OnDoubleClick extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if(doubleClickListener != null){
				doubleClickListener.click();
			}
			// Returning true marks the double tap as handled even when no listener is registered.
			return true;
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// Touches on topBtn go to the gesture detector, and its result tells the button whether
		// the event was consumed.
		return gd.onTouchEvent(event);
	}

	public DoubleClickListener getDoubleClickListener() {
		return doubleClickListener;
	}

	public void setDoubleClickListener(DoubleClickListener doubleClickListener) {
		this.doubleClickListener = doubleClickListener;
	}

}
