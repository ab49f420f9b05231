/*
 * Downloads a file over HTTP POST on a background thread, writes it into a given directory, and
 * reports percent progress to the chat list for one message. doInBackground reads url, fileName
 * and dir from the first map. It wraps the response body in a CountingInputStream whose listener
 * publishes percentages, checks that the target stays inside dir, then streams the body to disk
 * with toByteArray. onProgressUpdate thins those percentages before updateProgress forwards them,
 * and onPostExecute maps the string result to a toast or the finish callback. A download flag in
 * SystemParams is set in onPreExecute and cleared in onPostExecute, so it spans the whole task.
 */
package com.android.nuonuo.http;

import android.content.Context;
import android.os.AsyncTask;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.ChatMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 
 * 文件下载异步处理类
 * 
 */
public class FileDownLoadAsyncTask extends AsyncTask<Map<String, Object>, Integer, String> {

	private Context context;
	private ChatMessage chatMessage;
	private InterMethod interMethod;
	private DownLoadFinish downLoadFinish;
	/**
	 * Last percentage forwarded to the chat list; it starts at 0 and is used to skip small steps.
	 */
	private int lastRate;

	public FileDownLoadAsyncTask(Context context, ChatMessage chatMessage) {
		this.context = context;
		this.chatMessage = chatMessage;
		interMethod = InterMethod.getInstance();
	}

	@Override
	protected void onPreExecute() {
		// Set on the UI thread before doInBackground starts; onPostExecute clears it whatever the
		// result.
		SystemParams.getParams().setDownLoad(true);
	}

	@Override
	protected String doInBackground(Map<String, Object>... params) {
		Map<String, Object> map = params[0];
		String url = (String) map.get("url");
		String fileName = (String) map.get("fileName");
		File dir = (File) map.get("dir");
		BasicHttpParams basicHttpParams = new BasicHttpParams();
		// Both the connect timeout and the read timeout are 20 seconds.
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, 20000);
		HttpConnectionParams.setSoTimeout(basicHttpParams, 20000);
		HttpClient httpClient = new DefaultHttpClient(basicHttpParams);
		try {
			HttpPost httpPost = new HttpPost(url);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				final HttpEntity entity = httpResponse.getEntity();
				final long size = entity.getContentLength();
				CountingInputStream cis = new CountingInputStream(entity.getContent(), new ProgressListener() {
					@Override
					public void transferred(long transferedBytes) {
						// Percent of the Content-Length read so far, e.g. 512 of 2048 bytes gives
						// 25.
						publishProgress((int) (transferedBytes * 100 / size));
					}
				});
				if (dir != null) {
					File file = new File(dir, fileName);
					// Both paths are resolved canonically, so a fileName such as "../x" that lands
					// outside dir is rejected before any file is opened; the IOException is caught
					// below and yields "1".
					if (!isInsideDir(dir, file)) {
						cis.close();
						throw new IOException("File name outside download directory: " + fileName);
					}
					toByteArray(cis, file);
				}
			} else {
				// Any non-200 status gives "1", the same code as an exception.
				return "1";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "1";
		} finally {
			if (httpClient != null && httpClient.getConnectionManager() != null)
				httpClient.getConnectionManager().shutdown();
		}
		// Reached after a 200 response, including when dir is null and nothing was written.
		return "2";
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Forwards only steps of at least 2 points: after 2 is shown, 3 is skipped and 4 is
		// forwarded.
		if (values[0] >= lastRate + 2) {
			lastRate = values[0];
			updateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (result.equals("0")) {
			Method.showToast(R.string.sdcard_error, context);
		} else if (result.equals("1")) {
			Method.showToast(R.string.file_download_fail, context);
		} else if (result.equals("2")) {
			if (null != downLoadFinish) {
				downLoadFinish.finish();
			}
			// For type 8 the toast also names the save path from Method.getIdSaveFilePath.
			if (chatMessage.getType() == 8) {
				String msg = chatMessage.getFileName() + context.getString(R.string.save_file_path) + Method.getIdSaveFilePath(context);
				Method.showToast(msg, context);
			}
		}
		SystemParams.getParams().setDownLoad(false);
		// Resets the message's progress in the list after any outcome.
		updateProgress(0);
	}

	/**
	 * 判断文件是否位于目录之内
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/sd/dlx" from matching the base
		// "/sd/dl".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * 将数据流写入文件
	 * 
	 * @throws IOException
	 */
	public void toByteArray(InputStream instream, File file) throws IOException {
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
			byte[] tmp = new byte[4096];
			int length = 0;
			// Copies in 4 KB chunks until read returns -1; the finally block closes the input
			// stream before the output stream.
			while ((length = instream.read(tmp)) != -1) {
				fileOutputStream.write(tmp, 0, length);
			}
			fileOutputStream.flush();
		} finally {
			if (instream != null)
				instream.close();
			if (fileOutputStream != null)
				fileOutputStream.close();
		}
	}

	/**
	 * 设置列表中消息进度
	 * 
	 * @param progress
	 */
	private void updateProgress(int progress) {
		if (interMethod.chatLister != null) {
			// chatLister is read on each call, so while it is null the update is simply dropped.
			interMethod.chatLister.update(chatMessage.getOtherID(), progress, chatMessage.getSendID());
		}
	}

	public DownLoadFinish getDownLoadFinish() {
		return downLoadFinish;
	}

	public void setDownLoadFinish(DownLoadFinish downLoadFinish) {
		this.downLoadFinish = downLoadFinish;
	}

	public interface DownLoadFinish {
		public abstract void finish();
	}
}
