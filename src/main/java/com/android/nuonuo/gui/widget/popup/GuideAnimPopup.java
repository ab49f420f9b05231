/*
 * Shows a full-screen, transparent popup over the given root view that plays a frame animation
 * from the supplied layout and closes when its main layout is tapped. The constructor builds the
 * window and starts the animation; onClick only handles dismissal.
 */
package com.android.nuonuo.gui.widget.popup;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.nuonuo.R;

public class GuideAnimPopup extends PopupWindow implements OnClickListener {

	public GuideAnimPopup(View root, int layout_id) {
		super(root);

		LayoutInflater mLayoutInflater = (LayoutInflater) root.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout passed in must contain an anim_imageview whose drawable is an
		// AnimationDrawable, and a RelativeLayout with the id pop_main_layout, or the casts and
		// lookups below fail.
		View view = mLayoutInflater.inflate(layout_id, null);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setOutsideTouchable(true);
		this.setFocusable(true);

		// A non-null, fully transparent background lets the popup react to outside touches and the
		// back key.
		ColorDrawable mDrawable = new ColorDrawable(0);
		this.setBackgroundDrawable(mDrawable);
		this.setContentView(view);

		ImageView animImageView = (ImageView) view
				.findViewById(R.id.anim_imageview);
		AnimationDrawable drawable = (AnimationDrawable) animImageView
				.getDrawable();
		drawable.start();

		// ----- Click Listeners -----
		RelativeLayout relativeLayout = (RelativeLayout) view
				.findViewById(R.id.pop_main_layout);
		relativeLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_main_layout:		
			if (this.isShowing()) {
				dismiss();
			}
			break;
		default:
			break;
		}
	}

}
