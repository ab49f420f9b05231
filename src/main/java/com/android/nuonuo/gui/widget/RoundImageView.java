/*
 * ImageView that rounds the corners of each bitmap it is given, using a 10 dp radius converted to
 * pixels in each constructor. A bitmap that fails Method.checkBitmap is replaced by null, which
 * clears the image. The other overrides only call the superclass.
 */
package com.android.nuonuo.gui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.util.ImageTools;

public class RoundImageView extends ImageView {

	private int roundPx;

	public RoundImageView(Context context) {
		super(context);
		roundPx = Method.dipChangePx(10, context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		roundPx = Method.dipChangePx(10, context);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		roundPx = Method.dipChangePx(10, context);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		Bitmap bitmap = null;
		if (Method.checkBitmap(bm)) {
			bitmap = ImageTools.getRoundedCornerBitmap(bm, roundPx);
		}
		super.setImageBitmap(bitmap);
	}
}
