/*
 * Callbacks for a scroll fling and for showing content once scrolling pauses.
 */
package com.android.nuonuo.comm;

/**
 * 滚动暂停监听
 *
 */
public interface ScrollListener {
	public void fling();
	public void show();
}
