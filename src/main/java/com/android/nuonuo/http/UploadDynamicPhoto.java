/*
 * Uploads one or more files plus text fields as a multipart POST on its own thread and reports the
 * server reply through a FileCallback. Callers use call, which builds the private instance and
 * starts it. run then performs the whole request, and the callback is invoked on this worker
 * thread. It receives the response body on HTTP 200, an empty string if a listed file is missing,
 * and null on any other status or on an exception.
 */
package com.android.nuonuo.http;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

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

public class UploadDynamicPhoto extends Thread {
	private Map<String, Object> map;
	private String url;
	public FileCallback callback;

	@Override
	public void run() {
		uploadFileClient();
	}

	public void uploadFileClient() {
		HttpClient httpClient = null;
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			// Connect and read timeouts are both 10 seconds; hitting either ends in the catch
			// block with a null result.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			httpClient = new DefaultHttpClient(httpParams);
			HttpPost postMethod = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			// The map must hold a List<String> under pathList, and each file becomes its own part
			// named file. The first missing path stops the upload before any request is sent.
			for (String path : (List<String>) map.get("pathList")) {
				File file = new File(path);
				if (!file.exists()) {
					callback.sendResult("");
					return;
				}
				FileBody bin = new FileBody(file);
				reqEntity.addPart("file", bin);
			}

			String content = (String) map.get("content");
			String auth = (String) map.get("auth");
			String lat = (String) map.get("lat");
			String lon = (String) map.get("lon");
			String loc = (String) map.get("loc");
			String is = (String) map.get("is");
			Integer type = (Integer) map.get("type");

			// auth and content are always added, with content encoded as UTF-8. The optional
			// fields are added only when present, and type is sent as its decimal text.
			reqEntity.addPart("auth", new StringBody(auth));
			reqEntity.addPart("content", new StringBody(content, Charset
					.forName("UTF-8")));
			if (lat != null) {
				reqEntity.addPart("lat", new StringBody(lat));
			}
			if (lon != null) {
				reqEntity.addPart("lon", new StringBody(lon));
			}
			if (loc != null) {
				reqEntity.addPart("loc", new StringBody(loc, Charset
						.forName("UTF-8")));
			}
			if (is != null) {
				reqEntity.addPart("is", new StringBody(is, Charset
						.forName("UTF-8")));
			}
			if (type != null) {
				reqEntity.addPart("type", new StringBody(String.valueOf(type)));
			}

			postMethod.setEntity(reqEntity);
			HttpResponse httpresponse =  httpClient.execute(postMethod);

			int statusCode = httpresponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				String result = EntityUtils.toString(httpresponse.getEntity());
				callback.sendResult(result);
			} else {
				callback.sendResult(null);
			}

		} catch (Exception e) {
			callback.sendResult(null);
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				// Shutting down the connection manager releases the client's connections on every
				// exit path, including the early return for a missing file.
				httpClient.getConnectionManager().shutdown();
			}
		}

	}

	private UploadDynamicPhoto(Map<String, Object> map, String url,
			FileCallback callback) {
		this.map = map;
		this.callback = callback;
		this.url = url;
	}

	public static void call(Map<String, Object> map, String url,
			FileCallback callback) {
		UploadDynamicPhoto wsCaller = new UploadDynamicPhoto(map, url, callback);
		wsCaller.start();
	}

	public interface FileCallback {
		public void sendResult(String result);
	}

}
