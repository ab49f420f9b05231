/*
 * Holds fixed arrays of Android resource IDs for UI screens: share icons and their labels, chat
 * "more" tool icons and labels, three random images, and two video tab labels. Each call builds a
 * new array, so a caller may change it freely. Paired arrays line up by index, e.g. index 1 is
 * R.drawable.s_qq_logo in shareImageId() and R.string.qq in shareImageId_Text().
 */
package com.android.nuonuo.gui.util;

import com.android.nuonuo.R;

//一些数据的统一放置

public class DataUtil {
    //分享界面image的ID一些数据
    public static int[] shareImageId() {
        return new int[]{R.drawable.s_nuonuo_logo, R.drawable.s_qq_logo,
                R.drawable.s_qzone, R.drawable.s_sina_logo,
                R.drawable.s_weixin_logo, R.drawable.s_friends_logo};
    }
    //分享界面文字数据
    public static int[] shareImageId_Text() {
        return new int[]{R.string.nuonuo, R.string.qq, R.string.qzone,
                R.string.xl_wb, R.string.wx_wb, R.string.pyq_wb};
    }

    //更多功能图片数据
    public static int[] moreImageId() {
        // Same order as moreText(): take photo, photo, take video, import video.
        return new int[]{R.drawable.chat_tool_camera_bg, R.drawable.chat_tool_photo_bg,
                R.drawable.chat_tool_video_bg, R.drawable.chat_tool_import_video_bg};
    }

    //更多功能文字数据
    public static int[] moreText() {
        return new int[]{R.string.take_photo, R.string.photo,
                R.string.take_video, R.string.import_video};
    }

    //随机图片
    public static int[] random_image() {
        return new int[]{R.drawable.image_1, R.drawable.image_2,
                R.drawable.image_3};
    }

    //视频界面文字数据
    public static int[] videoText() {
        return new int[]{R.string.latest_video, R.string.hottest_video
        };
    }

}
