/*
 * Draws a recording progress bar on a SurfaceView from a background thread that redraws about
 * every 50 ms while the surface exists. While started, the bar grows with elapsed time so that it
 * spans the screen width after 120 seconds of running in total. Callers switch running on and off
 * with isStartProgress. Each start records the bar position as a segment boundary that
 * deleteLastProgress can roll back to. Optional listeners are told each frame whether finish and
 * record should be enabled, and told whether delete should be enabled when segments are stopped or
 * removed.
 */
package com.android.nuonuo.gui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProgressView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {

	private SurfaceHolder holder;
	private Context context;
	// 分辨率宽度
	private int screenWidth;
	// 当前进度
	private float currentProgress;
	// 每毫秒移动的距离
	private float averageProgress;
	// 循环标志位
	private volatile boolean flag = false;
	// 绘制线程
	private Thread renderThread;
	// 画笔
	private Paint breakPaint;
	// 画布
	private Canvas canvas;
	// 是否开始进度条
	private boolean isStart = false;
	// 闪烁的画笔
	private Paint flickerPaint;
	// 闪烁的频率
	int flickerNum = 20;
	// 闪烁的宽度
	private int flickerWidth;
	// 当前闪烁计数
	int currentNum = 0;
	// 进度条画笔
	private Paint progressPaint;
	// 删除键画笔
	private Paint deletePaint;
	// 时间标志位
	private long initTime;
	// 默认画笔
	private Paint paint;
	// x轴的回退数值
	private int breakProgress;
	// 是否绘制删除键的进度
	private boolean isDrawDeleteProgress;
	// 删除进度标志数组
	private List<Float> progressList;
	// 回退处画笔所在区域
	private Rect breakRect;
	// 结束录像监听
	private FinishBtnLister finishBtnLister;
	// 录像监听
	private RecorderBtnLister recorderBtnLister;
	// 删除键监听
	private DeleteBtnLister deleteBtnLister;

	/**
	 * All three constructors keep the context for colour lookups and run the same setup.
	 */
	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ProgressView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Reads the screen width once, so all progress maths is in pixels of the screen width, not the
	 * view's own width. Registering as the holder callback is what starts and stops the render
	 * thread.
	 */
	private void init() {
		DisplayMetrics outMetric = getResources().getDisplayMetrics();
		screenWidth = outMetric.widthPixels;
		holder = getHolder();
		holder.addCallback(this);
		// Callers add and remove segment starts while the render thread iterates over them;
		// CopyOnWriteArrayList iteration works on a snapshot and does not throw
		// ConcurrentModificationException.
		progressList = new CopyOnWriteArrayList<Float>();
		initView();
	}

	private void initView() {
		breakPaint = new Paint();
		flickerPaint = new Paint();
		progressPaint = new Paint();
		deletePaint = new Paint();
		paint = new Paint();
		progressPaint.setStyle(Style.FILL);
		progressPaint.setColor(context.getResources().getColor(
				R.color.light_blue));
		flickerPaint.setStyle(Style.FILL);
		flickerPaint.setColor(context.getResources()
				.getColor(R.color.white));
		breakPaint.setStyle(Style.FILL);
		breakPaint.setColor(context.getResources()
				.getColor(R.color.F92949B));
		deletePaint.setStyle(Style.FILL);
		deletePaint.setColor(context.getResources().getColor(
				R.color.f5a34ff));
		paint.setStyle(Style.FILL);
		paint.setColor(context.getResources().getColor(
				R.color.F29283A));
		// Pixels per millisecond, so the bar crosses the screen in 120000 ms; for example, a 1080
		// px wide screen gives 0.009 px/ms.
		averageProgress = (float) screenWidth / 120000;
		// X position reached after 4000 ms of recording, which is the minimum length before
		// finishing is allowed; with 1080 px this is (int)(0.009 * 4000) = 36.
		breakProgress = (int) (averageProgress * 4000);
		// Width of the blinking cursor drawn at the end of the bar while paused.
		flickerWidth = Method.dipChangePx(3, context);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		flag = true;
		// The minimum-length marker is a 2 dp wide strip ending at breakProgress; it is built here
		// because the measured height is known once the surface exists.
		breakRect = new Rect(breakProgress - Method.dipChangePx(2, context), 0, breakProgress,
				getMeasuredHeight());
		// A new thread is made for each surface; flag was set first so the loop in run does not
		// exit at once.
		renderThread = new Thread(this);
		renderThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing flag ends the loop, and join waits for the last frame so that nothing draws
		// onto a destroyed surface.
		flag = false;
		if (renderThread != null) {
			try {
				renderThread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt status that catching InterruptedException cleared.
				Thread.currentThread().interrupt();
			}
			renderThread = null;
		}
	}

	@Override
	public void run() {
		// Draws one frame roughly every 50 ms plus drawing time; flag is volatile so the change
		// made in surfaceDestroyed is seen here.
		while (flag) {
			drawView();
			threadSleep(50);
		}
	}

	private void drawView() {
		try {
			if (holder != null) {
				// lockCanvas can return null when the surface is not ready, and then nothing is
				// drawn.
				canvas = holder.lockCanvas();
				if (canvas != null) {
					canvas.drawColor(Color.BLACK);
					// Layers are drawn in order: background, minimum-length marker, filled bar,
					// paused cursor, pending-delete highlight, then segment markers, so later
					// layers paint over earlier ones.
					drawBg();
					drawBreak();
					drawProgress();
					drawFlicker();
					drawDeleteProgress();
					drawPressProgress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null) {
				// Posting the locked canvas in finally keeps the surface usable even if a draw
				// step throws.
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	private void drawPressProgress() {
		if (progressList.size() > 0) {
			for (Float i : progressList) {
				// Draws a 1 px wide mark at each segment start in the background colour, so
				// segments show as gaps in the bar.
				canvas.drawRect(i, 0, i + 1, getMeasuredHeight(), paint);
			}
		}
	}

	private void drawBg() {
		canvas.drawColor(context.getResources().getColor(R.color.F29283A));
	}

	private void drawBreak() {
		// The minimum-length marker is only shown until the bar reaches it.
		if (currentProgress <= breakProgress) {
			if (breakRect != null) {
				canvas.drawRect(breakRect, breakPaint);
			}
		}
	}

	private void drawProgress() {
		if (isStart) {
			// Advances by the time since the previous frame, not by a fixed step: at 0.009 px/ms a
			// 50 ms frame adds 0.45 px. The cap is checked before adding, so the bar can pass
			// screenWidth by one frame's step.
			if (currentProgress < screenWidth) {
				long curTime = System.currentTimeMillis();
				currentProgress = currentProgress + (curTime - initTime)
						* averageProgress;
			}
		} 
		// Finish is enabled once the bar has reached the 4000 ms mark. These listener calls run on
		// the render thread once per frame, repeating the same value.
		if (currentProgress >= breakProgress) {
			setFinishBtnEnabled(true);
		} else {
			setFinishBtnEnabled(false);
		}

		// Recording is disabled once the bar fills the screen width.
		if (currentProgress >= screenWidth) {
			setRecorderBtnEnabled(false);
		} else {
			setRecorderBtnEnabled(true);
		}
		canvas.drawRect(0, 0, (int) currentProgress, getMeasuredHeight(),
				progressPaint);
		// initTime is refreshed every frame, running or not, so when recording resumes only the
		// last gap between frames is counted and the paused time is not.
		initTime = System.currentTimeMillis();
	}

	private void setFinishBtnEnabled(boolean isEnable) {
		if (finishBtnLister != null) {
			finishBtnLister.isEnabled(isEnable);
		}
	}
	private void setRecorderBtnEnabled(boolean isEnable) {
		if (recorderBtnLister != null) {
			recorderBtnLister.isEnabled(isEnable);
		}
	}
	private void setDeleteBtnEnabled(boolean isEnable) {
		if (deleteBtnLister != null) {
			deleteBtnLister.isEnabled(isEnable);
		}
	}
	private void drawFlicker() {
		if (!isStart) {
					// Draws the cursor on one frame in every 20, about once a second at 50 ms per
					// frame: it draws when the counter is 0, and the counter then counts up to 20
					// and is reset to 0.
					if (currentNum % flickerNum == 0) {
						currentNum = 0;
						canvas.drawRect(currentProgress, 0, currentProgress + flickerWidth,
								getMeasuredHeight(), flickerPaint);
					}
			currentNum++;
		}
	}

	private void drawDeleteProgress() {
		if (isDrawDeleteProgress) {
			if (progressList.size() > 0) {
				// Highlights from the last segment start to the current end of the bar, which is
				// the part deleteLastProgress would remove.
				canvas.drawRect(progressList.get(progressList.size() - 1), 0,
						currentProgress, getMeasuredHeight(), deletePaint);
			}
		}
	}

	public void threadSleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starting records the current position as a new segment start and clears any pending delete
	 * highlight; stopping enables delete when at least one segment exists.
	 */
	public void isStartProgress(boolean isStart) {
		if (isStart) {
			isDrawDeleteProgress = false;
			float temp = currentProgress;
			progressList.add(temp);
		} else {
			if (progressList.size() > 0) {
				setDeleteBtnEnabled(true);
			}
		}
		this.isStart = isStart;
	}

	/**
	 * Rolls the bar back to the start of the last segment and drops that segment; for example,
	 * starts [0, 36, 90] with the bar at 150 leave the bar at 90 and starts [0, 36]. Does nothing
	 * on an empty list, and disables delete once the list becomes empty.
	 */
	public void deleteLastProgress() {
		if (progressList.size() > 0) {
			currentProgress = progressList.get(progressList.size() - 1);
			progressList.remove(progressList.size() - 1);
			if (progressList.size() == 0) {
				setDeleteBtnEnabled(false);
			}
			isDrawDeleteProgress = false;
		}
	}

	public FinishBtnLister getFinishBtnLister() {
		return finishBtnLister;
	}

	public void setFinishBtnLister(FinishBtnLister finishBtnLister) {
		this.finishBtnLister = finishBtnLister;
	}

	public RecorderBtnLister getRecorderBtnLister() {
		return recorderBtnLister;
	}

	public void setRecorderBtnLister(RecorderBtnLister recorderBtnLister) {
		this.recorderBtnLister = recorderBtnLister;
	}

	public DeleteBtnLister getDeleteBtnLister() {
		return deleteBtnLister;
	}

	public void setDeleteBtnLister(DeleteBtnLister deleteBtnLister) {
		this.deleteBtnLister = deleteBtnLister;
	}


	public boolean isDrawDeleteProgress() {
		return isDrawDeleteProgress;
	}

	public void setDrawDeleteProgress(boolean isDrawDeleteProgress) {
		this.isDrawDeleteProgress = isDrawDeleteProgress;
	}

	/**
	 * Each listener receives whether its button should be enabled.
	 */
	public interface FinishBtnLister {
		void isEnabled(boolean flag);
	}

	public interface RecorderBtnLister {
		void isEnabled(boolean flag);
	}

	public interface DeleteBtnLister {
		void isEnabled(boolean flag);
	}

}
