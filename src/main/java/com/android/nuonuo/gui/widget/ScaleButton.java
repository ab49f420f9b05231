/*
 * Button that shrinks to 90% over 100 ms on press and grows back on release or cancel. The
 * animation runs only while the button is enabled, and each event still goes through Button's own
 * handling, so clicks work as usual.
 */
package com.android.nuonuo.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * 按下时缩小、松开时还原的按钮
 */
public class ScaleButton extends Button {

	private static final float PRESS_SCALE = 0.9f;
	private static final long DURATION = 100;

	public ScaleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				animate().scaleX(PRESS_SCALE).scaleY(PRESS_SCALE).setDuration(DURATION).start();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
				break;
			}
		}
		return super.onTouchEvent(event);
	}
}
