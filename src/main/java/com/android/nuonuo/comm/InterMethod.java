/*
 * Keeps one lazily created shared instance whose public fields hold callback objects typed by the
 * nested listener interfaces, plus the current chat id. Components exchange events by assigning a
 * field on getInstance() and letting other code call it. A field that was never assigned stays
 * null. Each nested interface declares a single method for events such as skill edits, photo
 * counts, dynamic updates, SMS codes and WeChat login responses.
 */
package com.android.nuonuo.comm;

import com.android.nuonuo.gui.bean.Dynamic;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class InterMethod {
	
	public static InterMethod interMethod;
	public UpdateSkillRingLister skillRingLister;
	public MainLister mainLister;
	public GoldLister goldLister;
	public WxLoginLister wxLoginLister;
	public SmsLister smsLister;
	public LastMsgLister lastMsgLister;
	public ChatLister chatLister;
	public UpdateFollow updateFollow;
	public UpdateDynamicLister dynamicLister;
	public ServiceLister serviceLister;
	public TopNearlyLister topNearlyLister;
	public TopRecommendLister topRecommendLister;
	public PromptLister promptLister;
	public CareLister careLister;
	public JumpLabelLister jumpLabelLister;
	public PhotoNumLister photoNumLister;
	public AddSkill addSkill;
	public ModifySkill modifySkill;
	
	/**
	 * Builds the instance on the first call and returns that same object while the static field is
	 * unchanged. The field is public, so any code that assigns interMethod directly changes what
	 * later calls return.
	 */
	public static InterMethod getInstance(){
		if(interMethod==null){
			interMethod = new InterMethod();
		}
		return interMethod;
	}
	
	/**
	 * Stays null until setChatId is called, and is read and written only through the two accessors
	 * below.
	 */
	private String chatId;

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public interface ModifySkill{
		public void modify();
	}
	
	public interface AddSkill{
		public void add(String skill);
	}
	
	//获取图片数量
	public interface PhotoNumLister{
		public void setNum();
	}
	
	//跳转 到标签选择
	public interface JumpLabelLister{
		public void jump(String jumpMethod);
	}
	
	//更新是否发表标签
	public interface LabelPromptLister{
		public void prompt(boolean isPrompt);
	}
	
	//更新是否已经关注
	public interface CareLister{
		public void init(boolean isCare);
	}
	
	//更新是否发表
	public interface PromptLister{
		public void isPrompt();
	}
	
	//刷新附近数量
	public interface TopNearlyLister{
		public void top();
	}
	
	//刷新推荐数量
	public interface TopRecommendLister{
		public void top();
	}
	
	//更新宅间信息
	public interface UpdateDynamicLister{
		public void isUpdate(boolean flag,boolean isPerson,Dynamic dy);
	}
	
	//更新宅间信息
	public interface UpdateSkillRingLister{
		public void isUpdate(boolean flag,boolean isMy,Dynamic dy);
	}
	
	//关注更新
	public interface UpdateFollow{
		public void update();
	}
	
	//结束计时器 
	public interface ServiceLister{
		public void stopService();
	}
	
	public interface SmsLister{
		public void getCode(String code);
	}
	
	public interface WxLoginLister{
		public void login(BaseResp resp);
	}
	
	public interface GoldLister{
		public void position(int left,int top,int screenW,int screenH);
	}
}
