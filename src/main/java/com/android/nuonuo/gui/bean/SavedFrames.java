/*
 * Pairs one captured OpenCV IplImage with its timestamp in microseconds. Both are fixed in the
 * constructor and read back through getters.
 */
package com.android.nuonuo.gui.bean;

import com.googlecode.javacv.cpp.opencv_core;

/**
 * 录制时保存的一帧图像和它的时间(微秒)
 */
public class SavedFrames {
	private opencv_core.IplImage iplImage;
	private long timeStamp;

	public SavedFrames(opencv_core.IplImage iplImage, long timeStamp) {
		this.iplImage = iplImage;
		this.timeStamp = timeStamp;
	}

	public opencv_core.IplImage getIplImage() {
		return iplImage;
	}

	public long getTimeStamp() {
		return timeStamp;
	}
}
