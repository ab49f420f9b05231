/*
 * ExpandableListView that draws a pinned header view over its top edge for the first visible
 * group. The listener supplies the view once and refreshes its content on each scroll.
 * refreshHeader shifts the header upward while the next group's row pushes into it. The header is
 * measured and laid out as an extra child but drawn after the list rows. Touches that start on it
 * are consumed, so a tap can toggle the group beneath.
 */
package com.android.nuonuo.gui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 分组标题固定在顶部的ExpandableListView
 * 顶部标题由 OnHeaderUpdateListener 提供并随第一个可见分组更新；下一组的标题滚上来时把它顶出去。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	private View mHeaderView;
	private int mHeaderWidth;
	private int mHeaderHeight;
	private OnHeaderUpdateListener mHeaderUpdateListener;
	private OnGroupClickListener mGroupClickListener;
	private boolean mIsHeaderGroupClickable = true;
	/** 按下时是否落在顶部标题上 */
	private boolean mIsTouchHeader;

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		mHeaderUpdateListener = listener;
		if (listener == null) {
			mHeaderView = null;
			// With no header view, nothing more is drawn or intercepted.
			mHeaderWidth = mHeaderHeight = 0;
			return;
		}
		mHeaderView = listener.getPinnedHeader();
		// Asks for a new measure pass so onMeasure can size the new header before it is drawn.
		requestLayout();
		postInvalidate();
	}

	/**
	 * @param isHeaderGroupClickable 点顶部标题是否像点分组一样展开/收起该组
	 */
	public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener, boolean isHeaderGroupClickable) {
		mGroupClickListener = onGroupClickListener;
		mIsHeaderGroupClickable = isHeaderGroupClickable;
		// Also kept here because a header tap calls it directly.
		super.setOnGroupClickListener(onGroupClickListener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			// Keeps the top set by refreshHeader, so a re-layout does not snap a pushed header
			// back to 0.
			int delta = mHeaderView.getTop();
			mHeaderView.layout(0, delta, mHeaderWidth, mHeaderHeight + delta);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView != null && getExpandableListAdapter() != null && getExpandableListAdapter().getGroupCount() > 0) {
			// Drawn after the rows so it covers them; skipped while the adapter has no groups.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHeaderView != null && mHeaderView.getVisibility() == View.VISIBLE) {
			boolean inHeader = ev.getY() >= mHeaderView.getTop() && ev.getY() <= mHeaderView.getBottom();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press that lands on the header claims the whole gesture, and the list never
				// sees it.
				mIsTouchHeader = inHeader;
				if (inHeader) {
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIsTouchHeader) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mIsTouchHeader) {
					mIsTouchHeader = false;
					// A tap counts only if the finger is lifted while still inside the header.
					if (inHeader && mIsHeaderGroupClickable) {
						clickHeaderGroup();
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mIsTouchHeader) {
					mIsTouchHeader = false;
					return true;
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 顶部标题代表第一个可见分组：先交给分组点击监听，监听不处理时展开/收起该组
	 */
	private void clickHeaderGroup() {
		// The group owning the first visible row, whether that row is the group's own row or one
		// of its children.
		int groupPosition = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
		if (groupPosition == INVALID_POSITION) {
			return;
		}
		if (mGroupClickListener != null
				&& mGroupClickListener.onGroupClick(this, mHeaderView, groupPosition, getExpandableListAdapter().getGroupId(groupPosition))) {
			return;
		}
		if (isGroupExpanded(groupPosition)) {
			collapseGroup(groupPosition);
			// After collapsing, selecting the group scrolls it to the top.
			setSelectedGroup(groupPosition);
		} else {
			expandGroup(groupPosition);
		}
	}

	/**
	 * 按第一个可见分组更新顶部标题；下一组的标题行到达顶部标题底边时，顶部标题跟着上移
	 */
	private void refreshHeader() {
		if (mHeaderView == null || getChildCount() == 0) {
			return;
		}
		int firstVisiblePos = getFirstVisiblePosition();
		int groupPos = getPackedPositionGroup(getExpandableListPosition(firstVisiblePos));
		if (groupPos < 0) {
			return;
		}
		int delta = 0;
		int nextGroupFlatPos = getFlatListPosition(getPackedPositionForGroup(groupPos + 1));
		// The child index is the flat position minus the first visible position; getChildAt gives
		// null when that falls outside the visible children.
		View nextGroupView = getChildAt(nextGroupFlatPos - firstVisiblePos);
		if (nextGroupView != null && nextGroupFlatPos > firstVisiblePos && nextGroupView.getTop() < mHeaderHeight) {
			// With a header height of 60 and the next group's row top at 20, delta is -40: the
			// header spans -40..20 and its bottom meets that row.
			delta = nextGroupView.getTop() - mHeaderHeight;
		}
		mHeaderView.layout(0, delta, mHeaderWidth, mHeaderHeight + delta);
		if (mHeaderUpdateListener != null) {
			mHeaderUpdateListener.updatePinnedHeader(mHeaderView, groupPos);
		}
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0) {
			// Skipped for an empty list.
			refreshHeader();
		}
	}

	public interface OnHeaderUpdateListener {
		/**
		 * 顶部固定标题的视图（只取一次，之后复用）
		 */
		public View getPinnedHeader();

		public void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}
}
