/*
 * Builds a full-screen, transparent popup offering copy, collect, delete and cancel buttons. All
 * four go to the one click listener, which tells them apart by view id. isMine picks between
 * collect and delete: own items show delete, others show collect, and the text argument labels the
 * collect button.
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

public class CustomDynamicPopup extends PopupWindow{
	public CustomDynamicPopup(View v,View.OnClickListener onClickListener,String text,boolean isMine) {
		super(v);
		LayoutInflater inflate=(LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view= inflate.inflate(R.layout.custom_dynamic_popup, null);
		Button copyBtn= (Button) view.findViewById(R.id.copy_btn);
		Button collectBtn= (Button) view.findViewById(R.id.collect_btn);
		Button deleteBtn= (Button) view.findViewById(R.id.delete_btn);
		Button cancleBtn= (Button) view.findViewById(R.id.cancel_btn);
		collectBtn.setText(text);
		collectBtn.setOnClickListener(onClickListener);
		cancleBtn.setOnClickListener(onClickListener);
		deleteBtn.setOnClickListener(onClickListener);
		copyBtn.setOnClickListener(onClickListener);
		if(isMine){
			collectBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.VISIBLE);
		}else{
			collectBtn.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.GONE);
		}
		// Filling the screen with a background set lets a touch outside the popup's content
		// dismiss it; color 0 keeps the backdrop transparent.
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
