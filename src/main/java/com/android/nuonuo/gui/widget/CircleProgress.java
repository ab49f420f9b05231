/*
 * Draws a ring progress indicator: a full grey circle under an arc whose sweep is mainProgress out
 * of 100.
 */
package com.android.nuonuo.gui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.nuonuo.comm.Method;

/**
 * 录音播放的圆形进度（0-100）
 */
public class CircleProgress extends View {

	private static final int MAX_PROGRESS = 100;
	private int mainProgress;
	private Paint backPaint;
	private Paint progressPaint;
	private RectF oval = new RectF();

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// 3dp converted to pixels; progressPaint copies this width and the stroke style.
		float strokeWidth = Method.dipChangePx(3, getContext());
		backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backPaint.setStyle(Paint.Style.STROKE);
		backPaint.setStrokeWidth(strokeWidth);
		backPaint.setColor(Color.LTGRAY);
		progressPaint = new Paint(backPaint);
		progressPaint.setColor(Color.rgb(0xff, 0x8a, 0x00));
	}

	/**
	 * 设置进度，超出 0-100 的值按边界算
	 */
	public void setMainProgress(int progress) {
		// Values are clamped, so 150 becomes 100 and -5 becomes 0. Progress 25 then sweeps
		// 360*25/100 = 90 degrees, from the top to the right side.
		mainProgress = Math.max(0, Math.min(MAX_PROGRESS, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A stroke is centred on its path, so the oval is inset by half the stroke width to keep
		// the ring inside the padding.
		float half = backPaint.getStrokeWidth() / 2;
		oval.set(getPaddingLeft() + half, getPaddingTop() + half,
				getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
		canvas.drawArc(oval, 0, 360, false, backPaint);
		// 从顶部顺时针画
		canvas.drawArc(oval, -90, 360f * mainProgress / MAX_PROGRESS, false, progressPaint);
	}
}
