/*
 * Toggles playback of one chat voice message. The adapter holds the shared state: a single
 * MediaPlayer, the selected send id, the chat flag and the running AnimationDrawable, so only one
 * clip plays across the list at a time. A click with no player prepares this message. A click on
 * another message resets that row's icon by its view tag, stops it and prepares this one. A click
 * on the playing message stops it. Received messages (chat flag false) play from a file in the id
 * directory, downloaded first if absent, and sent messages play from their original file path.
 */
package com.android.nuonuo.gui.event;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.adapter.ChatListAdapter;
import com.android.nuonuo.gui.bean.ChatMessage;
import com.android.nuonuo.http.DownLoadSoundFile;
import com.android.nuonuo.http.DownLoadSoundFile.DownloadFinish;

import java.io.File;
import java.io.IOException;

public class ChatSoundOnclick implements OnClickListener {

	private ChatListAdapter adapter;
	private ChatMessage chatMessage;

	private Context context;

	private String path;

	private TextView textView;

	public ChatSoundOnclick(ChatListAdapter adapter,ChatMessage chatMessage,TextView textView) {
		this.adapter = adapter;
		context = adapter.getContext();
		this.chatMessage = chatMessage;
		this.textView = textView;
	}

	@Override
	public void onClick(View v) {
		if (adapter.getMediaPlayer()==null) {
			prepareSound();
		} else {
			if (!isCurrent()) {
				stopOtherSoundAnimation();
				stopSound();
				prepareSound();
			}else {
				stopSoundAnimation();
				stopSound();
			}
		}
	}
	
	/**
	 * True when the adapter's selected key equals this message's send id; every stop sets the key
	 * to "", so after a stop no message counts as current.
	 */
	private boolean isCurrent(){
		return adapter.getSelected().equals(chatMessage.getSendID());
	}
	
	private void prepareSound(){
		// The selection is set before any download starts, so the async callback can use isCurrent
		// to drop a result the user has already moved away from.
		adapter.setSelected(chatMessage.getSendID());
		// The flag is stored on the adapter so that stopOtherSoundAnimation can later tell which
		// side's icon to restore on this row.
		adapter.setChatFlag(chatMessage.isChatFlag());
		if (!chatMessage.isChatFlag()) {
			final File file = new File(Method.createIdFileDir(context), chatMessage.getFileName());
			// The file name comes from the message, so a name that resolves outside the id
			// directory (such as one with "../") is rejected: the selection is cleared and the
			// download-failure toast is shown.
			if (!isInsideDir(new File(Method.createIdFileDir(context), ""), file)) {
				adapter.setSelected("");
				Method.showToast(R.string.download_sound_file_fail, context);
				return;
			}
			if (file.exists()) {
				path = file.getAbsolutePath();
				playSound();
			}else {
				downFile(file);
			}
		}else {
			path = chatMessage.getOriginalFile();
			playSound();
		}
	}
	
	/**
	 * The separator is appended to the canonical directory so that a sibling such as "/x/ids2/a"
	 * does not pass a prefix test against "/x/ids"; an IOException during canonicalization counts
	 * as outside.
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

	private void downFile(final File file){
		DownLoadSoundFile.getDown().downLoad(file.getAbsolutePath(), chatMessage.getOriginalFile(), new DownloadFinish() {
			
			@Override
			public void finish(final boolean isSuccess) {
				// The result is posted to the adapter's handler, so playback and the toast run on
				// that handler's thread rather than the download's.
				adapter.handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (isSuccess) {
							// Plays only if this message is still selected; if the user clicked
							// elsewhere during the download, the file is kept but nothing plays.
							if (isCurrent()) {
								path = file.getAbsolutePath();
								playSound();
							}
						}else {
							if (isCurrent()) {
								adapter.setSelected("");
							}
							Method.showToast(R.string.download_sound_file_fail, context);
						}
					}
				});
			}
		});
	}
	
	private void playSound(){
		try {
			// A fresh player is stored on the adapter each time; stopSound releases it and sets it
			// to null, which is what onClick's null check depends on.
			adapter.setMediaPlayer(new MediaPlayer());
			adapter.getMediaPlayer().setDataSource(path);
			adapter.getMediaPlayer().prepare();
			adapter.getMediaPlayer().start();
			adapter.getMediaPlayer().setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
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
	
	private void stopSound(){
		adapter.setSelected("");
		// The stored AnimationDrawable may belong to a different row, so stopping it here ends
		// whichever animation is running.
		if (adapter.getSoundDrawable()!=null && adapter.getSoundDrawable().isRunning()) {
			adapter.getSoundDrawable().stop();
		}
		
		if (adapter.getMediaPlayer()!=null) {
			adapter.getMediaPlayer().stop();
			adapter.getMediaPlayer().release();
			adapter.setMediaPlayer(null);
		}
	}

	public void playSoundAnimation() {
		if (chatMessage!=null && textView!=null) {
			if (chatMessage.isChatFlag()) {
				Drawable drawable = context.getResources().getDrawable(R.anim.sound_right_gif);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				textView.setCompoundDrawables(null, null, drawable, null);
			}else {
				Drawable drawable = context.getResources().getDrawable(R.anim.sound_left_gif);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				textView.setCompoundDrawables(drawable, null, null, null);
			}
			
			// Only one side was set above, so exactly one non-null drawable is cast to
			// AnimationDrawable, stored on the adapter and started.
			Drawable[] drawables = textView.getCompoundDrawables();
			for (Drawable drawable2 : drawables) {
				if (drawable2!=null) {
					adapter.setSoundDrawable((AnimationDrawable) drawable2);
					adapter.getSoundDrawable().start();
				}
			}
		}
	}
	
	public void stopSoundAnimation() {
		if (chatMessage!=null && textView!=null) {
			if (chatMessage.isChatFlag()) {
				Drawable drawable = context.getResources().getDrawable(R.drawable.gxs);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				textView.setCompoundDrawables(null, null, drawable, null);
			}else {
				Drawable drawable = context.getResources().getDrawable(R.drawable.gxt);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				textView.setCompoundDrawables(drawable, null, null, null);
			}
		}
	}

	/**
	 * Finds the previously playing row by the view tag equal to the selected key and restores its
	 * icon using the chat flag recorded for it. It must run before stopSound clears the selection.
	 */
	public void stopOtherSoundAnimation(){
		if (!adapter.getSelected().equals("")) {
			TextView textView = (TextView) adapter.getListView().findViewWithTag(adapter.getSelected());
			// The row may be off screen, in which case findViewWithTag returns null and no icon is
			// reset.
			if (textView!=null) {
				if (adapter.isChatFlag()) {
					Drawable drawable = context.getResources().getDrawable(R.drawable.gxs);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					textView.setCompoundDrawables(null, null, drawable, null);
				}else {
					Drawable drawable = context.getResources().getDrawable(R.drawable.gxt);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					textView.setCompoundDrawables(drawable, null, null, null);
				}					
			}
		}
	}

}
