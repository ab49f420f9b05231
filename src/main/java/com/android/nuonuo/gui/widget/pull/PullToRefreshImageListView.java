/*
 * Turns a pull-down at the top of the list into a stretch of the PullToRefreshImageView header
 * given to setImageView, and into a refresh request once the stretch is large enough. A down
 * event, seen first in onInterceptTouchEvent, records where the pull starts. Move events in
 * onTouchEvent pass the drag distance to the header's setScale and map the returned scale to a
 * state. The up or cancel event fires OnRefreshListener if the state reached RELEASE_TO_REFRESH,
 * then starts the header's recovery animation. While refreshing, or while the header is still
 * shrinking back, new pulls are ignored, and refreshing lasts until onRefreshComplete is called.
 */
package com.android.nuonuo.gui.widget.pull;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 实现拖动
 * @ClassName: PullToRefreshImageListView 
 */
public class PullToRefreshImageListView extends ListView{
	
	private static final int MODE_UP = 0;
	private static final int MODE_DRAG = 1;
	/**
	 * Header scale at which a release triggers a refresh; with a header 200 px high, setScale
	 * reaches 1.5 after a 200 px drag, because the scale grows by half the drag distance.
	 */
	public static final float ALLOW_REFRESH = 1.5f;
	public static final int PULL_TO_REFRESH = 0;
	public static final int RELEASE_TO_REFRESH = 1;
	public static final int REFRESHING = 2;
	
	/**
	 * Y where the current pull started; null when no pull is tracked, set on down or on the first
	 * move once the header is at the top.
	 */
	private Float pressY;
	private int mode;
	/**
	 * Set on release after a downward move of more than 10 px, so that the release reaches
	 * ListView as a cancel rather than a click.
	 */
	private boolean isFlag;
	private PullToRefreshImageView cImageView;
	/**
	 * Long-click listener put back after each release; while dragging, the list's own listener is
	 * removed so a long press doesn't fire mid-pull.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener;
	/**
	 * Holds one of PULL_TO_REFRESH, RELEASE_TO_REFRESH or REFRESHING.
	 */
	public int state;
	private OnRefreshListener onRefreshListener;
	private OnAllowRefreshListener onAllowRefreshListener;
	
	public PullToRefreshImageListView(Context context) {
		super(context);
	}
	
	public PullToRefreshImageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PullToRefreshImageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setImageView(PullToRefreshImageView cImageView, AdapterView.OnItemLongClickListener onItemLongClickListener){
		this.cImageView = cImageView;
		this.onItemLongClickListener = onItemLongClickListener;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each gesture starts with the flag cleared, and the intercept decision itself is
				// left to ListView.
				isFlag = false;
				// cImageView is read here on every down event, so setImageView has to be called
				// before the list receives touches.
				if(state != REFRESHING && !cImageView.isRecovery()){
					state = PULL_TO_REFRESH;
					if (isTop()) pressY = y;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean flag = true;
		if(cImageView != null){
			float y = ev.getY();
			switch (ev.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mode = MODE_UP;
					if(pressY != null){
						if(y - pressY > 10){
							isFlag = true;
						}
						pressY = null;
					}
					// Starts the refresh only if the last move left the state at
					// RELEASE_TO_REFRESH.
					isAllowRefresh();
					// Shrinks the header back even when no refresh starts; skipped if a recovery
					// is already running.
					if(!cImageView.isRecovery()){
							cImageView.startRecovery();
					}
					if(getOnItemLongClickListener() == null){
						setOnItemLongClickListener(onItemLongClickListener);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if(state != REFRESHING && !cImageView.isRecovery()){
						if(isTop()){
							// If the down happened before the header reached the top, the pull is
							// measured from the first move seen at the top.
							if(pressY == null) pressY = y;
							float scY = y - pressY;
							if(scY > 0){
								mode = MODE_DRAG;
								// setScale returns the new header scale, or its cap of 2 once the
								// drag exceeds twice the header height.
								float scale  = cImageView.setScale(scY);
								isAllowRefresh(scale);
							}else{
								mode = MODE_UP;
							}
							// Only this branch breaks; moves while refreshing, recovering or
							// scrolled down fall through to default and keep the previous mode.
							break;
						}
					}
				default:
			}
			// A drag is consumed here and never reaches ListView, so the list doesn't scroll while
			// the header stretches.
			if(mode == MODE_DRAG){
				if(getOnItemLongClickListener() != null){
					setOnItemLongClickListener(null);
				}
				return flag;
			}
			// After a pull, the release is swapped for an ACTION_CANCEL at the same position so
			// ListView drops the pending click and pressed state.
			if(isFlag){
				MotionEvent event = newMotionEvent(ev);
				ev = event;
				flag = super.onTouchEvent(ev);
				return flag;
			}
		}
		flag = super.onTouchEvent(ev);
		return flag;
	}
	
	/**
	 * 是否准备刷新
	 */
	private void isAllowRefresh(){
		if(state == RELEASE_TO_REFRESH){
			state = REFRESHING;
			if(onRefreshListener != null){
				onRefreshListener.onRefresh();
			}
		}
	}
	
	private MotionEvent newMotionEvent(MotionEvent ev){
		// Keeps the gesture's down time and position, stamps the current uptime, and uses meta
		// state 0.
		return MotionEvent.obtain(ev.getDownTime(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(), 0);
	}
	/**
	 * 是否允许刷新
	 * @param scale
	 */
	private void isAllowRefresh(float scale){
		boolean isAllow = false;
		// For example, scale 1.4 keeps PULL_TO_REFRESH while 1.5 or more gives RELEASE_TO_REFRESH;
		// the listener is told on every move, not only when the state changes.
		if(scale >= ALLOW_REFRESH){
			isAllow = true;
			state = RELEASE_TO_REFRESH;
		}else{
			state = PULL_TO_REFRESH;
		}
		if(onAllowRefreshListener != null){
			onAllowRefreshListener.allow(isAllow);
		}
		
	}
	
	/**
	 * 是否置顶
	 * @return
	 */
	private boolean isTop(){
		int [] location = new int [2];
		cImageView.getLocationInWindow(location);
		int [] listLocation = new int [2];
		getLocationInWindow(listLocation);
		// A window y above the list's own top means the header has been scrolled partly off the top.
		if(location[1] < listLocation[1]) return false;
		return true;
		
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
		// Only leaves REFRESHING; in any other state the call changes nothing.
		if(state == REFRESHING) {
	        state = PULL_TO_REFRESH;
	    }
	}
	
	/**
	 * 
	 * @ClassName: OnRefreshListener 
	 */
	public interface OnRefreshListener{
	    void onRefresh();
	}
	
	/**
	 * 获得监听事件
	 * @return
	 */
	public OnRefreshListener getOnRefreshListener() {
		return onRefreshListener;
	}
	
	/**
	 * 设置监听事件
	 * @param onRefreshListener
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}
	
	/**
	 * 释放刷新监听
	 * @ClassName: OnAllowRefreshListener 
	 */
	public interface OnAllowRefreshListener{
		 void allow(boolean isAllow);
	}
	
	/**
	 * output 释放刷新状态
	 * @return
	 */
	public OnAllowRefreshListener getOnAllowRefreshListener() {
		return onAllowRefreshListener;
	}

	/**
	* input 释放刷新状态
	* @param onAllowRefreshListener
	 */
	public void setOnAllowRefreshListener(OnAllowRefreshListener onAllowRefreshListener) {
		this.onAllowRefreshListener = onAllowRefreshListener;
	}
}
