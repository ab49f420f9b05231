/*
 * Shows a coin animation as an ImageView placed over an activity's decor view. initGold must run
 * first to inflate the image. addView and removeView attach and detach it, tracked by isAdd so
 * neither acts twice. showGold positions and starts the animation and posts hideRunnable on the
 * caller's handler; release cancels that post and clears the image.
 */
package com.android.nuonuo.gui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.nuonuo.R;

/**
 * 得金币动画：盖在界面最上层的一张图片，在指定位置播放金币动画，播放一段时间后隐藏
 */
public class GoldWindow {

	/** 动画显示时长（毫秒） */
	private static final long SHOW_TIME = 1500;

	private ViewGroup decorView;
	private ImageView goldImageView;
	private AnimationDrawable animationDrawable;
	private Handler handler;
	/**
	 * True only while goldImageView is attached to decorView; showGold does nothing while it is
	 * false.
	 */
	private boolean isAdd;

	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hideGold();
		}
	};

	/**
	 * @param isAdd true 立即盖到界面上；false 等 addView() 时再加（界面可见期间才加，如 onResume/onPause）
	 */
	public void initGold(Activity activity, boolean isAdd) {
		decorView = (ViewGroup) activity.getWindow().getDecorView();
		// Inflating against the decor view without attaching gives proper layout params; addView
		// attaches it later.
		goldImageView = (ImageView) LayoutInflater.from(activity).inflate(R.layout.gold_imageview, decorView, false);
		goldImageView.setVisibility(View.GONE);
		if (isAdd) {
			addView();
		}
	}

	public void addView() {
		// A repeat call while attached is ignored, so the image is never added twice.
		if (!isAdd && decorView != null && goldImageView != null) {
			decorView.addView(goldImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			isAdd = true;
		}
	}

	public void removeView() {
		if (isAdd && decorView != null && goldImageView != null) {
			hideGold();
			decorView.removeView(goldImageView);
		}
		// Cleared even when nothing was attached, so a later addView can attach again.
		isAdd = false;
	}

	/**
	 * 以 (x + width/2, y) 为中心播放动画，坐标为屏幕坐标（getLocationOnScreen）
	 */
	public void showGold(int x, int y, int width, int animResId, Context context, Handler handler) {
		if (!isAdd) {
			return;
		}
		// A hide still pending from an earlier showGold is cancelled on the handler it was posted
		// to, so it cannot cut the new animation short.
		if (this.handler != null) {
			this.handler.removeCallbacks(hideRunnable);
		}
		this.handler = handler;
		stopAnimation();
		Drawable drawable = context.getResources().getDrawable(animResId);
		goldImageView.setImageDrawable(drawable);
		int[] decorLocation = new int[2];
		decorView.getLocationOnScreen(decorLocation);
		// Centres the drawable on the given point and converts screen to decor coordinates: x 100,
		// width 60, drawable width 40, decor at 0 gives 100 + 30 - 20 = 110.
		goldImageView.setX(x + width / 2 - drawable.getIntrinsicWidth() / 2 - decorLocation[0]);
		goldImageView.setY(y - drawable.getIntrinsicHeight() / 2 - decorLocation[1]);
		goldImageView.setVisibility(View.VISIBLE);
		goldImageView.bringToFront();
		if (drawable instanceof AnimationDrawable) {
			animationDrawable = (AnimationDrawable) drawable;
			animationDrawable.start();
		}
		// The handler given here must be non-null; it hides the image after SHOW_TIME.
		handler.postDelayed(hideRunnable, SHOW_TIME);
	}

	private void hideGold() {
		stopAnimation();
		if (goldImageView != null) {
			goldImageView.setVisibility(View.GONE);
		}
	}

	private void stopAnimation() {
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable = null;
		}
	}

	public void release() {
		if (handler != null) {
			// Cancelling first keeps a pending hide from running after release.
			handler.removeCallbacks(hideRunnable);
			handler = null;
		}
		hideGold();
		if (goldImageView != null) {
			goldImageView.setImageDrawable(null);
		}
	}
}
