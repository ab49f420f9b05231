/*
 * Callback pair that reports a count and signals a forced logout.
 */
package com.android.nuonuo.comm;

public interface MainLister {
	public void sendMainNum(int num);
	//强制下线
	public void compulsoryExit();
}
