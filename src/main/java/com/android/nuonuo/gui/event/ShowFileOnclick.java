/*
 * Opens a chat file attachment in an external viewer chosen by MIME type. Sent messages (chat flag
 * true) open their original path directly. Received ones open a local copy, which is downloaded
 * first with FileDownLoadAsyncTask into the id directory when it is absent and no other download
 * is flagged as running. A missing file, or a name that resolves outside the id directory, shows
 * the file-not-exist toast through the handler.
 */
package com.android.nuonuo.gui.event;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.ChatListAdapter;
import com.android.nuonuo.gui.bean.ChatMessage;
import com.android.nuonuo.http.FileDownLoadAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ShowFileOnclick implements OnClickListener {

	protected static final int FILE_NOT_EXIST = 0x41;
	private Context context;
	private ChatMessage chatMessage;
	/**
	 * Selects the MIME type in openFile: 0 audio, 1 video, 2 image, 3 text, 5 package archive.
	 */
	private int fileType;
	private String showFileName;

	public ShowFileOnclick(ChatListAdapter adapter,ChatMessage chatMessage,int fileType) {
		context = adapter.getContext();
		this.chatMessage = chatMessage;
		this.fileType = fileType;
	}

	@Override
	public void onClick(View v) {
		String originalImgName = chatMessage.getOriginalFile();
		if (!chatMessage.isChatFlag()) {
			// The existence check uses the path from Method.getOFile, while the containment check
			// below joins the id directory with the raw file name.
			showFileName = Method.getOFile(context,
					chatMessage.getFileName());
			File file = new File(showFileName);
			if (file.exists()) {
				openFile(showFileName);
			} else {
				// While a download is flagged as running, a click on a missing file does nothing.
				if (!SystemParams.getParams().isDownLoad()) {
					if (!isInsideDir(new File(Method.createIdFileDir(context), ""),
							new File(Method.createIdFileDir(context), chatMessage.getFileName()))) {
						handler.sendEmptyMessage(FILE_NOT_EXIST);
						return;
					}
					// The task reads its inputs from this map under the keys "url", "fileName" and
					// "dir".
					Map<String,Object> map = new HashMap<>();
					map.put("url", originalImgName);
					map.put("fileName", chatMessage.getFileName());
					map.put("dir", Method.createIdFileDir(context));
					FileDownLoadAsyncTask asyncTask = new FileDownLoadAsyncTask(
							context, chatMessage);
					asyncTask.execute(map);
					// The listener is set after execute; finish opens whatever path showFileName
					// holds when it runs.
					asyncTask.setDownLoadFinish(new FileDownLoadAsyncTask.DownLoadFinish() {

						@Override
						public void finish() {
							openFile(showFileName);
						}
					});
				}
			}
		} else {
			openFile(chatMessage.getOriginalFile());
		}
	}

	/**
	 * The trailing separator stops a sibling directory that shares the prefix from passing; a
	 * failure to canonicalize counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void openFile(String filePath) {
		String type;
		switch (fileType) {
		case 0:
			type = "audio/*";
			break;
		case 1:
			type = "video/*";
			break;
		case 2:
			type = "image/*";
			break;
		case 3:
			type = "text/plain";
			break;
		case 5:
			type = "application/vnd.android.package-archive";
			break;

		default:
			type = "*/*";
			break;
		}

		Intent intent = new Intent();
		// NEW_TASK is needed to start an activity from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);

		File file = new File(filePath);

		// The file is checked again here, so a path that still does not exist shows a toast
		// instead of starting an activity.
		if (file.exists()) {
			intent.setDataAndType(Uri.fromFile(file), type);
			context.startActivity(intent);
		} else {
			handler.sendEmptyMessage(FILE_NOT_EXIST);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FILE_NOT_EXIST:
				Method.showToast(R.string.file_not_exist, context);
				break;

			default:
				break;
			}
		};
	};

}
