/*
 * Plays the video file named by the "path" intent extra on a SurfaceView using Vitamio's
 * MediaPlayer, with top and bottom control bars that slide out during playback and back in on a
 * tap. Each new surface triggers prepare, and playback starts only after both onPrepared and
 * onVideoSizeChanged have set their flags, so whichever callback comes second calls play
 * successfully. While playing, a ProgressThread runnable reposts itself on the handler every 500
 * ms to update the time text and seek bar; pause, stop and completion remove it. Saving copies the
 * file on a worker thread and reports through the same handler, which also shows the error toasts.
 */
package com.android.nuonuo.gui.main.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.widget.popup.CustomSavePopup;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.MediaPlayer.OnVideoSizeChangedListener;

import java.io.File;

public class VideoPlayActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, 
		OnSeekBarChangeListener, OnCompletionListener, OnPreparedListener, OnVideoSizeChangedListener, 
		OnErrorListener, OnBufferingUpdateListener {
	
	/**
	 * Message codes for handler; player errors use a separate literal code 100 that the handler
	 * also handles.
	 */
	protected static final int PLAY_ERROR = 0;
	protected static final int SAVE_VIDEO_SUCCESS = 1;
	protected static final int SAVE_VIDEO_FAIL = 2;
	
	private RelativeLayout top;
	private RelativeLayout bottom;
	private Button backBtn;
	private Button screenChangeBtn;
	private TextView titleText;
	private SeekBar videoSeekbar;
	private TextView progressTimeText;
	private TextView totalTimeText;
	private Button goeBtn;
	private Button videoPlayBtn;
	
	/**
	 * True while the bars are shown; only startExitAnimation and startEnterAnimation flip it, so a
	 * bar is never animated out or in twice in a row.
	 */
	private boolean isEnter = true;
	
	private Animation topEnterAnimation;
	private Animation topExitAnimation;
	private Animation bottomEnterAnimation;
	private Animation bottomExitAnimation;
	
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	private MediaPlayer mediaPlayer;
	/**
	 * Set by onVideoSizeChanged and onPrepared respectively; play needs both, and doCleanUp clears
	 * both.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	
	private CustomSavePopup savePopup;
	
	private ProgressThread progressThread;
	/**
	 * Last position read from the player, reused by ProgressThread for the seek bar.
	 */
	private int currentDuration;
	
	private SystemParams params;
	/**
	 * Lets initAnimation run only on the first window-focus gain.
	 */
	private boolean isFlag = true;
	
	/**
	 * Starts as portrait and is updated from onConfigurationChanged; setSurfaceLayout and the
	 * screen-change button read it.
	 */
	private int orientation = Configuration.ORIENTATION_PORTRAIT;

	private String path;
	private boolean isSave;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Returning here leaves the layout unset and every view field null.
		if (!LibsChecker.checkVitamioLibs(this)) {
			return;
		}
		
		setContentView(R.layout.activity_video_play);
		
		params = SystemParams.getParams(); 
		
		initIntent();
		
		initUI();
	}
	
	private void initIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			path = intent.getStringExtra("path");
			// A missing "isSave" extra counts as true, so the save button is shown.
			isSave = intent.getBooleanExtra("isSave", true);
		}
		
	}
	
	private void initUI() {
		top = (RelativeLayout) findViewById(R.id.top);
		bottom = (RelativeLayout) findViewById(R.id.bottom);
		
		backBtn = (Button) findViewById(R.id.mx_topleft);
		backBtn.setOnClickListener(this);
		
		screenChangeBtn = (Button) findViewById(R.id.screen_change_btn);
		screenChangeBtn.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(getString(R.string.video));
		
		videoPlayBtn = (Button) findViewById(R.id.video_play_btn);
    	videoPlayBtn.setOnClickListener(this);
		
		goeBtn = (Button) findViewById(R.id.mx_topright);
		goeBtn.setBackgroundResource(R.drawable.goe);
		goeBtn.setOnClickListener(this);
		if (isSave) {
			goeBtn.setVisibility(View.VISIBLE);
		}else {
			goeBtn.setVisibility(View.GONE);
		}
		
		progressTimeText = (TextView) findViewById(R.id.progress_time_text);
		totalTimeText = (TextView) findViewById(R.id.total_time_text);
		
		videoSeekbar = (SeekBar) findViewById(R.id.video_seekbar);
		videoSeekbar.setOnSeekBarChangeListener(this);
		
		surfaceView = (SurfaceView) findViewById(R.id.preview_surface_view);
		surfaceView.setOnClickListener(this);
        
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.RGBA_8888); 
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Bar heights are still zero before layout; waiting for first focus lets initAnimation
		// read real heights.
		if (hasFocus && isFlag) {
			isFlag = false;
			initAnimation();
		}
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        this.orientation = newConfig.orientation;
        if (mediaPlayer != null) {
        	int vWidth = mediaPlayer.getVideoWidth();
    		int vHeight = mediaPlayer.getVideoHeight();
    		// Zero dimensions mean the video size is not known yet, so the surface is left as is.
    		if (vWidth != 0 && vHeight != 0) {
    			setSurfaceLayout(vWidth, vHeight);
    		}
		}
    } 
    
    private void initAnimation() {
    	// Each bar slides by its own height: the top bar above the screen edge, the bottom bar
    	// below it.
    	topEnterAnimation = new TranslateAnimation(0F, 0F, -top.getHeight(), 0F);
    	setAnimation(topEnterAnimation);
    	
    	topExitAnimation = new TranslateAnimation(0F, 0F, 0F, -top.getHeight());
    	setAnimation(topExitAnimation);
    	
    	bottomEnterAnimation = new TranslateAnimation(0F, 0F, bottom.getHeight(), 0F);
    	setAnimation(bottomEnterAnimation);
    	
    	bottomExitAnimation = new TranslateAnimation(0F, 0F, 0F, bottom.getHeight());
    	setAnimation(bottomExitAnimation);
    }
    
    private void setAnimation(Animation animation) {
    	animation.setDuration(500);
        // Fill-after keeps a bar at its end position, so an exited bar stays hidden until the
        // enter animation runs.
        animation.setFillAfter(true);
    }
    
    private void startExitAnimation() {
    	// Bars hide only during playback and only once initAnimation has built the animations.
    	if (mediaPlayer != null && mediaPlayer.isPlaying()) {
    		if (topExitAnimation != null && bottomExitAnimation != null) {
    			if (isEnter) {
    				isEnter = false;
    				top.startAnimation(topExitAnimation);
    				bottom.startAnimation(bottomExitAnimation);
    			}
    		}
		}
    }
    
    private void startEnterAnimation() {
    	if (topEnterAnimation != null && bottomEnterAnimation != null) {
    		if (!isEnter) {
    			isEnter = true;
				top.startAnimation(topEnterAnimation);
				bottom.startAnimation(bottomEnterAnimation);
			}
		}
    }
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Runs for every created surface, so a surface rebuilt after leaving the screen gets a
		// fresh player.
		prepare();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	private void prepare() {
		try {			
			// Releases an old player in any state, and clears the readiness flags so a new player
			// cannot start on the flags of an old one.
			if (mediaPlayer != null) {
				// Removing the queued ProgressThread first keeps it from reading the player being
				// released.
				handler.removeCallbacks(progressThread);
				mediaPlayer.release();
				mediaPlayer = null;
			}
			doCleanUp();
			mediaPlayer = new MediaPlayer(this);
			mediaPlayer.setDataSource(path);
			mediaPlayer.setDisplay(holder);
			// Preparation is asynchronous; the listeners below deliver onPrepared and
			// onVideoSizeChanged, which each call play.
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			// A null or unreadable path ends here as a play-error toast, leaving mediaPlayer set
			// but never prepared.
			handler.sendEmptyMessage(PLAY_ERROR);
			e.printStackTrace();
		}
	}
	
	private void play() {
		// The first of onPrepared and onVideoSizeChanged to arrive fails this check; the second
		// one starts playback.
		if (mediaPlayer != null && mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
    		videoPlayBtn.setBackgroundResource(R.drawable.video_pause_bg);
    		mediaPlayer.start();
    		// removeCallbacks matches by instance, so the field must hold the runnable that was
    		// posted.
    		progressThread = new ProgressThread();
    		handler.post(progressThread);
    		startExitAnimation();
		}
	}
	
	private void pause() {
    	if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			videoPlayBtn.setBackgroundResource(R.drawable.video_play_bg);
			mediaPlayer.pause();
			// Dropping the pending update freezes the seek bar at the pause point.
			handler.removeCallbacks(progressThread);
		}
    }
	
	private void stop() {
		if (mediaPlayer != null) {
			handler.removeCallbacks(progressThread);
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mx_topleft:
			close();
			this.finish();
			break;
		
		case R.id.mx_topright:
			// The popup's cancel_btn and save_btn are handled by the cases below in this same
			// onClick.
			savePopup = new CustomSavePopup(v, VideoPlayActivity.this);
			savePopup.showAtLocation((View) findViewById(R.id.main_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
			
		case R.id.preview_surface_view:
			if (isEnter) {
				// Bars only slide out while playing; tapping when paused leaves them shown.
				startExitAnimation();
			}else {
				startEnterAnimation();
			}
			break;
		
		case R.id.screen_change_btn:
			// Picks the opposite of the orientation last recorded in the orientation field.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			startExitAnimation();
			break;
		
		case R.id.video_play_btn:		
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					pause();
				}else {
					play();
				}
			}else {
				// After close or onError the player is null, so this rebuilds it; playback then
				// starts from the prepared callbacks.
				prepare();
			}
			break;
			
		case R.id.cancel_btn:
			closePopup();
			break;
			
		case R.id.save_btn:
			save(path);
			break;
		}
	}
	
	private void save(final String path) {
		closePopup();
		// The copy runs off the UI thread; results go back through handler.
		new Thread(){
			public void run() {
				try {
					File source = new File(path);
					// A missing or zero-length source is reported as SAVE_VIDEO_FAIL; a null path
					// throws in new File and reaches the catch with the same result.
					if (source.exists() && source.length() > 0) {
						String suffix;
						// Keeps the extension only when the last dot follows the last slash:
						// "/a/b/clip.3gp" gives ".3gp", while "/a.b/clip" has its dot at 2 before
						// the slash at 4 and falls back to ".mp4".
						if (path != null && path.lastIndexOf(".") > path.lastIndexOf("/")) {
							suffix = path.substring(path.lastIndexOf("."), path.length());
						}else {
							suffix = ".mp4";
						}
						// The copy is named by the current time in milliseconds plus the suffix.
						File target = new File(Method.createSaveDir(), System.currentTimeMillis() + suffix);
						Method.writeToSd(source, target);
						handler.sendMessage(handler.obtainMessage(SAVE_VIDEO_SUCCESS, target.getAbsolutePath()));
					}else {
						handler.sendEmptyMessage(SAVE_VIDEO_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SAVE_VIDEO_FAIL);
				}
			};
		}.start();
	}
	
	private void closePopup() {
		if (savePopup != null && savePopup.isShowing()) {
			savePopup.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Releases the player once per press (repeats skipped), then passes the key to default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			close();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek; setProgress from ProgressThread arrives with fromUser false, so it
		// does not loop back into seekTo.
		if (fromUser && mediaPlayer != null) {
			mediaPlayer.seekTo(progress);
			setProgressTime();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	/**
	 * Used only as a Runnable posted on handler, so it runs on the UI thread.
	 */
	class ProgressThread extends Thread {
		@Override
		public void run() {
			
			if (mediaPlayer != null) {
				// Reposting before the work keeps the 500 ms loop going until removeCallbacks; it
				// ends on its own once mediaPlayer is null.
				handler.postDelayed(this, 500);
				setProgressTime();
				videoSeekbar.setProgress(currentDuration);
			}
		}
	}
	
	/**
	 * Requires a non-null mediaPlayer; each caller checks for it or runs from a player callback.
	 */
	public void setProgressTime() {
		currentDuration = (int) mediaPlayer.getCurrentPosition();
		progressTimeText.setText(Method.toTime(currentDuration));
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mIsVideoReadyToBePlayed = true;
		// Seek bar max equals the duration, so a progress value is a position passed straight to
		// seekTo.
		videoSeekbar.setMax((int) mediaPlayer.getDuration());
		totalTimeText.setText(Method.toTime((int) mediaPlayer.getDuration()));
		play();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// Zero by zero means no video picture; the size flag stays false, so play never starts.
		if (width == 0 && height == 0) {
			handler.sendEmptyMessage(PLAY_ERROR);
		}else {
			mIsVideoSizeKnown = true;
			setSurfaceLayout(width, height);
			play();
		}
	}
	
	private void setSurfaceLayout(int width, int height) {
		holder.setFixedSize(width, height);
		int screenWidth, screenHeight;
		// In landscape the two values from params are swapped.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenWidth = params.getHeight(this);
			screenHeight = params.getWidth(this);
		}else {
			screenWidth = params.getWidth(this);
			screenHeight = params.getHeight(this);
		}
		
		android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) surfaceView.getLayoutParams();

		// Square video: in landscape the side is the screen height, centered horizontally, e.g. a
		// 1920 by 1080 screen gives 1080 by 1080 with left margin (1920-1080)/2 = 420; in portrait
		// the side is the screen width, centered in the height below the status bar.
		if (width == height) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				layoutParams.width = screenHeight;
				layoutParams.height = screenHeight;
				layoutParams.topMargin = 0;
				layoutParams.setMargins((screenWidth - screenHeight) / 2, 0, 0, 0);
			}else {
				layoutParams.width = screenWidth;
				layoutParams.height = screenWidth;
				layoutParams.setMargins(0, (screenHeight - Method.getStatusBarHeight(this)) / 2 - screenWidth / 2, 0, 0);
			}
		}else {
			// Otherwise width fills the screen and height keeps the aspect: 640 by 360 on a
			// 1080-wide screen gives ratio 1.6875, height 607, and a top margin of half the free
			// height minus 303.
			layoutParams.width = screenWidth;
			float ratioH = (float) screenWidth / width;
			int newHeight = (int) (height * ratioH);
			layoutParams.height = newHeight;
			layoutParams.topMargin = (screenHeight - Method.getStatusBarHeight(this)) / 2 - newHeight / 2;
		}
		
		surfaceView.setLayoutParams(layoutParams);
	}
	
	private void doCleanUp() {
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Rewinds and resets the UI but keeps the prepared player and its flags, so the play
		// button replays without preparing again.
		handler.removeCallbacks(progressThread);
		mediaPlayer.seekTo(0);
		videoSeekbar.setProgress(0);
		setProgressTime();
		videoPlayBtn.setBackgroundResource(R.drawable.video_play_bg);
		startEnterAnimation();
	}
	
	protected void onPause() {
		super.onPause();
		// Only pauses; the player stays, though a surface recreated on return runs prepare again.
		pause();
	}

	protected void onDestroy() {
		super.onDestroy();
		close();
	}
	
	/**
	 * May run twice (back key, then onDestroy); stop's null check makes the second release a
	 * no-op.
	 */
	private void close() {
		if (surfaceView != null && surfaceView.getVisibility() == View.VISIBLE) {
			surfaceView.setVisibility(View.GONE);
		}
		stop();
		doCleanUp();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The player is released, so the next play-button press rebuilds it through prepare.
		stop();
		handler.sendEmptyMessage(100);
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
	}
	
	
	/**
	 * Created on the UI thread with the activity, so messages from the save thread are handled
	 * there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case PLAY_ERROR:
				Method.showToast(R.string.play_error_prompt, VideoPlayActivity.this);
				break;
				
			case 100:
				Method.showToast(R.string.error_net, VideoPlayActivity.this);
				break;
				
			case SAVE_VIDEO_SUCCESS:
				String savePath = (String) msg.obj;
				Method.uploadFileSD(VideoPlayActivity.this, savePath, R.string.save_video);
				break;
				
			case SAVE_VIDEO_FAIL:
				Method.showToast(getString(R.string.save_video_not_exist), VideoPlayActivity.this);
				break;

			default:
				break;
			}
		}
	};
}
