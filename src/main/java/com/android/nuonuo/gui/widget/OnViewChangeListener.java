/*
 * Callback interface that reports a change of page to a listener as an int.
 */
package com.android.nuonuo.gui.widget;

/**
 * 页面改变监听
 * 
 */
public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
