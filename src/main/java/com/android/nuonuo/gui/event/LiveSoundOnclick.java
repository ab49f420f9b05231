/*
 * Toggles playback of one audio item in a live-details list, sharing one MediaPlayer and a
 * selected key through the adapter so only one clip plays at a time. The key is the row position
 * joined with the media URL, so the same URL at two positions counts as two rows. Audio is cached
 * in the id directory under the MD5 of its URL and downloaded first if missing. No drawable is
 * changed here; the list is refreshed with notifyDataSetChanged instead.
 */
package com.android.nuonuo.gui.event;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.adapter.LiveDetailsAdapter;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.http.DownLoadSoundFile;
import com.android.nuonuo.http.DownLoadSoundFile.DownloadFinish;
import com.android.nuonuo.util.MD5Util;

import java.io.File;

public class LiveSoundOnclick implements OnClickListener {

	private LiveDetailsAdapter adapter;
	private Media media;

	private Context context;

	private String path;
	
	private int position;

	public LiveSoundOnclick(LiveDetailsAdapter adapter, Media media, int position) {
		this.adapter = adapter;
		context = adapter.getContext();
		this.media = media;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (adapter.getMediaPlayer() == null) {
			prepareSound();
		} else {
			if (!isCurrent()) {
				// A click on another row stops the current clip and starts this one; a click on
				// the playing row only stops it.
				stopSound();
				prepareSound();
			} else {
				stopSound();
			}
		}
	}

	private boolean isCurrent() {
		return adapter.getSelected().equals(
				position + media.getUrl());
	}

	private void prepareSound() {
		// The key is set before any download so the callback's isCurrent check can tell whether
		// the user moved on.
		adapter.setSelected(position + media.getUrl());
		// Hashing the URL gives a fixed-length file name that stays the same for the same URL.
		final File file = new File(Method.createIdFileDir(context), MD5Util.getMD5String(media
				.getUrl()));
		if (file.exists()) {
			path = file.getAbsolutePath();
			playSound();
		} else {
			downFile(file);
		}
	}

	private void downFile(final File file) {
		DownLoadSoundFile.getDown().downLoad(file.getAbsolutePath(),
				media.getUrl(), new DownloadFinish() {

					@Override
					public void finish(final boolean isSuccess) {
						adapter.getHandler().post(new Runnable() {

							@Override
							public void run() {
								if (isSuccess) {
									if (isCurrent()) {
										path = file.getAbsolutePath();
										playSound();
									}
								} else {
									// On failure stopSound clears the selection and the player
									// whichever row is current.
									stopSound();
									Method.showToast(
											R.string.download_sound_file_fail,
											context);
								}
							}
						});
					}
				});
	}

	private void playSound() {
		try {
			// The list is refreshed after the selection is set and before playback begins.
			adapter.notifyDataSetChanged();
			adapter.setMediaPlayer(new MediaPlayer());
			adapter.getMediaPlayer().setDataSource(path);
			adapter.getMediaPlayer().prepare();
			adapter.getMediaPlayer().start();
			adapter.getMediaPlayer().setOnCompletionListener(
					new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							stopSound();
						}
					});
		} catch (Exception e) {
			stopSound();
			Method.showToast(R.string.not_sound_file, context);
			e.printStackTrace();
		}
	}

	private void stopSound() {
		// The selection is cleared before the refresh on the last line, so no row matches the key
		// when the list redraws.
		adapter.setSelected("");
		if (adapter.getMediaPlayer() != null) {
			adapter.getMediaPlayer().stop();
			adapter.getMediaPlayer().release();
			adapter.setMediaPlayer(null);
		}
		adapter.notifyDataSetChanged();
	}
}
