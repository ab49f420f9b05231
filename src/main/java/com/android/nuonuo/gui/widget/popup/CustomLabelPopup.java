/*
 * Builds a small dropdown with two buttons, both wired to the one click listener the caller passes
 * in, so that listener must tell them apart by view id. The window is 150 dp wide and as tall as
 * its content.
 */
package com.android.nuonuo.gui.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;

public class CustomLabelPopup extends PopupWindow {

	/**
	 * desc key:动态标签
	 * 
	 * @param aView
	 */
	public CustomLabelPopup(View aView, View.OnClickListener clickListener) {
		// The anchor view is handed to the superclass as the initial content; setContentView at
		// the end replaces it with the inflated layout.
		super(aView);

		LayoutInflater inflater = (LayoutInflater) aView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.custom_dynamic_label_popup, null);
		Button allBtn = (Button) v.findViewById(R.id.all_btn);
		Button hotBtn = (Button) v.findViewById(R.id.hot_btn);
		allBtn.setOnClickListener(clickListener);
		hotBtn.setOnClickListener(clickListener);
		
		// Converts the 150 dp width to pixels through Method.dipChangePx, using the anchor view's
		// context.
		int width = Method.dipChangePx(150, aView.getContext());
		setWidth(width);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setFocusable(true);
		// 实例化一个透明的ColorDrawable
		ColorDrawable mDrawable = new ColorDrawable(0);
		setBackgroundDrawable(mDrawable);
		setContentView(v);
	}

}
