/*
 * Integer codes for message and content kinds, followed by send-status and error codes. The kind
 * codes and the status codes reuse small numbers (SEND_SUCCESS is 0 like SINGLE_CHAT, and
 * SEND_FAIL and PUSH_MESSAGE are both 1), so a value only has a meaning alongside the field it
 * came from. Negative values mark the draft, offline-target, authentication and login-failure
 * cases.
 */
package com.android.nuonuo.comm;

public class NNType {
	public static final int SINGLE_CHAT=0;
	public static final int GROUP_CHAT=1;
	public static final int ONE_COMMON_MESSAGE=2;
	public static final int TEXT_AND_IMAGE=3;
	public static final int ONE_IMAGE_MESSAGE=4;
	public static final int UPLOAD_PHOTO=6;
	public static final int ONE_FILE_MESSAGE=8;//上传文件
	//玩转宅间
	public static final int DYNAMIC_TEXT=8; 
	public static final int DYNAMIC_IMG=9;   //图片 +文字
	public static final int ADD_FANS=10;     //加关注       
	public static final int DYNAMIC_COMMENT_REPLY=11;     //评论回复
	public static final int SEND_DYNAMIC_TO_FANS=12;         //发表动态消息
	public static final int BOOK_MESSAGE=13;         //约课消息
	
	public static final int ONE_SOUND_MESSAGE=14;         //一对一语音消息
	public static final int ONE_VIDEO_MESSAGE=15;         //一对一视频消息
	
	public static final int ACTIVITY_JUMP_LABEL=16;         //活动需要跳转至标签
	public static final int ACTIVITY_JUMP_LINK=17;         //跳转至连接
	public static final int DYNAMIC_VIDEO=18;         //宅间视频
	
	public static final int GROUP_IMAGE=19;         //群聊图片
	public static final int GROUP_SOUND=20;         //群聊语音
	public static final int GROUP_VIDEO=21;         //群聊视频
	
	public static final int GROUP_MESSAGE=22; 		//群聊陌生人（通知服务类消息）
	
	public static final int GROUP_PROMPT_MESSAGE=23;		//群聊消息
	public static final int PROMPT_MESSAGE=26;		//群单聊群功能
	
	public static final int INVITE_GROUP_MESSAGE=27;		//群邀请好友
	
	/**
	 * Declared after 27 but valued 25; the codes are not in declaration order, and 5, 7 and 24 are
	 * not assigned in this class.
	 */
	public static final int ADD_GROUP_MESSAGE=25;
	
	public static final int DYNAMIC_SOUND=28;         //宅间语音
	
	
	//己方消息对方接收状态
	//对方收到
	public static final int SEND_SUCCESS=0;
	//对方未收
	public static final int SEND_FAIL=1;
	//正在发送
	public static final int SEND_LOAD=2;
	//草稿
	public static final int DRAFT=-10000;
	
	//to频道对方不在线
	public static final int EXTRUSION_LINE=-2;
	//认证失败
	public static final int AUTH_FAIL=-3;
	
	//登录失败,账号密码不匹配
	public static final int LOGIN_FAIL=-9;
	
	//对方接收到推送
	public static final int PUSH_MESSAGE=1;
}
