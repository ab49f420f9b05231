package com.android.nuonuo.http;

/**
 * 进度监听接口
 * 
 */
public interface ProgressListener {
	/**
	 * 已传输字节数回调
	 * 
	 * @param num
	 */
	void transferred(long num);
}
