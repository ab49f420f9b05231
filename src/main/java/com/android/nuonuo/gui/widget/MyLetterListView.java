/*
 * Vertical index bar of 27 equal-height rows, # then A–Z. It draws the letters and maps each
 * touch's y to a row. While pressed it shows a dim background, highlights the touched row and
 * calls the listener when the finger enters a new row; lifting clears the choice.
 */
package com.android.nuonuo.gui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.nuonuo.comm.Method;

/**
 * 右侧字母索引条：# 和 A-Z 从上到下等高排列，按下或滑过某个字母时回调该字母
 */
public class MyLetterListView extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** 当前选中的字母下标，-1 表示没有 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean showBkg;

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(Method.dipChangePx(12, context));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int width = getWidth();
		// Float division spreads the rows over the full height even when it is not a multiple of
		// 27.
		float singleHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			// Baseline that centers the glyph in its row: row center minus half of (descent +
			// ascent), where ascent is negative.
			float y = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Row under the finger: a height of 540 gives 20 px rows, so y 45 gives 2, which is "B".
		// Above the bar c is negative and below it is 27 or more; touchLetter ignores both.
		int c = (int) Math.floor(event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			showBkg = true;
			touchLetter(c);
			break;
		case MotionEvent.ACTION_MOVE:
			touchLetter(c);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showBkg = false;
			// Resetting to -1 lets the next press on the same letter fire the callback again.
			choose = -1;
			invalidate();
			break;
		}
		// Every event is consumed so the bar keeps the whole gesture.
		return true;
	}

	/**
	 * 手指所在的字母变了才回调；手指滑出索引条上下边界时不回调
	 */
	private void touchLetter(int c) {
		if (c != choose && c >= 0 && c < LETTERS.length) {
			choose = c;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
			}
		}
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
