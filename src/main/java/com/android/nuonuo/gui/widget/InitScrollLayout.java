/*
 * A horizontal pager that lays its children side by side, each the size of the container, and
 * shows one page by scrolling its own content. Touches are intercepted once a horizontal drag
 * passes the touch slop. onTouchEvent then drags the content within the page range, and on release
 * picks the target page from fling velocity or the nearest page. snapToScreen starts a Scroller
 * animation that computeScroll advances frame by frame, and reports the page to the listener.
 * mCurScreen keeps the page index across measuring and snapping.
 */
package com.android.nuonuo.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 引导页：子页面横向排开，每页占满整个控件，左右滑动按页切换
 */
public class InitScrollLayout extends ViewGroup {

	/** 超过这个速度（像素/秒）的快速滑动直接翻到前/后一页 */
	private static final int SNAP_VELOCITY = 600;
	/**
	 * At rest, events go to the children; while scrolling, this layout takes them.
	 */
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private float mLastMotionX;
	private OnViewChangeListener mOnViewChangeListener;

	public InitScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each child gets the parent's own specs, so every page has the container's size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Keeps the current page in view after a size change; page 2 at width 720 scrolls to 1440.
		scrollTo(mCurScreen * getMeasuredWidth(), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// GONE children take no slot, so the pages after them move left.
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	/**
	 * 滑动到第 whichScreen 页，并通知页面改变
	 */
	public void snapToScreen(int whichScreen) {
		// Clamped to the page range, so 5 with 3 pages becomes 2.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (getScrollX() != whichScreen * getWidth()) {
			int delta = whichScreen * getWidth() - getScrollX();
			// The duration is 2 ms per pixel: from scrollX 300 to page 1 at width 720, delta is
			// 420 and the animation lasts 840 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			mCurScreen = whichScreen;
			invalidate();
			// The listener fires whenever a scroll starts, even when a partial drag returns to the
			// same page.
			if (mOnViewChangeListener != null) {
				mOnViewChangeListener.OnViewChange(mCurScreen);
			}
		}
	}

	private void snapToDestination() {
		int screenWidth = getWidth();
		// Rounds to the nearest page: scrollX 1000 at width 720 gives (1000 + 360) / 720 = 1.
		snapToScreen((getScrollX() + screenWidth / 2) / screenWidth);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Keeps asking for frames until the Scroller reports it has finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			// A down during a running snap is intercepted at once, so the moving page can be
			// caught.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal distance from the down point counts, so vertical drags stay with the
			// children.
			if (Math.abs(x - mLastMotionX) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta that scrolls toward later pages. The
			// clamp below stops at 0 and at the last page's offset.
			int deltaX = (int) (mLastMotionX - x);
			// 第一页不能再往右拉，最后一页不能再往左拉
			int maxScrollX = (getChildCount() - 1) * getWidth();
			int scrollX = Math.max(0, Math.min(maxScrollX, getScrollX() + deltaX));
			scrollTo(scrollX, 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Positive velocity means the finger moved right. Above 600 px/s the view goes back a
			// page, below -600 it goes forward, and otherwise the nearest page is used. For
			// example, 800 on page 2 goes to page 1.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			// The tracker is released after each gesture and obtained again on the next event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}
}
