/*
 * LinearLayout that stacks a pull-to-refresh header above a wrapped child view built by the
 * subclass. The state is PULL_TO_REFRESH while the header is partly out. It becomes
 * RELEASE_TO_REFRESH once the pull shows it fully, and REFRESHING after a release in that state,
 * which shows a spinner until onRefreshComplete. onInterceptTouchEvent takes the gesture from the
 * child only after a downward move beyond the touch slop with the child at its top. onTouchEvent
 * then moves the header by changing its top padding.
 */
package com.android.nuonuo.gui.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.nuonuo.R;

/**
 * 下拉刷新
 * 上面是刷新提示头，下面是可刷新的控件（refreshableView）。控件已在顶部时往下拉，
 * 提示头跟着出现（拉动距离按一半算）；拉出整个提示头后松开即开始刷新并回调 OnRefreshListener。
 * @ClassName: PullToRefreshBase 
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static final int PULL_TO_REFRESH = 0;
	public static final int RELEASE_TO_REFRESH = 1;
	public static final int REFRESHING = 2;

	/** 可刷新的控件 */
	public T refreshableView;
	protected FrameLayout refreshableViewWrapper;
	private View headerView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private int headerHeight;
	private int touchSlop;
	/**
	 * Start of the pull; null while the child is not at its top, so no drag can begin.
	 */
	private Float pressY;
	private boolean isBeingDragged;
	private int state = PULL_TO_REFRESH;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		headerView = LayoutInflater.from(context).inflate(R.layout.header, this, false);
		arrowImageView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);
		// Measured without limits to get its natural height before any layout; headerHeight is
		// both how far the header hides and how far it must be pulled.
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Called from this constructor before the subclass's own fields are set, so subclasses
		// must build the view from the arguments alone.
		refreshableView = createRefreshableView(context, attrs);
		refreshableViewWrapper = new FrameLayout(context);
		refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Height 0 with weight 1 gives the child all the space below the header.
		addView(refreshableViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		// A negative top padding of the full height hides the header above the top edge.
		setHeaderTop(-headerHeight);
		updateHeader();
	}

	/**
	 * 创建可刷新的控件
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新的控件是否已经在最顶部（可以开始下拉）
	 */
	protected abstract boolean isReadyForPull();

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 刷新中不再下拉，控件照常滚动
		if (state == REFRESHING) {
			return false;
		}
		float y = ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isBeingDragged = false;
				// Only a press made while the child is at its top can start a pull.
				pressY = isReadyForPull() ? y : null;
				break;
			case MotionEvent.ACTION_MOVE:
				if (isReadyForPull()) {
					// 滚到顶部的那一刻才开始算下拉的起点
					if (pressY == null) pressY = y;
					if (y - pressY > touchSlop) {
						isBeingDragged = true;
					}
				} else {
					pressY = null;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isBeingDragged = false;
				pressY = null;
				break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent and a cancel to the child.
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == REFRESHING) {
			return false;
		}
		float y = ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 按在不处理触摸的地方（如空数据提示）时，由这里接着收后面的事件
				if (!isReadyForPull()) {
					return false;
				}
				isBeingDragged = false;
				pressY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressY == null) {
					return false;
				}
				if (!isBeingDragged) {
					if (y - pressY <= touchSlop) {
						// Inside the slop the gesture is kept, but the header does not move.
						return true;
					}
					isBeingDragged = true;
				}
				// Half the finger travel. With headerHeight 80, a 100 px pull gives 50 and a top
				// of -30, still pulling; 160 px gives 80 and a top of 0, so the state turns to
				// release.
				float scY = Math.max(0, y - pressY) / 2;
				setHeaderTop((int) scY - headerHeight);
				int newState = scY >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				if (newState != state) {
					state = newState;
					updateHeader();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Lifting before the header is fully out hides it again; lifting in the release
				// state starts refreshing and calls the listener.
				boolean isRelease = isBeingDragged && state == RELEASE_TO_REFRESH;
				isBeingDragged = false;
				pressY = null;
				if (isRelease) {
					setRefreshing();
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
				} else {
					resetHeader();
				}
				break;
		}
		return true;
	}

	/**
	 * 提示头的上边距，负值表示往上藏起来的部分
	 */
	private void setHeaderTop(int top) {
		// Only the top padding changes, so a negative value pushes the header's content above the
		// view's top.
		headerView.setPadding(headerView.getPaddingLeft(), top, headerView.getPaddingRight(),
				headerView.getPaddingBottom());
	}

	private void updateHeader() {
		switch (state) {
			case PULL_TO_REFRESH:
				arrowImageView.setVisibility(View.VISIBLE);
				arrowImageView.setImageResource(R.drawable.pulltorefresh_down_arrow);
				progressBar.setVisibility(View.GONE);
				tipsTextView.setText(R.string.pull_to_refresh_pull_label);
				break;
			case RELEASE_TO_REFRESH:
				arrowImageView.setVisibility(View.VISIBLE);
				arrowImageView.setImageResource(R.drawable.pulltorefresh_up_arrow);
				progressBar.setVisibility(View.GONE);
				tipsTextView.setText(R.string.pull_to_refresh_release_label);
				break;
			case REFRESHING:
				arrowImageView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
				break;
		}
	}

	private void resetHeader() {
		state = PULL_TO_REFRESH;
		setHeaderTop(-headerHeight);
		updateHeader();
	}

	/**
	 * 显示为正在刷新（不回调 OnRefreshListener）
	 */
	public final void setRefreshing() {
		state = REFRESHING;
		// Zero padding shows the header fully while refreshing.
		setHeaderTop(0);
		updateHeader();
	}

	/**
	 * 是否正在刷新
	 * @return
	 */
	public final boolean isRefreshing() {
		return state == REFRESHING;
	}

	/**
	 * 刷新完毕
	 */
	public final void onRefreshComplete() {
		// 没在刷新时不动，免得打断正在进行的下拉
		if (state == REFRESHING) {
			resetHeader();
		}
	}

	/**
	 * 设置监听事件
	 * @param onRefreshListener
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * 
	 * @ClassName: OnRefreshListener 
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}
}
