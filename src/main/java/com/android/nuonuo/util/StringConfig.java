/*
 * Collects the integer status and message codes and the string category codes passed among
 * screens, worker code and server replies. The integers form success/failure pairs, negative
 * server result codes, a block from 100 up and an image-kind range. The strings select dynamic
 * feeds and follow-list types. Several integers appear under two names, so a switch that receives
 * codes from two such groups cannot tell them apart.
 */
package com.android.nuonuo.util;

/**
 * 一些常量
 */
public class StringConfig {
	/**
	 * Generic result pair. Values 1 to 3 recur as relation flags and follow actions, which are
	 * separate sets, so compare each code only within its own set.
	 */
	public static final int SUCCESS = 0;
	public static final int FAILD = 1;
	public static final int GET_USER_FAILD = 3;// 获取用户失败
	public static final int GET_USER_SUCCESS = 2;// 获取用户成功
	public static final int GET_FOLLOW_FAILD = 5;// 获取关注列表失败
	public static final int GET_FOLLOW_SUCCESS = 6;// 获取关注列表成功
	public static final int SET_FOLLOW_SUCCESS = 4;// 设置关注
	/**
	 * Upload failure is 8, the same number PhotoThread sends as an empty message when scaling or
	 * saving an image fails.
	 */
	public static final int UPPHOTO_FAILD = 8;// 上传图片失败
	public static final int UPPHOTO_SUCCESS = 7;// 上传图片成功
	public static final int GET_LABEL_FAILD = 10;// 获取标签失败
	public static final int GET_LABEL_SUCCESS = 9;// 获取标签成功
	public static final int GET_SERVICE_FAILD = 12;// 获取服务列表失败
	public static final int GET_SERVICE_SUCCESS = 11;// 获取服务列表成功
	/**
	 * Negative values are group, account and push result codes, and no two of them share a value.
	 */
	public static final int NOT_EXIST = -12;// 不存在
	public static final int GROUP_PEO_FULL = -21;// 群成员已满
	public static final int NOT_ADD_GROUP = -19;// 不允许任何人加群
	public static final int REFUSE_ADD_GROUP = -20;// 拒绝任何人加群
	public static final int GET_ZONE_FAILD = 23;// 获取其他人主页失败
	public static final int GET_ZONE_SUCCESS = 22;// 获取其他人主页成功
	public static final int SET_USER_FAILD = 24;// 设置主页信息失败
	public static final int SET_USER_SUCCESS = 25;// 设置主页信息成功
	public static final int ADD_SERVICE_SUCCESS = 26;// 添加服务成功
	public static final int ADD_OR_EDIT_SERVICE_FAILD = 27;// 添加或编辑服务失败
	public static final int DEL_SERVICE_SUCCESS = 28;// 删除服务成功
	public static final int DEL_SERVICE_FAILD = 29;// 删除服务失败
	public static final int DEL_PHOTO_SUCCESS = 30;// 删除图片成功
	public static final int DEL_PHOTO_FAILD = 31;// 删除图片失败
	public static final int REPORT_SUCCESS = 34;// 举报成功
	public static final int REPORT_FAILD = 35;// 举报失败
	public static final int WHAT_MANAGER_FULL = -22;// 管理员已满
	// 关注与被关注 -先自己的关系 1为相互关注 2 我关注 TA 3ta 关注 我
	public static final int USER_FLAG_MUTAL = 1;// 相互关注
	public static final int USER_FLAG_FOLOED = 2;// 自己关注 Ta
	public static final int USER_FLAG_FOLOING = 3;// 对方关注 我
	// 服务器推送消息 推送状态
	public static final int GAG = -14;// 禁言
	public static final int REPEAT = -15;// 重复登陆
	public static final int SHIELD = -16;// 屏蔽
	/** 用户登陆相关 */
	public static final int LOGIN_SUCCESS = 106;
	public static final int LOGIN_FAIL = 107;
	public static final int LOGIN_ERROR = 108;
	/** 版本更新相关 */
	public static final int UPDATE_NUONUO_SUCCESS = 109;
	/**
	 * 110 to 114 in this update block are reused below as WHAT_DID_LOAD_DATA, WHAT_DID_REFRESH,
	 * WHAT_DID_MORE, LOAD_DATA_FAIL and LOAD_INIT, so one handler must not receive update codes
	 * and list-loading codes together.
	 */
	public static final int UPDATE_NUONUO_FAIL = 110;
	public static final int QUERY_UPDATE_NUONUO_P = 111;// 有升级版本
	public static final int QUERY_UPDATE_NUONUO_C = 112;// 已是新版本
	public static final int CANCEL_UPDATE_NUONUO = 113;// 升级取消
	public static final int CLOSE_DIALOG = 114;// 关闭对话框
	public static final int UPDATE_USER = 105;// 更新主页
	/**
	 * 101 to 108 are split among skill, user-page and login codes, so check any new value against
	 * the whole class before adding it.
	 */
	public static final int GET_SKILL_SUCCESS = 101;
	public static final int GET_SKILL_FAIL = 102;
	public static final int GET_USER_SKILL_SUCCESS = 103;
	public static final int GET_USER_SKILL_FAIL = 104;
	/**
	 * The refresh, load-more and load-result codes reuse 110 to 114 from the update block above.
	 */
	public static final int WHAT_DID_REFRESH = 111;
	public static final int WHAT_DID_MORE = 112;
	public static final int WHAT_DID_LOAD_DATA = 110;
	public static final int LOAD_INIT = 114;
	public static final int LOAD_DATA_FAIL = 113;
	public static final int SEND_MSG_STATE = 115;
	/**
	 * 65 lies outside the 100-plus block and matches no other code here.
	 */
	public static final int UPDATE_LISTVIEW = 65;
	public static final int NET_ERROR = 100;// 网络链接错误
	public static final int GET_DYNAMIC_SUCCESS = 116;// 获取动态成功
	public static final int GET_DYNAMIC_FAIL = 117;// 获取动态失败
	public static final int GET_DYNAMIC_COMMENT_SUCCESS = 118;// 获取动态评论成功
	public static final int GET_DYNAMIC_COMMENT_FAIL = 119;// 获取动态评论失败
	public static final int SEND_DYNAMIC_COMMENT_SUCCESS = 120;// 发送动态评论成功
	public static final int SEND_DYNAMIC_COMMENT_FAIL = 121;// 发送动态评论失败
	public static final int DELETE_DYNAMIC_SUCCESS = 122;// 删除动态成功
	public static final int DELETE_DYNAMIC_FAIL = 123;// 删除动态 失败
	public static final int COLLECT_DYNAMIC_SUCCESS = 124;// 收藏动态成功
	public static final int COLLECT_DYNAMIC_FAIL = 125;// 收藏动态失败
	public static final int ERROR = 126;// 错误
	public static final int COPY = 127;// 复制动态文本
	public static final int DELETE_COMMENT_SUCCESS = 128;// 删除评论成功
	public static final int DELETE_COMMENT_FAIL = 129;// 删除评论失败
	public static final int OPEARTE_SUCCESS = 130;// 批量操作成功
	public static final int OPEARTE_FAIL = 131;// 批量操作失败
	public static final int EXCEED_MAX_LABEL_NUM = 132;// 超出最大标签数
	public static final int BINDING_FAIL = 133;// 绑定失败
	public static final int ALREADY_BINDING = 134;// 已经绑定了
	public static final int BINDING_SUCCESS = 135;// 绑定成功
	public static final int ALLOW_CARE = 136;// 仅允许取关指定第三方，请去绑定第三方号码
	public static final int LABEL_PROMPT = 137;// 标签提示
	public static final int SHILED_SUCCESS = 138;// 屏蔽成功
	public static final int SHILED_FAIL = 139;// 屏蔽失败
	/**
	 * Negative, unlike ADD_SERVICE_SUCCESS at 26, so it sits among the server result codes and
	 * collides with none of them.
	 */
	public static final int EDIT_SERVICE_SUCCESS = -26; //  服务更新成功

	/**
	 * String category codes for feeds. They are compared as text, and "1" here and FOLLOW_FRIEND's
	 * "1" are told apart only by which set the caller uses.
	 */
	public static final String CARE_DYNAMIC = "1";// 关注动态
	public static final String SPECIAL_DYNAMIC = "2";// 专栏
	public static final String CARE_PEOPLE_DYNAMIC = "3";// 关注的人的动态
	public static final String HOT_DYNAMIC = "4";// 热门动态
	public static final String COLLECT_DYNAMIC = "5";// 收藏的动态
	public static final String USER_DYNAMIC = "6";// 用户动态
	public static final String NEW_DYNAMIC = "";
	/**
	 * "8" is also the value of FOLLOW_MASTER.
	 */
	public static final String LIVE_LIST = "8";
	public static final int GROUP_APPLY = 142;//群申请
	public static final int SIGN_SUCCESS= 143;//签约成功

	public static final int SHOW_GOLD = 144;

	/**
	 * Together with FOLLOW_GROUP and FOLLOW_HEADER, "7", "9" and "10" extend the follow types "1"
	 * to "6" and "8" declared below.
	 */
	public static final String FOLLOW_SHIELD = "7";// 屏蔽
	// 我关注的服务类型
	public final static String FOLLOW_GROUP = "9"; // 加入的群
	public final static String FOLLOW_HEADER = "10";// 喏小二
	/*** 我关注的类型 */
	public final static String FOLLOW_FRIEND = "1";// 好友
	public final static String FOLLOW_FANS = "2";// 喏fans
	public final static String FOLLOW_CARE = "3";// 喏inss 关注的人
	public final static String FOLLOW_TEACH = "4";// 喏师
	public final static String FOLLOW_LEARN = "5";// 喏粉
	public final static String FOLLOW_RECOMMEND = "6";// 系统推荐的
	public final static String FOLLOW_MASTER = "8";// 高徒
	public final static String FOLLOW_ALL = ""; // 全部
	/*** 关注操作 */
	public final static int FOLLOW_SET = 1;// 关注
	public final static int FOLLOW_CANCEL = 2;// 取关

	/** 图片类型 */
	public static final int HEAD_IMAGE = 1001;
	public static final int IMAGE = 1002;

}
