/*
 * Wraps three SharedPreferences files. The "nuonuo" file holds login fields, location, the photo
 * being edited and first-use flags. A per-account file, named "nuonuo_" plus the stored id, holds
 * profile JSON, sign-in and label times and group prompt types. The Setting.NOTIFICATION file
 * holds sound, vibration and modified flags under keys prefixed by the account id, plus the
 * do-not-disturb settings without that prefix. Each preference read passes a default, objects are
 * stored as Gson JSON, and writers use commit(), which writes to disk before returning.
 * Per-account reads and writes follow whatever id is stored at the moment of the call.
 */
package com.android.nuonuo.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.bean.Setting;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.util.DateUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 公共参数：账号、偏好设置、屏幕、位置、消息提醒设置
 * 登录信息保存在 "nuonuo" 中(AnalyDataUtil.saveLoginParams 写入，Method.backAccount 清除)；
 * 与账号相关的数据保存在每个账号自己的 SharedPreferences 中(getAccountSp)；
 * 声音、震动设置保存在 Setting.NOTIFICATION 中，按账号区分；免打扰设置也在其中。
 */
public class CommonParams {

	//"nuonuo" 中的键
	private static final String SP_NAME = "nuonuo";
	private static final String IS_LOGIN = "isLogin";
	private static final String USER = "user";
	private static final String PWD = "pwd";
	private static final String SESSION_ID = "session_id";
	private static final String ID = "id";
	private static final String LOGIN_TYPE = "login_type";
	private static final String IMG_NAME = "img_name";
	private static final String PHOTO_POSITION = "photo_position";
	private static final String SKILL_MEDIAS = "skill_medias";
	private static final String LATITUDE = "lat";
	private static final String LONGITUDE = "lon";
	private static final String CITY = "city";
	private static final String DISTRICT = "district";
	private static final String FIRST_CAMER = "first_camer";
	private static final String FIRST_SEARCH = "first_search";
	//账号 SharedPreferences 中的键(聊天草稿以对方id为键，这里的键都不是数字)
	private static final String USER_INFO = "user_info";
	private static final String SIGN_TIME = "sign_time";
	private static final String LABEL_TIME = "label_time";
	private static final String GROUP_PROMPT = "group_prompt_";
	//Setting.NOTIFICATION 中的键：是否修改过声音、震动设置
	private static final String MODIFY_SOUND = "modify_sound";
	private static final String MODIFY_VIBRATION = "modify_vibration";
	//新浪微博授权信息保存的文件
	private static final String XL_TOKEN_SP = "com_weibo_sdk_android";

	private Gson gson = new Gson();

	/**
	 * 登录信息
	 * @param context
	 * @return
	 */
	public SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 当前账号自己的信息(聊天草稿、动态草稿、个人资料等)
	 * @param context
	 * @return
	 */
	public SharedPreferences getAccountSp(Context context) {
		// The file name is built from the id stored at call time, so data written while one
		// account is logged in is not seen after another account's id replaces it.
		return context.getSharedPreferences(SP_NAME + "_" + getID(context), Context.MODE_PRIVATE);
	}

	public boolean isLogin(Context context) {
		return getSp(context).getBoolean(IS_LOGIN, false);
	}

	/**
	 * 请求中的auth，登录时服务器返回的session_id
	 * @param context
	 * @return
	 */
	public String getAuth(Context context) {
		// Returns "" when no session has been saved.
		return getSp(context).getString(SESSION_ID, "");
	}

	public String getID(Context context) {
		return getSp(context).getString(ID, "");
	}

	public String getAccount(Context context) {
		return getSp(context).getString(USER, "");
	}

	public String getPassword(Context context) {
		return getSp(context).getString(PWD, "");
	}

	public int getLoginType(Context context) {
		// Defaults to 0 when no login type has been stored.
		return getSp(context).getInt(LOGIN_TYPE, 0);
	}

	/**
	 * 清除新浪微博的授权信息
	 * @param context
	 */
	public void delXlToken(Context context) {
		// Clears every key in the weibo SDK's preference file, not just the token.
		SharedPreferences.Editor editor = context.getSharedPreferences(XL_TOKEN_SP, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * 保存自己的用户信息
	 * @param userBean
	 * @param context
	 */
	public void saveUserInfo(UserBean userBean, Context context) {
		SharedPreferences.Editor editor = getAccountSp(context).edit();
		// The whole UserBean is replaced by a single JSON string on each save.
		editor.putString(USER_INFO, gson.toJson(userBean));
		editor.commit();
	}

	/**
	 * 获取保存的用户信息,没有保存过则为null
	 * @param context
	 * @return
	 */
	public UserBean getUserInfo(Context context) {
		String json = getAccountSp(context).getString(USER_INFO, null);
		if (json == null) {
			return null;
		}
		// Returns a new object on every call, so changes to it are not stored unless saveUserInfo
		// is called again.
		return gson.fromJson(json, UserBean.class);
	}

	public String getHeadImgUrl(Context context) {
		UserBean userBean = getUserInfo(context);
		// Returns null both when no profile was ever saved and when the saved profile has no
		// avatar URL.
		return userBean == null ? null : userBean.heardImgUrl;
	}

	public String getNickName(Context context) {
		UserBean userBean = getUserInfo(context);
		return userBean == null ? null : userBean.name;
	}

	/**
	 * 拍照保存的图片名(Method.getSaveImgFile 写入)
	 * @param context
	 * @return
	 */
	public String getImgName(Context context) {
		return getSp(context).getString(IMG_NAME, "");
	}

	/**
	 * 正在替换的图片的位置
	 * @param context
	 * @return
	 */
	public int getPhotoPosition(Context context) {
		// Defaults to 0 when no position has been stored.
		return getSp(context).getInt(PHOTO_POSITION, 0);
	}

	public void setPhotoPosition(Context context, int position) {
		SharedPreferences.Editor editor = getSp(context).edit();
		editor.putInt(PHOTO_POSITION, position);
		editor.commit();
	}

	/**
	 * 保存正在编辑的图片(拍照、选图返回时页面可能已被回收)
	 * @param medias
	 * @param context
	 */
	public void saveSkillMedias(List<Media> medias, Context context) {
		SharedPreferences.Editor editor = getSp(context).edit();
		// Serializes the whole list into a single string; a null list is stored as the JSON text
		// "null".
		editor.putString(SKILL_MEDIAS, gson.toJson(medias));
		editor.commit();
	}

	public List<Media> getSkillMedias(Context context) {
		String json = getSp(context).getString(SKILL_MEDIAS, null);
		List<Media> medias = null;
		if (json != null) {
			// The TypeToken keeps the generic element type, so Gson builds Media objects instead
			// of generic maps.
			medias = gson.fromJson(json, new TypeToken<List<Media>>() {}.getType());
		}
		// Both a missing key and stored "null" (which Gson reads back as null) end as an empty
		// list, so callers never get null.
		return medias == null ? new ArrayList<Media>() : medias;
	}

	/**
	 * 屏幕宽度
	 * @param context
	 * @return
	 */
	public int getWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	/**
	 * 屏幕高度
	 * @param context
	 * @return
	 */
	public int getHeight(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	private DisplayMetrics getDisplayMetrics(Context context) {
		// A new DisplayMetrics is filled on each call, so getWidth and getHeight each query the
		// window manager again.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * 保存定位得到的位置
	 * @param context
	 * @param lat
	 * @param lon
	 * @param city
	 */
	public void savePosition(Context context, double lat, double lon, String city) {
		// The shorter overload stores district as "", the same value getDistrict returns when
		// nothing was saved.
		savePosition(context, lat, lon, city, "");
	}

	public void savePosition(Context context, double lat, double lon, String city, String district) {
		SharedPreferences.Editor editor = getSp(context).edit();
		// SharedPreferences has no double type, so coordinates are kept as strings; 39.9 is stored
		// as "39.9" and returned as that string by getLatitude.
		editor.putString(LATITUDE, String.valueOf(lat));
		editor.putString(LONGITUDE, String.valueOf(lon));
		editor.putString(CITY, city);
		editor.putString(DISTRICT, district);
		editor.commit();
	}

	/**
	 * 纬度,没有定位过则为null
	 * @param context
	 * @return
	 */
	public String getLatitude(Context context) {
		return getSp(context).getString(LATITUDE, null);
	}

	/**
	 * 经度,没有定位过则为null
	 * @param context
	 * @return
	 */
	public String getLongitude(Context context) {
		return getSp(context).getString(LONGITUDE, null);
	}

	public String getCity(Context context) {
		return getSp(context).getString(CITY, "");
	}

	public String getDistrict(Context context) {
		return getSp(context).getString(DISTRICT, "");
	}

	/**
	 * 第一次录像(显示引导)
	 * @param context
	 * @return
	 */
	public boolean isFirstCamer(Context context) {
		// Defaults to true, so the guide shows until setFirstCamer stores false.
		return getSp(context).getBoolean(FIRST_CAMER, true);
	}

	public void setFirstCamer(Context context) {
		SharedPreferences.Editor editor = getSp(context).edit();
		editor.putBoolean(FIRST_CAMER, false);
		editor.commit();
	}

	/**
	 * 第一次搜索(显示引导)
	 * @param context
	 * @return
	 */
	public boolean isFirstSearch(Context context) {
		return getSp(context).getBoolean(FIRST_SEARCH, true);
	}

	public void setFirstSearch(Context context) {
		SharedPreferences.Editor editor = getSp(context).edit();
		editor.putBoolean(FIRST_SEARCH, false);
		editor.commit();
	}

	/**
	 * 最后一次签到的日期
	 * @param context
	 * @return
	 */
	public String getSignTime(Context context) {
		return getAccountSp(context).getString(SIGN_TIME, "");
	}

	public void setSignTime(Context context, String time) {
		SharedPreferences.Editor editor = getAccountSp(context).edit();
		editor.putString(SIGN_TIME, time);
		editor.commit();
	}

	/**
	 * 上次更新关注标签动态数目的服务器时间
	 * @param context
	 * @return
	 */
	public String getTime(Context context) {
		return getAccountSp(context).getString(LABEL_TIME, "");
	}

	public void setTime(Context context, String time) {
		SharedPreferences.Editor editor = getAccountSp(context).edit();
		editor.putString(LABEL_TIME, time);
		editor.commit();
	}

	/**
	 * 群消息提示方式 1:接收并提示 2:接收不提示 3:屏蔽群消息,默认为1
	 * @param context
	 * @param groupId
	 * @return
	 */
	public int getGroupPrompt(Context context, String groupId) {
		// Key is the prefix plus the group id, for example "group_prompt_42"; a group never set
		// returns 1.
		return getAccountSp(context).getInt(GROUP_PROMPT + groupId, 1);
	}

	public void setGroupPrompt(Context context, String groupId, int type) {
		SharedPreferences.Editor editor = getAccountSp(context).edit();
		editor.putInt(GROUP_PROMPT + groupId, type);
		editor.commit();
	}

	private SharedPreferences getSettingSp(Context context) {
		return context.getSharedPreferences(Setting.NOTIFICATION, Context.MODE_PRIVATE);
	}

	/**
	 * 新消息是否有声音
	 * @param context
	 * @param account 账号id
	 * @return
	 */
	public Boolean getSound(Context context, String account) {
		// The getter takes the account id as an argument, but the setter always writes under the
		// current getID, so the two line up only when the same id is passed; an unset key returns
		// false.
		return getSettingSp(context).getBoolean(account + "_" + Setting.SOUND_MODE, false);
	}

	public void setSound(Context context, boolean isOpen) {
		SharedPreferences.Editor editor = getSettingSp(context).edit();
		editor.putBoolean(getID(context) + "_" + Setting.SOUND_MODE, isOpen);
		editor.commit();
	}

	/**
	 * 新消息是否震动
	 * @param context
	 * @param account 账号id
	 * @return
	 */
	public Boolean getVibration(Context context, String account) {
		return getSettingSp(context).getBoolean(account + "_" + Setting.VIBRATION_MODE, false);
	}

	public void setVibration(Context context, boolean isOpen) {
		SharedPreferences.Editor editor = getSettingSp(context).edit();
		editor.putBoolean(getID(context) + "_" + Setting.VIBRATION_MODE, isOpen);
		editor.commit();
	}

	/**
	 * 免打扰是否开启且现在在起止时间("H:mm")之内(SettingDisturbanceActivity 保存)
	 * @param context
	 * @return
	 */
	public boolean isDisturbance(Context context) {
		SharedPreferences sp = getSettingSp(context);
		// The current time is formatted as zero-padded "HH:mm", for example "08:05", and compared
		// with the saved start and end strings.
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		// True only when the mode flag is on and both DateUtil.compareTime checks pass, now
		// against the start and then the end against now; unset times fall back to "00:00" and
		// "23:59". These keys carry no account prefix, so all accounts on the device share them.
		return sp.getBoolean(Setting.DISTURBANCE_MODE, false)
				&& DateUtil.compareTime(now, sp.getString(Setting.START_TIME, "00:00"))
				&& DateUtil.compareTime(sp.getString(Setting.END_TIME, "23:59"), now);
	}

	/**
	 * 是否修改过声音设置,没有修改过时默认开启
	 * @param context
	 * @return
	 */
	public boolean isModifySound(Context context) {
		// Defaults to false, so an account that never changed its sound setting reads as
		// unmodified.
		return getSettingSp(context).getBoolean(getID(context) + "_" + MODIFY_SOUND, false);
	}

	public void modifySound(Context context, boolean isModify) {
		SharedPreferences.Editor editor = getSettingSp(context).edit();
		editor.putBoolean(getID(context) + "_" + MODIFY_SOUND, isModify);
		editor.commit();
	}

	/**
	 * 是否修改过震动设置,没有修改过时默认开启
	 * @param context
	 * @return
	 */
	public boolean isModifyVibration(Context context) {
		return getSettingSp(context).getBoolean(getID(context) + "_" + MODIFY_VIBRATION, false);
	}

	public void modifyVibration(Context context, boolean isModify) {
		SharedPreferences.Editor editor = getSettingSp(context).edit();
		editor.putBoolean(getID(context) + "_" + MODIFY_VIBRATION, isModify);
		editor.commit();
	}
}
