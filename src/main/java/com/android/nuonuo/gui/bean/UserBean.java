package com.android.nuonuo.gui.bean;

import java.util.ArrayList;
import java.util.List;

public class UserBean {
    public String id;
    public String name;
    public String pwd;
    /**
     * The codes are held as Strings, so compare them with equals, not ==.
     */
    public String sex;// 性别 0未填，1男，2女
    public String age;
    public String flag;
    public String avatarTime;// 头像的存储时间,0：没有头像
    public String heardImgUrl;
    public String registerTime;
    public String cell;
    public String email;
    public String provider;// 第三方登录 0本平台，1QQ，2微信，3微博
    public String consumer;// 需求
    public String qqTokenId;
    public String wxTokenId;
    public String xlTokenId;
	public String birthday;
	public String dynamicNum;// 动态总数
	public String groupNum;// 群组个数
	public String followed;// 被关注个数
	public String following;// 关注个数
	public String signature;// 个性签名
	public String userDynamic;// 属性 0 : 无动态信息 1：有新动态信息（动态发表时间比用户最后一次阅读时间晚）
	/**
	 * isFlag is the only boolean here that starts true.
	 */
	public boolean isFlag = true;

	/**
	 * The default "0" is the value meaning no coordinates, so a new bean counts as having no
	 * location.
	 */
	public String distance = "0";// 如果distance的值为0，就代表该用户没有经纬度
	public boolean isManager;// 用户是否是管理员
	public boolean isOnline;// 用户是否在线  true :在线  false :离线
    public String vocation;// 职业id
    public String school;// 毕业学校
    public String job;// 所属公司
	
	/**
	 * media and services start null, unlike a list created at declaration.
	 */
	public ArrayList<Media> media;// 用户相册封面
	public List<Service> services;//服务内容
	
	public boolean isShield;
}
