/*
 * Holds the HTTP endpoint addresses the client uses, as static strings built once when the class
 * is first initialized. Nearly every server endpoint is HOST, then the shared port-and-path prefix
 * NUNU_HTTP, then a short resource code, so changing HOST or NUNU_HTTP moves all of them together.
 * HOST reads the nuonuo.host system property during class initialization, so the property must be
 * set before any code touches this class; setting it later leaves every URL unchanged. A few
 * entries differ: PUSH_URL and GOLD_URL sit under NUNU_HTTP without the v1/ segment,
 * UPDATE_NUONUO_URL joins HOST straight to /android without the port, and the Weibo and WeChat
 * entries do not use HOST at all.
 */
package com.android.nuonuo.comm;

/**
 * Only constants live here; nothing performs a request. The HOST-based strings depend on
 * System.getProperty, so they are not compile-time constants: callers read them at run time
 * instead of having them inlined. GET_WX_TOKENID is the one field that is not final, and its query
 * string holds upper-case placeholders for the app id, secret and code.
 */
public class HttpLink {
	//服务器端口及路径
	//服务器地址：系统属性 nuonuo.host 设定时两台都指向它
	public static final String HOST = System.getProperty("nuonuo.host", "http://203.0.113.9");
	/**
	 * Second server base. With nuonuo.host unset it falls back to its own default, which differs
	 * from HOST's; with the property set, HOST and HOST_10 are equal. No URL in this class is
	 * built from it, so only code that reads HOST_10 directly sees its value.
	 */
	public static final String HOST_10 = System.getProperty("nuonuo.host", "http://203.0.113.10");

	/**
	 * Appended directly after HOST, so HOST must hold only a scheme and a host, with no port and
	 * no trailing slash. The leading colon supplies port 5818, and the trailing slash lets each
	 * endpoint append its code. For example, LOGIN_URL is HOST followed by ':5818/nunu/v1/n06'. If
	 * nuonuo.host ended in a slash, the result would contain '/:5818' and the port would no longer
	 * be parsed as a port.
	 */
	public static final String NUNU_HTTP = ":5818/nunu/";
	
	//登录
	public static final String LOGIN_URL = HOST+NUNU_HTTP+"v1/n06";
	
	//获取验证码
	public static final String GET_CODE_URL=HOST+NUNU_HTTP+"v1/n20";
	
	//发送聊天信息
	public static final String SEND_MSG_URL = HOST+NUNU_HTTP+"v1/j46";
	
	//上传文件，图片或其他，返回下载链接，并添加进内容
	public static final String UPLOAD_FILE_URL=HOST+NUNU_HTTP+"v1/j05";
	
	//开屏广告
	public static final String PUSH_URL=HOST+NUNU_HTTP+"push";
	
	//获取用户信息
	public static final String GET_USER_INFO_URL=HOST+NUNU_HTTP+"v1/j22";
	
	//推送绑定
	public static final String BINDING_URL=HOST+NUNU_HTTP+"v1/j23";
	
	//注册
	public static final String REGISTER_URL = HOST+NUNU_HTTP+"v1/n24";
	
	//检测注册号码
	public static final String CHECK_REGISTER=HOST+NUNU_HTTP+"v1/n07";

	//修改资料
	public static final String UPDATE_USER_URL=HOST+NUNU_HTTP+"v1/j08";

	//设置技能
	public static final String ALL_SKILL_URL = HOST+NUNU_HTTP+"v1/n09";
	
	//网校相关
	public static final String GET_USER_SKILL_INFO_URL = HOST+NUNU_HTTP+"v1/n29";

	//获取常驻地区
	public static final String SEARCH_LOCATION_URL = HOST+NUNU_HTTP+"v1/j10";
	
	//获取附近的女神
	public static final String SEARCH_NEARLY_URL = HOST+NUNU_HTTP+"v1/j11";

	//添加技能
	public static final String ADD_SKILL_URL = HOST+NUNU_HTTP+"v1/j26";
	
	//删除技能
	public static final String DEL_SKILL_URL = HOST+NUNU_HTTP+"v1/j27";
	
	//修改技能
	public static final String EDIT_SKILL_URL = HOST+NUNU_HTTP+"v1/j28";
	
	//获取用户相册
	public static final String GET_USER_PHOTO_URL=HOST+NUNU_HTTP+"v1/j21";
	
	//上传相册图片
	public static final String UPLOAD_PHOTO_IMG_URL=HOST+NUNU_HTTP+"v1/j42";
	
	//上传技能图片
	public static final String UPLOAD_SKILL_IMG_URL=HOST+NUNU_HTTP+"v1/j44";
	
	//删除相册图片
	public static final String DELETE_PHOTO_IMG_URL=HOST+NUNU_HTTP+"v1/j43";
	
	//删除技能图片
	public static final String DELETE_SKILL_IMG_URL=HOST+NUNU_HTTP+"v1/j45";
	
	//上传头像图片
	public static final String UPLOAD_HEAD_IMG_URL=HOST+NUNU_HTTP+"v1/j41";

	//查看其他用户信息
	public static final String GET_OTHER_USER_INFO_URL = HOST+NUNU_HTTP+"v1/j32";
	
	//关注取消关注
	public static final String  FOLLOW_USER_URL=HOST+NUNU_HTTP+"v1/j30";
	
	/**
	 * Unfollow has its own endpoint, v1/j31, rather than a flag sent to FOLLOW_USER_URL, so both
	 * constants must be kept in step with the server.
	 */
	public static final String  UNFOLLOW_USER_URL=HOST+NUNU_HTTP+"v1/j31";
	
	//关注喵喵信博
	public static final String  FOLLOW_XL_BLOG="https://api.weibo.com/2/friendships/create.json";
	
	//发布信博
	public static final String  SEND_XL_BLOG="https://api.weibo.com/2/statuses/update.json";
	
	
	//喵币购买约课
	public static final String  BOOK_SKILL_URL=HOST+NUNU_HTTP+"v1/j33";

	//粉丝，好友数
	public static final String  FANS_FRIEND_NUM_URL=HOST+NUNU_HTTP+"v1/j34";	

	//举报
	public static final String  REPORT_USER_URL=HOST+NUNU_HTTP+"v1/j35";	

	//屏蔽此人
	public static final String  SHIELD_THIS_PERSON=HOST+NUNU_HTTP+"v1/j61";

	//取消屏蔽
	public static final String  REMOVE_SHIELD=HOST+NUNU_HTTP+"v1/j62";	

	//获取订单
	public static final String  REQUEST_BOOK=HOST+NUNU_HTTP+"v1/j37";		

	//取消订单
	public static final String  CANCEL_BOOK=HOST+NUNU_HTTP+"v1/j36";		

	//接受约课
	public static final String  ACCEPT_BOOK=HOST+NUNU_HTTP+"v1/j38";		

	//终止约课
	public static final String  STOP_HISTORY_ACTIVITYS=HOST+NUNU_HTTP+"v1/j39";		

	//请求所有相册照片md5
	public static final String  CHECK_FAILE_MD5=HOST+NUNU_HTTP+"v1/j40";	
	
	///请求退出房间
	public static final String  EXIT_REQUEST_URL=HOST+NUNU_HTTP+"v1/j47";	
 
	//请求收藏宅间
	public static final String  COLLECT_DYNAMIC_URL=HOST+NUNU_HTTP+"v1/j49";	
	
	//取消请求收藏宅间  
	public static final String  CANCEL_COLLECT_DYNAMIC_URL=HOST+NUNU_HTTP+"v1/j48";	
	
	//删除动态
	public static final String  DELETE_DYNAMIC_URL=HOST+NUNU_HTTP+"v1/j52";		
	
	//查看动态
	public static final String  GET_DYNAMIC_URL=HOST+NUNU_HTTP+"v1/j86";	
	
	//查看单个动态
	public static final String  GET_ONE_DYNAMIC_URL=HOST+NUNU_HTTP+"v1/j51";		
	
	//发布动态
	public static final String  PUBLISH_DYNAMIC_URL=HOST+NUNU_HTTP+"v1/j54";	
	
	//设置点赞
	public static final String  SET_PRAISE_URL=HOST+NUNU_HTTP+"v1/j55";
	
	
	//删除动态评论
	public static final String  DELETE_COMMENT_URL=HOST+NUNU_HTTP+"v1/j60";			
	
	//发表评论
	public static final String  SEND_DYNAMIC_COMMENT_URL=HOST+NUNU_HTTP+"v1/j56";	
	
	//显示评论
	public static final String  SHOW_DYNAMIC_COMMENT_URL=HOST+NUNU_HTTP+"v1/j87";	


	//删除网校图片
	public static final String  DEL_HISTORY_ACTIVITYS=HOST+NUNU_HTTP+"v1/j16";	
	

	//网校查询
	public static final String  SEARCH_BOOL_ORACTIVITY_URL=HOST+NUNU_HTTP+"v1/j17";	
	

	
	//创建群
	public static final String  CREATE_GROUP=HOST+NUNU_HTTP+"v1/j72";	
	
	//屏蔽该群推送
	public static final String  SHIELD_GROUP=HOST+NUNU_HTTP+"v1/j73";	
	
	//取消屏蔽该群
	public static final String  CANCEL_SHIELD_GROUP=HOST+NUNU_HTTP+"v1/j74";	
	
	//移除群成员
	public static final String  REMOVE_GROUP_MEMBER=HOST+NUNU_HTTP+"v1/j76";	
	
	//允许进入群
	public static final String  ALLOW_ADD_GROUP=HOST+NUNU_HTTP+"v1/j78";	
	
	//拒绝进入群
	public static final String  REFUSE_ADD_GROUP=HOST+NUNU_HTTP+"v1/j79";	
	
	//群里添加好友
	public static final String  INVITE_ADD_GROUP=HOST+NUNU_HTTP+"v1/j80";	
	
	//申请添加
	public static final String  ADD_GROUP=HOST+NUNU_HTTP+"v1/j69";	
	
	//设置管理员
	public static final String  APPOINTING_GROUP_MANAGER=HOST+NUNU_HTTP+"v1/j81";	
	
	//取消管理员
	public static final String  CANCEL_GROUP_MANAGER=HOST+NUNU_HTTP+"v1/j82";	
	
	
	//视频类技能
	public static final String  VIDEO_SKILL=HOST+NUNU_HTTP+"v1/j83";		
	
	//视频播放次数 
	public static final String  VIDEO_PLAY_COUNTS=HOST+NUNU_HTTP+"v1/j84";		
	
	//查看明星
	public static final String  SPECIAL_URL=HOST+NUNU_HTTP+"v1/j85";		
	
	
	//发送群消息
	public static final String  SEND_GROUP_MSG=HOST+NUNU_HTTP+"v1/j19";
	
	
	//查询群
	public static final String  SEARCH_GROUP=HOST+NUNU_HTTP+"v1/j71";			
	
	//退群
	public static final String  BACK_GROUP=HOST+NUNU_HTTP+"v1/j70";			
	
	//查询群信息
	public static final String  SEARCH_GROUP_INFO=HOST+NUNU_HTTP+"v1/j68";		
	
	//修改群信息
	public static final String  UPDATE_LABEL_URL=HOST+NUNU_HTTP+"v1/j67";		
	
	//推荐
	public static final String  FOUND_URL=HOST+NUNU_HTTP+"v1/j66";			
	
	//直播
	public static final String  GET_LIVE_URL=HOST+NUNU_HTTP+"v1/j88";		
	    
	//金币
	public static final String  GOLD_URL = HOST+NUNU_HTTP+"gold.html";

	//获取标签
	public static final String  GET_LABEL=HOST+NUNU_HTTP+"v1/j58";	
	
	//获取选择
	public static final String  GET_CHOOSE_LABEL=HOST+NUNU_HTTP+"v1/j59";	

	//关注标签
	public static final String  CARE_LABEL=HOST+NUNU_HTTP+"v1/j63";	
	
	//签到
	public static final String  SIGN_URL=HOST+NUNU_HTTP+"v1/j92";	
	
	//获取登录微信TokenID
	public static String GET_WX_TOKENID = "https://api.weixin.qq.com/sns/oauth2/access_token?"
			+ "appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
	
	//APN地址
	public static final String UPDATE_NUONUO_URL = HOST+"/android";
	
	//请求喵喵宅间密码
	public static final String FIND_PWD_URL=HOST+NUNU_HTTP+"v1/n25";
}
