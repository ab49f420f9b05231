/*
 * Static lookup tables of drawable and string resource ids for the share menu, the extra chat
 * tools menu and a small image set.
 */
package com.android.nuonuo.gui.util;

import com.android.nuonuo.R;

public class ExpressUtil {
	/**
	 * Six icons whose order matches shareImageId_Text, so index i in one array labels index i in
	 * the other.
	 */
	public static int[] shareImageId() {
		return new int[] { R.drawable.s_nuonuo_logo, R.drawable.s_qq_logo,
				R.drawable.s_qzone, R.drawable.s_sina_logo,R.drawable.s_weixin_logo,R.drawable.s_friends_logo};
	}

	public static int[] shareImageId_Text() {
		return new int[] { R.string.nuonuo, R.string.qq, R.string.qzone,
				R.string.xl_wb,R.string.wx_wb,R.string.pyq_wb   };
	}
	/**
	 * Four icons, in the same order as the labels from moreText.
	 */
	public static int[] moreImageId() {
		return new int[] { R.drawable.chat_tool_camera_bg,
				R.drawable.chat_tool_photo_bg, R.drawable.chat_tool_video_bg,
				R.drawable.chat_tool_import_video_bg };
	}

	public static int[] moreText() {
		return new int[] {
			R.string.take_photo, R.string.photo, R.string.take_video,
				R.string.import_video };
	}
	public static int[] random_image(){
		return new int[]{R.drawable.image_1,R.drawable.image_2,
			R.drawable.image_3};
	}
}
