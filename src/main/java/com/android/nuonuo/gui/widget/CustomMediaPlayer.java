/*
 * Wraps one Vitamio MediaPlayer so it can play a video into the views of a pager item, and
 * registers itself as every player and seek-bar listener. play(url, holder) binds that item's
 * views and calls play(), which resets the flags and calls prepare() unless a prepare is already
 * running. onPrepared then either prepares again for a newer url, or sizes the surface, starts
 * playback and begins a 500 ms handler loop that updates the time label and the seek bar.
 * stopPlayer() frees the player and sets isRelease, which the handler and onPrepared check before
 * tearing down through release(). onPrepared calls the prepared listener without a null check, so
 * setPreparedListener must be called before the first prepare completes.
 */
package com.android.nuonuo.gui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.main.activity.VideoSkillDetailAty;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

/**
 * @ClassName: CustomMediaPlayer
 * @Description: 封装视频播放的类
 */
public class CustomMediaPlayer implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener {

    /**
     * setSurfaceLayoutParams casts this to Activity, so the context passed in must be an Activity.
     */
    private Context mContext;
    private MediaPlayer mPlayer;
    private ImageButton mImgBtn_play;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mSurfaceView;
    private SeekBar mSkb_progress;
    private TextView mTv_totalTime;
    private TextView mTv_curTime;

    /**
     * The url most recently requested by play; mLastUrl holds the url whose prepare was started,
     * and onPrepared compares the two to detect a switch made during preparation.
     */
    private String mCurUrl;
    private boolean isPause;    //是否暂停
    private boolean isRelease;    //是否是释放资源
    /**
     * Stored by setSurfaceLayoutParams and reused by onPrepared and onVideoSizeChanged; any value
     * other than Configuration.ORIENTATION_LANDSCAPE takes the portrait sizing branch.
     */
    private int mScreenOrientation = 1;
    /**
     * Set only when a prepared video reports a nonzero size; it becomes the seek bar max and the
     * divisor of the handler's percent calculation.
     */
    private int mVideoDuration;    //视频显示总时长
    /**
     * Last seek bar value, used as the seek target when the user lets go of the bar.
     */
    private int mProgress;    //单击拖动条的进度
    private String mLastUrl;
    private ImageView mIv_thumb;
    private ProgressBar mPb_loading;
    /**
     * Lets the handler hide the loading spinner only once per play() call.
     */
    private boolean isFirstLoading = true;
    /**
     * Blocks a second prepare while one is in flight; cleared by onPrepared, onError and
     * stopPlayer.
     */
    private boolean isPreparing;
    /**
     * Set only when buffering paused a playing video, so BUFFERING_END resumes only in that case
     * and never starts a video the user paused.
     */
    private boolean needResume;
    private SystemParams params;

    private OnVideoPlayCompletedListener completedListener;
    private OnVideoPreparedListener preparedListener;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mPlayer != null) {
                if (isRelease) {
                    release();
                } else {
                    long curDuration = mPlayer.getCurrentPosition();
                    // Position is multiplied by 100 as a long before dividing, e.g. 30000 of
                    // 120000 gives 25; with no known duration the percent is 0, avoiding division
                    // by zero.
                    int curPercent = mVideoDuration > 0 ? (int) (curDuration * 100 / mVideoDuration) : 0;
                    // Once the play position is behind the player's buffer progress, the
                    // first-load spinner is hidden.
                    if (curPercent < mPlayer.getBufferProgress()) {
                        if (isFirstLoading) {
                            mPb_loading.setVisibility(View.GONE);
                            isFirstLoading = false;
                        }
                    }
                    mTv_curTime.setText(Method.toTime((int) curDuration));
                    mSkb_progress.setProgress((int) curDuration);
                    // Reschedules the next tick; this is what keeps the loop running.
                    mHandler.sendEmptyMessageDelayed(0, 500);
                }
            }
        }
    };


    /**
     * @param context
     */
    public CustomMediaPlayer(Context context) {
        mContext = context;
        // Supplies the screen width and height used to size the surface.
        params = SystemParams.getParams();
    }

    /**
     * 创建新的MediaPlayer
     */
    private void createPlayer() {
        // Every callback is wired to this object; if construction throws, the exception is only
        // printed and mPlayer stays null.
        try {
            mPlayer = new MediaPlayer(mContext);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnVideoSizeChangedListener(this);
            mPlayer.setOnBufferingUpdateListener(this);
            mPlayer.setOnInfoListener(this);
            mPlayer.setVideoQuality(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放指定地址的视频
     *
     * @param url    视频地址
     * @param holder
     */
    public void play(String url, final VideoSkillDetailAty.ViewPagerHolder holder) {
        // Stops the progress loop of the previous video before the views are rebound to a new
        // item.
        mHandler.removeMessages(0);
        // A null holder or empty url only shows a toast; the current player and bound views are
        // left unchanged.
        if (holder != null && !TextUtils.isEmpty(url)) {
            // Recreates the player after stopPlayer or release set it to null.
            if (mPlayer == null) {
                createPlayer();
            }
            mIv_thumb = holder.iv_thumb;
            mPb_loading = holder.pb_loading;
            mSurfaceView = holder.surfaceView;
            mImgBtn_play = holder.imgBtn_play;
            mSkb_progress = holder.sk_progress;
            mTv_totalTime = holder.tv_videoTotalDuration;
            mTv_curTime = holder.tv_videoCurDuration;
            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
            mSkb_progress.setOnSeekBarChangeListener(this);
            mCurUrl = url;
            play();
        } else {
            Method.showToast("视频有误，无法播放", mContext);
        }
    }

    /**
     * 准备播放视频
     */
    public void play() {
        // Needs play(url, holder) to have run first, since it uses the bound views and mCurUrl;
        // urls without "http" get a fixed prefix prepended.
        if (!mCurUrl.contains("http")) {
            mCurUrl = ":5818/nunu/" + mCurUrl;
        }
        isPause = false;
        isRelease = false;
        isFirstLoading = true;
        mPb_loading.setVisibility(View.VISIBLE);
        mImgBtn_play.setVisibility(View.GONE);
        mIv_thumb.setVisibility(View.GONE);
        // While a prepare is running, only mCurUrl changes here; onPrepared then sees mLastUrl
        // differ and prepares the new url.
        if (!isPreparing) {
            mLastUrl = mCurUrl;
            prepare();
        }
    }

    /**
     * reset returns the player to idle so setDataSource accepts a new url; prepareAsync returns at
     * once and the result arrives in onPrepared or onError.
     */
    private void prepare() {
        try {
            Method.LogStr("start prepare");
            mPlayer.reset();
            mPlayer.setDataSource(mCurUrl);
            mPlayer.setDisplay(mSurfaceHolder);
            isPreparing = true;
            mPlayer.prepareAsync();
            mPlayer.setScreenOnWhilePlaying(true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频准备完成
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Method.LogStr("onPrepared");
        if (mPlayer != null) {
            // A teardown requested while preparing is completed here instead of starting playback.
            if (isRelease) {
                release();
            } else {
                isPreparing = false;
                // The url was switched during preparation, so this result is discarded and the
                // newer url is prepared.
                if(!mLastUrl.equals(mCurUrl)){
                    //准备过程中切换了地址
                    mLastUrl = mCurUrl;
                    prepare();
                }else{
                    int width = mp.getVideoWidth();
                    int height = mp.getVideoHeight();
                    // A zero width or height means no video info; duration and layout are skipped
                    // but playback still starts.
                    if (width != 0 && height != 0) {
                        mVideoDuration = (int) mp.getDuration();
                        mSkb_progress.setMax(mVideoDuration);
                        mTv_totalTime.setText(Method.toTime(mVideoDuration));
                        setSurfaceLayoutParams(mScreenOrientation, false);
                    } else {
                        Method.LogStr("获取视频信息失败");
                    }
                    mPlayer.start();
                    // Starts the progress loop that the handler keeps alive.
                    mHandler.sendEmptyMessageDelayed(0, 500)
                    ;
                    preparedListener.onVideoPrepared();
                }
            }
        }
    }

    /**
     * 设置surfaceView的尺寸，可选择是否播放
     *
     * @param screenOrientation 屏幕方向
     * @param autoplay          是否播放
     */
    public void setSurfaceLayoutParams(int screenOrientation, boolean autoplay) {
        // The orientation is saved even when no views are bound yet, so the next prepare uses it.
        mScreenOrientation = screenOrientation;
        // A null play button means play(url, holder) has not bound any views yet, so nothing is
        // sized.
        if (mImgBtn_play != null) {
            int vWidth = mPlayer.getVideoWidth();
            int vHeight = mPlayer.getVideoHeight();
            mSurfaceHolder.setFixedSize(vWidth, vHeight);
            float fl = mContext.getResources().getDimension(R.dimen.video_height);
            int width, height;
            // In landscape the target box takes params' height as its width and params' width as
            // its height; in portrait it is full width by R.dimen.video_height.
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                width = params.getHeight((Activity) mContext);
                height = params.getWidth((Activity) mContext);
            } else {
                width = params.getWidth((Activity) mContext);
                height = (int) fl;
            }
            ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
            float per_width = 1f * width / vWidth;
            float per_height = 1f * height / vHeight;
            // The smaller scale fits the video inside the box while keeping its aspect ratio, e.g.
            // box 1080x600 with video 1280x720 gives 0.84375 and 0.8333, so height 600 and width
            // 1066.
            float min_per = Math.min(per_width, per_height);
            if (min_per == per_height) {
                layoutParams.height = height;
                layoutParams.width = (int) (vWidth * min_per);
            } else {
                layoutParams.height = (int) (vHeight * min_per);
                layoutParams.width = width;
            }
            mSurfaceView.setLayoutParams(layoutParams);
            mSurfaceView.setVisibility(View.VISIBLE);
            // 取消先前黑色的SurfaceView，重新设置画布
            mPlayer.setDisplay(mSurfaceHolder);
            if (autoplay) {
                start();
            }
        }
    }

    /**
     * 视频的缓冲信息，带3个参数 ，第一个what为缓冲状态
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering start pauses a playing video and shows the spinner; buffering end resumes only
        // if needResume was set, then hides the spinner and thumbnail. Returning true marks every
        // info event as handled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (mp.isPlaying()) {
                    mp.pause();
                    needResume = true;
                }
                mPb_loading.setVisibility(View.VISIBLE);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (needResume) {
                    needResume = false;
                    mp.start();
                }
                mPb_loading.setVisibility(View.GONE);
                mIv_thumb.setVisibility(View.GONE);
                break;
        }
        return true;
    }

    /**
     * 获取视频总时长
     *
     * @return 视频总时长
     */
    public long getDuration() {
        return mVideoDuration;
    }

    /**
     * 是否暂停
     *
     * @return
     */
    public boolean isPause() {
        return isPause;
    }

    /**
     * 是否播放
     *
     * @return
     */
    public boolean isPlaying() {
        // False when no player exists, e.g. after stopPlayer.
        return mPlayer != null ? mPlayer.isPlaying() : false;
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // isPause records the user's pause; start() clears it.
        if (mPlayer != null) {
            mPlayer.pause();
            isPause = true;
        }
    }

    /**
     * 继续播放或者重播
     */
    public void start() {
        // Used both to resume and to replay after completion; the display is attached again before
        // starting.
        if (mPlayer != null) {
            mPlayer.setDisplay(mSurfaceHolder);
            mPlayer.start();
            isPause = false;
        }
    }

    /**
     * 缓冲的百分比
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * 播放错误
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Resets the player to idle and clears the flags so a later play() can prepare again.
        Method.LogStr("player Error ---- what:" + what + ",extra:" + extra);
        if (mPlayer != null) {
            mPlayer.reset();
            isPause = false;
            isPreparing = false;
        }
        return false;
    }

    /**
     * 设置MediaPlayer属性
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int arg1, int arg2) {
        // Only acts when the size change belongs to the url being prepared; it repeats
        // onPrepared's duration and layout setup and starts playback.
        if (mPlayer != null && mLastUrl != null && mCurUrl != null) {
            if (mLastUrl.equals(mCurUrl)) {
                Method.LogStr("onVideoSizeChanged");
                int vHeight = mp.getVideoHeight();
                int vWidth = mp.getVideoWidth();
                if (vWidth != 0 && vHeight != 0) {
                    mVideoDuration = (int) mp.getDuration();
                    mSkb_progress.setMax(mVideoDuration);
                    mTv_totalTime.setText(Method.toTime(mVideoDuration));
                    setSurfaceLayoutParams(mScreenOrientation, false);
                    mPlayer.start();
                }
            }
        }
    }

    /**
     * 播放结束
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops the progress loop, shows the thumbnail and play button again and resets the bar to
        // 0 before notifying the listener.
        if (mPlayer != null) {
            Method.LogStr("onCompletion");
            mHandler.removeMessages(0);
            mIv_thumb.setVisibility(View.VISIBLE);
            mImgBtn_play.setVisibility(View.VISIBLE);
            mSkb_progress.setProgress(0);
            mPb_loading.setVisibility(View.GONE);
            if (completedListener != null) {
                completedListener.onVideoPlayCompleted();
            }
        }
    }

    /**
     * seekBar的拖动位置发生改变时
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Records every change, including the handler's updates, so after a drag it holds the
        // value where the user let go.
        mProgress = progress;
    }

    /**
     * seekBar开始拖动时
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * seekBar停止拖动时
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks the player to the last recorded bar value.
        mPlayer.seekTo(mProgress);
    }

    /**
     * Frees the player at once; with mPlayer null the next handler tick does nothing and does not
     * reschedule, ending the loop. isRelease stays true until the next play() clears it.
     */
    public void stopPlayer() {
        isRelease = true;
        isPreparing = false;
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Called from the handler and onPrepared when isRelease is set; clearing isRelease lets a
     * later play() run normally.
     */
    private void release() {
        if (mPlayer != null) {
            mHandler.removeMessages(0);
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            isPause = false;
            isRelease = false;
        }
    }

    public void setCompletedListener(OnVideoPlayCompletedListener listener) {
        this.completedListener = listener;
    }

    public void setPreparedListener(OnVideoPreparedListener listener) {
        this.preparedListener = listener;
    }

    public interface OnVideoPlayCompletedListener {
        void onVideoPlayCompleted();
    }

    public interface OnVideoPreparedListener {
        void onVideoPrepared();
    }
}
