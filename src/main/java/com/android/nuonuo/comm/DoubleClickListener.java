/*
 * Callback run when the top button is double-clicked; takes no arguments.
 */
package com.android.nuonuo.comm;

/**
 * 双击顶部按钮
 *
 */
public interface DoubleClickListener {
	public void click();
}
