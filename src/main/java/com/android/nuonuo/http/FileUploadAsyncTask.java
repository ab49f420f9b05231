/*
 * Uploads one chat file as a multipart POST to a fixed server path on a background thread and
 * turns the server's JSON reply into a send state on the ChatMessage. doInBackground builds the
 * multipart body from the first map and records its length in totalSize. It then wraps the body in
 * a ProgressOutHttpEntity whose listener publishes percentages against that length. uploadFile
 * sends it and reduces the reply to a result code: "0" file missing, "1" failure, "2" success, "3"
 * and "4" two server refusals. onPostExecute maps that code to a toast and a send state, hands the
 * message to the chat listener and resets its progress to 0.
 */
package com.android.nuonuo.http;

import com.android.nuonuo.comm.HttpLink;
import android.content.Context;
import android.os.AsyncTask;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.bean.ChatMessage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 文件上传异步操作类
 * 
 */
public class FileUploadAsyncTask extends AsyncTask<Map<String, Object>, Integer, String> {

	private Context context;
	private ChatMessage chatMessage;
	private String nickName;
	private InterMethod interMethod;
	/**
	 * Full multipart length, read by the progress listener on the upload thread as the divisor for
	 * percentages.
	 */
	private long totalSize;

	public FileUploadAsyncTask(Context context, ChatMessage chatMessage, String nickName) {
		this.context = context;
		this.chatMessage = chatMessage;
		this.nickName = nickName;
		interMethod = InterMethod.getInstance();
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(Map<String, Object>... params) {
		MultipartEntityBuilder entitys = MultipartEntityBuilder.create();
		entitys.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		entitys.setCharset(Charset.forName("UTF-8"));
		Map<String, Object> map = params[0];
		String fileName = (String) map.get("filePath");
		File file = new File(fileName);
		// A missing file ends the task before any request is made, and onPostExecute reports it as
		// code "0".
		if (!file.exists()) {
			return "0";
		}
		int type = (Integer) map.get("type");
		String auth = (String) map.get("auth");
		String id = (String) map.get("id");
		entitys.addPart("file", new FileBody(file));
		try {
			// Types 14 and 20 also need an Integer "time" entry, which is sent as an extra text
			// part; other types send no time.
			switch (type) {
			case 14:
			case 20:
				int time = (Integer) map.get("time");
				entitys.addPart("time", new StringBody(String.valueOf(time)));
				break;
			}
			entitys.addPart("auth", new StringBody(auth));
			entitys.addPart("type", new StringBody(String.valueOf(type)));
			entitys.addPart("id", new StringBody(id));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpEntity httpEntity = entitys.build();
		// Must be read before wrapping so the listener has a divisor; e.g. 300 of 1200 bytes sent
		// publishes 25.
		totalSize = httpEntity.getContentLength();
		ProgressOutHttpEntity entity = new ProgressOutHttpEntity(httpEntity, new ProgressListener() {
			@Override
			public void transferred(long transferedBytes) {
				// 刷新进度
				publishProgress((int) (transferedBytes * 100 / totalSize));
			}
		});
		return uploadFile(entity);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Unlike the download task, every published value is forwarded without thinning.
		updateProgress(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		if (result.equals("0")) {
			// Send state 1 is set for every failing code, and state 0 only for "2".
			chatMessage.setSendState(1);
			Method.showToast(R.string.not_file_upload, context);
		} else if (result.equals("1")) {
			chatMessage.setSendState(1);
			Method.showToast(R.string.file_upload_fail, context);
		} else if (result.equals("2")) {
			chatMessage.setSendState(0);
		} else if (result.equals("3")) {
			// Code "3" puts the quoted nickName into the shield prompt string.
			String str = String.format(context.getString(R.string.shield_msg_prompt), "'" + nickName + "'");
			Method.showToast(str, context);
			chatMessage.setSendState(1);
		} else if (result.equals("4")) {
			Method.showToast(R.string.not_add_group, context);
			chatMessage.setSendState(1);
		}
		// Runs after every outcome so the list redraws the message with its new send state.
		if (interMethod.chatLister != null) {
			interMethod.chatLister.modify(chatMessage);
		}
		updateProgress(0);
	}

	public String uploadFile(ProgressOutHttpEntity multipartEntityBuilder) {
		BasicHttpParams basicHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, 20000);
		HttpConnectionParams.setSoTimeout(basicHttpParams, 20000);
		HttpClient httpClient = new DefaultHttpClient(basicHttpParams);
		// The endpoint is fixed here; the map passed to doInBackground carries no URL.
		HttpPost httpPost = new HttpPost(HttpLink.HOST+":5818/nunu/v1/j05");
		httpPost.setEntity(multipartEntityBuilder);
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity reqEntity = httpResponse.getEntity();
				String strJson = EntityUtils.toString(reqEntity);
				JSONObject mainObject = new JSONObject(strJson);
				// Reads the integer field "c": 1 becomes "2", -16 becomes "3", -19 becomes "4",
				// anything else "1". A reply without "c" throws and also yields "1".
				int result = mainObject.getInt("c");
				if (result == 1) {
					return "2";
				} else if (result == -16) {
					return "3";
				} else if (result == -19) {
					return "4";
				} else {
					return "1";
				}
			} else {
				return "1";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "1";
		} finally {
			// A new client is made for each upload, so its connection manager is shut down on
			// every path.
			if (httpClient != null && httpClient.getConnectionManager() != null)
				httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 设置列表中消息进度
	 * 
	 * @param progress
	 */
	private void updateProgress(int progress) {
		if (interMethod.chatLister != null) {
			interMethod.chatLister.update(chatMessage.getOtherID(), progress, chatMessage.getSendID());
		}
	}
}
