/*
 * Full-screen transparent overlay that shows the guide layout whose resource ID is passed in. It
 * can be closed by tapping its root layout, and also by touching outside it.
 */
package com.android.nuonuo.gui.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.nuonuo.R;

public class GuidePopup extends PopupWindow implements OnClickListener {

	/**
	 * GuidePopup
	 * 
	 * @param view
	 *            父视图
	 * @param ID
	 *            引导视图
	 */
	public GuidePopup(View view, int ID) {
		super(view);
		LayoutInflater inflater = (LayoutInflater) view.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mPopView = inflater.inflate(ID, null);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setOutsideTouchable(true);
		setFocusable(true);

		ColorDrawable mDrawable = new ColorDrawable(0);
		setBackgroundDrawable(mDrawable);
		setContentView(mPopView);

		// The guide layout must contain a RelativeLayout with id pop_main_layout, or this cast or
		// the listener call fails.
		RelativeLayout mPopMainLayout = (RelativeLayout) mPopView
				.findViewById(R.id.pop_main_layout);
		mPopMainLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The only view handled is the root layout, so clicks on child views that have their own
		// listeners do not close the guide.
		case R.id.pop_main_layout:
			if (isShowing()) {
				dismiss();
			}
			break;
		}
	}
}
