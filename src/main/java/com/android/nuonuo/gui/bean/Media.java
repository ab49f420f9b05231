/*
 * Describes one picture or video with its remote address, thumbnail address and local file path,
 * plus the order in which it was picked. It implements Serializable so it can be put into an
 * Intent or Bundle.
 */
package com.android.nuonuo.gui.bean;

import java.io.Serializable;

/**
 * 媒体文件（图片、视频）：网络地址、缩略图地址、本地文件地址
 */
public class Media implements Serializable {

	/**
	 * Fixed version number for Java serialization. Changing it makes previously serialized
	 * instances fail to read.
	 */
	private static final long serialVersionUID = 1L;

	private long id;// 媒体id
	private String url;// 原图/文件地址
	private String thumbnailUrl;// 缩略图地址
	private String fileUrl;// 本地文件路径
	/**
	 * Order in which the item was chosen among the selected media.
	 */
	private int position;// 选择时的顺序

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
