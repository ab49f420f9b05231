/*
 * The object Gson fills when parsing a topic list reply. Each entry in data is one VideoTopicData.
 * The nested class has only getters because Gson sets its fields directly. Its label field is a
 * single comma-separated string that callers must split.
 */
package com.android.nuonuo.gui.bean;

import java.util.List;

/**
 * 视频技能话题列表（j83的返回，由Gson解析）
 */
public class VideoTopic {

	private List<VideoTopicData> data;// 话题

	public List<VideoTopicData> getData() {
		return data;
	}

	/**
	 * 一个话题：名称、浏览数、图片、标签（逗号分隔）
	 */
	public static class VideoTopicData {

		private String topic;// 话题名
		private String num;// 浏览数
		private String img;// 图片地址
		private String label;// 标签，逗号分隔

		public String getTopic() {
			return topic;
		}

		public String getNum() {
			return num;
		}

		public String getImg() {
			return img;
		}

		public String getLabel() {
			return label;
		}
	}
}
