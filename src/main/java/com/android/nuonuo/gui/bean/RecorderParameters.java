/*
 * Default settings for video recording: AAC audio and H.264 video codec ids taken from
 * NewFFmpegFrameRecorder, 30 frames per second, 1,000,000 bit/s video, 96,000 bit/s audio sampled
 * at 44,100 Hz, quality 10, and an mp4 container. Only the audio bitrate and video quality can be
 * changed after construction.
 */
package com.android.nuonuo.gui.bean;

import com.android.nuonuo.gui.widget.NewFFmpegFrameRecorder;

/**
 * 录制视频的参数
 */
public class RecorderParameters {
	private int audioCodec = NewFFmpegFrameRecorder.AV_CODEC_ID_AAC;
	private int videoCodec = NewFFmpegFrameRecorder.AV_CODEC_ID_H264;
	private int videoFrameRate = 30;
	/**
	 * At 1,000,000 bits per second, each second of video is about 125,000 bytes.
	 */
	private int videoBitrate = 1000000;
	private int audioBitrate = 96000;
	private int audioSamplingRate = 44100;
	private int videoQuality = 10;
	private String videoOutputFormat = "mp4";

	public int getAudioCodec() {
		return audioCodec;
	}

	public int getVideoCodec() {
		return videoCodec;
	}

	public int getVideoFrameRate() {
		return videoFrameRate;
	}

	public int getVideoBitrate() {
		return videoBitrate;
	}

	public int getAudioBitrate() {
		return audioBitrate;
	}

	public void setAudioBitrate(int audioBitrate) {
		this.audioBitrate = audioBitrate;
	}

	public int getAudioSamplingRate() {
		return audioSamplingRate;
	}

	public int getVideoQuality() {
		return videoQuality;
	}

	public void setVideoQuality(int videoQuality) {
		this.videoQuality = videoQuality;
	}

	public String getVideoOutputFormat() {
		return videoOutputFormat;
	}
}
