/*
 * Shared constants: string status codes for file, download and group results, then int codes
 * grouped by use. The int groups cover the group notification mode, picture request codes, packet
 * direction, login source, timing values, binding kinds, booking states, message phases, and sound
 * and vibration switches. Values repeat across groups (many are 1 or 2), so each is meaningful
 * only within its own group.
 */
package com.android.nuonuo.comm;

public class Type {
	/**
	 * NOT_SDCARD and NOT_FIND_FILE are both "0", so a "0" result cannot show which case happened.
	 * Upload and download use the same pair: "2" for success and "1" for failure.
	 */
	public static final String NOT_SDCARD="0";
	public static final String NOT_FIND_FILE="0";
	public static final String FILE_UPLOAD_SUCCESS="2";
	public static final String FILE_UPLOAD_FAIL="1";
	public static final String DOWNLOAD_SUCCESS="2";
	public static final String DOWNLOAD_FAIL="1";
	public static final String FILE_SHIELD="3";
	public static final String NOT_ADD_GROUP="4";
	
	//群屏蔽
	public static final int GROUP_PROMPT=1;
	public static final int GROUP_NOT_PROMPT=2;
	public static final int GROUP_SHIELD=3;
	
	//带相机
	public static final int TAKE_PICTURE=1;
	//带相册
	public static final int CHOOSE_PICTURE=2;
	//裁剪图片
	public static final int CROP_PICTURE=3;
	//发送图片
	public static final int SEND_PICTURE=4;
	//涂鸦结果
	public static final int PAINT_RESULT=5;
	
	//http 请求
	public static final int REQUEST_PACKET=1;
	//http 响应
	public static final int MESSAGE_PACKET=2;
	
	/**
	 * Login source codes run from 0 to 3, with ordinary account login as 0.
	 */
	public static final int COMMON_LOGIN=0;
	public static final int QQ_LOGIN=1;
	public static final int XL_LOGIN=2;
	public static final int WX_LOGIN=3;
	
	public static final int PHOTO_TIME=2000;
	//连接socket间隔时间
	public static final int SOCKET_TIME=3000;
	
	/**
	 * SOCKET_CONNECT and SOCKET_BREAK are 1 and 2, the same numbers as REQUEST_PACKET and
	 * MESSAGE_PACKET, so the surrounding context must tell them apart.
	 */
	public static final int SOCKET_CONNECT=1;
	
	public static final int SOCKET_BREAK=2;
	
	public static final int CATEGORY=1;
	
	public static final int TEACHING=2;
	
	public static final int AREA=3;
	public static final int LEVEL_TWO=10000;
	
	
	//绑定QQ
	public static final int BINDING_QQ = 1;
	//绑定喵喵信博号
	public static final int BINDING_BLOG = 2;
	//绑定微信号
	public static final int BINDING_WX = 3;
	//绑定手机号
	public static final int BINDING_PHONE = 4;
	//绑定邮箱号
	public static final int BINDING_EMAIL = 5;
	
	//约课请求
	public static final int BOOK_ACT_REQUEST = 0;
	//接受约课
	public static final int BOOK_ACT_SUCCESS = 100;
	//拒绝约课
	public static final int BOOK_ACT_REFUSE = 101;
	//终止约课
	public static final int BOOK_ACT_STOP = 102;
	//约课逾期无应答
	public static final int BOOK_ACT_EXPIRE = 103;
	//主动撤销约课
	public static final int BOOK_ACT_REVOKE = 104;
	
	public static final int SOUND_RECORDING_TIME=59;
	
	//接收上线消息
	public static final int ONLINE_MSG = 0;
	//接收离线消息
	public static final int OFFLINE_MSG = 1;
	//离线消息接收完毕
	public static final int OFFLINE_MSG_END = 2;
	
	//开启声音
	public static final int SOUND_OPEN = 1;
	//关闭声音
	public static final int SOUND_CLOSE = 2;
	//开启震动
	public static final int VIBRATION_OPEN = 1;
	//关闭震动
	public static final int VIBRATION_CLOSE = 2;
	/**
	 * Like PHOTO_TIME and SOCKET_TIME, this is a plain int with no unit stated in this class; the
	 * code that reads it fixes the unit.
	 */
	public static final int READ_TIME = 12000;
}
