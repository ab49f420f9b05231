/*
 * Drives a press-and-hold voice recorder panel inside the given Activity: it looks up the panel's
 * views, records microphone audio to an AMR file with MediaRecorder, and runs a seconds counter
 * and an amplitude meter as runnables on the shared Handler. startVoice marks a take as started
 * and shows a preparing animation; 500 ms later recordThread prepares the recorder and
 * startSoundRecording starts the timers. While the finger moves, moveEvent flags whether it is
 * over the delete or listen target and scales those targets. upEvent cancels every posted runnable
 * and stopSoundRecording ends the file, then deletes it, sends it or opens the listen layout,
 * based on the flags isCancelSend, isListen and the counter time.
 */
package com.android.nuonuo.gui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.widget.CircleProgress;

import java.io.File;

public class RecordUtil {
	private Button playBtn;
	private Button sendBtn;
	private Button cancelBtn;
	private ImageView recordBtn;
	private ImageView delBtn;
	private ImageView listenBtn;
	private ImageView leftSoundAmplitude;
	private ImageView rightSoundAmplitude;
	private ImageView listenImageview;
	private ImageView delImageview;
	private TextView soundHink;
	private TextView timeText;
	private TextView listenTime;
	private RelativeLayout soundLayout;
	private RelativeLayout listenLayout;
	private RelativeLayout timeLayout;
	private RelativeLayout recordLayout;
	private View soundLine;
	private View bgView;
	private Activity activity;
	private View.OnTouchListener touchListener;
	private View.OnClickListener clickListener;
	private AnimationDrawable animationDrawable;
	private Rect delRect;
	private Rect listenRect;
	/**
	 * Distance from recordBtn's bottom-right corner to the delete target's center, measured at
	 * press time; targets only grow when the finger is closer than this.
	 */
	private double fristTouchDistance;
	/**
	 * Normal scale for the targets; maxMultiple below caps how far they grow.
	 */
	private float multiple = 1.0f;
	private float maxMultiple = 1.8f;
	private boolean isMove;
	private boolean isCancelSend;
	private boolean isListen;
	private boolean isRecord;
	private boolean isTimeOver;
	/**
	 * Non-null only while a recorder exists; set to null after release or a failed start, which
	 * later steps read as "nothing recorded".
	 */
	private MediaRecorder lyAmr;
	private MediaPlayer mediaPlayer;
	/**
	 * Whole seconds recorded so far, 0 to 59, advanced by setSoundThread.
	 */
	private int time = 0;
	private int seconds;
	private double allProgress = 0;
	private double progress = 0;
	private CircleProgress roundProgress;
	private boolean isEnabled = true;
	private String mineID;
	private Handler handler;
	private File amrFile;
	private boolean isPlay;
	private static final int playSpeed = 200;

	/**
	 * Must run after the Activity's content holding these ids is set, because initSoundView looks
	 * the views up and attaches listeners straight away.
	 */
	public RecordUtil(Activity activity, Handler handler,
			View.OnTouchListener touchListener, View.OnClickListener clickListener,String mineID) {
		this.activity = activity;
		this.handler = handler;
		this.clickListener = clickListener;
		this.touchListener = touchListener;
		this.mineID=mineID;
		initSoundView();
	}

	/**
	 * The caller's touch listener receives recordBtn touches, and one click listener is shared by
	 * play, cancel and send.
	 */
	private void initSoundView() {
		soundLayout = (RelativeLayout) activity.findViewById(R.id.sound_layout);
		recordBtn = (ImageView) activity.findViewById(R.id.record_btn);
		delBtn = (ImageView) activity.findViewById(R.id.del_btn);
		delImageview = (ImageView) activity.findViewById(R.id.del_imageview);
		listenBtn = (ImageView) activity.findViewById(R.id.listen_btn);
		listenImageview = (ImageView) activity
				.findViewById(R.id.listen_imageview);
		soundLine = activity.findViewById(R.id.sound_line);
		soundHink = (TextView) activity.findViewById(R.id.sound_hink);
		leftSoundAmplitude = (ImageView) activity
				.findViewById(R.id.amp_left_imageview);
		rightSoundAmplitude = (ImageView) activity
				.findViewById(R.id.amp_right_imageview);
		timeText = (TextView) activity.findViewById(R.id.time_textview);
		timeLayout = (RelativeLayout) activity.findViewById(R.id.time_layout);
		roundProgress = (CircleProgress) activity
				.findViewById(R.id.round_progress);
		playBtn = (Button) activity.findViewById(R.id.play_btn);
		cancelBtn = (Button) activity.findViewById(R.id.cancel_btn);
		sendBtn = (Button) activity.findViewById(R.id.send_btn);
		listenTime = (TextView) activity.findViewById(R.id.listen_time);
		recordLayout=(RelativeLayout)activity.findViewById(R.id.record_layout);
		listenLayout=(RelativeLayout)activity.findViewById(R.id.listen_layout);
		bgView=activity.findViewById(R.id.bg_view);
		recordBtn.setOnTouchListener(touchListener);
		playBtn.setOnClickListener(clickListener);
		cancelBtn.setOnClickListener(clickListener);
		sendBtn.setOnClickListener(clickListener);
	}

	private void showRecordBtn() {
		delImageview.setVisibility(View.VISIBLE);
		delBtn.setVisibility(View.VISIBLE);
		listenBtn.setVisibility(View.VISIBLE);
		listenImageview.setVisibility(View.VISIBLE);
		soundLine.setVisibility(View.VISIBLE);
	}

	/**
	 * clearAnimation drops any fill-after ScaleAnimation left by setScaleBtn on older SDKs, which
	 * would otherwise keep the targets scaled.
	 */
	private void hiddenRecordBtn() {
		delImageview.setVisibility(View.INVISIBLE);
		delBtn.setVisibility(View.INVISIBLE);
        delBtn.clearAnimation();
		listenBtn.setVisibility(View.INVISIBLE);
		listenBtn.clearAnimation();
		listenImageview.setVisibility(View.INVISIBLE);
		soundLine.setVisibility(View.INVISIBLE);
	}

	/**
	 * isMove is true only between startSoundRecording and upEvent, so moves during the 500 ms
	 * start delay are ignored.
	 */
	private void moveEvent(int x, int y) {
		if (isMove) {
			isTouchBtn(x, y);
			scaleBtnEvent(x, y);
		}
	}

	/**
	 * Both flags are recomputed on every move, so sliding off a target clears it. If both
	 * rectangles held the point, the listen text would win because it is set last. Over no target,
	 * the timer is shown instead of the hint.
	 */
	private void isTouchBtn(int x, int y) {
		boolean isTouch = false;
		if (isTouchDelRect(x, y)) {
			isTouch = true;
			isCancelSend = true;
			soundHink.setText(activity.getString(R.string.loosen_cancel_send));
			delBtn.setBackgroundResource(R.drawable.skin_aio_audio_panel_indicate_enter);
			delImageview.setImageResource(R.drawable.skin_aio_audio_panel_del_press);
		} else {
			isCancelSend = false;
			delBtn.setBackgroundResource(R.drawable.skin_aio_audio_panel_indicate_move_dist);
			delImageview.setImageResource(R.drawable.skin_aio_audio_panel_del_nor);
		}
		if (isTouchListenRect(x, y)) {
			isTouch = true;
			isListen = true;
			soundHink.setText(activity.getString(R.string.loosen_listen));
			listenBtn.setBackgroundResource(R.drawable.skin_aio_audio_panel_indicate_enter);
			listenImageview.setImageResource(R.drawable.skin_aio_audio_panel_listen_press);
		} else {
			isListen = false;
			listenBtn.setBackgroundResource(R.drawable.skin_aio_audio_panel_indicate_move_dist);
			listenImageview.setImageResource(R.drawable.skin_aio_audio_panel_listen_nor);
		}
		if (isTouch) {
			isHiddenSoundHink(false);
		} else {
			isHiddenSoundHink(true);
		}
	}
	
	/**
	 * Each target's scale grows linearly as the finger nears its center: multiple + (d0 - d) / d0,
	 * capped at maxMultiple. With d0 = 200: d = 50 gives 1 + 150/200 = 1.75, d = 0 gives 2.0
	 * capped to 1.8, and d >= 200 stays 1.0.
	 */
	private void scaleBtnEvent(int x, int y) {
		double delDistance = Math.sqrt(Math.pow((initDelRect().centerX() - x),
				2.0)
				+ Math.pow((initDelRect().centerY() - y), 2.0));
		if (delDistance >= fristTouchDistance) {
			setScaleBtn(delBtn, multiple);
		} else {
			float scale = (float) (multiple + (fristTouchDistance - delDistance)
					/ fristTouchDistance);
			if (scale > maxMultiple) {
				scale = maxMultiple;
			}
			setScaleBtn(delBtn, scale);
		}
		double listenDistance = Math.sqrt(Math.pow(initListenRect().centerX()
				- x, 2.0)
				+ Math.pow((initListenRect().centerY() - y), 2.0));
		if (listenDistance >= fristTouchDistance) {
			setScaleBtn(listenBtn, multiple);
		} else {
			float scale = (float) (multiple + (fristTouchDistance - listenDistance)
					/ fristTouchDistance);
			if (scale > maxMultiple) {
				scale = maxMultiple;
			}
			setScaleBtn(listenBtn, scale);
		}
	}
	
	/**
	 * Exactly one of the hint text and the time layout is visible; true shows the timer.
	 */
	private void isHiddenSoundHink(boolean isHidden) {
		if (isHidden) {
			soundHink.setVisibility(View.GONE);
			timeLayout.setVisibility(View.VISIBLE);
		} else {
			soundHink.setVisibility(View.VISIBLE);
			timeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * isRecord blocks a second start until stopSoundRecording clears it. Posting recordThread with
	 * a delay lets a quick tap be cancelled by upEvent before any recorder starts, which then
	 * takes the no-recorder branch of stopSoundRecording.
	 */
	private void startVoice(MotionEvent event) {
		if (!isRecord) {
			isRecord = true;
			isTimeOver = false;
			isHiddenSoundHink(false);
			initFristDistance();
			setScaleBtn(recordBtn, 0.8F);
			recordBtn.setBackgroundResource(R.drawable.skin_aio_audio_panel_speak_bg_press);
			prepareAnimation();
			handler.postDelayed(recordThread, 500L);
		}
	}

	/**
	 * startSoundRecording runs even when initSoundRecording failed and left lyAmr null; the meter
	 * then skips updates, and release takes the no-recorder path.
	 */
	Runnable recordThread = new Runnable() {
		@Override
		public void run() {
			initSoundRecording();
			startSoundRecording();
		}
	};

	/**
	 * The cast assumes the loaded resource is an animation list. The drawable is kept so that
	 * startSoundRecording can stop it.
	 */
	private void prepareAnimation() {
		soundHink.setText(activity.getString(R.string.prepare));
		Drawable drawable = activity.getResources().getDrawable(
				R.anim.loading_progress_round);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		soundHink.setCompoundDrawables(drawable, null, null, null);
		Drawable[] drawables = soundHink.getCompoundDrawables();
		animationDrawable = (AnimationDrawable) drawables[0];
		animationDrawable.start();
	}

	/**
	 * Above SDK 11 the view's scale properties are set and persist until the next call. Otherwise
	 * a ScaleAnimation from scale to scale around the view's center, with fill-after, holds the
	 * scaled look.
	 */
	@SuppressLint("NewApi")
	private void setScaleBtn(ImageView button, float scale) {
		if (Method.getAndroidSDKVersion() > 11) {
			button.setScaleX(scale);
			button.setScaleY(scale);
		} else {
			Animation animation = new ScaleAnimation(scale, scale, scale, scale,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			animation.setFillAfter(true);
			button.startAnimation(animation);
		}
	}

	/**
	 * Uses recordBtn's bottom-right corner in screen coordinates. Example: button at (100, 800)
	 * sized 200x200 gives the corner (300, 1000); with the delete center at (150, 600) the
	 * distance is sqrt(150² + 400²) ≈ 427.
	 */
	private void initFristDistance() {
		int[] location = new int[2];
		recordBtn.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		fristTouchDistance = Math.sqrt(Math.pow((recordBtn.getWidth() + x - initDelRect().centerX()),
				2.0)
				+ Math.pow((recordBtn.getHeight() + y - initDelRect()
						.centerY()), 2.0));
	}

	private boolean isTouchDelRect(int touchX, int touchY) {
		return initDelRect().contains(touchX, touchY);
	}

	/**
	 * Computed once and cached, so later layout moves are not reflected. The first call, from
	 * initFristDistance at press time, needs delBtn already laid out.
	 */
	private Rect initDelRect() {
		if (delRect == null) {
			int[] location = new int[2];
			delBtn.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			delRect = new Rect(x, y, x + delBtn.getWidth(), y
					+ delBtn.getHeight());
		}
		return delRect;
	}

	private boolean isTouchListenRect(int touchX, int touchY) {
		return initListenRect().contains(touchX, touchY);
	}

	/**
	 * Same lazy screen-rectangle cache as initDelRect, for the listen target.
	 */
	private Rect initListenRect() {
		if (listenRect == null) {
			int[] location = new int[2];
			listenBtn.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			listenRect = new Rect(x, y, x + listenBtn.getWidth(), y
					+ listenBtn.getHeight());
		}
		return listenRect;
	}

	/**
	 * Ticks once a second, starting 1 s after recording begins. On the tick that finds time at 59,
	 * it forces a finish with isListen true and isCancelSend false, so the take opens the listen
	 * layout instead of being sent or cancelled.
	 */
	Runnable setSoundThread = new Runnable() {
		@Override
		public void run() {
			if (time == 59) {
				isListen = true;
				isCancelSend = false;
				isTimeOver = true;
				upEvent();
			} else {
				time++;
				timeText.setText(setTime(time));
				handler.postDelayed(this, 1000L);
			}
		}
	};

	/**
	 * Reposts itself every 100 ms before doing any work; once time is 59, removeCallbacks cancels
	 * that fresh repost and the meter stops.
	 */
	Runnable setSoundAmplitude = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(this, 100L);
			if (time == 59) {
				handler.removeCallbacks(this);
			}
			if (lyAmr != null) {	
				updateDisplay(getAmplitude());				
			}			
		}
	};

	/**
	 * All three runnables are removed first so no pending start, tick or meter update fires after
	 * the recorder is released. stopSoundRecording runs last because it reads the flags and time
	 * left by the move handling.
	 */
	private void upEvent() {	
		isMove = false;
		handler.removeCallbacks(recordThread);
		handler.removeCallbacks(setSoundThread);
		handler.removeCallbacks(setSoundAmplitude);
		soundHink.setText(activity.getString(R.string.press_talk));
		isHiddenSoundHink(false);
		recordBtn.setBackgroundResource(R.drawable.skin_aio_audio_panel_speak_bg_nor);
		delBtn.setBackgroundResource(R.drawable.skin_aio_audio_panel_indicate_move_dist);
		delImageview.setImageResource(R.drawable.skin_aio_audio_panel_del_nor);
		listenBtn.setBackgroundResource(R.drawable.skin_aio_audio_panel_indicate_move_dist);
		listenImageview.setImageResource(R.drawable.skin_aio_audio_panel_listen_nor);
		setScaleBtn(delBtn, multiple);
		setScaleBtn(listenBtn, multiple);
		hiddenRecordBtn();
		stopSoundRecording();
	}

	/**
	 * The file is named from mineID and the current milliseconds under the directory from
	 * Method.createIdFileDir. MediaRecorder needs this order: source, output format, encoder,
	 * output file, prepare, start. Any exception releases the recorder and nulls it. Without
	 * external storage nothing is started.
	 */
	@SuppressLint("InlinedApi")
	private void initSoundRecording() {
		boolean isEnabled = Method.isSdcard();
		try {
			if (isEnabled) {
				amrFile = new File(Method.createIdFileDir(activity),
						mineID+"_"
								+ System.currentTimeMillis() + ".amr");
				if (lyAmr == null)
					lyAmr = new MediaRecorder();
				else
					lyAmr.reset();
				lyAmr.setAudioSource(MediaRecorder.AudioSource.MIC);
				lyAmr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				lyAmr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				lyAmr.setOutputFile(amrFile.getAbsolutePath());
				lyAmr.prepare();
				lyAmr.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (lyAmr != null) {
				lyAmr.release();
				lyAmr = null;
			}
		}
	}

	/**
	 * time is reset before the first tick is posted 1 s later, while the meter starts at once.
	 */
	private void startSoundRecording() {
		isCancelSend = false;
		isListen = false;
		isMove = true;
		showRecordBtn();
		setScaleBtn(recordBtn, 1F);
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		soundHink.setCompoundDrawables(null, null, null, null);
		time = 0;
		handler.postDelayed(setSoundThread, 1000L);
		handler.post(setSoundAmplitude);
		timeText.setText(activity.getString(R.string.time));
		isHiddenSoundHink(true);
	}	

	/**
	 * MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for example
	 * when released right after start; that file is deleted. The recorder is released on both
	 * paths, and isRecord is cleared on every path so the next press can start.
	 */
	private void stopSoundRecording() {
		if (lyAmr != null) {
			boolean isStopped = true;
			try {
				lyAmr.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
				isStopped = false;
			}
			lyAmr.release();
			lyAmr = null;
			if (isStopped) {
				sendSoundFile();
			} else {
				deleteFile();
			}
		} else {
			setScaleBtn(recordBtn, multiple);
			soundHink.setCompoundDrawables(null, null, null, null);
		}
		isRecord = false;
	}

	/**
	 * A take lasting under one tick still has time 0 and is deleted with a toast. For example,
	 * releasing after 0.8 s gives time = 0, so the file is deleted. An empty file is treated the
	 * same way. A cancelled take is deleted, and a listen take opens the listen layout.
	 */
	private void sendSoundFile() {
		try {
			if (!isCancelSend) {
				 if (time >= 1 && amrFile != null && amrFile.length() > 0) {					 
					if (!isListen) {
						sendSound();
					} else {
						isJumpListenPage(true);
					}
				} else {
					deleteFile();
					Method.showToast(R.string.not_Lessthan_one, activity);
				}
			} else {
				deleteFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendSound() {
	}

	/**
	 * true shows the listen layout with the recorded duration and hides the record layout; false
	 * reverses this.
	 */
	private void isJumpListenPage(boolean isJump) {
		if (isJump) {
			listenTime.setText(setTime(time));
			listenLayout.setVisibility(View.VISIBLE);
			recordLayout.setVisibility(View.GONE);
		} else {
			listenLayout.setVisibility(View.GONE);
			recordLayout.setVisibility(View.VISIBLE);
		}
	}

	private void deleteFile() {
		if (amrFile != null) {
			amrFile.delete();
		}
	}

	/**
	 * Picks the prefix by digit count: 7 uses time_format_one followed by "7", and 42 uses
	 * time_format_tow followed by "42".
	 */
	private String setTime(int time) {
		return String.valueOf(time).length() == 1 ? activity
				.getString(R.string.time_format_one) + time : activity
				.getString(R.string.time_format_tow) + time;
	}
	
	/**
	 * getMaxAmplitude reports the peak since its previous call, so each 100 ms poll reads a fresh
	 * peak. Dividing by 1500 maps a peak of 4500 to 3.0.
	 */
	public double getAmplitude() {
		if (lyAmr != null)
			return (lyAmr.getMaxAmplitude() / 1500.0);
		else
			return 0;
	}

	/**
	 * The level is truncated to an int: 0 to 7 select frames 1 to 8, and anything from 8 up shows
	 * frame 9. For example, a peak of 13000 gives 13000 / 1500 ≈ 8.67, which shows frame 9.
	 */
	private void updateDisplay(double signalEMA) {
		switch ((int) signalEMA) {
		case 0:
			leftSoundAmplitude
					.setImageResource(R.drawable.amp_left_1);
			rightSoundAmplitude
					.setImageResource(R.drawable.amp_right_1);
			break;
		case 1:
			leftSoundAmplitude
					.setImageResource(R.drawable.amp_left_2);
			rightSoundAmplitude
					.setImageResource(R.drawable.amp_right_2);
			break;
		case 2:
			leftSoundAmplitude
					.setImageResource(R.drawable.amp_left_3);
			rightSoundAmplitude
					.setImageResource(R.drawable.amp_right_3);
			break;
		case 3:
			leftSoundAmplitude
					.setImageResource(R.drawable.amp_left_4);
			rightSoundAmplitude
					.setImageResource(R.drawable.amp_right_4);
			break;
		case 4:
			leftSoundAmplitude
					.setImageResource(R.drawable.amp_left_5);
			rightSoundAmplitude
					.setImageResource(R.drawable.amp_right_5);
			break;
		case 5:
			leftSoundAmplitude
					.setImageResource(R.drawable.amp_left_6);
			rightSoundAmplitude
					.setImageResource(R.drawable.amp_right_6);
			break;
		case 6:
			leftSoundAmplitude
					.setImageResource(R.drawable.amp_left_7);
			rightSoundAmplitude
					.setImageResource(R.drawable.amp_right_7);
			break;
		case 7:
			leftSoundAmplitude
					.setImageResource(R.drawable.amp_left_8);
			rightSoundAmplitude
					.setImageResource(R.drawable.amp_right_8);
			break;
		default:		
			leftSoundAmplitude
					.setImageResource(R.drawable.amp_left_9);
			rightSoundAmplitude
					.setImageResource(R.drawable.amp_right_9);
			break;
		}
	}
}
