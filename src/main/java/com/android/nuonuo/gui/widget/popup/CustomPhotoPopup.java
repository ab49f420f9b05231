/*
 * Shows a full-screen popup with save and cancel buttons for a tapped picture. Both buttons report
 * to the single listener passed in, which must branch on view id, and the window opens and closes
 * with the AnimationPopup style.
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

/**
 * 
 * 描述:点击图片事件，保存或取消
 */
public class CustomPhotoPopup extends PopupWindow {

	/**
	 * desc 图片保存或取消弹出框
	 * 
	 * @param aView
	 */
	public CustomPhotoPopup(View aView, View.OnClickListener clickListener) {
		// The anchor is only the initial content view; setContentView below swaps in the inflated
		// layout.
		super(aView);

		LayoutInflater inflater = (LayoutInflater) aView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.custom_photo_popup, null);
		Button saveBtn = (Button) v.findViewById(R.id.save_btn);
		Button cancleBtn = (Button) v.findViewById(R.id.cancel_btn);
		saveBtn.setOnClickListener(clickListener);
		cancleBtn.setOnClickListener(clickListener);
		
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		setOutsideTouchable(true);
		setFocusable(true);
		setAnimationStyle(R.style.AnimationPopup);
		// 实例化一个透明的ColorDrawable
		ColorDrawable mDrawable = new ColorDrawable(0);
		// On older platform versions a PopupWindow needs a non-null background before outside
		// touches and the back key can dismiss it, so a transparent one is set.
		setBackgroundDrawable(mDrawable);
		setContentView(v);
	}
	
	
}
