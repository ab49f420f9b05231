/*
 * Reports soft-keyboard show and hide by watching its own height. onSizeChanged keeps the tallest
 * height seen and treats any height under three quarters of it as keyboard shown. The listener is
 * called only when that judgement flips.
 */
package com.android.nuonuo.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出/收起的根布局（窗口 adjustResize 时，键盘弹出会让布局变矮）
 */
public class KeyRelativeLayout extends RelativeLayout {

	/** 软键盘弹出 */
	private static final int KEYBOARD_STATE_SHOW = -3;
	/** 软键盘收起 */
	private static final int KEYBOARD_STATE_HIDE = -2;

	private onKybdsChangeListener mListener;
	private boolean mHasKeyboard;
	private int mMaxHeight;

	public KeyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 记下未弹键盘时的最大高度；比它矮出四分之一以上视为键盘弹出
		if (h > mMaxHeight) {
			mMaxHeight = h;
		}
		// Integer math on the tallest height: a max of 1600 gives a threshold of 1200, so h 900
		// reads as shown and h 1600 as hidden. The first call sets the max to h, so it never
		// reports a keyboard.
		boolean hasKeyboard = h < mMaxHeight * 3 / 4;
		if (hasKeyboard != mHasKeyboard) {
			mHasKeyboard = hasKeyboard;
			if (mListener != null) {
				mListener.onKeyBoardStateChange(hasKeyboard ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
			}
		}
	}

	public interface onKybdsChangeListener {
		public void onKeyBoardStateChange(int state);
	}
}
