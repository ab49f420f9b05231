/*
 * Records a video by holding a button down, with each press adding one segment, and returns the
 * resulting MP4 file to the caller. onCreate builds the views, then an AsyncTask picks the camera
 * id, creates and starts the FFmpeg recorder, and on the UI thread adds the CameraView and
 * ProgressView. Only after that are the button listeners attached. ProgressView reports when the
 * finish, record and delete buttons should change state; those reports go through a Handler, so
 * the buttons are changed by that Handler's looper. Touch events on the record button start and
 * stop segments. Leaving the activity finishes it, and a file under 1 KB is deleted on destroy.
 */
package com.android.nuonuo.gui.main.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.RecorderParameters;
import com.android.nuonuo.gui.widget.CameraView;
import com.android.nuonuo.gui.widget.NewFFmpegFrameRecorder;
import com.android.nuonuo.gui.widget.ProgressView;
import com.android.nuonuo.gui.widget.popup.GuidePopup;
import com.googlecode.javacv.FrameRecorder;

import java.io.File;

@SuppressLint("InlinedApi")
@SuppressWarnings("deprecation")
public class RecorderActivity extends Activity implements
		View.OnClickListener, View.OnTouchListener{
	private static final String CLASS_LABEL = "RecordActivity";

	public File file;
	public RelativeLayout surfaceLayout;
	private Button switchCameraBtn;
	private Button flashBtn;
	private Button recorderBtn;
	private Button finishBtn;
	private Button deleteBtn;
	private Button backBtn;
	private FrameLayout progressLayout;
	private CameraView cameraView;
	private ProgressView progressView;
	private RelativeLayout mainLayout;
	private PowerManager.WakeLock mWakeLock;
	private GuidePopup guidePopup;
	private SystemParams params;
	/**
	 * Set by setCamera to the last camera whose facing matches cameraSelection; it stays -1 if
	 * none matches or the API level is 8 or lower.
	 */
	public int defaultCameraId = -1;
	public int defaultScreenResolution = -1;
	/**
	 * Holds a Camera.CameraInfo facing value: 0 is the back camera and 1 the front; onClick swaps
	 * it.
	 */
	public int cameraSelection = 0;
	/**
	 * Makes sure the recorder is created and started only on the first run of the background task.
	 */
	private boolean initSuccess = false;
	public boolean isRecording;
	public boolean isRecordFinish;
	public int frameRate = 30;
	public int sampleRate = 44100;
	/**
	 * Microseconds per video frame, derived in initVideoRecorder from the frame rate.
	 */
	public long frameTime = 0L;
	public int screenWidth = 480;
	public int screenHeight = 800;
	private int currentResolution = 1;
	/**
	 * Volatile because it is assigned on the AsyncTask's worker thread and must be visible to
	 * threads that read it later.
	 */
	public volatile NewFFmpegFrameRecorder videoRecorder;
	
	protected static final int SET_FINISH_ENABLED = 0;
	protected static final int SET_RECORDER_ENABLED = 1;
	protected static final int SET_DELETE_ENABLED = 2;
	/**
	 * Each message carries a Boolean in obj; callers send only when the button's state really
	 * changes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			boolean isEnabled;
			switch (msg.what) {
			case SET_FINISH_ENABLED:
				isEnabled = (Boolean) msg.obj;
				finishBtn.setEnabled(isEnabled);
				break;
			case SET_RECORDER_ENABLED:
				isEnabled = (Boolean) msg.obj;
				// If the record button is turned off while it is held down, the current segment is
				// closed exactly as on ACTION_UP, so a press is never left open.
				if(!isEnabled && recorderBtn.isSelected()){
					isRecording = false;
					setBtnClickable(true);
					recorderBtn.setSelected(false);
					playProgress(false);
					cameraView.addVideoFrame();
				}
				recorderBtn.setEnabled(isEnabled);
				break;
			case SET_DELETE_ENABLED:
				isEnabled = (Boolean) msg.obj;
				deleteBtn.setEnabled(isEnabled);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_recorder_main);
		this.params = SystemParams.getParams();
		screenWidth = params.getWidth(this);
		screenHeight = params.getHeight(this);
		initUI();
		initCamera();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK, CLASS_LABEL);
		mWakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		
		// Any pause ends the activity, so recording never resumes after the screen is left; the
		// wake lock is released first.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Files under 1024 bytes are treated as holding no usable recording and are removed, which
		// covers a recorder started without any frames kept.
		if(file != null && file.length() < 1024)
			file.delete();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The guidePopup check keeps the guide from being shown twice when focus returns.
		if (hasFocus && guidePopup == null) {
			if (params.isFirstCamer(this)) {
				params.setFirstCamer(this);
				guidePopup = new GuidePopup(mainLayout, R.layout.guide_take_video);
				guidePopup.showAtLocation(mainLayout, 0, 0, 0);
			}
		}
	}
	
	private void initUI() {
		surfaceLayout = (RelativeLayout) findViewById(R.id.recorder_surface_parent);
		// 切换摄像头
		switchCameraBtn = (Button) findViewById(R.id.mx_topright);
		switchCameraBtn.setBackgroundResource(R.drawable.switch_camera_btn);
		PackageManager pm = getPackageManager();
		// The switch button stays hidden but still takes its place in the layout on devices
		// without a front camera.
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
			switchCameraBtn.setVisibility(Button.VISIBLE);
		} else {
			switchCameraBtn.setVisibility(Button.INVISIBLE);
		}
		// 闪光灯
		flashBtn = (Button) findViewById(R.id.mx_topright_btn);
		flashBtn.setBackgroundResource(R.drawable.ic_flash_close);
		flashBtn.setVisibility(Button.VISIBLE);
		
		recorderBtn = (Button) findViewById(R.id.recorder_btn);
		finishBtn = (Button) findViewById(R.id.recorder_finish_btn);
		// 删除
		deleteBtn = (Button) findViewById(R.id.delete_btn);
		backBtn = (Button) findViewById(R.id.mx_topleft);
		progressLayout = (FrameLayout) findViewById(R.id.progress_layout);
		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
	}
	
	private void initCamera(){
		new AsyncTask<String, Integer, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) {
				// Runs off the UI thread, so the camera lookup and recorder start do not block the
				// screen; the result only tells onPostExecute whether the lookup threw.
				boolean b = setCamera();
				if(!initSuccess){
					initSuccess = true;
					initVideoRecorder();
					startRecording();
				}
				return b;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if(result){
					cameraView = new CameraView(RecorderActivity.this);
					if (cameraView.getmCamera() != null) {
						surfaceLayout.removeAllViews();
						progressView = new ProgressView(RecorderActivity.this);
						FrameLayout.LayoutParams parames = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
						progressLayout.addView(progressView, parames);
						// The 500 ms delay postpones adding the preview and wiring the buttons, so
						// the user cannot press anything until the camera view is in place.
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// Height is scaled from the preview ratio, with width and height
								// swapped for the portrait screen: a 480-wide screen and a 640x480
								// preview give 480 times 640/480, which is 640 pixels.
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, 
										(int)(screenWidth * ((float)cameraView.previewWidth/(float)cameraView.previewHeight)));
								surfaceLayout.addView(cameraView, params);
								initEvent();
								initLister();
							}
						}, 500);
					}
				}
			}
		}.execute();
	}
	
	/**
	 * 初始化监听事件
	 */
	protected void initEvent() {
		switchCameraBtn.setOnClickListener(this);
		flashBtn.setOnClickListener(this);
		recorderBtn.setOnTouchListener(this);
		finishBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		// Delete and finish start disabled; ProgressView enables them through the listeners set in
		// initLister.
		deleteBtn.setEnabled(false);
		finishBtn.setEnabled(false);
	}

	/**
	 * 发送消息通知更新界面
	 */
	protected void initLister() {
		progressView.setFinishBtnLister(new ProgressView.FinishBtnLister() {

			@Override
			public void isEnabled(boolean enabled) {
				// Messages are sent only when the wanted state differs from the button's current
				// state, which keeps repeated reports from flooding the handler.
				if(enabled){
					if(!finishBtn.isEnabled()){
						sendMessage(SET_FINISH_ENABLED,enabled);
					}
				}else{
					if(finishBtn.isEnabled()){
						sendMessage(SET_FINISH_ENABLED,enabled);
					}
				}
			}
		});
		
		progressView.setRecorderBtnLister(new ProgressView.RecorderBtnLister() {
			
			@Override
			public void isEnabled(boolean enabled) {
				if(enabled){
					if(!recorderBtn.isEnabled()){
						sendMessage(SET_RECORDER_ENABLED, enabled);
					}
				}else{
					if(recorderBtn.isEnabled()){
						sendMessage(SET_RECORDER_ENABLED, enabled);
					}
				}
			}
		});
		
		progressView.setDeleteBtnLister(new ProgressView.DeleteBtnLister() {
			
			@Override
			public void isEnabled(boolean enabled) {
				if(enabled){
					if(!deleteBtn.isEnabled()){
						sendMessage(SET_DELETE_ENABLED, enabled);
					}
				}else{
					if(deleteBtn.isEnabled()){
						sendMessage(SET_DELETE_ENABLED, enabled);
					}
				}
			}
		});
	}
	private void sendMessage(int what,boolean b){
		// obtainMessage boxes the boolean as a Boolean in msg.obj, which handleMessage casts back.
		handler.sendMessage(handler.obtainMessage(what, b));
	}

	/**
	 * Looks up the camera matching the current selection; returns false if the query fails.
	 */
	@SuppressLint("NewApi")
	private boolean setCamera() {
		// Find the total number of cameras available
		boolean b = true;
		try {
			// Camera.getNumberOfCameras and CameraInfo need API level 9, so older devices keep the
			// current defaultCameraId.
			if (android.os.Build.VERSION.SDK_INT > 8) {
				int numberOfCameras = Camera.getNumberOfCameras();
				// Find the ID of the default camera
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				for (int i = 0; i < numberOfCameras; i++) {
					Camera.getCameraInfo(i, cameraInfo);
					// The loop does not stop at the first match, so with several cameras facing
					// the same way the last one wins.
					if (cameraInfo.facing == cameraSelection)
						defaultCameraId = i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}

	public void initVideoRecorder() {
		try {
			RecorderParameters recorderParameters = Method.getRecorderParameter(currentResolution);
			sampleRate = recorderParameters.getAudioSamplingRate();
			frameRate = recorderParameters.getVideoFrameRate();
			// Example: at 30 frames per second this gives 1000000 / 30 = 33333 microseconds per
			// frame.
			frameTime = (1000000L / frameRate);
			// A new file is named for each recording; it is the file that onDestroy may delete and
			// result reports.
			file = new File(Method.createIdVideoDir(RecorderActivity.this), Method.getFileName(RecorderActivity.this) + ".mp4");
			videoRecorder = new NewFFmpegFrameRecorder(
					file.toString(), 480, 480, 1);
			videoRecorder.setFormat(recorderParameters.getVideoOutputFormat());
			videoRecorder.setSampleRate(sampleRate);
			videoRecorder.setFrameRate(recorderParameters.getVideoFrameRate());
			videoRecorder.setVideoCodec(recorderParameters.getVideoCodec());// 编码视频格式
			videoRecorder.setVideoQuality(recorderParameters.getVideoQuality());

			videoRecorder.setAudioCodec(recorderParameters.getAudioCodec());// 编码音频格式
			videoRecorder.setVideoBitrate(recorderParameters.getVideoBitrate());// 设置视频比特率
			videoRecorder.setAudioBitrate(recorderParameters.getAudioBitrate());// 设置音频比特率
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void startRecording() {
		if (this.videoRecorder == null)
			return;
		try {
			// The recorder is started once, before any press; segments are then controlled through
			// isRecording and the CameraView.
			this.videoRecorder.start();
		} catch (FrameRecorder.Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mx_topright:// 切换前后摄像头
			cameraSelection = cameraSelection == 0 ? 1 : 0;
			// The old camera is released before the lookup so the new one can be opened; if
			// setCamera fails, no camera is reopened.
			cameraView.releaseCamera();
			if (setCamera()) {
				cameraView.initCamera();
				cameraView.create(cameraView.getHolder());
				// The flash button is hidden for the front camera; when going back to the rear
				// camera the torch is turned on again if flash was on.
				if (cameraSelection == 1) {
					this.flashBtn.setVisibility(Button.GONE);
				} else {
					this.flashBtn.setVisibility(Button.VISIBLE);
					if (cameraView.isFlashOn())
						cameraView.setFlash(Camera.Parameters.FLASH_MODE_TORCH);
				}
			}
			break;
		case R.id.recorder_finish_btn:
			cameraView.finishRecorder();
			break;
		case R.id.delete_btn:
			// Deleting takes two taps: the first marks the last segment in the progress bar, the
			// second removes it from the progress and from the camera data.
			if (deleteBtn.isSelected()) {
				deleteBtn.setSelected(false);
				progressView.deleteLastProgress();
				cameraView.deleteLastData();
			} else {
				deleteBtn.setSelected(true);
				progressView.setDrawDeleteProgress(true);
			}
			break;
		case R.id.mx_topleft:
			finish();
			break;
		case R.id.mx_topright_btn:
			// The icon is chosen from the state before isOpenFlash toggles it, so it shows the
			// state after the toggle.
			if (cameraView.isFlashOn()) {
				flashBtn.setBackgroundResource(R.drawable.ic_flash_close);
			} else {
				flashBtn.setBackgroundResource(R.drawable.ic_flash_auto);
			}
			cameraView.isOpenFlash();
			break;
		}
	}

	private void playProgress(boolean isStart) {
		if (progressView != null) {
			progressView.isStartProgress(isStart);
		}
		if (isStart) {
			// Saves the frame count at the start of each press, marking where the segment begins;
			// starting a new press also cancels a pending delete mark.
			cameraView.pressCountList.add(cameraView.mCount);
			if (deleteBtn.isSelected()) {
				deleteBtn.setSelected(false);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// The press time is stored on the CameraView when the finger goes down.
			cameraView.firstTime = System.currentTimeMillis();
			isRecording = true;
			setBtnClickable(false);
			recorderBtn.setSelected(true);
			playProgress(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 停止记录视频
			isRecording = false;
			setBtnClickable(true);
			recorderBtn.setSelected(false);
			playProgress(false);
			cameraView.addVideoFrame();
			break;
		}
		// Returning true consumes the DOWN event, which is needed for the view to get the matching
		// UP or CANCEL.
		return true;
	}
	/**
	 * Finish, delete and camera switch are made unclickable while a segment is being recorded.
	 */
	private void setBtnClickable(boolean b){
		this.finishBtn.setClickable(b);
		this.deleteBtn.setClickable(b);
		this.switchCameraBtn.setClickable(b);
	}
	
	public void result() {
        try {
			Intent intent = new Intent();
			// Path, name and length are read from the file at call time, so the size is whatever
			// has been written by then.
			intent.putExtra("filePath", file.getAbsolutePath());
			intent.putExtra("fileName", file.getName());
			intent.putExtra("fileSize", file.length());
			setResult(RESULT_OK, intent);
        	finish();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
