/*
 * Sends a multipart POST on a thread of its own: call() builds an instance and starts it, and
 * run() posts to the given URL. A File under the map key "file" becomes a file part, and every
 * other non-null value becomes a UTF-8 text part. The Callback then receives, on that background
 * thread, the response body for status 200 or null in every other case.
 */
package com.android.nuonuo.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class CimUploadFile extends Thread{
	private Map<String, Object> map;
	private String url;
	public Callback callback;

	
	@Override
	public void run() {
		uploadFileClient();
	}
	
	public void uploadFileClient() {
		HttpClient httpClient = null;
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			int timeout = 20 *  1000;
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setSoTimeout(httpParams, timeout);
			httpClient = new DefaultHttpClient(httpParams);
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// Any value under "file" must be a File, or the cast throws and the callback gets
			// null. The key is removed from the caller's map so addPart does not send it again as
			// text.
			File file = (File) map.get("file");
			if (file != null) {
				FileBody bin = new FileBody(file);
				reqEntity.addPart("file", bin);
				map.remove("file");
			}
			addPart(reqEntity);
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("charset", "UTF-8");
			httpPost.setEntity(reqEntity);
			HttpResponse httpresponse = httpClient.execute(httpPost);
			// Only status 200 reaches the callback with a body. Other statuses and any exception
			// give null.
			if (httpresponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpresponse.getEntity();
				String result = EntityUtils.toString(entity);
				callback.sendResult(result);
			} else {
				callback.sendResult(null);
			}
		} catch (Exception e) {
			callback.sendResult(null);
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				// The client's connections are shut down after every request, whatever the
				// outcome.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	private void addPart(MultipartEntity reqEntity) throws UnsupportedEncodingException {
		Set<String> key = map.keySet();
		for (String k : key) {
			Object value = map.get(k);
			// Null values are skipped; anything else is sent as String.valueOf with UTF-8
			// encoding.
			if (value != null) {
				reqEntity.addPart(k, new StringBody(String.valueOf(value), Charset.forName("UTF-8")));
			}
		}
	}

	/**
	 * Private; instances are made and started only through call().
	 */
	private CimUploadFile(Map<String, Object> map, String s,Callback callback) {
		this.map = map;
		this.callback = callback;
		this.url = s;
	}

	public interface Callback {
		public void sendResult(String results);
	}

	public static void call(Map<String, Object> map, String url,Callback callback) {
		CimUploadFile wsCaller = new CimUploadFile(map, url,callback);
		wsCaller.start();
	}
	
}
