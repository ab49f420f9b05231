// Stand-in for JavaCV's com.googlecode.javacv.FrameRecorder (this old package is not served; its FFmpeg encoder is native).
// The recorder device's settings and operations; the app's gui.widget.NewFFmpegFrameRecorder does the recording.
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import java.nio.Buffer;

public abstract class FrameRecorder {
	protected String format;
	protected int imageWidth;
	protected int imageHeight;
	protected int audioChannels;
	protected int videoCodec;
	protected int videoBitrate;
	protected double frameRate;
	protected int audioCodec;
	protected int audioBitrate;
	protected int sampleRate;
	protected long timestamp;

	public void setFormat(String format) {
		this.format = format;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setVideoCodec(int videoCodec) {
		this.videoCodec = videoCodec;
	}

	public void setVideoBitrate(int videoBitrate) {
		this.videoBitrate = videoBitrate;
	}

	public void setFrameRate(double frameRate) {
		this.frameRate = frameRate;
	}

	/**
	 * This stub drops the quality, whereas JavaCV's FrameRecorder keeps it in a videoQuality field
	 * for its encoder.
	 */
	public void setVideoQuality(double videoQuality) {
	}

	public void setAudioCodec(int audioCodec) {
		this.audioCodec = audioCodec;
	}

	public void setAudioBitrate(int audioBitrate) {
		this.audioBitrate = audioBitrate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	/** The time of the next recorded frame, in microseconds. */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public abstract void start() throws Exception;

	public abstract void stop() throws Exception;

	public abstract void release() throws Exception;

	public abstract boolean record(IplImage image) throws Exception;

	public abstract boolean record(int sampleRate, Buffer... samples) throws Exception;

	public static class Exception extends java.lang.Exception {
		public Exception(String message) {
			super(message);
		}

		public Exception(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
