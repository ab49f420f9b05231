/*
 * Sends one HTTP GET on its own thread, with the map's non-null entries URL-encoded into the query
 * string, and passes the response body to an IWSCallBackJson. call creates and starts the thread.
 * run builds the client and executes the request from postRequest. In finally it invokes the
 * callback with the body on HTTP 200, or with null on any other status or exception. The callback
 * therefore runs on this worker thread, not on the UI thread.
 */
package com.android.nuonuo.http;

import com.android.nuonuo.comm.HttpLink;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpGetCallBack extends Thread {

	private String url;
	private Map<String, Object> map;
	private IWSCallBackJson callBackJson;
	private String jsonResult;

	public HttpGetCallBack(String url, Map<String, Object> map, IWSCallBackJson callBackJson) {
		this.url = url;
		this.map = map;
		this.callBackJson = callBackJson;
	}

	@Override
	public void run() {
		HttpClient httpClient = null;
		try {
			BasicHttpParams basicHttpParams = new BasicHttpParams();
			int timeOut = 20000;
			// 推送请求使用更长的超时
			if (url.equals(HttpLink.HOST+":5818/nunu/push")) {
				// The push endpoint gets 120 seconds for connect and read; every other URL gets
				// 20.
				timeOut = 120000;
			}
			HttpConnectionParams.setConnectionTimeout(basicHttpParams, timeOut);
			HttpConnectionParams.setSoTimeout(basicHttpParams, timeOut);
			httpClient = new DefaultHttpClient(basicHttpParams);
			HttpUriRequest httpUriRequest = postRequest(url, map);
			HttpResponse httpResponse = httpClient.execute(httpUriRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				jsonResult = EntityUtils.toString(httpResponse.getEntity());
			} else {
				jsonResult = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonResult = null;
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
			// Called in finally, after the client is shut down, so both the success path and the
			// error path report to the caller.
			callBackJson.callback(jsonResult);
		}
	}

	private HttpUriRequest postRequest(String url, Map<String, Object> map) {
		HttpGet httpPost = null;
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();
		if (map != null) {
			for (String key : map.keySet()) {
				Object str = map.get(key);
				// Null values are skipped rather than sent as empty parameters.
				if (str != null) {
					listParams.add(new BasicNameValuePair(key, str.toString()));
				}
			}
		}
		try {
			String requestUrl = url;
			if (!listParams.isEmpty()) {
				// Joins with "&" when the URL already has a query, e.g. "a?x=1" plus y=2 gives
				// "a?x=1&y=2"; with no parameters the URL is left as it is.
				requestUrl += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(listParams, "UTF-8");
			}
			httpPost = new HttpGet(requestUrl);
			httpPost.addHeader("charset", "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpPost;
	}

	public static void call(String url, Map<String, Object> map, IWSCallBackJson callBackJson) {
		HttpGetCallBack httpPostCallBack = new HttpGetCallBack(url, map, callBackJson);
		httpPostCallBack.start();
	}
}
