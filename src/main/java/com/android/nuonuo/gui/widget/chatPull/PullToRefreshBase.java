/*
 * Chat-screen subclass of the pull package's pull-to-refresh base that adds its own
 * OnRefreshListener type. setOnRefreshListener wraps that listener in the base one so the base's
 * callback reaches it; passing null clears the base listener.
 */
package com.android.nuonuo.gui.widget.chatPull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 聊天界面的下拉刷新（下拉加载更早的消息），手势与提示同 gui.widget.pull.PullToRefreshBase
 * @ClassName: PullToRefreshBase 
 */
public abstract class PullToRefreshBase<T extends View> extends com.android.nuonuo.gui.widget.pull.PullToRefreshBase<T> {

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置监听事件
	 * @param onRefreshListener
	 */
	public void setOnRefreshListener(final OnRefreshListener onRefreshListener) {
		setOnRefreshListener(onRefreshListener == null ? null
				: new com.android.nuonuo.gui.widget.pull.PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						onRefreshListener.onRefresh();
					}
				});
	}

	/**
	 * 
	 * @ClassName: OnRefreshListener 
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}
}
