/*
 * Makes one POST with an empty body, on its own thread, to a URL that carries all the parameters,
 * and hands the response body or null to the callback. call creates and starts the thread; run
 * opens the connection, waits up to two minutes for the answer, reads it as UTF-8 and calls back
 * from its finally block.
 */
package com.android.nuonuo.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 推送长连接请求(POST)，参数在url中，服务器有消息或超时后返回
 */
public class HttpConnPostCallBack extends Thread {

	private String url;
	private IWSCallBackJson callBackJson;
	private String jsonResult;

	public HttpConnPostCallBack(String url, IWSCallBackJson callBackJson) {
		this.url = url;
		this.callBackJson = callBackJson;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(20000);
			// 推送请求使用更长的超时
			conn.setReadTimeout(120000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("charset", "UTF-8");
			// A fixed length of 0 and closing the output stream send the request with an empty
			// body before the response code is read.
			conn.setFixedLengthStreamingMode(0);
			conn.getOutputStream().close();
			// Any code other than 200 yields null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				jsonResult = out.toString("UTF-8");
			} else {
				jsonResult = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonResult = null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// Runs on this background thread exactly once per request, with null after an error or
			// timeout, so callbacks must handle null and switch to the main thread before touching
			// views.
			callBackJson.callback(jsonResult);
		}
	}

	public static void call(String url, IWSCallBackJson callBackJson) {
		HttpConnPostCallBack httpConnPostCallBack = new HttpConnPostCallBack(url, callBackJson);
		httpConnPostCallBack.start();
	}
}
