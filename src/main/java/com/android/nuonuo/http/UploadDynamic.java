/*
 * Uploads one or more files plus text fields as a multipart POST on its own thread and reports the
 * response through FileCallback. call builds the instance and starts it. uploadFileClient adds a
 * "file" part for each path in the map's "pathList" and removes that key. It then turns every
 * other non-null map entry into a UTF-8 text part and posts to the given URL. The callback
 * receives the body on HTTP 200, null on other statuses or errors, and an empty string when a
 * listed file is missing.
 */
package com.android.nuonuo.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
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
 * 动态图片上传
 * 
 */
public class UploadDynamic extends Thread {

	/**
	 * Held in a field so that finally can shut down whichever client was created.
	 */
	private HttpClient httpClient;
	private Map<String, Object> map;
	private String url;
	public FileCallback callback;

	public UploadDynamic() {

	}

	@Override
	public void run() {
		uploadFileClient();
	}

	public void uploadFileClient() {
		try {
			BasicHttpParams basicHttpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(basicHttpParams, 20000);
			HttpConnectionParams.setSoTimeout(basicHttpParams, 20000);
			httpClient = new DefaultHttpClient(basicHttpParams);
			HttpPost postMethod = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			List<String> pathList = (List<String>) map.get("pathList");
			if (pathList != null && pathList.size() > 0) {
				for (String path : pathList) {
					File file = new File(path);
					// One missing path stops the upload before any request is made, so no partial
					// set of files is sent.
					if (file.exists()) {
						FileBody bin = new FileBody(file);
						reqEntity.addPart("file", bin);
					} else {
						callback.sendResult("");
						return;
					}
				}
				// Removed so that addPart does not send the path list as a text part; this changes
				// the map the caller passed in.
				map.remove("pathList");
			}
			addPart(reqEntity);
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
			// Exceptions, including a failed cast or a null map, end here with null.
			callback.sendResult(null);
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	private void addPart(MultipartEntity reqEntity) throws UnsupportedEncodingException {
		for (String key : map.keySet()) {
			Object str = map.get(key);
			if (str != null) {
				// Values go through String.valueOf with UTF-8, so numbers and strings are both
				// sent as text.
				reqEntity.addPart(key, new StringBody(String.valueOf(str), Charset.forName("UTF-8")));
			}
		}
	}

	private UploadDynamic(Map<String, Object> hashMap, String url, FileCallback callback) {
		this.map = hashMap;
		this.callback = callback;
		this.url = url;
	}

	public static void call(String url, Map<String, Object> hashMap, FileCallback callback) {
		UploadDynamic wsCaller = new UploadDynamic(hashMap, url, callback);
		wsCaller.start();
	}

	public interface FileCallback {
		public void sendResult(String result);
	}
}
