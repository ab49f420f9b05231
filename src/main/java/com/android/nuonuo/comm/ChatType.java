/*
 * Named int codes for message and notification kinds, a few negative status codes, and the send
 * state of a message.
 */
package com.android.nuonuo.comm;

public class ChatType {
    public static final int PUSH_MESSAGE = 1;
    public static final int ONE_COMMON_MESSAGE = 2;
    public static final int ONE_IMAGE_MESSAGE = 4;
    public static final int ONE_FILE_MESSAGE = 8;

    public static final int FILE_LOAD = 3;
    public static final int EXTRUSION_LINE = -2;
    public static final int AUTH_FAIL = -3;


    public static final int ADD_FANS = 10;// 有人加我粉
    public static final int DYNAMIC_COMMENT_REPLY = 11;// 动态评论回复
    public static final int SEND_DYNAMIC_TO_FANS = 12;// 发布动态通知粉丝
    public static final int BOOK_MESSAGE = 13;// 有预约通知

    public static final int ONE_SOUND_MESSAGE = 14;// 声音信息


    /**
     * Send states reuse 0 to 2, so SEND_FAIL equals PUSH_MESSAGE and SEND_LOAD equals
     * ONE_COMMON_MESSAGE; a bare int cannot tell the two groups apart.
     */
    public static final int SEND_SUCCESS = 0;
    public static final int SEND_FAIL = 1;
    public static final int SEND_LOAD = 2;


}
