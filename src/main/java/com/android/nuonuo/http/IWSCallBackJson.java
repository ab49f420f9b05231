/*
 * Callback that receives a response body, or null when the request failed.
 */
package com.android.nuonuo.http;

/**
 * json回调接口
 * 
 */
public interface IWSCallBackJson {
	public void callback(String jsonResult);
}
