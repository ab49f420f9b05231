/*
 * Uploads personal photos as a multipart POST on its own thread and reports the server's response
 * through PhotoCallback. call builds the instance and starts it. uploadFileClient adds a "file"
 * part for each path in the map's "pathList", then "auth", "id" and "type" text parts, and posts
 * to the given URL. The callback receives the body on HTTP 200, null on other statuses or errors,
 * and an empty string when a listed file is missing.
 */
package com.android.nuonuo.http;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

/**
 * 个人照片上传
 * 
 */
public class UploadPersonPhoto extends Thread {

	private Map<String, Object> map;
	private String url;
	public PhotoCallback callback;

	@Override
	public void run() {
		uploadFileClient();
	}

	public void uploadFileClient() {
		HttpClient httpClient = null;
		try {
			BasicHttpParams basicHttpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(basicHttpParams, 20000);
			HttpConnectionParams.setSoTimeout(basicHttpParams, 20000);
			httpClient = new DefaultHttpClient(basicHttpParams);
			HttpPost postMethod = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			List<String> pathList = (List<String>) map.get("pathList");
			// pathList must be present: a null list throws here and the catch reports null. An
			// empty list sends only the text parts.
			for (String path : pathList) {
				File file = new File(path);
				if (file.exists()) {
					FileBody bin = new FileBody(file);
					reqEntity.addPart("file", bin);
				} else {
					// The first missing file stops the upload before any request is made, and
					// finally still shuts the client down.
					callback.sendResult("");
					return;
				}
			}
			String id = (String) map.get("id");
			String auth = (String) map.get("auth");
			// type must be stored as an Integer; a missing or differently typed value throws and
			// is reported as null.
			int type = (Integer) map.get("type");
			reqEntity.addPart("auth", new StringBody(auth));
			reqEntity.addPart("id", new StringBody(id));
			reqEntity.addPart("type", new StringBody(String.valueOf(type)));
			postMethod.setEntity(reqEntity);
			HttpResponse httpresponse = httpClient.execute(postMethod);
			int statusCode = httpresponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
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
				// A new client is created for each upload, so it is released here once the upload
				// ends.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	private UploadPersonPhoto(Map<String, Object> hashMap, String url, PhotoCallback callback) {
		this.map = hashMap;
		this.callback = callback;
		this.url = url;
	}

	public static void call(Map<String, Object> hashMap, String url, PhotoCallback callback) {
		UploadPersonPhoto wsCaller = new UploadPersonPhoto(hashMap, url, callback);
		wsCaller.start();
	}

	public interface PhotoCallback {
		public void sendResult(String result);
	}
}
