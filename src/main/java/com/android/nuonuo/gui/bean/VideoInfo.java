/*
 * One local video: id, display name, file path, size and duration. It is Serializable, so it can
 * be passed in an Intent, and it is the video type held by a SaveDynamic draft.
 */
package com.android.nuonuo.gui.bean;

import java.io.Serializable;

/**
 * 本地视频
 */
public class VideoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;// 视频id
	private String videoName;// 视频名
	private String path;// 视频路径
	private long size;// 视频大小
	private int time;// 视频时长

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
