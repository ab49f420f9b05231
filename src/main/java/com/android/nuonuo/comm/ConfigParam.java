package com.android.nuonuo.comm;

import android.os.Environment;

/**
 * 配置参数：本地存储目录、缩略图大小
 */
public class ConfigParam {

	/** 应用在SD卡上的目录，以"/"结尾 */
	public static String NUONUO_PATH = Environment.getExternalStorageDirectory().getPath() + "/NuoNuo/";

	/** 聊天、动态图片缩略图边长（dp） */
	public static int thumbnail_size = 120;

	/** 视频缩略图边长（dp） */
	public static int video_thumbnail_size = 150;

	/** 文件浏览中图片缩略图边长（px） */
	public static int file_thumbnail_size = 100;
}
