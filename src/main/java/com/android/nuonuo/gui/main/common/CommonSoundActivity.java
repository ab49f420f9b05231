/*
 * Base activity for a hold-to-talk voice recorder, with a helper that launches the camera or an
 * image picker. A press on the record button reaches startVoice, which shows a spinner and starts
 * recording an AMR file after 500 ms, along with a one-second timer and a 100 ms level meter.
 * While the finger moves, moveEvent flags and enlarges the delete and listen targets. upEvent,
 * called on release or after 59 seconds, stops everything, and sendSoundFile then deletes the
 * file, calls sendSound, or opens a listen page whose playback drives a progress ring and a
 * seconds counter. All timing runs through one Handler, and shared boolean flags pass the state
 * between stages; onClick, onTouch, handleMessahe, setEnabled and sendSound do nothing here and
 * can be overridden.
 */
package com.android.nuonuo.gui.main.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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

public class CommonSoundActivity extends CommonScrollActivity implements View.OnClickListener,View.OnTouchListener{
	protected Uri uri;
	protected File amrFile;
	protected ImageView recordBtn,delBtn,listenBtn,leftSoundAmplitude,rightSoundAmplitude,delImageview,listenImageview;
	protected RelativeLayout soundLayout,recordLayout,listenLayout,timeLayout;
	protected MediaRecorder lyAmr;
	protected MediaPlayer mediaPlayer;
	protected TextView soundHink,timeText,listenTime;
	protected CircleProgress roundProgress;
	protected Rect delRect,listenRect;
	/**
	 * isRecord blocks a second startVoice until stopSoundRecording clears it; isMove gates
	 * moveEvent; isCancelSend and isListen come from the finger position and decide the outcome in
	 * sendSoundFile; isPlay chooses between starting and stopping playback.
	 */
	protected boolean isRecord,isCancelSend,isMove,isListen,isPlay,isTimeOver;
	protected Button playBtn,cancelBtn,sendBtn;
	/**
	 * multiple is the resting scale of the delete and listen targets, and maxMultiple caps how far
	 * they grow as the finger nears them.
	 */
	protected float multiple=1f,maxMultiple=1.8f;
	/**
	 * fristTouchDistance is the radius within which the targets start growing; allProgress
	 * accumulates the ring's percentage, adding progress on each tick.
	 */
	protected double fristTouchDistance,allProgress=0d,progress=0d;
	/**
	 * time counts whole recorded seconds and later bounds playback; seconds counts elapsed
	 * playback seconds.
	 */
	protected int time=0,seconds;
	protected AnimationDrawable animationDrawable;
	protected View soundLine,bgView;
	/**
	 * Period in milliseconds of countProgressThread, which also sets how many ticks fill the ring.
	 */
	protected static final int playSpeed=200;
	protected String mineID;
	protected Intent intent;
	protected boolean isEnabled=true;

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * The Handler binds to the looper of the thread that builds the activity, so every Runnable
	 * posted here runs on the UI thread and can update views directly.
	 */
	protected Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			handleMessahe(msg);
		}
	};
	
	protected void handleMessahe(Message msg) {
		
	}
	
	/**
	 * Type 1 opens the camera and has it write to Method.getSaveImgFile; any other value opens an
	 * image picker. The type also serves as the request code for the result.
	 */
	protected void photoMethod(int type){
		if(type==1){
			intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Method.getSaveImgFile(this)));
		}else{
			intent=new Intent(Intent.ACTION_GET_CONTENT);
			intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
		}
		startActivityForResult(intent, type);
	}
	
	/**
	 * Must run once the layout with these ids is in place and before any other method here,
	 * because they all use these views without null checks.
	 */
	protected void initSoundView(){
		soundLayout=(RelativeLayout)findViewById(R.id.sound_layout);
		recordBtn=(ImageView)findViewById(R.id.record_btn);
		recordBtn.setOnTouchListener(this);
		delBtn=(ImageView)findViewById(R.id.del_btn);
		delImageview=(ImageView)findViewById(R.id.del_imageview);
		listenBtn=(ImageView)findViewById(R.id.listen_btn);
		listenImageview=(ImageView)findViewById(R.id.listen_imageview);
		soundLine=findViewById(R.id.sound_line);
		soundHink=(TextView)findViewById(R.id.sound_hink);
		leftSoundAmplitude=(ImageView)findViewById(R.id.amp_left_imageview);
		rightSoundAmplitude=(ImageView)findViewById(R.id.amp_right_imageview);
		timeText=(TextView)findViewById(R.id.time_textview);
		timeLayout=(RelativeLayout)findViewById(R.id.time_layout);
		roundProgress=(CircleProgress)findViewById(R.id.round_progress);
		playBtn=(Button)findViewById(R.id.play_btn);
		playBtn.setOnClickListener(this);
		cancelBtn=(Button)findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(this);;
		sendBtn=(Button)findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);
		listenTime=(TextView)findViewById(R.id.listen_time);
		recordLayout=(RelativeLayout)findViewById(R.id.record_layout);
		listenLayout=(RelativeLayout)findViewById(R.id.listen_layout);
		bgView=findViewById(R.id.bg_view);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	/**
	 * isMove is only true between startSoundRecording and upEvent, so moves during the 500 ms
	 * preparation are ignored. Coordinates must be screen coordinates, matching the rects from
	 * getLocationOnScreen.
	 */
	protected void moveEvent(int x, int y) {
		if(isMove){
			isTouchBtn(x, y);
			scaleBtnEvent(x, y);
		}
	}
	
	/**
	 * The two targets are tested independently. If they overlap, the listen hint overwrites the
	 * delete hint, and both flags can be true. With neither target hit, the timer shows instead of
	 * the hint.
	 */
	protected void isTouchBtn(int x, int y){
		boolean isTouch=false;
		if(isTouchDelRect(x, y)){
			isTouch=true;
			isCancelSend=true;
			soundHink.setText(getString(R.string.loosen_cancel_send));
			delBtn.setBackgroundResource(R.drawable.skin_aio_audio_panel_indicate_enter);
			delImageview.setImageResource(R.drawable.skin_aio_audio_panel_del_press);
		}else{
			isCancelSend=false;
			delBtn.setBackgroundResource(R.drawable.skin_aio_audio_panel_indicate_move_dist);
			delImageview.setImageResource(R.drawable.skin_aio_audio_panel_del_nor);
		}
		if(isTouchListenRect(x, y)){
			isTouch=true;
			isListen=true;
			soundHink.setText(getString(R.string.loosen_listen));
			listenBtn.setBackgroundResource(R.drawable.skin_aio_audio_panel_indicate_enter);
			listenImageview.setImageResource(R.drawable.skin_aio_audio_panel_listen_press);
		}else{
			isListen=false;
			listenBtn.setBackgroundResource(R.drawable.skin_aio_audio_panel_indicate_move_dist);
			listenImageview.setImageResource(R.drawable.skin_aio_audio_panel_listen_nor);
		}
		if(isTouch){
			
			isHiddenSoundHink(false);
		}else{
			
			isHiddenSoundHink(true);
		}
	}
	
	/**
	 * Scale grows linearly from multiple at fristTouchDistance toward the cap. Example: radius 200
	 * and distance 50 gives 1 + 150/200 = 1.75; distance 0 gives 2.0, clamped to 1.8. If the
	 * radius is 0, the first branch always runs, so there is no division by zero.
	 */
	protected void scaleBtnEvent(int x, int y){
		
		double delDistance=Math.sqrt(Math.pow(initDelRect().centerX()-x,2)+Math.pow(initDelRect().centerY()-y,2));
		if(delDistance>=fristTouchDistance){
			setScaleBtn(delBtn,multiple);
		}else{
			float scale=(float) (multiple+((fristTouchDistance-delDistance)/fristTouchDistance));
			if(scale>maxMultiple){
				scale=maxMultiple;
			}
			setScaleBtn(delBtn,scale);
		}
		
		double listenDistance=Math.sqrt(Math.pow(initListenRect().centerX()-x,2)+Math.pow(initListenRect().centerY()-y,2));
		if(listenDistance>=fristTouchDistance){
			setScaleBtn(listenBtn,multiple);
		}else{
			float scale=(float) (multiple+((fristTouchDistance-listenDistance)/fristTouchDistance));
			if(scale>maxMultiple){
				scale=maxMultiple;
			}
			setScaleBtn(listenBtn,scale);
		}
	}
	
	/**
	 * true shows the running timer, false shows the hint text.
	 */
	protected void isHiddenSoundHink(boolean isHidden){
		if(isHidden){
			soundHink.setVisibility(View.GONE);
			timeLayout.setVisibility(View.VISIBLE);
		}else{
			soundHink.setVisibility(View.VISIBLE);
			timeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Controls are disabled and the record button is shrunk to 0.8 while the spinner runs. A
	 * release within 500 ms reaches upEvent, which removes the pending recordThread so recording
	 * never starts.
	 */
	protected void startVoice(MotionEvent event) {
		if(!isRecord){
			isRecord=true;
			isTimeOver=false;
			setEnabled(false);
			isHiddenSoundHink(false);
			initFristDistance();
			setScaleBtn(recordBtn,0.8f);
			recordBtn.setBackgroundResource(R.drawable.skin_aio_audio_panel_speak_bg_press);
			prepareAnimation();
			handler.postDelayed(recordThread, 500);
		}
	}
	
	protected void setEnabled(boolean b){
		
	}
	
	Runnable recordThread=new Runnable() {
		@Override
		public void run() {
			initSoundRecording();
			startSoundRecording();
		}
	};
	
	/**
	 * Without an SD card, or if prepare/start throws, lyAmr is left null; the exception is only
	 * printed.
	 */
	@SuppressLint("InlinedApi")
	protected void initSoundRecording() {
		// Without an SD card nothing is touched and amrFile keeps its previous value.
		boolean sdcard=Method.isSdcard();
		try {
			if(sdcard){
				amrFile=new File(Method.createIdFileDir(this),mineID+"_"+System.currentTimeMillis()+".amr");
				// The recorder is reused after reset when one survives; otherwise a new one is
				// created.
				if(lyAmr==null){
					lyAmr=new MediaRecorder();
				}else{
					lyAmr.reset();
				}
				lyAmr.setAudioSource(MediaRecorder.AudioSource.MIC);
				lyAmr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				lyAmr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				lyAmr.setOutputFile(amrFile.getAbsolutePath());
				lyAmr.prepare();
				lyAmr.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(lyAmr!=null){
				lyAmr.release();
				lyAmr=null;
			}
		}
	}
	
	/**
	 * Runs even when initSoundRecording left lyAmr null, so the timer still counts while
	 * stopSoundRecording later takes its no-recorder branch.
	 */
	protected void startSoundRecording() {
		isCancelSend=false;
		isListen=false;
		isMove=true;
		showRecordBtn();
		setScaleBtn(recordBtn,1f);
		// animationDrawable is always set here because startVoice calls prepareAnimation before
		// scheduling this.
		if(animationDrawable.isRunning()){
			animationDrawable.stop();
		}
		soundHink.setCompoundDrawables(null, null, null, null);
		time=0;
		// The timer's first tick comes after a second, while the meter starts at once.
		handler.postDelayed(setSoundThread, 1000);
		handler.post(setSoundAmplitude);
		timeText.setText(getString(R.string.time));
		isHiddenSoundHink(true);
	}
	
	/**
	 * Each tick adds a second. After 59 increments the next tick ends recording itself, with
	 * isListen forced true so the clip opens on the listen page instead of being sent.
	 */
	Runnable setSoundThread=new Runnable() {
		@Override
		public void run() {
			if(time==59){
				isListen=true;
				isCancelSend=false;
				isTimeOver=true;
				upEvent();
			}else{
				time++;
				timeText.setText(setTime(time));
				handler.postDelayed(this, 1000);
			}
		}
	};
	
	Runnable setSoundAmplitude=new Runnable() {
		@Override
		public void run() {
			
			// Re-posting comes first, so the removeCallbacks below cancels that new post once time
			// reaches 59.
			handler.postDelayed(this, 100);
			if(time==59){
				handler.removeCallbacks(this);
			}
			if (lyAmr != null) {
				double ratio = getAmplitude();
				updateDisplay(ratio);
			}
		}
	};
	
	protected void prepareAnimation(){
		soundHink.setText(getString(R.string.prepare));
		Drawable drawable=getResources().getDrawable(R.anim.loading_progress_round);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		soundHink.setCompoundDrawables(drawable, null, null, null);
		// The drawable is read back from the TextView and cast so the spinner frames can be
		// started and later stopped.
		Drawable [] drawables=soundHink.getCompoundDrawables();
		animationDrawable=(AnimationDrawable) drawables[0];
		animationDrawable.start();
	}
	
	@SuppressLint("NewApi")
	protected void setScaleBtn(ImageView imageView,float scale){
		// On API levels above 11 the view's scale properties are set. Older levels use a centred
		// ScaleAnimation kept with fillAfter, which hiddenRecordBtn undoes with clearAnimation.
		if(Method.getAndroidSDKVersion()>11) {
			imageView.setScaleX(scale);
			imageView.setScaleY(scale);
		}else{
			Animation animation=new ScaleAnimation(scale, scale, scale, scale, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setFillAfter(true);
			imageView.startAnimation(animation);
		}
	}
	
	
	/**
	 * Measured from the record button's bottom-right corner. Example: button at (100,900),
	 * 200x200, delete centre (150,500): sqrt(150² + 600²) ≈ 618.5.
	 */
	protected void initFristDistance(){
		int []location=new int[2];
		recordBtn.getLocationOnScreen(location);
		int x=location[0];
		int y=location[1];
		fristTouchDistance=Math.sqrt(Math.pow(recordBtn.getWidth()+x-initDelRect().centerX(),2)+Math.pow(recordBtn.getHeight()+y-initDelRect().centerY(),2));
	}

	protected boolean isTouchDelRect(int touchX,int touchY){
		return initDelRect().contains(touchX, touchY);
	}
	
	/**
	 * The rect is computed on the first call and cached for the activity's life, so that call must
	 * come after layout or the rect has zero size.
	 */
	protected Rect initDelRect(){
		if(delRect==null){
			int []location=new int[2];
			delBtn.getLocationOnScreen(location);
			int x=location[0];
			int y=location[1];
			delRect=new Rect(x, y, x+delBtn.getWidth(), y+delBtn.getHeight());
		}
		return delRect;
	}
	
	protected boolean isTouchListenRect(int touchX,int touchY){
		return initListenRect().contains(touchX, touchY);
	}
	
	protected Rect initListenRect(){
		if(listenRect==null){
			int []location=new int[2];
			listenBtn.getLocationOnScreen(location);
			int x=location[0];
			int y=location[1];
			listenRect=new Rect(x, y, x+listenBtn.getWidth(), y+listenBtn.getHeight());
		}
		return listenRect;
	}
	
	/**
	 * Pending callbacks are removed first so no timer or meter tick runs after stopping. Visuals
	 * are reset next, and stopSoundRecording acts on the flags set during the move.
	 */
	protected void upEvent() {
		isMove=false;
		handler.removeCallbacks(recordThread);
		handler.removeCallbacks(setSoundThread);
		handler.removeCallbacks(setSoundAmplitude);
		soundHink.setText(getString(R.string.press_talk));
		isHiddenSoundHink(false);
		recordBtn.setBackgroundResource(R.drawable.skin_aio_audio_panel_speak_bg_nor);
		delBtn.setBackgroundResource(R.drawable.skin_aio_audio_panel_indicate_move_dist);
		delImageview.setImageResource(R.drawable.skin_aio_audio_panel_del_nor);
		listenBtn.setBackgroundResource(R.drawable.skin_aio_audio_panel_indicate_move_dist);
		listenImageview.setImageResource(R.drawable.skin_aio_audio_panel_listen_nor);
		setScaleBtn(delBtn,multiple);
		setScaleBtn(listenBtn,multiple);
		hiddenRecordBtn();
		stopSoundRecording();
	}
	
	/**
	 * MediaRecorder.stop throws when too little data was captured, for example on a very short
	 * press. That case is marked as cancelled so the file is deleted. The no-recorder branch
	 * restores the button and re-enables controls itself.
	 */
	protected void stopSoundRecording() {
		if(lyAmr!=null){
			try{
				lyAmr.stop();
			}catch(RuntimeException e){
				e.printStackTrace();
				isCancelSend=true;
			}
			lyAmr.release();
			lyAmr=null;
			sendSoundFile();
		}else{
			setScaleBtn(recordBtn,multiple);
			soundHink.setCompoundDrawables(null, null, null, null);
			setEnabled(true);
		}
		isRecord=false;
	}
	
	/**
	 * This local shadows the field. Controls stay disabled only when the listen page opens.
	 */
	protected void sendSoundFile() {
		boolean isEnabled=true;
		try {
			if(!isCancelSend){
				// Example: a release 0.8 s after recording started leaves time at 0, so the file
				// is deleted and a toast shown. This also keeps time at least 1 whenever the
				// listen page opens.
				if(time<1||amrFile==null||amrFile.length()<=0){
					deleteFile();
					Method.showToast(R.string.not_Lessthan_one, this);
				}else{
					if(!isListen){
						sendSound();
					}else{
						isEnabled=false;
						isJumpListenPage(true);
					}
				}
			}else{
				deleteFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			setEnabled(isEnabled);
		}
	}
	
	protected void sendSound(){
		
	}
	
	/**
	 * The listen page starts by showing the clip's full length.
	 */
	protected void isJumpListenPage(boolean isJump){
		if(isJump){
			listenTime.setText(setTime(time));
			listenLayout.setVisibility(View.VISIBLE);
			recordLayout.setVisibility(View.GONE);
		}else{
			listenLayout.setVisibility(View.GONE);
			recordLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The prefix depends on the digit count: 7 uses time_format_one, 42 uses time_format_tow.
	 */
	protected String setTime(int time){
		return String.valueOf(time).length()==1?getString(R.string.time_format_one)+time:getString(R.string.time_format_tow)+time;
	}
	
	protected void deleteFile() {
		if(amrFile!=null){
			amrFile.delete();
		}
	}
	
	protected void hiddenRecordBtn(){
		delImageview.setVisibility(View.INVISIBLE);
		delBtn.setVisibility(View.INVISIBLE);
		delBtn.clearAnimation();
		listenBtn.setVisibility(View.INVISIBLE);
		listenBtn.clearAnimation();
		listenImageview.setVisibility(View.INVISIBLE);
		soundLine.setVisibility(View.INVISIBLE);
	}
	
	protected void showRecordBtn(){
		delImageview.setVisibility(View.VISIBLE);
		delBtn.setVisibility(View.VISIBLE);
		listenBtn.setVisibility(View.VISIBLE);
		listenImageview.setVisibility(View.VISIBLE);
		soundLine.setVisibility(View.VISIBLE);
	}
	
	/**
	 * getMaxAmplitude gives the peak since its previous call, up to 32767, so the ratio ranges
	 * from 0 to about 21.8. Example: 4500 gives 3.0.
	 */
	public double getAmplitude() {
		if (lyAmr != null){
			return  (lyAmr.getMaxAmplitude()) / 1500.00 ;
		}else{
			return 0;
		}
	}
	
	/**
	 * The ratio is truncated to a level: 0–7 select images 1–8, and anything from 8 upward, a peak
	 * of 12000 or more, shows image 9.
	 */
	protected void updateDisplay(double signalEMA) {
		switch ((int) signalEMA) {
		case 0:
			leftSoundAmplitude.setImageResource(R.drawable.amp_left_1);
			rightSoundAmplitude.setImageResource(R.drawable.amp_right_1);
			break;
		case 1:
			leftSoundAmplitude.setImageResource(R.drawable.amp_left_2);
			rightSoundAmplitude.setImageResource(R.drawable.amp_right_2);
			break;
		case 2:
			leftSoundAmplitude.setImageResource(R.drawable.amp_left_3);
			rightSoundAmplitude.setImageResource(R.drawable.amp_right_3);
			break;
		case 3:
			leftSoundAmplitude.setImageResource(R.drawable.amp_left_4);
			rightSoundAmplitude.setImageResource(R.drawable.amp_right_4);
			break;
		case 4:
			leftSoundAmplitude.setImageResource(R.drawable.amp_left_5);
			rightSoundAmplitude.setImageResource(R.drawable.amp_right_5);
			break;
		case 5:
			leftSoundAmplitude.setImageResource(R.drawable.amp_left_6);
			rightSoundAmplitude.setImageResource(R.drawable.amp_right_6);
			break;
		case 6:
			leftSoundAmplitude.setImageResource(R.drawable.amp_left_7);
			rightSoundAmplitude.setImageResource(R.drawable.amp_right_7);
			break;
		case 7:
			leftSoundAmplitude.setImageResource(R.drawable.amp_left_8);
			rightSoundAmplitude.setImageResource(R.drawable.amp_right_8);
			break;
		default:
			leftSoundAmplitude.setImageResource(R.drawable.amp_left_9);
			rightSoundAmplitude.setImageResource(R.drawable.amp_right_9);
			break;
		}
	}
	
	/**
	 * Toggles playback on isPlay, which the play button handler is expected to call.
	 */
	protected void listenEvent(){
		if(!isPlay){
			playListen();
		}else{
			stopListen();
		}
	}
	
	/**
	 * Resets the ring and shows the total length again; it also runs automatically when the ring
	 * fills.
	 */
	protected void stopListen() {
		isPlay=false;
		handler.removeCallbacks(countProgressThread);
		handler.removeCallbacks(runningTimeThread);
		roundProgress.setMainProgress(0);
		listenTime.setText(setTime(time));
		playBtn.setBackgroundResource(R.drawable.listen_sound_btn);
		stopSound();
	}
	
	/**
	 * Stops only while still playing; always releases.
	 */
	protected void stopSound(){
		if(mediaPlayer!=null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}
	
	/**
	 * countProgress runs before playSound, so the ring and counter advance even if playback fails.
	 */
	protected void playListen(){
		isPlay=true;
		allProgress=0f;
		listenTime.setText(getString(R.string.time));
		seconds=0;
		playBtn.setBackgroundResource(R.drawable.stop_sound_btn);
		countProgress();
		playSound();
	}
	
	protected void playSound(){
		try {
			mediaPlayer=new MediaPlayer();
			mediaPlayer.setDataSource(amrFile.getAbsolutePath());
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void countProgress(){
		// Ticks needed = time×1000/playSpeed. Example: time 10 gives 50 ticks, so 2 percent per
		// tick fills the ring in about 10 s.
		progress=(double)100/((time*1000)/playSpeed);
		handler.post(countProgressThread);
		handler.postDelayed(runningTimeThread, 1000);
	}
	
	Runnable countProgressThread=new Runnable() {
		@Override
		public void run() {
			// The int cast truncates the shown percentage. Reaching 100 calls stopListen, which
			// also removes the post just made.
			allProgress+=progress;
			roundProgress.setMainProgress((int)allProgress);
			handler.postDelayed(this, playSpeed);
			if(allProgress>=100){
				handler.removeCallbacks(this);
				stopListen();
			}
		}
	};
	
	Runnable runningTimeThread=new Runnable() {
		@Override
		public void run() {
			// Counts up to time and then stops re-posting; stopListen removes it earlier if
			// playback is stopped.
			seconds++;
			listenTime.setText(setTime(seconds));
			handler.postDelayed(this, 1000);
			if(seconds==time){
				handler.removeCallbacks(this);
			}
		}
	};
}
