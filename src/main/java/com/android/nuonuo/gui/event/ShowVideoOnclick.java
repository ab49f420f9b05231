/*
 * Handles a tap on a video message in the chat list and plays the video through
 * Method.sendVideoPlayIntent. When isChatFlag is set, the original path is played directly.
 * Otherwise a local copy under Method.getOVideoFile is used if one exists and is at least the
 * message's file size. If no such copy exists, a FileDownLoadAsyncTask fetches the file, unless
 * SystemParams reports a download already running, and playback follows in its finish callback.
 * openVideo plays only files whose length equals the size exactly, and shows a toast through the
 * handler when the file is missing.
 */
package com.android.nuonuo.gui.event;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.ChatListAdapter;
import com.android.nuonuo.gui.bean.ChatMessage;
import com.android.nuonuo.http.FileDownLoadAsyncTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShowVideoOnclick implements View.OnClickListener {
	protected static final int VIDEO_NOT_EXIST = 0x41;

	private Context context;
	private ChatMessage chatMessage;
	private String showFileName;

	/**
	 * A Handler built this way posts to the looper of the thread that constructs the listener, so
	 * the toast is shown there, whichever thread openVideo runs on.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VIDEO_NOT_EXIST:
				Method.showToast(R.string.video_not_exist, context);
				break;
			default:
				break;
			}
		}
	};

	public ShowVideoOnclick(ChatListAdapter adapter, ChatMessage chatMessage) {
		this.context = adapter.getContext();
		this.chatMessage = chatMessage;
	}

	@Override
	public void onClick(View v) {
		String originalImgName = chatMessage.getOriginalFile();
		final long size = chatMessage.getFileSize();
		if (!chatMessage.isChatFlag()) {
			showFileName = Method.getOVideoFile(context,
					chatMessage.getFileName());
			File file = new File(showFileName);
			// A local copy longer than size passes this check, but openVideo will neither play it
			// nor show a toast, because it needs an exact length match.
			if (file.exists() && file.length() >= size) {
				openVideo(showFileName, size);
			} else if (!SystemParams.getParams().isDownLoad()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("url", originalImgName);
				map.put("fileName", chatMessage.getFileName());
				map.put("dir", Method.createIdVideoDir(context));
				FileDownLoadAsyncTask asyncTask = new FileDownLoadAsyncTask(
						context, chatMessage);
				asyncTask.execute(map);
				asyncTask.setDownLoadFinish(new FileDownLoadAsyncTask.DownLoadFinish() {

					@Override
					public void finish() {
						openVideo(showFileName, size);
					}
				});
			}
		} else {
			openVideo(originalImgName, size);
		}
	}

	private void openVideo(String filePath, final long size) {
		File file = new File(filePath);
		if (file.exists()) {
			// A file shorter than expected, for example 3 of 5 MB, is silently ignored.
			if (file.length() == size) {
				Method.sendVideoPlayIntent(context, filePath, true);
			}
		} else {
			handler.sendEmptyMessage(VIDEO_NOT_EXIST);
		}
	}
}
