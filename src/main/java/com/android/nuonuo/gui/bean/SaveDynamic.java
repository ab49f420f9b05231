/*
 * Holds an unpublished post draft: title, text, the chosen pictures as Media, and a VideoInfo. The
 * list and video are stored by reference, so later changes to a list passed in also show up in the
 * draft.
 */
package com.android.nuonuo.gui.bean;

import java.util.List;

/**
 * 未发布的动态草稿
 */
public class SaveDynamic {

	private String title;// 标题
	private String content;// 内容
	private List<Media> medias;// 图片
	private VideoInfo video;// 视频

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<Media> getMedias() {
		return medias;
	}

	public void setMedias(List<Media> medias) {
		this.medias = medias;
	}

	public VideoInfo getVideo() {
		return video;
	}

	public void setVideo(VideoInfo video) {
		this.video = video;
	}
}
