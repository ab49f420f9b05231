// Stand-in for Vitamio's io.vov.vitamio.MediaPlayer (Vitamio, a native FFmpeg player, is not served by any repository).
// Hands every call on to android.media.MediaPlayer and its events back to the Vitamio-shaped listeners.
package io.vov.vitamio;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
	public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;

	/**
	 * Every call goes to the framework player, so only sources that android.media.MediaPlayer can
	 * open will play, where Vitamio decodes with its own FFmpeg build.
	 */
	private final android.media.MediaPlayer player = new android.media.MediaPlayer();
	private OnPreparedListener onPreparedListener;
	private OnCompletionListener onCompletionListener;
	private OnErrorListener onErrorListener;
	private OnVideoSizeChangedListener onVideoSizeChangedListener;
	private OnBufferingUpdateListener onBufferingUpdateListener;
	private OnInfoListener onInfoListener;
	private int bufferProgress;

	public MediaPlayer(Context context) {
		// The framework listeners stay in place and look up the current Vitamio listener on each event,
		// so listeners set after prepareAsync() still hear it.
		player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(MediaPlayer.this);
				}
			}
		});
		player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(MediaPlayer.this);
				}
			}
		});
		player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return onErrorListener != null && onErrorListener.onError(MediaPlayer.this, what, extra);
			}
		});
		player.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
				if (onVideoSizeChangedListener != null) {
					onVideoSizeChangedListener.onVideoSizeChanged(MediaPlayer.this, width, height);
				}
			}
		});
		player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
				bufferProgress = percent;
				if (onBufferingUpdateListener != null) {
					onBufferingUpdateListener.onBufferingUpdate(MediaPlayer.this, percent);
				}
			}
		});
		player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return onInfoListener != null && onInfoListener.onInfo(MediaPlayer.this, what, extra);
			}
		});
	}

	public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException,
			IllegalStateException {
		bufferProgress = 0;
		player.setDataSource(path);
	}

	public void setDisplay(SurfaceHolder holder) {
		player.setDisplay(holder);
	}

	public void prepareAsync() throws IllegalStateException {
		player.prepareAsync();
	}

	public void start() throws IllegalStateException {
		player.start();
	}

	public void pause() throws IllegalStateException {
		player.pause();
	}

	public void stop() throws IllegalStateException {
		player.stop();
	}

	public void release() {
		player.release();
	}

	public void reset() {
		bufferProgress = 0;
		player.reset();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public void seekTo(long msec) throws IllegalStateException {
		player.seekTo((int) msec);
	}

	public long getDuration() {
		return player.getDuration();
	}

	public long getCurrentPosition() {
		return player.getCurrentPosition();
	}

	public int getVideoWidth() {
		return player.getVideoWidth();
	}

	public int getVideoHeight() {
		return player.getVideoHeight();
	}

	/** The last percentage the framework player reported buffered. */
	public int getBufferProgress() {
		return bufferProgress;
	}

	/** Vitamio's decoding quality; the framework player has no such setting. */
	public void setVideoQuality(int quality) {
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		player.setScreenOnWhilePlaying(screenOn);
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		onVideoSizeChangedListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		onBufferingUpdateListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		onInfoListener = listener;
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}
}
