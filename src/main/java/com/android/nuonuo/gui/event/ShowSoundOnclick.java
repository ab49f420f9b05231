/*
 * Starts, switches or stops voice-message playback for one chat row. It shares one MediaPlayer,
 * the selected sender ID, that message's chat flag and the running animation drawable through the
 * adapter, so only one clip plays across all rows. A click compares the stored selection with this
 * message's sender ID to choose between starting, switching and stopping. Clips not sent by the
 * user play from a local cache file, which is downloaded first if absent; the download callback
 * checks the selection again before playing.
 */
package com.android.nuonuo.gui.event;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.adapter.ChatListAdapter;
import com.android.nuonuo.gui.bean.ChatMessage;
import com.android.nuonuo.http.DownLoadSoundFile;

import java.io.File;

/**
 * 播放语音选择点击
 * 
 */
public class ShowSoundOnclick implements View.OnClickListener {

	private ChatListAdapter adapter;
	private ChatMessage chatMessage;
	private Context context;
	private String path;
	private TextView textView;

	public ShowSoundOnclick(ChatListAdapter adapter, ChatMessage chatMessage,
			TextView textView) {
		this.adapter = adapter;
		this.context = adapter.getContext();
		this.chatMessage = chatMessage;
		this.textView = textView;
	}

	@Override
	public void onClick(View v) {
		if (adapter.getMediaPlayer() == null) {
			prepareSound();
		} else if (!isCurrent()) {
			// Must run before stopSound, because it finds the previous row through the adapter's
			// selection and chat flag, which stopSound clears.
			stopOtherSoundAnimation();
			stopSound();
			prepareSound();
		} else {
			// 将其停止
			stopSoundAnimation();
			stopSound();
		}
	}

	/**
	 * 是否是点的当前语音
	 * */
	private boolean isCurrent() {
		// Selection is keyed by sender ID, so two messages with the same sender ID count as the
		// same clip.
		return adapter.getSelected().equals(chatMessage.getSendID());
	}

	/**
	 * 准备播放语音
	 * */
	private void prepareSound() {
		// Selection is recorded before any download so the callback can tell whether the user has
		// since stopped or picked another clip.
		adapter.setSelected(chatMessage.getSendID());
		adapter.setChatFlag(chatMessage.isChatFlag());
		if (!chatMessage.isChatFlag()) {//不是自己发的语音
			// Only the last path segment of the message's file name is kept, inside the directory
			// from Method.createIdFileDir.
			File file = new File(Method.createIdFileDir(context),
					new File(chatMessage.getFileName()).getName());
			if (!file.exists()) {
				downFile(file);
				// Playback then resumes from the download callback instead of here.
				return;
			}
			path = file.getAbsolutePath();
		} else {
			path = chatMessage.getOriginalFile();
		}
		playSound();
	}

	/**
	 * 下载语音文件
	 * */
	private void downFile(final File file) {
		DownLoadSoundFile.getDown().downLoad(
				file.getAbsolutePath(),
				chatMessage.getOriginalFile(),
				new DownLoadSoundFile.DownloadFinish() {
					@Override
					public void finish(final boolean isSuccess) {
						// Posted to the adapter's handler so the player and the views are touched
						// on that handler's thread.
						adapter.handler.post(new Runnable() {
							@Override
							public void run() {
								if (isSuccess) {
									// After a stop or a click on another row during the download,
									// the selection no longer matches and nothing plays.
									if (isCurrent()) {
										// 判断是否还是当前
										path = file.getAbsolutePath();
										playSound();
									}
								} else {
									if (isCurrent()) {
										// The selection is cleared only if it still points here,
										// so a newer choice survives.
										adapter.setSelected("");
									}
									Method.showToast(
											R.string.download_sound_file_fail,
											context);
								}
							}
						});
					}
				});
	}

	/**
	 * 播放声音
	 * */
	private void playSound() {
		try {
			// The new player is stored before prepare, so the catch block's stopSound can release
			// it if setDataSource or prepare throws.
			adapter.setMediaPlayer(new MediaPlayer());
			adapter.getMediaPlayer().setDataSource(path);
			adapter.getMediaPlayer().prepare();
			adapter.getMediaPlayer().start();
			adapter.getMediaPlayer().setOnCompletionListener(
					new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							// A natural end resets the icon and shared state exactly as a manual
							// stop does.
							stopSoundAnimation();
							stopSound();
						}
					});
			playSoundAnimation();
		} catch (Exception e) {
			stopSoundAnimation();
			stopSound();
			Method.showToast(R.string.not_sound_file, context);
			e.printStackTrace();
		}
	}

	/**
	 * 停止声音
	 * */
	private void stopSound() {
		adapter.setSelected("");
		if (adapter.getSoundDrawable() != null
				&& adapter.getSoundDrawable().isRunning()) {
			adapter.getSoundDrawable().stop();
		}
		if (adapter.getMediaPlayer() != null) {
			// Releasing and nulling the player makes the next click take the prepare path.
			adapter.getMediaPlayer().stop();
			adapter.getMediaPlayer().release();
			adapter.setMediaPlayer(null);
		}
	}

	/**
	 * 播放动画
	 * */
	public void playSoundAnimation() {
		if (chatMessage == null || textView == null) {
			return;
		}
		Drawable drawable;
		if (chatMessage.isChatFlag()) {
			drawable = context.getResources().getDrawable(R.anim.sound_right_gif);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			textView.setCompoundDrawables(null, null, drawable, null);
		} else {
			drawable = context.getResources().getDrawable(
					R.anim.sound_left_gif);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			textView.setCompoundDrawables(drawable, null, null, null);
		}
		// Only the one drawable just set is non-null, so it alone is stored and started; the cast
		// expects the anim resources to inflate to AnimationDrawable.
		for (Drawable temp : textView.getCompoundDrawables()) {
			if (temp != null) {
				adapter.setSoundDrawable((AnimationDrawable) temp);
				adapter.getSoundDrawable().start();
			}
		}
	}

	/**
	 * 停止动画
	 * */
	public void stopSoundAnimation() {
		if (chatMessage == null || textView == null) {
			return;
		}
		Drawable drawable;
		if (chatMessage.isChatFlag()) {
			// Own messages get the static icon on the right and received ones on the left,
			// mirroring playSoundAnimation.
			drawable = context.getResources().getDrawable(R.drawable.gxs);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			textView.setCompoundDrawables(null, null, drawable, null);
		} else {
			drawable = context.getResources().getDrawable(R.drawable.gxt);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			textView.setCompoundDrawables(drawable, null, null, null);
		}
	}

	/**
	 * 停止上一条正在播放语音的动画
	 * */
	public void stopOtherSoundAnimation() {
		if (!adapter.getSelected().equals("")) {
			// Rows are looked up by sender-ID tag; the result is null when no visible row carries
			// that tag.
			TextView textView = (TextView) adapter.getListView().findViewWithTag(adapter.getSelected());
			if (textView != null) {
				Drawable drawable;
				// Uses the flag saved for the previous clip, not this message's flag, to pick the
				// side.
				if (adapter.isChatFlag()) {
					drawable = context.getResources().getDrawable(R.drawable.gxs);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					textView.setCompoundDrawables(null, null, drawable, null);
				} else {
					drawable = context.getResources().getDrawable(R.drawable.gxt);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					textView.setCompoundDrawables(drawable, null, null, null);
				}
			}
		}
	}
}
