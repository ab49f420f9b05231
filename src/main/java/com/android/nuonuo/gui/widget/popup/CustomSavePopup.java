/*
 * Builds a full-screen, transparent popup with save and cancel buttons. Both report to the one
 * click listener passed in, which tells them apart by view id. It uses the photo popup layout and
 * the shared popup animation.
 */
package com.android.nuonuo.gui.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.android.nuonuo.R;

public class CustomSavePopup extends PopupWindow{
	public CustomSavePopup(View v,View.OnClickListener onClickListener) {
		super(v);
		LayoutInflater inflate=(LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the popup's own width and height settings size it.
		View view= inflate.inflate(R.layout.custom_photo_popup, null);
		Button saveBtn= (Button) view.findViewById(R.id.save_btn);
		Button cancleBtn= (Button) view.findViewById(R.id.cancel_btn);
		saveBtn.setOnClickListener(onClickListener);
		cancleBtn.setOnClickListener(onClickListener);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimationPopup);
		ColorDrawable mDrawable=new ColorDrawable(0);
		this.setBackgroundDrawable(mDrawable);
		this.setContentView(view);
	}
}
