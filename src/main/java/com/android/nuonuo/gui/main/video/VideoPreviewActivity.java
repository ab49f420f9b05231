/*
 * Previews a local video received as a serialized VideoInfo in the "video" extra and, on send,
 * returns its path, name and size as the activity result. The player is created in surfaceCreated
 * or in onResume when the surface is still valid, and released in onPause and onDestroy. As in the
 * full player, play succeeds only after both onPrepared and onVideoSizeChanged have set their
 * flags. A play error goes through the handler, which disables the send button.
 */
package com.android.nuonuo.gui.main.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.ConfigParam;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.VideoInfo;
import com.android.nuonuo.http.BitmapLoader;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.MediaPlayer.OnVideoSizeChangedListener;

/**
 * 视频预览窗口
 *
 */
@SuppressLint("NewApi")
public class VideoPreviewActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, 
		OnCompletionListener, OnPreparedListener, OnVideoSizeChangedListener, OnErrorListener{
	
	protected static final int PLAY_ERROR = 0;
	
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	private MediaPlayer mediaPlayer;
	
	private Button backBtn;
	private Button sendBtn;
	private Button videoPlayBtn;
	
	private LinearLayout mainLayout;
	
	private VideoInfo video;
	
	/**
	 * Set by onVideoSizeChanged and onPrepared; play needs both, and doCleanUp clears both.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	
	private SystemParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!LibsChecker.checkVitamioLibs(this)) {
			return;
		}
		
		setContentView(R.layout.activity_video_preview);
		
		params = SystemParams.getParams();
		
		initIntent();
		
		initUI();
	}
	
	private void initIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra leaves video null; prepare then throws on getPath and posts
			// PLAY_ERROR.
			video = (VideoInfo) intent.getSerializableExtra("video");
		}
	}
	
	private void initUI() {
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		
		backBtn = (Button) findViewById(R.id.preview_cancel_btn);
		backBtn.setOnClickListener(this);
		
		sendBtn = (Button) findViewById(R.id.preview_send_btn);
		sendBtn.setOnClickListener(this);
		
		videoPlayBtn = (Button) findViewById(R.id.preview_play_btn);
		videoPlayBtn.setOnClickListener(this);
		
        surfaceView = (SurfaceView) findViewById(R.id.preview_surface_view);
        surfaceView.setOnClickListener(this);
        
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.RGBA_8888);  
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Rewinds but keeps the prepared player, so the play button replays it.
		mediaPlayer.seekTo(0);
		videoPlayBtn.setBackgroundResource(R.drawable.preview_play);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		prepare(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {}
	
	private void play() {
		// The first of the two prepared callbacks fails this check; the second starts playback, as
		// does the play button later.
		if (mediaPlayer != null && mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
    		videoPlayBtn.setBackgroundResource(R.drawable.preview_pause);
    		mediaPlayer.start();
		}
	}
	
	private void pause() {
    	if (mediaPlayer != null) {
			videoPlayBtn.setBackgroundResource(R.drawable.preview_play);
			mediaPlayer.pause();
		}
    }
	
	private void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	private void prepare(SurfaceHolder holder) {
		try {			
			// A null video or bad path throws here and ends in the catch below.
			mediaPlayer = new MediaPlayer(this);
			mediaPlayer.setDataSource(video.getPath());
			mediaPlayer.setDisplay(holder);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
		} catch (Exception e) {
			handler.sendEmptyMessage(PLAY_ERROR);
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preview_cancel_btn:
			this.finish();
			break;
			
		case R.id.preview_play_btn:
			// With no player (after onPause before preparing again) play finds it null and does
			// nothing.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
	    		pause();
	    	}else {
	    		play();
	    	}
			break;
			
		case R.id.preview_send_btn:
			send();
			break;
		}
	}
	
	private void send() {
		try {
			// videos larger than 10 MB are rejected
			if (video.getSize() > 10485760L) {
				Method.showToast(R.string.video_not_exceed_ten, VideoPreviewActivity.this);
			}else {
				// The MediaStore thumbnail is looked up by the video's id at MINI_KIND size.
				Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), video.getId(), MediaStore.Video.Thumbnails.MINI_KIND, null);
				BitmapLoader.setThumbnailMethod(VideoPreviewActivity.this, bitmap, video.getVideoName(), ConfigParam.video_thumbnail_size);
				// Returns the file details to the caller instead of sending anything itself.
				Intent data = new Intent();
				data.putExtra("filePath", video.getPath());
				data.putExtra("fileName", video.getVideoName());
				data.putExtra("fileSize", video.getSize());
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (width == 0 && height == 0) {
			handler.sendEmptyMessage(PLAY_ERROR);
		}else {
			mIsVideoSizeKnown = true;
			setSurfaceLayout(width,height);
			play();
		}
	}
	
	private void setSurfaceLayout(int width, int height) {
		holder.setFixedSize(width, height);
		// Only the screen width is used; height is scaled from it, e.g. 1280 by 720 on a 1080-wide
		// screen gives ratio 0.84375 and height 607.
		int screenWidth = params.getWidth(this);
		
		android.widget.LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
		lp.width = screenWidth;
		
		if (width == height) {
			lp.height = screenWidth;
			// Centering uses mainLayout's height, which reads zero before that view is laid out.
			lp.topMargin = mainLayout.getHeight() / 2 - screenWidth / 2;
		}else {
			float ratioH = (float) screenWidth / width;
			int newHeight = (int)(height * ratioH);
			lp.height = newHeight;
			lp.topMargin = mainLayout.getHeight() / 2 - newHeight / 2;
		}
		
		surfaceView.setLayoutParams(lp);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mIsVideoReadyToBePlayed = true;
		play();
	}
	
	private void doCleanUp() {
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}
	
	protected void onPause() {
		super.onPause();
		// Releases the player. Coming back recreates it through surfaceCreated or onResume.
		stop();
		doCleanUp();
	}

	protected void onResume() {
		super.onResume();
		// Covers a surface that survived the pause, where surfaceCreated will not fire again.
		if (mediaPlayer == null && holder != null && holder.getSurface() != null && holder.getSurface().isValid()) {
			prepare(holder);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		stop();
		doCleanUp();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		handler.sendEmptyMessage(PLAY_ERROR);
		return false;
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case PLAY_ERROR:
				// Disabling send keeps an unplayable video from being returned.
				sendBtn.setEnabled(false);
				Method.showToast(R.string.play_error_prompt, VideoPreviewActivity.this);
				break;

			default:
				break;
			}
		}
	};
}
