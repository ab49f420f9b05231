/*
 * Converts server JSON objects and arrays into the app's bean objects, and stores login results or
 * forwards update information as a side effect. List parsers loop over an array and hand each
 * element to a single-object parser, such as analyzeBooks to analyzeBook, analyzeDynamicList to
 * analyzeDynamic and analyGroups to analyGroup. Chat parsers build a ChatMessage, and analyLastMsg
 * then derives the conversation summary from it through setLastMsg. Most parsers let org.json's
 * JSONException escape when a required key is missing. analyTextAndImage, getSystemMsgJson and
 * getDynamicNotifyJson catch errors instead and print them. The only shared state is the lazily
 * created singleton instance.
 */
package com.android.nuonuo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.bean.ActivityBean;
import com.android.nuonuo.gui.bean.Book;
import com.android.nuonuo.gui.bean.Category;
import com.android.nuonuo.gui.bean.ChatMessage;
import com.android.nuonuo.gui.bean.ChatUser;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.bean.DynamicComment;
import com.android.nuonuo.gui.bean.Group;
import com.android.nuonuo.gui.bean.Label;
import com.android.nuonuo.gui.bean.LastMessage;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.bean.Service;
import com.android.nuonuo.gui.bean.Special;
import com.android.nuonuo.gui.bean.SysMsg;
import com.android.nuonuo.gui.bean.TextAndImage;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.bean.VideoTopic;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyDataUtil {
	/**
	 * Shared instance that getAnalyDataUtil hands out; the parsers keep no fields, so every call
	 * reuses this one object.
	 */
	public static AnalyDataUtil analyDataUtil;
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AnalyDataUtil getAnalyDataUtil(){
		if (analyDataUtil == null) {
			analyDataUtil = new AnalyDataUtil();
		}
		return analyDataUtil;
	}
	/**
	 * params is the key of the array inside jsonObject. Every element must carry mFile, which
	 * becomes the URL after Method.replaceUriHead. mId is optional.
	 */
	public ArrayList<Media> analyMedias(JSONObject jsonObject,String params) throws JSONException{
		JSONArray mediaArray = jsonObject.getJSONArray(params);
		ArrayList<Media> medias = new ArrayList<Media>();
		for (int i = 0; i < mediaArray.length(); i++) {
			JSONObject mediaObj = mediaArray.getJSONObject(i);
			String strUrl = mediaObj.getString("mFile");
			String url  = Method.replaceUriHead(strUrl);
			Media media = new Media();
			media.setUrl(url);
			// isNull is true both when mId is absent and when it is JSON null. In either case the
			// Media id is left unset.
			if (!mediaObj.isNull("mId")) {
				String id = mediaObj.getString("mId");
				// An empty mId becomes 0, so "" gives 0 and "15" gives 15. Any other non-numeric
				// text makes Long.valueOf throw NumberFormatException, which is not caught here.
				if (id.equals("")) {
					id = "0";
				}
				media.setId(Long.valueOf(id));
			}
			
			medias.add(media);
		}
		return medias;
	}
	/**
	 * Reads the profile from the nested "user" object. Whether id is null chooses which extra
	 * fields are read: a null id takes the account branch, a non-null id takes the other-user
	 * branch.
	 */
	public UserBean analyzeUser(JSONObject jsonObject,String id) throws JSONException{
		JSONObject object = jsonObject.getJSONObject("user");
		UserBean userBean = new UserBean();
		userBean.sex = object.getString("uSex");
		// An empty uAge is stored as "0". The key must still exist, because getString throws
		// JSONException when it is absent.
		userBean.age = object.getString("uAge").equals("") ? "0" : object.getString("uAge");
		userBean.name = object.getString("uName");
		userBean.id = object.getString("uId");
		userBean.school = object.getString("uSchl");
		userBean.signature = object.getString("uSig");
		userBean.vocation = object.getString("uVocn");
		userBean.heardImgUrl = Method.replaceUriHead(object.getString("uAvatar"));
		// An empty uCare or uFans count becomes "0", so screens always get a numeric string, for
		// example "" gives following "0".
		String temp = object.getString("uCare");
		if (temp.equals("")) {
			userBean.following = "0";
		}else {
			userBean.following = temp;
		}
		temp = object.getString("uFans");
		if (temp.equals("")) {
			userBean.followed = "0";
		}else {
			userBean.followed = temp;
		}
		// Account branch: reads email, third-party ids, phone, register time, counts, birthday and
		// password. All of these keys must be present or JSONException is thrown.
		if (id == null) {
			userBean.email = object.getString("uEmail");
			userBean.qqTokenId = object.getString("uQQid");
			userBean.xlTokenId = object.getString("uXLid");
			userBean.wxTokenId = object.getString("uWXid");
			userBean.cell = object.getString("uCell");
			
			temp = object.getString("uTime");
			if (temp.equals("")) {
				temp = "";
			}
			userBean.registerTime = temp;
			temp = object.getString("uSaid");
			if (temp.equals("")) {
				temp = "0";
			}
			userBean.dynamicNum = temp;
			temp = object.getString("gsize");
			if (temp.equals("")) {
				temp = "0";
			}
			userBean.groupNum = temp;
			// A non-empty uBirthday is reformatted by Method.subTimeTwo. An empty one is stored as
			// an empty string.
			temp = object.getString("uBirthday");
			if (temp.equals("")) {
				temp = "";
			}else {
				temp = Method.subTimeTwo(object.getString("uBirthday"));
			}
			userBean.birthday = temp;
			userBean.pwd = object.getString("uPwd");
		}else {
			// Other-user branch: reads saidCount, dSaid, uFollow and shield, which the account
			// branch never reads.
			temp = object.getString("saidCount");
			if (temp.equals("")) {
				temp = "0";
			}
			userBean.dynamicNum = temp;
			userBean.userDynamic = object.getString("dSaid");
			temp = object.getString("uFollow");
			if (temp.equals("")) {
				temp = "0";
			}
			userBean.flag = temp;
			// Any non-zero shield value counts as shielded, for example 2 gives true and 0 gives
			// false. A non-numeric value makes getInt throw.
			userBean.isShield = object.getInt("shield")!=0;
		}
		if (!object.isNull("job")) {
			userBean.job = object.getString("job");
		}
		// The media array is read from the outer jsonObject, not from the nested "user" object.
		// The response therefore needs a top-level "media" array next to "user".
		userBean.media = analyMedias(jsonObject, "media");
		return userBean;
	}
	
	/**
	 * Maps one service object. sId must be numeric for getLong, and every other key read here must
	 * exist.
	 */
	public Service analyzeService(JSONObject jsonObject) throws JSONException{
		Service service = new Service();
		service.setContent(jsonObject.getString("sName"));
		service.setDescription(jsonObject.getString("sDesc"));
		service.setNote(jsonObject.getString("sNote"));
		String price = jsonObject.getString("sMoney");
		// An empty sMoney gives a reward of 0.0. Otherwise it is parsed, so "12.5" gives 12.5, and
		// non-numeric text throws NumberFormatException.
		if (price == null || price.equals("") || price.equals("")) {
			service.setReward(0.0);
		} else {
			service.setReward(Double.valueOf(price));
		}
		service.setLocations(jsonObject.getString("sLoc"));
		service.setId(jsonObject.getLong("sId"));
		return service;
	}
	/**
	 * Each element is parsed with the avatar flag set to true, so every book in the list gets a
	 * head image URL.
	 */
	public List<Book> analyzeBooks(JSONArray servicesArray) throws JSONException{
		List<Book> books = new ArrayList<Book>();
		for (int i = 0; i < servicesArray.length(); i++) {
			JSONObject jsonObject = servicesArray.getJSONObject(i);
			Book book = analyzeBook(jsonObject,true);
			books.add(book);
		}
		return books;
	}
	/**
	 * 分析约课
	 * @param jsonObject
	 * @param isHaveHeadImgUrl
	 * @return
	 * @throws JSONException
	 */
	public Book analyzeBook(JSONObject jsonObject,boolean isHaveHeadImgUrl) throws JSONException{
		Book book = new Book();
		// An empty bServId or bId becomes 0 before Long.valueOf, so "" gives 0L. Non-numeric text
		// throws NumberFormatException.
		book.setServiceId(Long.valueOf((jsonObject.getString("bServId").equals("")?"0":jsonObject.getString("bServId"))));
		book.setId(Long.valueOf((jsonObject.getString("bId").equals("")?"0":jsonObject.getString("bId"))));
		book.setDate(jsonObject.getString("bDate"));
		// The bFrom and bTo strings are reformatted by Method.subTimeOne. bDate is stored
		// unchanged.
		book.setTimeFrom(Method.subTimeOne(jsonObject.getString("bFrom")));
		book.setTimeTo(Method.subTimeOne(jsonObject.getString("bTo")));
		book.setUserId(jsonObject.getString("bUserId"));
		book.setState(Integer.valueOf(jsonObject.getString("bSt").equals("")?"0":jsonObject.getString("bSt")));
		
		book.setPlace(jsonObject.getString("sLoc"));
		book.setServiceName(jsonObject.getString("sName"));
		book.setUserName(jsonObject.getString("uName"));
		book.setNote(jsonObject.getString("bNote"));
		// An empty sMode defaults to 1, unlike bSt and the ids, which default to 0 when empty.
		book.setMode(Integer.valueOf((jsonObject.getString("sMode").equals("")?"1":jsonObject.getString("sMode"))));
		// uAvatar is read only when the flag is set, so callers passing false need not send that
		// key.
		if (isHaveHeadImgUrl) {
			String temp = Method.replaceUriHead(jsonObject.getString("uAvatar"));
			book.setHeadImgUrl(temp);
		}
		return book;
	}
	/**
	 * Single-argument overload that reads list-style user fields straight from the object given,
	 * with no nested "user" object and no media.
	 */
	public UserBean analyzeUser(JSONObject object) throws JSONException{
		UserBean userBean = new UserBean();
		String temp = object.getString("uAge");
		if (temp.equals("")) {
			temp = "0";
		}
		userBean.age = temp;
		temp = object.getString("uName");
		userBean.name = temp;
		temp = object.getString("uConsume");
		userBean.consumer = temp;
		userBean.provider = object.getString("uProvider");
		userBean.sex = object.getString("uSex");
		userBean.id = object.getString("uId");
		userBean.distance = object.getString("uDistance");
		temp = object.getString("uAvatar");
		userBean.heardImgUrl = Method.replaceUriHead(temp);
		// getBoolean accepts a JSON boolean or the strings "true"/"false". Any other value throws
		// JSONException.
		userBean.isOnline = object.getBoolean("uOnline");
		// has is true even for a JSON null value. adm equal to 1 makes the user a manager, any
		// other integer clears the flag, and an absent key leaves the field as it was.
		if (object.has("adm")) {
			int isManager = object.getInt("adm");
			if (isManager == 1) {
				userBean.isManager = true;
			}else {
				userBean.isManager = false;
			}
		}
		if (!object.isNull("job")) {
			userBean.job = object.getString("job");
		}
		return userBean;
	}
	/**
	 * Only wraps the object in a Message with what set to 7. Nothing is sent here, so the caller
	 * must deliver the message itself.
	 */
	public Message analyImage(JSONObject object) throws JSONException{
		Message message = new Message();
		message.what = 7;
		message.obj = object;
		return message;
	}
	
	/**
	 * All four keys max, min, url and msg must exist. A missing one throws before anything is sent
	 * to the handler.
	 */
	public void analyUpdateInfo(JSONObject jsonObject,Handler handler) throws JSONException{
		String maxVerson = jsonObject.getString("max");
		String minVerson = jsonObject.getString("min");
		String downLoadUrl = jsonObject.getString("url");
		String updateMsg = jsonObject.getString("msg");
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("maxVerson",maxVerson);
		map.put("minVerson",minVerson);
		map.put("downLoadUrl",downLoadUrl);
		map.put("updateMsg", updateMsg);
		
		Message message = new Message();
		message.what = 109;
		message.obj = map;
		// The map travels as message.obj with what 109 and is read on the handler's thread under
		// the keys put above.
		handler.sendMessage(message);
		
	}
	/**
	 * Parses a one-to-one text message. The sender given in aFrom becomes the other party of the
	 * conversation.
	 */
	public ChatMessage analyMsg(JSONObject jsonObject,int type,String mineID) throws JSONException{
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.setChatContent(jsonObject.getString("aMsg"));
		chatMessage.setOtherID(jsonObject.getString("aFrom"));
		chatMessage.setSendTime(jsonObject.getString("aTime"));
		chatMessage.setOtherNickName(jsonObject.getString("aName"));
		chatMessage.setChatFlag(false);
		// The send id joins the sender id with the current time in milliseconds, so sender "42" at
		// time 1000 gives "421000".
		chatMessage.setSendID(chatMessage.getOtherID() + System.currentTimeMillis());
		chatMessage.setType(type);
		String otherHeadImgUrl = Method.replaceUriHead(jsonObject.getString("uAvatar"));
		chatMessage.setOtherHeadImgUrl(otherHeadImgUrl);
		chatMessage.setMineID(mineID);
		// Copies the other party's id, avatar and nickname into a ChatUser. These setters must run
		// before this call, because setUser reads them back.
		setUser(chatMessage);
		return chatMessage;
	}
	/**
	 * Parses a one-to-one file message whose aMsg value is itself a JSON string.
	 */
	public ChatMessage analyFileMsg(JSONObject jsonObject,int type,String mineID) throws JSONException{
		ChatMessage chatMessage = new ChatMessage();
		// aMsg is parsed a second time as its own JSONObject. Text that is not a JSON object
		// throws JSONException.
		JSONObject object = new JSONObject(jsonObject.getString("aMsg"));
		// Types 4, 8 and 15 read the fIco thumbnail, and type 14 reads the fTime length. Any other
		// type reads neither, but the fFile, msg and fSize keys below are still required.
		switch (type) {
		case 4:
		case 8:
		case 15:
			String thFileUrl = Method.replaceUriHead(object.getString("fIco"));
			chatMessage.setThumbnailFile(thFileUrl);
			break;
		case 14:
			String time = object.getString("fTime");
			if (time != null) {
				// Integer.parseInt throws NumberFormatException for non-numeric text such as "".
				// That exception is not caught here.
				chatMessage.setSoundTime(Integer.parseInt(time));
			}
			break;
		default:
			break;
		}
		String fileUrl = Method.replaceUriHead(object.getString("fFile"));
		chatMessage.setOriginalFile(fileUrl);
		chatMessage.setFileName(object.getString("msg"));
		chatMessage.setFileSize(object.getLong("fSize"));
		chatMessage.setOtherID(jsonObject.getString("aFrom"));
		chatMessage.setSendTime(jsonObject.getString("aTime"));
		chatMessage.setOtherNickName(jsonObject.getString("aName"));
		chatMessage.setChatFlag(false);
		chatMessage.setSendID(chatMessage.getOtherID() + System.currentTimeMillis());
		chatMessage.setType(type);
		String otherHeadImgUrl = Method.replaceUriHead(jsonObject.getString("uAvatar"));
		chatMessage.setOtherHeadImgUrl(otherHeadImgUrl);
		chatMessage.setMineID(mineID);
		setUser(chatMessage);
		return chatMessage;
	}
	/**
	 * Builds the ChatUser from the other-party fields already set on the message. The group
	 * parsers do not use it, because there the sender differs from the conversation.
	 */
	private void setUser(ChatMessage chatMessage){
		ChatUser user = new ChatUser();
		user.setUserID(chatMessage.getOtherID());
		user.setHeadImgName(chatMessage.getOtherHeadImgUrl());
		user.setNickName(chatMessage.getOtherNickName());
		chatMessage.setUser(user);
	}
	/**
	 * 群组消息解析
	 * @param jsonObject
	 * @param type
	 * @param mineID
	 * @return
	 * @throws JSONException
	 */
	public ChatMessage analyGroupMsg(JSONObject jsonObject,int type,String mineID) throws JSONException{
		// The conversation id is aTo, and its display name and logo come from the nested aMsg
		// object. The actual sender is kept separately in the ChatUser below.
		JSONObject object = new JSONObject(jsonObject.getString("aMsg"));
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.setOtherID(jsonObject.getString("aTo"));
		chatMessage.setChatContent(object.getString("msg"));
		chatMessage.setOtherNickName(object.getString("name"));
		String logo = Method.replaceUriHead(object.getString("logo"));
		chatMessage.setOtherHeadImgUrl(logo);
		chatMessage.setSendTime(jsonObject.getString("aTime"));
		chatMessage.setChatFlag(false);
		chatMessage.setSendID(chatMessage.getOtherID() + System.currentTimeMillis());
		chatMessage.setType(type);
		chatMessage.setMineID(mineID);
		// 消息发给你的人信息
		ChatUser user = new ChatUser();
		// The sender's id, avatar and nickname come from the outer fields aFrom, uAvatar and
		// aName, not from the nested object.
		user.setUserID(jsonObject.getString("aFrom"));
		user.setHeadImgName(Method.replaceUriHead(jsonObject.getString("uAvatar")));
		user.setNickName(jsonObject.getString("aName"));
		chatMessage.setUser(user);
		return chatMessage;
	}
	
	/**
	 * 群组文件消息解析
	 * @param jsonObject
	 * @param type
	 * @param mineID
	 * @return
	 * @throws JSONException
	 */
	public ChatMessage analyGroupFileMsg(JSONObject jsonObject,int type,String mineID)throws JSONException{
		ChatMessage chatMessage = new ChatMessage();
		//msg所需解析的json数据
		JSONObject object = new JSONObject(jsonObject.getString("aMsg"));
		// Group types 19 and 21 read the fIco thumbnail, and type 20 reads fTime. A non-numeric
		// fTime throws NumberFormatException from parseInt.
		switch (type) {
		case 19:
		case 21:
			String thFileUrl = Method.replaceUriHead(object.getString("fIco"));
			chatMessage.setThumbnailFile(thFileUrl);
			break;
		case 20:
			String time = object.getString("fTime");
			if (time != null) {
				chatMessage.setSoundTime(Integer.parseInt(time));
			}
			break;
		default:
			break;
		}
		String fileUrl = Method.replaceUriHead(object.getString("fFile"));
		chatMessage.setOriginalFile(fileUrl);
		chatMessage.setFileName(object.getString("msg"));
		chatMessage.setFileSize(object.getLong("fSize"));
		chatMessage.setSendTime(jsonObject.getString("aTime"));
		// Like analyGroupMsg, the conversation is keyed by the group id in aTo, and the nested
		// object supplies its name and logo.
		chatMessage.setOtherID(jsonObject.getString("aTo"));
		chatMessage.setOtherNickName(object.getString("name"));
		String logo = Method.replaceUriHead(object.getString("logo"));
		chatMessage.setOtherHeadImgUrl(logo);
		chatMessage.setChatFlag(false);
		chatMessage.setSendID(chatMessage.getOtherID() + System.currentTimeMillis());
		chatMessage.setType(type);
		chatMessage.setMineID(mineID);
		
		// A sender ChatUser is needed here because setLastMsg reads its nickname for group types
		// 19 to 22.
		ChatUser user = new ChatUser();
		user.setUserID(jsonObject.getString("aFrom"));
		user.setHeadImgName(Method.replaceUriHead(jsonObject.getString("uAvatar")));
		user.setNickName(jsonObject.getString("aName"));
		chatMessage.setUser(user);
		return chatMessage;
	}
	/**
	 * Builds the conversation summary from an already parsed ChatMessage, copying its type so that
	 * setLastMsg can pick the preview text.
	 */
	public LastMessage analyLastMsg(ChatMessage chatMessage,Context mContext){
		LastMessage lastMessage = new LastMessage();
		lastMessage.setOtherID(chatMessage.getOtherID());
		// The last time is taken from the device clock when this runs, not from the message's
		// aTime.
		lastMessage.setLastTime(System.currentTimeMillis());
		lastMessage.setOtherNickName(chatMessage.getOtherNickName());
		lastMessage.setType(chatMessage.getType());
		String temp = Method.replaceUriHead(chatMessage.getOtherHeadImgUrl());
		lastMessage.setOtherHeadImgUrl(temp);
		lastMessage.setMineID(chatMessage.getMineID());
		setLastMsg(lastMessage,chatMessage,mContext);
		return lastMessage;
	}
	/**
	 * 图文解析 
	 * @param jsonStr
	 * @return
	 */
	public List<TextAndImage> analyTextAndImage(String jsonStr){
		// Returns null for null or empty input, and a list otherwise.
		List<TextAndImage> textAndImages = null;
		if (jsonStr != null && !jsonStr.equals("")) {
			textAndImages = new ArrayList<TextAndImage>();
			// A parse error is printed, not thrown. Items added before the failing element stay in
			// the returned list, so a bad third element still returns the first two.
			try {
				JSONArray array = new JSONArray(jsonStr);
				for (int i = 0; i < array.length(); i++) {
					TextAndImage textAndImage = new TextAndImage();
					JSONObject object = array.getJSONObject(i);
					// Each element maps "b" to content, "a" to the image URL after replaceUriHead
					// and "c" to the link. "d" is optional and sets the introduction.
					textAndImage.setContent(object.getString("b"));
					String temp = Method.replaceUriHead(object.getString("a"));
					textAndImage.setImageUrl(temp);
					textAndImage.setHttpUrl(object.getString("c"));
					if (!object.isNull("d")) {
						String introduce = object.getString("d");
						textAndImage.setIntroduce(introduce);
					}
					textAndImages.add(textAndImage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return textAndImages;
	}
	
	/**
	 * Static, so callers can refresh a summary without the instance. Types 4, 8, 14 and 15 get a
	 * fixed resource string, and all other types fall back to the message text.
	 */
	public static void setLastMsg(LastMessage lastMessage,ChatMessage chatMessage,Context mContext) {
		switch (lastMessage.getType()) {
		case 4:
			lastMessage.setLastMessageText(mContext.getString(R.string.photo_file));
			break;
		case 8:
			lastMessage.setLastMessageText(mContext.getString(R.string.various_file));
			break;
		case 14:
			lastMessage.setLastMessageText(mContext.getString(R.string.sound_file));
			break;
		case 15:
			lastMessage.setLastMessageText(mContext.getString(R.string.video_file));
			break;
		// Cases 19 to 22 put the sender's nickname and a colon before the text, giving "nickname:"
		// plus the resource text or content. They call chatMessage.getUser(), so the message needs
		// its ChatUser set, as the group parsers do.
		case 19:
			lastMessage.setLastMessageText(chatMessage.getUser().getNickName()+":"+mContext.getString(R.string.photo_file));
			break;
		case 20:
			lastMessage.setLastMessageText(chatMessage.getUser().getNickName()+":"+mContext.getString(R.string.sound_file));
			break;
		case 21:
			lastMessage.setLastMessageText(chatMessage.getUser().getNickName()+":"+mContext.getString(R.string.video_file));
			break;
		case 22:
			lastMessage.setLastMessageText(chatMessage.getUser().getNickName()+":"+chatMessage.getChatContent());
			break;
		default:
			lastMessage.setLastMessageText(chatMessage.getChatContent());
			break;
		}
	}
	/**
	 * Reads the session token and numeric user id from the response, then hands them to
	 * saveLoginParams together with the credentials and login type that were passed in.
	 */
	public void analyLoginInfo(JSONObject jsonObject,String user,String pwd,int loginType,SharedPreferences sp) throws JSONException{
		String sessionID = jsonObject.getString("uAuth");
		long nuonuoID = jsonObject.getLong("uId");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sessionID", sessionID);
		// The value types put here must match the casts in saveLoginParams: a Long for nuonuoID
		// and an Integer for login_type, both autoboxed here.
		map.put("nuonuoID", nuonuoID);
		map.put("user", user);
		map.put("pwd", pwd);
		map.put("login_type", loginType);
		saveLoginParams(sp, map);
	}
	/**
	 * 保存登陆信息
	 * @param map
	 */
	public void saveLoginParams(SharedPreferences sp,Map<String, Object> map){
		// A value of another type throws ClassCastException. A missing nuonuoID or login_type
		// throws NullPointerException when it is unboxed.
		String sessionID = (String) map.get("sessionID");
		long nuonuoID = (Long) map.get("nuonuoID");
		String user = (String) map.get("user");
		String pwd = (String) map.get("pwd");
		int loginType = (Integer) map.get("login_type");
		// All six entries are written in one edit, and isLogin is always set to true. commit
		// writes synchronously on the calling thread.
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isLogin",true);
		editor.putString("user",user);
		editor.putString("pwd", pwd);
		editor.putString("session_id",sessionID);
		// The id is stored as a decimal string, so a nuonuoID of 123 is saved as "123" under "id".
		editor.putString("id",String.valueOf(nuonuoID));
		editor.putInt("login_type", loginType);
		editor.commit();
	}
	/**
	 * 解析系统消息
	 * @param msg
	 * @return
	 */
	public SysMsg getSystemMsgJson(String msg){
		// Returns null only for null or empty input.
		SysMsg sysMsg = null;
		if (msg != null && !msg.equals("")) {
			try {
				// The SysMsg is created before the JSON is parsed. Invalid JSON therefore returns
				// an empty or partly filled SysMsg, not null.
				sysMsg = new SysMsg();
				JSONObject jsonObject = new JSONObject(msg);
				sysMsg.setId(jsonObject.getString("id"));
				sysMsg.setMsg(jsonObject.getString("msg"));
				// logo, name and say are optional. id and msg are required, and a missing one ends
				// parsing through the caught exception.
				if (!jsonObject.isNull("logo")) {
					sysMsg.setHeadImgUrl(Method.replaceUriHead(jsonObject.getString("logo")));
				}
				if (!jsonObject.isNull("name")) {
					sysMsg.setNickName(jsonObject.getString("name"));
				}
				if (!jsonObject.isNull("say")) {
					sysMsg.setContent(jsonObject.getString("say"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sysMsg;
	}
	
	/**
	 * 解析动态消息
	 * @param context
	 * @param msg
	 * @return
	 */
	public SysMsg getDynamicNotifyJson(Context context , String msg,int type){
		// Same contract as getSystemMsgJson: null for null or empty input, and a possibly partial
		// SysMsg when a key is missing.
		SysMsg sysMsg = null;
		if (msg != null && !msg.equals("")) {
			try {
				sysMsg = new SysMsg();
				JSONObject jsonObject = new JSONObject(msg);
				sysMsg.setId(jsonObject.getString("id"));
				sysMsg.setNickName(jsonObject.getString("nickname"));
				sysMsg.setHeadImgUrl(Method.replaceUriHead(jsonObject.getString("avatar")));
				sysMsg.setContent(jsonObject.getString("said"));
				// Type 11 takes msg from the comment key. Type 12 also stores uId and uses a fixed
				// resource string as msg. Any other type leaves msg unset.
				switch (type) {
				case 11:
					sysMsg.setMsg(jsonObject.getString("comment"));
					break;
				case 12:
					sysMsg.setUserId(jsonObject.getString("uId"));
					sysMsg.setMsg(context.getString(R.string.public_new_dynamic));
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sysMsg;
	}
	
	/**
	 * Parses every element with analyzeLive. The first element that fails throws, and no list is
	 * returned.
	 */
	public List<Dynamic> analyzeLiveList(JSONArray jsonArray) throws JSONException{
		List<Dynamic> dynamics = new ArrayList<Dynamic>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Dynamic dynamic = analyzeLive(jsonObject);
			dynamics.add(dynamic);
		}
		return dynamics;
	}
	/**
	 * Parses a live entry. Unlike analyzeDynamic it reads no comment, praise or location fields,
	 * but it does require endt and begint.
	 */
	public Dynamic analyzeLive(JSONObject jsonObject) throws JSONException{
		Dynamic dynamic = new Dynamic();
		dynamic.setUserId(jsonObject.getString("dUser"));
		dynamic.setContent(jsonObject.getString("dContent"));
		dynamic.setUserName(jsonObject.getString("uName"));
		dynamic.setTime(jsonObject.getString("dTime"));
		dynamic.setId(jsonObject.getInt("dId"));
		dynamic.setHeadImgUrl(Method.replaceUriHead(jsonObject.getString("uIco")));
		JSONArray array = jsonObject.getJSONArray("files");
		List<Media> medias = new ArrayList<Media>();
		String strType = jsonObject.getString("fType");
		// The type is set only when Method.checkStr accepts fType. Text that passes but is not
		// numeric makes Integer.valueOf throw.
		if (Method.checkStr(strType)) {
			dynamic.setType(Integer.valueOf(strType));
		}
		// Every element of files must have both dFile and dIco. Both are passed through
		// replaceUriHead, and their order is kept in the media list.
		for (int j = 0; j < array.length(); j++) {
			JSONObject object = array.getJSONObject(j);
			Media media = new Media();
			media.setUrl(Method.replaceUriHead(object.getString("dFile")));
			media.setThumbnailUrl(Method.replaceUriHead(object.getString("dIco")));
			medias.add(media);
		}
		// has checks only that title or pv is present. An absent key leaves the field as it was.
		if(jsonObject.has("title")){
			dynamic.setTitle(jsonObject.getString("title"));
		}
		if (jsonObject.has("pv")) {
			dynamic.setPv(jsonObject.getInt("pv"));
		}
		
		dynamic.setMedias(medias);
		if (!jsonObject.isNull("job")) {
			dynamic.setJob(jsonObject.getString("job"));
		}
		if (!jsonObject.isNull("guest")) {
			dynamic.setGuest(jsonObject.getString("guest"));
		}
		dynamic.setEndTime(jsonObject.getString("endt"));
		dynamic.setStartTime(jsonObject.getString("begint"));
		return dynamic;
	}
	
	/**
	 * Parses every element with analyzeDynamic. Any failing element aborts the whole list.
	 */
	public List<Dynamic> analyzeDynamicList(JSONArray jsonArray) throws JSONException{
		List<Dynamic> dynamics = new ArrayList<Dynamic>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Dynamic dynamic = analyzeDynamic(jsonObject);
			dynamics.add(dynamic);
		}
		return dynamics;
	}
	/**
	 * Parses a feed entry. Besides the fields shared with analyzeLive it needs comment and praise
	 * counts, location, flags and the files array.
	 */
	public Dynamic analyzeDynamic(JSONObject jsonObject) throws JSONException{
		Dynamic dynamic = new Dynamic();
		dynamic.setUserId(jsonObject.getString("dUser"));
		dynamic.setContent(jsonObject.getString("dContent"));
		dynamic.setCommentNum(jsonObject.getInt("dComment"));
		dynamic.setPraiseNum(jsonObject.getInt("dPraise"));
		dynamic.setUserName(jsonObject.getString("uName"));
		dynamic.setTime(jsonObject.getString("dTime"));
		dynamic.setId(jsonObject.getInt("dId"));
		dynamic.setLat(jsonObject.getString("dLat"));
		dynamic.setLon(jsonObject.getString("dLon"));
		dynamic.setLocation(jsonObject.getString("dLoc"));
		dynamic.setHeadImgUrl(Method.replaceUriHead(jsonObject.getString("uIco")));
		// isCollect and isPraise are integers where only 1 means true. dEssence and top must be
		// booleans or the strings "true"/"false".
		dynamic.setCollect(jsonObject.getInt("isCollect")==1);
		dynamic.setPraise(jsonObject.getInt("isPraise")==1);
		dynamic.setEssence(jsonObject.getBoolean("dEssence"));
		dynamic.setTop(jsonObject.getBoolean("top"));
		JSONArray array = jsonObject.getJSONArray("files");
		List<Media> medias = new ArrayList<Media>();
		String strType = jsonObject.getString("fType");
		if (Method.checkStr(strType)) {
			dynamic.setType(Integer.valueOf(strType));
		}
		for (int j = 0; j < array.length(); j++) {
			JSONObject object = array.getJSONObject(j);
			Media media = new Media();
			media.setUrl(Method.replaceUriHead(object.getString("dFile")));
			media.setThumbnailUrl(Method.replaceUriHead(object.getString("dIco")));
			medias.add(media);
		}
		if(jsonObject.has("title")){
			dynamic.setTitle(jsonObject.getString("title"));
		}
		if (jsonObject.has("pv")) {
			dynamic.setPv(jsonObject.getInt("pv"));
		}
		
		dynamic.setMedias(medias);
		if (!jsonObject.isNull("job")) {
			dynamic.setJob(jsonObject.getString("job"));
		}
		// icos is a comma-separated list in which each part goes through replaceUriHead, so "a,b"
		// gives two icon URLs. When the key is null, or checkStr rejects it, no icons are set.
		if (!jsonObject.isNull("icos") && Method.checkStr(jsonObject.getString("icos"))) {
			String[] icons = jsonObject.getString("icos").split(",");
			if (icons != null) {
				for (int i = 0; i < icons.length; i++) {
					icons[i] = Method.replaceUriHead(icons[i]);
				}
				dynamic.setIcos(icons);
			}
		}
		return dynamic;
	}
	/**
	 * Parses a single dynamic. Its images come from dImg instead of files, and it reads no title,
	 * pv, job or icon fields.
	 */
	public Dynamic analyzeOneDynamic(JSONObject jsonObject) throws JSONException{
		Dynamic dynamic = new Dynamic();
		dynamic.setUserId(jsonObject.getString("dUser"));
		dynamic.setContent(jsonObject.getString("dContent"));
		dynamic.setCommentNum(jsonObject.getInt("dComment"));
		dynamic.setPraiseNum(jsonObject.getInt("dPraise"));
		dynamic.setUserName(jsonObject.getString("uName"));
		dynamic.setTime(jsonObject.getString("dTime"));
		dynamic.setId(jsonObject.getInt("dId"));
		dynamic.setLat(jsonObject.getString("dLat"));
		dynamic.setLon(jsonObject.getString("dLon"));
		dynamic.setLocation(jsonObject.getString("dLoc"));
		dynamic.setHeadImgUrl(Method.replaceUriHead(jsonObject.getString("uIco")));
		dynamic.setCollect(jsonObject.getInt("isCollect")==1);
		dynamic.setPraise(jsonObject.getInt("isPraise")==1);
		dynamic.setEssence(jsonObject.getBoolean("dEssence"));
		dynamic.setTop(jsonObject.getBoolean("top"));
		
		//dImg解析
		JSONArray array = jsonObject.getJSONArray("dImg");
		List<Media> medias = new ArrayList<Media>();
		for (int j = 0; j < array.length(); j++) {
			JSONObject object = array.getJSONObject(j);
			Media dynamicPhoto = new Media();
			dynamicPhoto.setUrl(Method.replaceUriHead(object.getString("dFile")));
			dynamicPhoto.setThumbnailUrl(Method.replaceUriHead(object.getString("dIco")));
			medias.add(dynamicPhoto);
		}
		
		String strType = jsonObject.getString("fType");
		// A null or empty fType leaves the type unset. For type 18 the video entry is appended
		// after every dImg image, so it is always the last media item, and its URLs come from the
		// top-level fFile and fIco.
		if(strType!=null && !strType.equals("")){
			int type = Integer.valueOf(strType);
			dynamic.setType(type);
			// 类型18时附加视频文件
			if (type == 18) {
				Media dynamicVideo = new Media();
				dynamicVideo.setUrl(Method.replaceUriHead(jsonObject.getString("fFile")));
				dynamicVideo.setThumbnailUrl(Method.replaceUriHead(jsonObject.getString("fIco")));
				medias.add(dynamicVideo);
			}
		}
		dynamic.setMedias(medias);
		return dynamic;
	}
	/**
	 * The working variables are reused across iterations, but each iteration creates a new
	 * DynamicComment, so no entry shares state with another.
	 */
	public List<DynamicComment> analyzeDynamicCommentList(JSONArray jsonArray) throws JSONException{
		List<DynamicComment> dynamics = new ArrayList<DynamicComment>();
		DynamicComment comment = null;
		JSONObject jsonObject = null,object = null;
		JSONArray array = null;
		for (int i = 0; i < jsonArray.length(); i++) {
			comment = new DynamicComment();
			jsonObject = jsonArray.getJSONObject(i);
			comment.setUserName(jsonObject.getString("uName"));
			comment.setUserId(jsonObject.getString("dUser"));
			comment.setHeadImgUrl(Method.replaceUriHead(jsonObject.getString("uIco")));
			comment.setDate(jsonObject.getString("dTime"));
			comment.setContent(jsonObject.getString("dContent"));
			comment.setId(jsonObject.getInt("dId"));
			// When present, "to" describes the comment being replied to: the replied user's name,
			// that content and, optionally, its own type and files.
			if (!jsonObject.isNull("to")) {
				object = jsonObject.getJSONObject("to");
				comment.setCommentUserName(object.getString("name"));
				comment.setReplyContent(object.getString("content"));
				// The reply type is read before its files because getLiveMedia uses that type to
				// decide how to treat thumbnails.
				if (!object.isNull("type")) {
					comment.setrType(object.getInt("type"));
				}
				if (!object.isNull("fs")) {
					array =  object.getJSONArray("fs");
					comment.setrMedias(getLiveMedia(array, comment.getrType()));
				}
			}
			if (!jsonObject.isNull("job")) {
				comment.setJob(jsonObject.getString("job"));
			}
			// The same order applies to the comment's own type and fs. When type is null,
			// getLiveMedia receives whatever getType already holds.
			if (!jsonObject.isNull("type")) {
				comment.setType(jsonObject.getInt("type"));
			}
			if (!jsonObject.isNull("fs")) {
				array =  jsonObject.getJSONArray("fs");
				comment.setMedias(getLiveMedia(array, comment.getType()));
			}
			dynamics.add(comment);
		}
		return dynamics;
	}
	/**
	 * ico is optional per element and leaves the thumbnail unset when missing. file is required
	 * and always goes through replaceUriHead.
	 */
	private List<Media> getLiveMedia(JSONArray array,int type) throws JSONException{
		List<Media> medias = new ArrayList<Media>();
		JSONObject object = null;
		for (int i = 0; i < array.length(); i++) {
			object = array.getJSONObject(i);
			Media mediaLive = new Media();
			if (!object.isNull("ico")) {
				// 类型28的缩略图地址原样使用
				if (type == 28) {
					mediaLive.setThumbnailUrl(object.getString("ico"));
				}else {
					mediaLive.setThumbnailUrl(Method.replaceUriHead(object.getString("ico")));
				}
			}
			mediaLive.setUrl(Method.replaceUriHead(object.getString("file")));
			medias.add(mediaLive);
		}
		return medias;
		
	}
	
	/**
	 * The list is wrapped by Collections.synchronizedList, so each single add or get on the
	 * returned list is synchronized. Iterating over it still needs the caller to lock the list.
	 */
	public List<Label> analyLabelList(JSONArray jsonArray) throws JSONException{
		List<Label> labels = Collections.synchronizedList(new ArrayList<Label>());
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			labels.add(analyLabel(jsonObject));
		}
		return labels;
	}
	/**
	 * Every key is optional. Each field is set only when its key holds a non-null value, so an
	 * empty object gives a Label with nothing set.
	 */
	public Label analyLabel(JSONObject jsonObject) throws JSONException{
		Label label = new Label();
		if (!jsonObject.isNull("name")) {
			label.setLabelName(jsonObject.getString("name"));
		}
		if (!jsonObject.isNull("ico")) {
			label.setImageUrl(Method.replaceUriHead(jsonObject.getString("ico")));
		}
		if (!jsonObject.isNull("careCount")) {
			label.setCareCount(jsonObject.getString("careCount"));
		}
		if (!jsonObject.isNull("total")) {
			label.setTotal(jsonObject.getString("total"));
		}
		if (!jsonObject.isNull("img")) {
			label.setTopImg(Method.replaceUriHead(jsonObject.getString("img")));
		}
		if (!jsonObject.isNull("tell")) {
			label.setTell(jsonObject.getString("tell"));
		}
		if (!jsonObject.isNull("care")) {
			// care equal to 0 means not followed, and any other integer means followed, for
			// example 3 gives true.
			label.setCare(jsonObject.getInt("care")==0?false:true);
		}
		return label;
	}
	public List<ActivityBean> analyActivity(JSONArray jsonArray) throws JSONException{
		List<ActivityBean> activityBeans = new ArrayList<ActivityBean>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			ActivityBean activityBean = new ActivityBean();
			// ico and link are stored exactly as received, without replaceUriHead, unlike the
			// image fields of the other parsers.
			activityBean.setImageUrl(jsonObject.getString("ico"));
			activityBean.setActivityPath(jsonObject.getString("link"));
			if (jsonObject.has("type")) {
				int type = jsonObject.getInt("type");
				activityBean.setType(type);
			}
			activityBeans.add(activityBean);
		}
		return activityBeans;
	}
	
	/**
	 * 首页解析达人
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	public List<UserBean> analyMaster(JSONArray jsonArray) throws JSONException{
		// Builds lightweight users from uName, uIco, uId and job. The job text is stored in the
		// vocation field.
		List<UserBean> userBeans = new ArrayList<UserBean>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			UserBean userBean = new UserBean();
			userBean.name = jsonObject.getString("uName");
			userBean.heardImgUrl = Method.replaceUriHead(jsonObject.getString("uIco"));
			userBean.id = jsonObject.getString("uId");
			userBean.vocation = jsonObject.getString("job");
			userBeans.add(userBean);
		}
		return userBeans;
	}
	
	
	/**
	 * Passes single as false, so list entries never read adms and do not need that key.
	 */
	public List<Group> analyGroups(JSONArray jsonArray) throws JSONException{
		List<Group> groups = new ArrayList<Group>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			groups.add(analyGroup(jsonObject,false));
		}
		return groups;
	}
	/**
	 * 解析群组，single为true时同时解析adms
	 * @param jsonObject
	 * @param single
	 * @return
	 * @throws JSONException
	 */
	public Group analyGroup(JSONObject jsonObject, boolean single) throws JSONException{
		// id, gname, say, logo, label and size are required. The remaining keys are read only when
		// they hold non-null values.
		Group group = new Group();
		group.setGroupID(jsonObject.getString("id"));
		group.setGroupName(jsonObject.getString("gname"));
		group.setGroupExplain(jsonObject.getString("say"));
		group.setGroupImg(Method.replaceUriHead(jsonObject.getString("logo")));
		group.setGroupLabel(jsonObject.getString("label"));
		group.setGroupPeoSize(jsonObject.getString("size"));
		if (!jsonObject.isNull("guser")) {
			group.setGroupUserID(jsonObject.getString("guser"));
		}
		if (!jsonObject.isNull("uname")) {
			group.setGroupUserName(jsonObject.getString("uname"));
		}
		// isadd equal to 1 marks membership, and any other integer clears it.
		if (!jsonObject.isNull("isadd")) {
			group.setAdd(jsonObject.getInt("isadd")==1);
		}
		// shield is read only when isAdd() is already true, so this check must come after isadd is
		// parsed. Otherwise it uses whatever the Group held before.
		if (group.isAdd() && !jsonObject.isNull("shield")) {
			group.setShiled(jsonObject.getInt("shield")==1);
		}
		if (!jsonObject.isNull("proven")) {
			group.setProven(jsonObject.getInt("proven"));
		}
		if (!jsonObject.isNull("uico")) {
			group.setGroupHeaderImgs(jsonObject.getString("uico"));
		}
		if (!jsonObject.isNull("most")) {
			group.setMaxPeo(jsonObject.getInt("most"));
		}
		// When single is true, adms must be present, or getString throws JSONException.
		if (single) {
			group.setAdms(jsonObject.getString("adms"));
		}
		return group;
	}
	/**
	 * img is stored as the background URL exactly as received. label1 and label2 become the title
	 * and content.
	 */
	public List<Special> analySpecial(JSONArray jsonArray) throws JSONException{
		List<Special> specials = new ArrayList<Special>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Special special = new Special();
			special.setCareNum(jsonObject.getString("num"));
			special.setBgUrl(jsonObject.getString("img"));
			special.setTitle(jsonObject.getString("label1"));
			special.setContent(jsonObject.getString("label2"));
			specials.add(special);
		}
		return specials;
	}
	/**
	 * Adds each element's label to the caller's map as both key and value, so duplicate labels
	 * collapse into one entry. Nothing is returned.
	 */
	public void analyUpdateLabel(Map<String, String> map,JSONArray jsonArray) throws JSONException{
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			String label = jsonObject.getString("label");
			map.put(label, label);
		}
	}
	/**
	 * Gson fills VideoTopic by matching JSON keys to its field names after the object is turned
	 * back into a string. Malformed data surfaces as Gson's unchecked exception, not as
	 * JSONException.
	 */
	public VideoTopic analyVideo(JSONObject jsonObject){
		Gson gson = new Gson();
		return gson.fromJson(jsonObject.toString(), VideoTopic.class);
	}
	
	/*------------------------------------行业分类--------------------------------------*/
	
	public List<Category> analyCategories(JSONArray jsonArray) throws JSONException {
		// Maps id to the category id, "v" to its name and "p" to its parent id. All three keys are
		// required for every element.
		List<Category> categories = new ArrayList<Category>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Category category = new Category();
			category.setId(jsonObject.getString("id"));
			category.setName(jsonObject.getString("v"));
			category.setParentId(jsonObject.getString("p"));
			categories.add(category);
		}
		return categories;
	}
}
