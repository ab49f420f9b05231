/*
 * Small popup with a shield button and a report button, both sent to the caller's click listener,
 * which tells them apart by view. isShield picks the shield label: true offers removing the
 * shield, false offers shielding this person. It is 150dp wide, converted to pixels, and as tall
 * as its content.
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

public class CustomUserPopup extends PopupWindow {

	public CustomUserPopup(View parentView, View.OnClickListener onClickListener,
			boolean isShield) {
		super(parentView);
		LayoutInflater inflater = (LayoutInflater) parentView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mPopView = inflater.inflate(R.layout.custom_user_popup, null);
		Button shieldBtn = (Button) mPopView.findViewById(R.id.pop_shield_btn);
		Button reportBtn = (Button) mPopView.findViewById(R.id.pop_report_btn);
		shieldBtn.setOnClickListener(onClickListener);
		reportBtn.setOnClickListener(onClickListener);
		if (isShield) {
			shieldBtn.setText(parentView.getContext().getString(R.string.remove_shield));
		}else {
			shieldBtn.setText(parentView.getContext().getString(R.string.shield_this_person));
		}

		setWidth(Method.dipChangePx(150.0F, parentView.getContext()));
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		setOutsideTouchable(true);
		setFocusable(true);

		// A transparent background lets outside touches dismiss the popup without a visible frame.
		ColorDrawable mDrawable = new ColorDrawable(0);
		setBackgroundDrawable(mDrawable);
		setContentView(mPopView);
	}
}
