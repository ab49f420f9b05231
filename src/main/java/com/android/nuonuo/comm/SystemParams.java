/*
 * Caches app-wide state (skill categories, labels, followed labels, label update times, picked
 * photos and counters) in one shared object and wraps most server requests. Each request method
 * fills a parameter map, usually with the session auth, and sends it through HttpPostCallBack,
 * HttpGetCallBack or an upload helper. It then parses the JSON reply, whose integer "c" is 1 on
 * success, and reports the result only as Handler messages with integer codes; a null reply mostly
 * maps to 100. Decoding is handed to AnalyDataUtil. Label edits by name need getShowLabel to have
 * filled labels first, and updates run getUpdateInfo, then checkIsUpdate, then the dialog that
 * starts DownLoadService.
 */
package com.android.nuonuo.comm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.android.nuonuo.R;
import com.android.nuonuo.db.DbSqlMessage;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.bean.ActivityBean;
import com.android.nuonuo.gui.bean.Book;
import com.android.nuonuo.gui.bean.Category;
import com.android.nuonuo.gui.bean.ChatMessage;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.bean.DynamicComment;
import com.android.nuonuo.gui.bean.Group;
import com.android.nuonuo.gui.bean.Label;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.bean.PhotoItem;
import com.android.nuonuo.gui.bean.Service;
import com.android.nuonuo.gui.bean.SignBean;
import com.android.nuonuo.gui.bean.Special;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.bean.VideoTopic;
import com.android.nuonuo.gui.widget.CustomUpdateDialog;
import com.android.nuonuo.http.CimUploadFile;
import com.android.nuonuo.http.HttpGetCallBack;
import com.android.nuonuo.http.HttpPostCallBack;
import com.android.nuonuo.http.IWSCallBackJson;
import com.android.nuonuo.http.UploadDynamic;
import com.android.nuonuo.http.UploadPersonPhoto;
import com.android.nuonuo.service.DownLoadService;
import com.android.nuonuo.util.AnalyDataUtil;
import com.android.nuonuo.util.HanziToPingyin;
import com.android.nuonuo.util.MD5Util;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods such as getAuth, getID, getSp, getTime, setTime, getLongitude, getLatitude and
 * delXlToken are called here without being declared in this class, so they come from CommonParams
 * or its own supertypes.
 */
public class SystemParams extends CommonParams {

	/**
	 * The single shared instance, created lazily by getParams. Code here that calls params.getAuth
	 * or params.getCareLabels reaches this same object only once getParams has run at least once.
	 */
	public static SystemParams params = null;
	/**
	 * Forced-exit flag kept for callers through isCompulsoryExit and setCompulsoryExit; no request
	 * in this class changes it.
	 */
	private boolean isCompulsoryExit;
	/**
	 * Download flag held for callers through isDownLoad and setDownLoad; the update path here
	 * starts DownLoadService without touching it.
	 */
	private boolean isDownLoad;
	/**
	 * Skill counters that are only set and read through their accessors; no server reply in this
	 * class updates them.
	 */
	private int teachSkillNum;
	private int learnSkillNum;
	/**
	 * Count of chosen items, stored apart from choosePhotoMap; neither accessor touches the other.
	 */
	private int alreadyChooseNum;
	
	/**
	 * Skill category list, null until getAllSkill succeeds and then replaced by a new synchronized
	 * list on each success, so a reference taken earlier keeps pointing at the old list.
	 */
	private List<Category> categories;
	/**
	 * Full label list, null until getShowLabel succeeds; addCareLabels and addLabel iterate it
	 * directly, so both depend on that first load.
	 */
	private List<Label> labels;
	/**
	 * Followed labels, a subset of labels built by addCareLabels and then edited in place by the
	 * isCareLabel methods; the synchronized wrapper makes each single add or remove atomic.
	 */
	private List<Label> careLabels=Collections.synchronizedList(new ArrayList<Label>());
	//key为类型标签名，value为更新时间
	private Map<String,String> labelMap=new HashMap<String,String>();
	/**
	 * Shared parser singleton that every callback here uses to turn JSON into beans and, for
	 * images and update info, straight into Handler messages.
	 */
	private AnalyDataUtil analyDataUtil=AnalyDataUtil.getAnalyDataUtil();
	/**
	 * Photos picked by the user keyed by an Integer; the lint suppression allows a HashMap with
	 * boxed keys where a SparseArray would otherwise be suggested.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer,PhotoItem> choosePhotoMap=new HashMap<Integer, PhotoItem>();
	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static SystemParams getParams() {
		if (params == null) {
			params = new SystemParams();
		}
		return params;
	}
	
	/**
	 * Tears the session down in a fixed order: drop the stored token with delXlToken, clear the
	 * SDK's shared persistent data through Util, stop all services, then call Method.backAccount.
	 * verification calls it after the server answers -9 to a handler-less login.
	 */
	public void exit(Context context) {
		params.delXlToken(context);
		Util.clearSharePersistent(context);
		Method.stopAllService(context);
		Method.backAccount(context);
	}
	
	/**
	 * 绑定账号
	 * @param map
	 * @param handler
	 */
	public void binding(final Map<String,Object> map,final Handler handler){
		// A "c" of 1 sends 135, 0 sends 134 and any other code sends 133. The finally then sends
		// 114 after the result message in every case that reaches it, so a null reply arrives as
		// 100 followed by 114.
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j23", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							handler.sendEmptyMessage(135);
						}else{
							if(c==0){
								handler.sendEmptyMessage(134);//账号已经被绑定
							}else{
								handler.sendEmptyMessage(133);//绑定失败
							}
							
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(JSONException ex){
					handler.sendEmptyMessage(133);//绑定失败
					ex.printStackTrace();
				}finally{
					handler.sendEmptyMessage(114);
				}
			}
		});
	}
	
	/**
	 * 更新用户信息
	 * @param map
	 */
	public void updateUser(final Map<String,Object> map,final Handler handler){
		// Plain form post of profile fields: "c" of 1 gives 25, any other code or any exception
		// gives 24, and a null reply gives 100. updatePosition posts to this same endpoint with
		// only auth and coordinates.
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j08", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							handler.sendEmptyMessage(25);
						}else{
							handler.sendEmptyMessage(24);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(Exception ex){
					handler.sendEmptyMessage(24);
					ex.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * Same result codes as the map-only overload, but the map goes through the CimUploadFile
	 * upload helper to a url the caller supplies.
	 */
	public void updateUser(String url,Map<String,Object> map,final Handler handler){
		CimUploadFile.call(map, url, new CimUploadFile.Callback() {
			
			@Override
			public void sendResult(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							handler.sendEmptyMessage(25);
						}else{
							handler.sendEmptyMessage(24);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(Exception ex){
					handler.sendEmptyMessage(24);
					ex.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * 关注取消关注用户
	 * @param url
	 * @param map
	 */
	public void followUser(String url,Map<String,Object> map,final Handler mHandler){
		// One method serves both directions of the follow action because the caller picks the url.
		// 4 means success and 5 covers every failure, including a null reply, which most other
		// methods here report as 100.
		HttpPostCallBack.call(url, map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							mHandler.sendEmptyMessage(4);
						}else{
							mHandler.sendEmptyMessage(5);
						}
					}else{
						mHandler.sendEmptyMessage(5);
					}
				}catch(Exception ex){
					mHandler.sendEmptyMessage(5);
					ex.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * 举报用户
	 * @param map
	 */
	public void reportUser(Map<String,Object> map,final Handler mHandler){
		// Sends 34 on success and 35 for a failed code, a null reply or an exception.
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j35", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							mHandler.sendEmptyMessage(34);
						}else{
							mHandler.sendEmptyMessage(35);
						}
					}else{
						mHandler.sendEmptyMessage(35);
					}
				}catch(Exception ex){
					mHandler.sendEmptyMessage(35);
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 更新位置信息
	 * @param context
	 */
	public void updatePosition( final Context context,  String Mylat,  String Mylong) {
		// Fire-and-forget position update that puts Mylong under "lon" and Mylat under "lat". The
		// callback only parses the reply so a malformed body is logged, and no handler is told
		// anything.
		Map<String, Object> map= new HashMap<String, Object>();
		map.put("auth",  params.getAuth(context));
		map.put("lon", Mylong);
		map.put("lat", Mylat);
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j08", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				
				if(jsonResult!=null){
					try{
						JSONObject obj=new JSONObject(jsonResult);
						obj.getInt("c");
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
		}); 
	}
	
	/**
	 * 账号验证登陆,MD5(pwd),
	 *　@param handler   为null则不需要给予响应
	 */
	public void verification(final String account,final String pwd,final int type,final Handler handler,final Context context) {
		// Builds the login request from the account, device release, brand and model, the app
		// version name and the stored coordinates. handler may be null; in that case only a -9
		// reply has any effect.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user", account);
		// 普通登陆的密码需先MD5
		map.put("pwd", type == 0 ? DigestUtils.md5Hex(pwd) : pwd);
		map.put("uRelease", Method.getAndroidVersion());
		map.put("uBrand", Method.getBrand());
		map.put("uModel", Method.getModel());
		map.put("uApp", Method.getAppVersionName(context));
		map.put("lon",getLongitude(context));
		map.put("lat",getLatitude(context));
		// 如果是非普通登陆传type
		if (type != 0)
			map.put("type", type);

		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/n06", map, new IWSCallBackJson() {

			@Override
			public void callback(String jsonResult) {
				if(jsonResult!=null){
					try {
						JSONObject jsonObject = new JSONObject(jsonResult);
						int c = jsonObject.getInt("c");
						// "new" is read before "c" is checked, so a reply lacking it fails with
						// JSONException even when c is 1; with a handler, that becomes 114 then
						// 108.
						int firstLogin=jsonObject.getInt("new");
						if (c == 1) {
							// 获得登陆信息
							JSONObject object = jsonObject.getJSONObject("data");
							// On success the "data" object, the credentials and the type are
							// handed to analyLoginInfo together with getSp(context) before 106 is
							// sent. The 106 message carries the "new" value as its obj.
							analyDataUtil.analyLoginInfo(object, account, pwd, type, getSp(context));
							//发送消息
							if(handler!=null){
								handler.sendMessage(handler.obtainMessage(106, firstLogin));
							}
						} else {
							if(handler!=null){
								// With a handler, any code other than 1 gives 114 then 107, and
								// the -9 branch below is never taken.
								handler.sendEmptyMessage(114);
								handler.sendEmptyMessage(107);
							}else{
								// Without a handler, a c of -9 starts the exit post, sleeps 200 ms
								// on the callback thread, and then clears the session with exit;
								// the sleep separates starting that post from the teardown.
								if(c==-9){
									sendExitRequest(context);
									Thread.sleep(200);
									exit(context);
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						if(handler!=null){
							handler.sendEmptyMessage(114);
							handler.sendEmptyMessage(108);
						}
						
					}
				}else{
					// A null reply with a handler gives 114 then 100; without a handler it is
					// ignored.
					if(handler!=null){
						handler.sendEmptyMessage(114);
						handler.sendEmptyMessage(100);
					}
				}
				
			}
		});
	}
	
	
	/**
	 * 搜索用户,id为null的话则查询自己
	 * @param id
	 * @param 
	 */
	public void searchUser(final String id,String auth,final Handler mHandler,String url){
		// A null id asks for the caller's own profile. Both id and auth go into the map, and the
		// url comes from the caller.
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("id", id);
		map.put("auth", auth);
		HttpPostCallBack.call(url, map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							//查询用户信息,并且得到用户信息
							UserBean userBean=analyDataUtil.analyzeUser(jsonObject, id);
							//得到相关技能信息
							JSONArray jsonArray=jsonObject.getJSONArray("serv");
							// The profile is decoded from the whole reply together with id, and
							// the skill list from its "serv" array; a reply without "serv" throws
							// and ends in 3.
							List<Service> services=analyzeServices(jsonArray);
							//查询他人时单独发送技能列表
							if(id!=null){
								Message message=new Message();
								message.what=11;
								message.obj=services;
								mHandler.sendMessage(message);
							}
							userBean.services=services;
							sendUserMsg(mHandler, userBean);
						}else{
							mHandler.sendEmptyMessage(3);
						}
					}else{
						mHandler.sendEmptyMessage(100);
					}
				}catch(Exception ex){
					ex.printStackTrace();
					mHandler.sendEmptyMessage(3);
				}
				
			}
		});
	}
	
	/**
	 * 发送用户信息
	 * @param mHandler
	 * @param userBean
	 */
	public void sendUserMsg(Handler mHandler, UserBean userBean) {
		// Wraps the bean in a new Message with what 2, the same code that searchUser's success
		// path uses.
		Message msg = new Message();
		msg.what = 2;
		msg.obj = userBean;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 分析服务或技能信息
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	protected List<Service> analyzeServices(JSONArray jsonArray) throws JSONException{
		// Maps each element's sId, sName and sType to id, content and mode, keeping array order.
		// An empty array gives an empty list. A missing key throws JSONException to the caller's
		// callback, which turns it into that caller's failure code.
		List<Service> services=new ArrayList<Service>();
		for(int i=0;i<jsonArray.length();i++){
			JSONObject jsonObject=jsonArray.getJSONObject(i);
			Service service=new Service();
			service.setId(jsonObject.getLong("sId"));
			service.setContent(jsonObject.getString("sName"));
			service.setMode(jsonObject.getInt("sType"));
			services.add(service);
		}
		return services;
	}
	
	/**
	 * 获得技能或服务的详细信息
	 * @param service_id
	 * @param mHandler
	 * @param context
	 */
	public void searchUserSkill(long service_id,final Handler mHandler,Context context){
		// Sends 103 with the decoded "serv" object, whose media list comes from the reply's "img"
		// array. Other codes and exceptions give 104, and a null reply gives 100.
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("id", service_id);
		map.put("auth", getAuth(context));
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/n29", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							JSONObject object=jsonObject.getJSONObject("serv");
							Service service=analyDataUtil.analyzeService(object);
							List<Media> medias=analyDataUtil.analyMedias(jsonObject,"img");
							service.setMedia(medias);
							//发送服务或技能信息
							Message message=new Message();
							message.what=103;
							message.obj=service;
							mHandler.sendMessage(message);
						}else{
							mHandler.sendEmptyMessage(104);
						}
					}else{
						mHandler.sendEmptyMessage(100);
					}
				}catch(Exception ex){
					mHandler.sendEmptyMessage(104);
					ex.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * 编辑或者增加用户技能或服务
	 * @param auth
	 * @param service
	 * @param mHandler
	 */
	public void addOrEditUserSkill(String auth,Service service,final Handler mHandler,final boolean isAdd){
		// Adding sends the service mode as "type" and posts to the add endpoint, while editing
		// sends the existing id and posts to the edit endpoint. Name, description, note, locations
		// and reward are sent in both cases.
		Map<String,Object> map=new HashMap<String, Object>();
		if(isAdd){
			map.put("type", service.getMode());
		}else{
			map.put("id", service.getId());
		}
		map.put("auth",auth );
		map.put("name",service.getContent());
		map.put("desc", service.getDescription());
		map.put("note", service.getNote());
		map.put("loc",service.getLocations());
		map.put("money", service.getReward());
		String url=null;
		if(isAdd){
			url=HttpLink.HOST+":5818/nunu/v1/j26";
		}else{
			url=HttpLink.HOST+":5818/nunu/v1/j28";
		}
		HttpPostCallBack.call(url, map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							if(isAdd){
								JSONObject object=jsonObject.getJSONObject("data");
								// An empty sId becomes 0, so "" gives 0L and "42" gives 42L; a
								// non-numeric sId throws NumberFormatException, which the catch
								// below turns into 27. Add success sends 26 with the id as a Long,
								// while edit success sends -26 with no payload.
								long skillId=Long.valueOf((object.getString("sId").equals("")?"0":object.getString("sId")));
								Message message=new Message();
								message.obj=skillId;
								message.what=26;
								mHandler.sendMessage(message);
							}else{
								mHandler.sendEmptyMessage(-26);
							}
						}else{
							mHandler.sendEmptyMessage(27);
						}
					}else{
						mHandler.sendEmptyMessage(100);
					}
				}catch(Exception ex){
					mHandler.sendEmptyMessage(27);
					ex.printStackTrace();
				}
				
			}
		});
	}
	
	
	
	/**
	 * 删除用户技能服务
	 * @param service_id
	 */
	public void delUserSkill(String auth,long service_id,final Handler mHandler){
		// Sends 28 on success, 29 for other codes and exceptions, and 100 for a null reply.
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("auth", auth);
		map.put("id",service_id);
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j27", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							mHandler.sendEmptyMessage(28);
						}else{
							mHandler.sendEmptyMessage(29);
						}
					}else{
						mHandler.sendEmptyMessage(100);
					}
				}catch(Exception ex){
					mHandler.sendEmptyMessage(29);
					ex.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * 按照位置来搜寻附近
	 * @param map
	 */
	public void searchNearly(Map<String,Object> map,final Handler mHandler){
		// Decodes each "data" element with analyzeUser into a list kept in server order and sends
		// it as 110. An empty array still sends 110 with an empty list; other codes and parse
		// errors give 113.
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j11", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							List<UserBean> userBeans=new ArrayList<UserBean>();
							JSONArray jsonArray=jsonObject.getJSONArray("data");
							for(int i=0;i<jsonArray.length();i++){
								JSONObject object=jsonArray.getJSONObject(i);
								UserBean userBean=analyDataUtil.analyzeUser(object);
								userBeans.add(userBean);
							}
							Message msg = mHandler.obtainMessage();
							msg.what = 110;
							msg.obj = userBeans;
							mHandler.sendMessage(msg);
						}else{
							mHandler.sendEmptyMessage(113);
						}
					}else{
						mHandler.sendEmptyMessage(100);
					}
				}catch(Exception ex){
					mHandler.sendEmptyMessage(113);
					ex.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * 判断文件的MD5并且上传
	 * @param file
	 * @param mHandler
	 * @throws IOException
	 */
	public void checkFileMD5(File file,final Handler mHandler) throws IOException{
		// The file's MD5 is computed synchronously before the request, so an IOException from
		// reading the file reaches the caller and nothing is posted.
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("md5", MD5Util.getFileMD5String(file));
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j40", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							JSONObject object=jsonObject.getJSONObject("data");
							//判断是否有数据
							if(object.length()>0){
								mHandler.sendMessage(analyDataUtil.analyImage(object));
							}
						}else{
							//上传图片失败
							mHandler.sendEmptyMessage(8);
						}
					}else{
						mHandler.sendEmptyMessage(100);
					}
				}catch(Exception ex){
					mHandler.sendEmptyMessage(8);
					ex.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * 更新用户图片，其他图片
	 * @param url
	 * @param map
	 * @param handler
	 */
	public void updateImg(String url,Map<String,Object> map,final Handler handler){
		// Upload through CimUploadFile where analyImage turns the reply's data object into the
		// message to send. It differs from the overload taking (map, url) only in argument order
		// and in what it reports.
		CimUploadFile.call(map, url, new CimUploadFile.Callback() {
			
			@Override
			public void sendResult(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							JSONObject object=jsonObject.getJSONObject("data");
							handler.sendMessage(analyDataUtil.analyImage(object));
						}else{
							handler.sendEmptyMessage(8);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(Exception ex){
					ex.printStackTrace();
					handler.sendEmptyMessage(8);
				}
			}
		});
	}
	
	/**
	 * 删除用户图片
	 * @param url
	 * @param map
	 */
	public void deleteImg(Map<String,Object> map,String url,final Handler handler){
		// Sends 30 on success, 31 on a failed code or exception, and 100 on a null reply.
		HttpPostCallBack.call(url, map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							handler.sendEmptyMessage(30);
						}else{
							handler.sendEmptyMessage(31);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(Exception ex){
					handler.sendEmptyMessage(31);
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 上传人物展示照片
	 * @param map
	 * @param handler
	 */
	public void updateImg(final Map<String,Object> map,String url,final Handler handler){
		// Same upload helper as the other updateImg, but success reports only 7 with no payload
		// and failure reports 8.
		CimUploadFile.call(map, url, new CimUploadFile.Callback() {
			
			@Override
			public void sendResult(String jsonResult) {
				try{
					if(jsonResult!=null){
						
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							handler.sendEmptyMessage(7);
						}else{
							//图片上传失败
							handler.sendEmptyMessage(8);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(Exception ex){
					ex.printStackTrace();
					handler.sendEmptyMessage(8);
				}
			}
		});
	}
	
	
	/**
	 * 获取最新更新信息
	 */
	public void getUpdateInfo(final Handler handler){
		// GET request with no parameters. analyUpdateInfo both reads the reply and sends the
		// resulting messages, so this callback adds only 100 for a null reply and 110 for an
		// exception.
		HttpGetCallBack.call(HttpLink.HOST+"/android", null, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						analyDataUtil.analyUpdateInfo(jsonObject, handler);
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(Exception ex){
					ex.printStackTrace();
					handler.sendEmptyMessage(110);
				}
			}
		});
	}
	
	/**
	 * 检测是否需要更新
	 * @param map
	 * @param context
	 */
	public void checkIsUpdate(Map<String,Object> map,Context context,final Handler handler){
		// Expects "maxVerson" and "minVerson" in the map as dotted version strings; compareVerson
		// splits both, so each must be present and non-null.
		String maxVerson=(String) map.get("maxVerson");
		String minVerson=(String) map.get("minVerson");
		int updateType=0;//0表示不更新,1表示强制更新,2 表示不强制.
		String nowVerson=Method.getAppVersionName(context);
		String updateVerson=context.getString(R.string.verson_update);
		//判断强制更新
		if(compareVerson(nowVerson,minVerson)<0){
			updateType=1;
			updateVerson+=minVerson;
		}
		//判断是非更新
		if(compareVerson(nowVerson,minVerson)>=0&&compareVerson(nowVerson,maxVerson)<0){
			updateType=2;
			updateVerson+=maxVerson;
		}
		if(updateType==0){
			handler.sendEmptyMessage(113);
		}else{
			map.put("updateVerson", updateVerson);
			update(context,map,updateType,handler);
		}
	}
	
	/**
	 * Compares dot-separated parts left to right, padding the shorter string with "0" parts, and
	 * returns the first non-zero result. "1.2.10" against "1.2.9" compares 10 with 9 as numbers
	 * and is positive, although as text it would be negative; "1.2" against "1.2.0" gives 0. A
	 * part that is not a number falls back to string comparison for that position only.
	 */
	private int compareVerson(String a,String b){
		String[] as=a.split("\\.");
		String[] bs=b.split("\\.");
		for(int i=0;i<Math.max(as.length,bs.length);i++){
			String x=i<as.length?as[i]:"0";
			String y=i<bs.length?bs[i]:"0";
			int r;
			try{
				r=Long.valueOf(x).compareTo(Long.valueOf(y));
			}catch(NumberFormatException ex){
				r=x.compareTo(y);
			}
			if(r!=0){
				return r;
			}
		}
		return 0;
	}
	
	/**
	 * Reads the download url, message text and version text from the map and attaches the callback
	 * that acts on the user's answer in the dialog.
	 */
	private void update(final Context context,final Map<String,Object> map,final int updateType,final Handler handler){
		final String  downLoadUrl=(String) map.get("downLoadUrl");
		String updateMsg=(String) map.get("updateMsg");
		String updateVerson=(String) map.get("updateVerson");
		CustomUpdateDialog hinkDialog=new CustomUpdateDialog(context, getUpdateMsg(updateMsg), updateVerson);
		hinkDialog.setUpdate(new CustomUpdateDialog.Update() {
			
			@Override
			public void update(boolean isUpdate) {
				// Accepting sends 111 for a forced update or 112 otherwise, then starts
				// DownLoadService with the url under the "apkUrl" extra. Declining a forced update
				// calls MyApplication's exit, while declining an optional one sends 113, the same
				// code used when no update is needed.
				if(isUpdate){
					//选择确定后
					if(updateType==1){
						handler.sendEmptyMessage(111);
					}else{
						handler.sendEmptyMessage(112);
					}
					context.startService(new Intent().setClass(context, DownLoadService.class).putExtra("apkUrl", downLoadUrl));
				}else{
					if(updateType==1){
						MyApplication.getInstance().exit();
					}else{
						handler.sendEmptyMessage(113);
					}
				}
			}
			
		});
	}
	
	/**
	 * Turns a semicolon-separated message into lines that each end in a newline, so "a;b" gives
	 * "a\nb\n". Since String.split drops trailing empty strings, "a;b;" gives the same result.
	 * Null or empty input gives an empty string.
	 */
	private String getUpdateMsg(String message){
    		StringBuffer buffer=new StringBuffer();
    		if(message!=null&&message.length()>0){
    			String[] messages=message.split(";");
    			for(int i=0;i<messages.length;i++){
    				buffer.append(messages[i]+"\n");
    			}
    		}
    		return buffer.toString();
	}
	
	/**
	 * 发送聊天消息
	 * @param handler
	 * @param context
	 * @param chatMessage
	 * @param url
	 */
	public void sendMsg(final Handler handler,final Context context,final ChatMessage chatMessage,String url){
		// Posts the chat message's peer id and text, with the caller's auth, to the url the caller
		// supplies.
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("auth", getAuth(context));
		map.put("id",chatMessage.getOtherID());
		map.put("msg",chatMessage.getChatContent());
		HttpPostCallBack.call(url, map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				// The outcome is tracked in two locals: sendState becomes 0 on success and 1 on
				// any failure, while type becomes 1 only for the -14, -16 and -19 codes. Those
				// three codes also send their own message first, with -14 carrying the reply's
				// "data" text.
				int sendState=2;
				int type=0;
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							sendState=0;
						}else if(c==-14){
							type=1;
							sendState=1;
							String data=jsonObject.getString("data");
							Message message=handler.obtainMessage(-14, data);
							handler.sendMessage(message);
						}else if(c==-16){
							type=1;
							sendState=1;
							handler.sendEmptyMessage(-16);
						}else if(c==-19){
							type=1;
							sendState=1;
							handler.sendEmptyMessage(-19);
						}else{
							sendState=1;
						}
					}else{
						sendState=1;
					}
				}catch(Exception ex){
					sendState=1;
					ex.printStackTrace();
				}finally{
					// This finally runs for every outcome, whether the reply was good, bad, null
					// or unparsable. So the chat message always gets its state, the handler always
					// gets 115, and the stored row is always updated.
					chatMessage.setSendState(sendState);
					modifyMsgState(context, handler, chatMessage,type);
				}
			}
		});
	}

	/**
	 * 修改Msg的状态
	 * @param context
	 * @param handler
	 * @param chatMessage
	 */
	protected void modifyMsgState(final Context context,final Handler handler,final ChatMessage chatMessage,int type) {
		// Sends 115 with the chat message as obj and the type flag in arg1, then writes the send
		// state to the database row matched by the message's sendID.
		Message message=handler.obtainMessage(115,chatMessage);
		message.arg1=type;
		handler.sendMessage(message);
		DbSqlMessage.getDbMessageSql(context).updateMessage(chatMessage.getSendState(), chatMessage.getSendID());
	}
	
	/**
	 * 发送退出请求
	 * @param context
	 */
	public void sendExitRequest(Context context){
		// Fire-and-forget post of the current auth; the reply is ignored, so the caller cannot
		// learn whether the request arrived.
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("auth", getAuth(context));
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j47", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				
			}
		});
	}
	
	
	/**
	 * 获得所有的技能标签
	 * @param handler
	 */
	public void getAllSkill(final Handler handler,Context context){
		// handler may be null, and in that case the categories are only cached; every use of the
		// handler is guarded. Only JSONException is caught here.
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("auth", getAuth(context));
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/n09", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							JSONArray jsonArray=jsonObject.getJSONArray("data");
							// sId, sName and sPid are required, while sTime is read with
							// optString, so a missing time becomes an empty string instead of
							// failing the whole list.
							categories=Collections.synchronizedList(new ArrayList<Category>());
							for(int i=0;i<jsonArray.length();i++){
								JSONObject object=jsonArray.getJSONObject(i);
								Category category=new Category();
								category.setId(object.getString("sId"));
								category.setName(object.getString("sName"));
								category.setParentId(object.getString("sPid"));
								category.setTime(object.optString("sTime"));
								categories.add(category);
							}
							if(handler!=null){
								// The list reaches the handler before pinyin is set.
								// HanziToPyThread fills it in afterwards on its own thread,
								// writing into the same Category objects that the handler
								// received.
								Method.sendHandler(categories, handler);
							}
							//转换为拼音
							new HanziToPyThread(categories).start();
						}else{
							if(handler!=null){
								handler.sendEmptyMessage(102);
							}
						}
					}else{
						if(handler!=null){
							handler.sendEmptyMessage(100);
						}
					}
				}catch(JSONException ex){
					if(handler!=null){
						handler.sendEmptyMessage(102);
					}
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 拼音转换线程
	 */
	class HanziToPyThread extends Thread{
		/**
		 * Holds the same list object it was given, not a copy. run sets each category's
		 * first-letter pinyin and full pinyin from its name, skipping null entries, null names,
		 * and a null or empty list.
		 */
		private List<Category> cList;
		
		/**
		 * @param categories
		 */
		public HanziToPyThread(List<Category> categories) {
			cList=categories;
		}

		@Override
		public void run() {
			if(cList!=null&&cList.size()>0){
				for(Category category:cList){
					if(category!=null&&category.getName()!=null){
						String firstPy="";
						String py="";
						firstPy+=HanziToPingyin.getFirstPinYin(category.getName());
						py+=HanziToPingyin.getPinYin(category.getName());
						category.setFristPinYin(firstPy);
						category.setPinYin(py);
					}
					
				}
			}
		}
		
	}
	
	
	/**
	 * Same background pass for labels: it reads getLabelName and writes the first-letter and full
	 * pinyin. getShowLabel starts it after storing the labels and notifying the handler.
	 */
	class LabelHanziToPyThread extends Thread{
		private List<Label> cList;
		
		/**
		 * @param labels
		 */
		public LabelHanziToPyThread(List<Label> labels) {
			cList=labels;
		}

		@Override
		public void run() {
			if(cList!=null&&cList.size()>0){
				for(Label label:cList){
					if(label!=null&&label.getLabelName()!=null){
						String firstPy="";
						String py="";
						firstPy+=HanziToPingyin.getFirstPinYin(label.getLabelName());
						py+=HanziToPingyin.getPinYin(label.getLabelName());
						label.setFristPinYin(firstPy);
						label.setPinYin(py);
					}
					
				}
			}
		}
		
	}
	
	/**
	 * 获得生活圈，话题
	 * @param map
	 * @param handler
	 */
	public void getLives(Map<String,Object> map,final Handler handler){
		// Decodes "data" with analyzeLiveList and sends 116. The codes 116 and 117 are shared with
		// getDynamic and getOneDynamic, so a handler serving several of these calls cannot tell
		// them apart by code alone.
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j88", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							JSONArray jsonArray=jsonObject.getJSONArray("data");
							List<Dynamic> dynamics=analyDataUtil.analyzeLiveList(jsonArray);
							Message msg=handler.obtainMessage(116, dynamics);
							handler.sendMessage(msg);
						}else{
							handler.sendEmptyMessage(117);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(JSONException e){
					handler.sendEmptyMessage(117);
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * 获得动态
	 * @param map
	 * @param handler
	 */
	public void getDynamic(Map<String,Object> map,final Handler handler){
		// Uses the same codes as getLives, but decodes the list with analyzeDynamicList.
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j86", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							JSONArray jsonArray=jsonObject.getJSONArray("data");
							List<Dynamic> dynamics=analyDataUtil.analyzeDynamicList(jsonArray);
							Message msg=handler.obtainMessage(116, dynamics);
							handler.sendMessage(msg);
							//有详细信息时一并返回
							if(!jsonObject.isNull("detail")){
								Label label=analyDataUtil.analyLabel(jsonObject.getJSONObject("detail"));
								handler.sendMessage(handler.obtainMessage(136, label));
							}
						}else{
							handler.sendEmptyMessage(117);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(JSONException e){
					handler.sendEmptyMessage(117);
					e.printStackTrace();
				}
			}
		});
	}
	
	
	
	/**
	 * 获得单条动态
	 * @param map
	 * @param handler
	 */
	public void getOneDynamic(Map<String,Object> map,final Handler handler){
		// Sends 116 with a single Dynamic rather than a list, so the 116 payload type depends on
		// which method made the request; -12 is passed through as its own code.
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j51", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							JSONObject object=jsonObject.getJSONObject("data");
							Dynamic dynamic=analyDataUtil.analyzeOneDynamic(object);
							Message msg=handler.obtainMessage(116, dynamic);
							handler.sendMessage(msg);
						}else if(c==-12){
							handler.sendEmptyMessage(-12);
						}else{
							handler.sendEmptyMessage(117);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(JSONException ex){
					handler.sendEmptyMessage(117);
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 点赞
	 * @param id
	 * @param handler
	 */
	public void setPraise(final int id,final Handler handler,final Context context){
		// Auth comes from the static params, which is this same instance once getParams has run.
		// Success sends 0, then 144 if gold was awarded, then logs the "Home_like" event through
		// MobclickAgent; any other code or JSON error gives 1.
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("id", id);
		map.put("auth",params.getAuth(context));
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j55", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							handler.sendEmptyMessage(0);
							//查询是否有金币
							isShowGold(jsonObject,handler);
							MobclickAgent.onEvent(context, "Home_like");
						}else{
							handler.sendEmptyMessage(1);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(JSONException ex){
					handler.sendEmptyMessage(1);
					ex.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * Upload through UploadDynamic. Success sends 7 plus an optional 144; -14 is forwarded with
	 * the reply's "data" text and -15 is passed through. Any other code or exception gives 8, and
	 * a null reply gives 100.
	 */
	public void uploadDynamic(Map<String, Object> map,final Handler handler) {
		UploadDynamic.call(HttpLink.HOST+":5818/nunu/v1/j54", map,
				new UploadDynamic.FileCallback() {

					@Override
					public void sendResult(String jsonResult) {
						try {
							if (jsonResult != null) {
								JSONObject jsonObject = new JSONObject(jsonResult);
								int c = jsonObject.getInt("c");
								if (c == 1) {
									//动态发送成功
									handler.sendEmptyMessage(7);
									//判断是否有金币
									isShowGold(jsonObject,handler);
								}else if(c==-14){
									String data=jsonObject.getString("data");
									Message message=handler.obtainMessage(-14, data);
									handler.sendMessage(message);
								} else if(c==-15){
									handler.sendEmptyMessage(-15);
								}else{
									// 动态发送失败
									handler.sendEmptyMessage(8);
								}
							} else {
								handler.sendEmptyMessage(100);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							handler.sendEmptyMessage(8);
						}
					}
				});
	}
	
	/**
	 * 更换个人头像
	 */
	public void uploadPersonPhoto(Map<String,Object> map,final Handler handler){
		// Upload through UploadPersonPhoto: 7 on success, 8 on a failed code or exception, 100 on
		// a null reply.
		UploadPersonPhoto.call(map, HttpLink.HOST+":5818/nunu/v1/j05", new UploadPersonPhoto.PhotoCallback() {
			
			@Override
			public void sendResult(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							//头像上传成功
							handler.sendEmptyMessage(7);
						}else{
							// 头像上传失败
							handler.sendEmptyMessage(8);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(Exception ex){
					ex.printStackTrace();
					handler.sendEmptyMessage(8);
				}
				
			}
		});
	}
	
	/**
	 * 查看评论
	 * @param map
	 * @param handler
	 */
	public void showDynamicComment(Map<String,Object> map,final Handler handler){
		// Sends 118 with the decoded comment list, 119 for another code or a JSON error, and 100
		// for a null reply.
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j87", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							JSONArray jsonArray=jsonObject.getJSONArray("data");
							List<DynamicComment> comments=analyDataUtil.analyzeDynamicCommentList(jsonArray);
							Message message=handler.obtainMessage(118, comments);
							handler.sendMessage(message);
						}else{
							handler.sendEmptyMessage(119);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(JSONException ex){
					handler.sendEmptyMessage(119);
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 查看评论含有直播互动评论
	 * @param map
	 * @param handler
	 */
	public void showLiveComment(final Map<String,Object> map,final Handler handler){
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j87", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				// One message is built up front with 119 as the default, and the caller's
				// "data_type" is copied to arg1 (when present it must be an Integer). Only a "c"
				// of 1 changes it to 118 with the comments. The finally sends it in every case, so
				// a null reply arrives here as 119 rather than 100.
				Message message=handler.obtainMessage();
				if(map.get("data_type")!=null){
					message.arg1=(Integer) map.get("data_type");
				}
				message.what=119;
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							JSONArray jsonArray=jsonObject.getJSONArray("data");
							List<DynamicComment> comments=analyDataUtil.analyzeDynamicCommentList(jsonArray);
							 message.obj=comments;
							 message.what=118;
						}
					}
				}catch(JSONException ex){
					ex.printStackTrace();
				}finally{
					handler.sendMessage(message);
				}
			}
		});
	}
	
	/**
	 * 发送动态评论
	 * @param map
	 * @param handler
	 */
	public void sendDynamicComment(Map<String,Object> map,final Handler handler){
		// Success sends 120, followed by 144 when gold is awarded; -14 is forwarded with the
		// reply's "data" text, and anything else gives 121.
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j56", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							//评论发送成功
							handler.sendEmptyMessage(120);
							//是否有金币显示
							isShowGold(jsonObject,handler);
						}else if(c==-14){
							String data=jsonObject.getString("data");
							Message message=handler.obtainMessage(-14, data);
							handler.sendMessage(message);
						}else{
							//其他消息，评论失败
							handler.sendEmptyMessage(121);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(JSONException ex){
					handler.sendEmptyMessage(121);
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 发现是否有金币，有的话显示
	 * @param jsonObject
	 * @param handler
	 * @throws JSONException
	 */
	protected void isShowGold(JSONObject jsonObject,Handler handler) throws JSONException{
		// An absent or null "gold" sends nothing, and so does a value of 0 or below; a gold of 5
		// sends 144 with Integer 5 as obj. A non-numeric gold throws JSONException back into the
		// calling callback, which then sends its own failure code after its success message has
		// already gone out.
		if(!jsonObject.isNull("gold")){
			int gold=jsonObject.getInt("gold");
			if(gold>0){
				handler.sendMessage(handler.obtainMessage(144, gold));
			}
		}
	}
	
	/**
	 * 删除自己的动态
	 * @param map
	 * @param handler
	 */
	public void deleteDynamic(final Map<String,Object> map,final Handler handler){
		// On success, the caller's "id" value is echoed back as the 122 payload, so the handler
		// gets back the id it asked to delete.
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j52", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							Message message=handler.obtainMessage(122, map.get("id"));
							handler.sendMessage(message);
						}else{
							handler.sendEmptyMessage(123);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(JSONException ex){
					handler.sendEmptyMessage(123);
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 删除个人评论
	 * @param map
	 * @param handler
	 */
	public void deleteComment(final Map<String,Object> map,final Handler handler){
		// Same echo pattern as deleteDynamic, with 128 for success and 129 for failure.
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j60", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							//删除评论成功
							Message message=handler.obtainMessage(128, map.get("id"));
							handler.sendMessage(message);
						}else{
							handler.sendEmptyMessage(129);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(JSONException ex){
					handler.sendEmptyMessage(129);
					ex.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * 获得地点
	 * @param map
	 * @param mHandler
	 */
	public void getLocation(Map<String,Object> map,final Handler mHandler){
		// Builds Category objects holding only the "lName" text and sends them as 22. Every
		// failure, including a null reply, is silent.
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j10", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							List<Category> zones=new ArrayList<Category>();
							JSONArray jsonArray=jsonObject.getJSONArray("data");
							for(int i=0;i<jsonArray.length();i++){
								JSONObject object=jsonArray.getJSONObject(i);
								Category zone=new Category();
								zone.setName(object.getString("lName"));
								zones.add(zone);
							}
							Message msg=mHandler.obtainMessage(22, zones);
							mHandler.sendMessage(msg);
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * 收藏或者取消
	 * @param url
	 * @param map
	 * @param handler
	 */
	public void collectDynamic(String url,Map<String,Object> map,final Handler handler){
		// One method covers both directions of the collect action, with the url chosen by the
		// caller: 124 on success, 125 on failure, 100 for a null reply.
		HttpPostCallBack.call(url, map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							handler.sendEmptyMessage(124);
						}else{
							handler.sendEmptyMessage(125);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(JSONException ex){
					handler.sendEmptyMessage(125);
					ex.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * 第一步从网络获取标签列表
	 * @param context
	 * @param handler
	 */
	public void getShowLabel(final Context context,final Handler handler){
		// On success the decoded list is stored in labels, careLabels is rebuilt from it, 9 is
		// sent, and the pinyin thread is then started on the stored list.
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("auth", getAuth(context));
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j58", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							JSONArray jsonArray=jsonObject.getJSONArray("data");
							labels=analyDataUtil.analyLabelList(jsonArray);
							addCareLabels();
							handler.sendEmptyMessage(9);
							//拼音转换
							new LabelHanziToPyThread(labels).start();
						}else{
							handler.sendEmptyMessage(10);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(JSONException ex){
					handler.sendEmptyMessage(10);
					ex.printStackTrace();
				}
			}
		});
	}

	//添加关注列表
	protected void addCareLabels() {
		// Clears and refills the existing careLabels list instead of replacing it, so references
		// handed out by getCareLabels stay current; a new list is built only when the field is
		// null. labels must already be set, because the loop reads it directly.
		if(careLabels==null){
			careLabels=Collections.synchronizedList(new ArrayList<Label>());
		}else{
			careLabels.clear();
		}
		for(Label label:labels){
			if(label.isCare()){
				careLabels.add(label);
			}
		}
	}
	
	/**
	 * 第二步从网络获取用户需要显示的标签
	 * @param context
	 * @param handler
	 */
	public void getChooseLabel(Context context,final Handler handler){
		// The decoded list is sent as 0 and held in a local variable that shadows the labels
		// field, so this call leaves the cached labels untouched.
		Map<String,Object> map =new HashMap<String, Object>();
		map.put("auth", getAuth(context));
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j59", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
			try{
				if(jsonResult!=null){
					JSONObject jsonObject=new JSONObject(jsonResult);
					int c=jsonObject.getInt("c");
					if(c==1){
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						List<Label> labels=analyDataUtil.analyLabelList(jsonArray);
						Message message=handler.obtainMessage(0, labels);
						handler.sendMessage(message);
					}else{
						handler.sendEmptyMessage(1);
					}
				}else{
					handler.sendEmptyMessage(100);
				}
			}catch(JSONException ex){
				handler.sendEmptyMessage(1);
				ex.printStackTrace();
			}
			}
		});
	}
	
	/**
	 * 当是自己时从网络获取照片
	 * @param userId
	 * @param context
	 */
	public void getPhoto(String userId,Context context,final Handler handler){
		// Sends 0 with the media decoded from the reply's "media" key, and 1 on another code or a
		// JSON error.
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("uId", userId);
		map.put("auth", getAuth(context));
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j21", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							List<Media> Medias=analyDataUtil.analyMedias(jsonObject,"media");
							Message msg=handler.obtainMessage(0, Medias);
							handler.sendMessage(msg);
						}else{
							handler.sendEmptyMessage(1);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(JSONException ex){
					handler.sendEmptyMessage(1);
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 屏蔽好友
	 * @param userId
	 * @param context
	 * @param handler
	 */
	public void setShield(String userId,String url,Context context,final Handler handler){
		// The caller's url picks the action; 0 means success and 1 means failure.
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("id", userId);
		map.put("auth", getAuth(context));
		HttpPostCallBack.call(url, map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							handler.sendEmptyMessage(0);
						}else{
							handler.sendEmptyMessage(1);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(JSONException ex){
					handler.sendEmptyMessage(1);
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 添加标签或者删除标签
	 * @param adcare(关注标签)
	 * @param uncare(屏蔽标签)
	 * @param context
	 * @param handler
	 */
	public void isCareLabel(Context context,final Handler handler,final Map<String,Object> map){
		// Writes id and auth into the caller's own map, so that map is changed after the call. The
		// expected keys "adcare" and "uncare" hold comma-separated label names.
		map.put("id", getID(context));
		map.put("auth", getAuth(context));
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j63", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							// On success, a non-null "data" object is decoded into a label, marked
							// as followed and appended to careLabels. splitLabel then applies the
							// names in adcare and uncare, and 130 follows. A -18 gives 132, and
							// other codes and JSON errors give 131.
							if(!jsonObject.isNull("data")){
								JSONObject object=jsonObject.getJSONObject("data");
								 Label label=analyDataUtil.analyLabel(object);
								 label.setCare(true);
								 careLabels.add(label);
							}
							splitLabel(map);
							handler.sendEmptyMessage(130);
						}else if(c==-18){
							handler.sendEmptyMessage(132);
						}else{
							handler.sendEmptyMessage(131);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(JSONException ex){
					handler.sendEmptyMessage(131);
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 添加关注标签或者删除
	 * @param context
	 * @param handler
	 * @param label
	 * @param isCare
	 */
	public void isCareLabel(Context context,final Handler handler,final Label label,final boolean isCare){
		// Sends the label name under "adcare" to follow it or "uncare" to unfollow it. On success
		// a followed label is marked and appended to careLabels, an unfollowed one is removed by
		// name, and 130 carries isCare as a Boolean. A -18 gives 132, and anything else gives 131.
		final Map<String,Object> map=new HashMap<String, Object>();
		map.put(isCare?"adcare":"uncare", label.getLabelName());
		map.put("id", getID(context));
		map.put("auth", getAuth(context));
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j63", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							if(isCare){
								label.setCare(true);
								careLabels.add(label);
							}else{
								removeLabel(label.getLabelName());
							}
							Message msg=handler.obtainMessage(130, isCare);
							handler.sendMessage(msg);
						}else if(c==-18){
							handler.sendEmptyMessage(132);
						}else{
							handler.sendEmptyMessage(131);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(JSONException ex){
					handler.sendEmptyMessage(131);
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Removes only the first followed label with this name. The loop breaks right after the
	 * remove, which stops the for-each from advancing its iterator over the changed list and
	 * raising ConcurrentModificationException.
	 */
	private void removeLabel(String labelName){
		List<Label> labels=params.getCareLabels();
		for(Label lbObj:labels){
			if(lbObj.getLabelName().equals(labelName)){
				params.getCareLabels().remove(lbObj);
				break;
			}
		}
	}
	
	/**
	 * Looks the name up in the full labels list and appends the first match to careLabels without
	 * checking whether it is already there; a name that is not in labels adds nothing.
	 */
	private void addLabel(String labelName){
		List<Label> labels=params.getLabels();
		for(Label lbObj:labels){
			if(lbObj.getLabelName().equals(labelName)){
				params.getCareLabels().add(lbObj);
				break;
			}
		}
	}
	
	/**
	 * 分隔字符串
	 * @param map
	 */
	protected void splitLabel(Map<String,Object> map){
		// Removals from "uncare" run before additions from "adcare", so a name listed in both ends
		// up followed when labels holds it. Example: uncare "a,b" with adcare "b" removes a and b,
		// then adds b back from labels.
		String adcare=(String) map.get("adcare");
		String uncare=(String) map.get("uncare");
		//解析屏蔽标签
		if(Method.checkStr(uncare)){
			String[] strings=uncare.split(",");
			for(String label:strings){
				removeLabel(label);
			}
		}
		//解析增加标签
		if(Method.checkStr(adcare)){
			String[] strings=adcare.split(",");
			for(String label:strings){
				addLabel(label);
			}
		}
	}
	
	/**
	 * 发现页面
	 * @param context
	 * @param handler
	 */
	public void found(Context context,final Handler handler){
		// All four arrays "guru", "activity", "special" and "group" are required, and any one
		// missing throws and sends 1. The decoded parts are bundled in a map under "master",
		// "activity", "specials" and "groups" and sent as 0.
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("auth", getAuth(context));
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j66", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							JSONArray jsonArray=jsonObject.getJSONArray("guru");
							List<UserBean> userBeans=analyDataUtil.analyMaster(jsonArray);
							JSONArray array=jsonObject.getJSONArray("activity");
							List<ActivityBean> activityBeans=analyDataUtil.analyActivity(array);
							JSONArray sArray=jsonObject.getJSONArray("special");
							List<Special> specials=analyDataUtil.analySpecial(sArray);
							JSONArray gArray=jsonObject.getJSONArray("group");
							List<Group> groups=analyDataUtil.analyGroups(gArray);
							Map<String,Object> map=new HashMap<String, Object>();
							map.put("master", userBeans);
							map.put("activity", activityBeans);
							map.put("specials",specials);
							map.put("groups",groups);
							Message message=handler.obtainMessage(0, map);
							handler.sendMessage(message);
						}else{
							handler.sendEmptyMessage(1);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(JSONException ex){
					handler.sendEmptyMessage(1);
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 更新标签动态数目
	 * @param context
	 * @param handler
	 */
	public void updateCareLabelNum(final Context context,final Handler handler){
		// Sends the stored time. On success the server's "time" is saved with setTime before
		// "data" is parsed, so it stays saved even if that parse then fails. analyUpdateLabel then
		// writes into labelMap and 137 is sent, and every kind of failure is silent.
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("auth", getAuth(context));
		map.put("time", getTime(context));
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j67", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				if(jsonResult!=null){
					try{
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							String nowTime=jsonObject.getString("time");
							//修改当前时间
							setTime(context,nowTime);
							JSONArray jsonArray=jsonObject.getJSONArray("data");
							analyDataUtil.analyUpdateLabel(labelMap,jsonArray);
							handler.sendEmptyMessage(137);
						}
					}catch(JSONException ex){
						ex.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * 显示群详情
	 * @param context
	 * @param handler
	 * @param Id
	 */
	public void searchGroupInfo(Context context,final Handler handler,String Id){
		// Sends 0 with the Group decoded with the true flag, 1 on other codes or JSON errors, and
		// 100 for a null reply.
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("auth",getAuth(context));
		map.put("id", Id);
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j68", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							JSONObject object=jsonObject.getJSONObject("data");
						//解析群成员
							Group group=analyDataUtil.analyGroup(object,true);
							handler.sendMessage(handler.obtainMessage(0, group));
						}else{
							//获取群信息失败
							handler.sendEmptyMessage(1);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(JSONException ex){
					ex.printStackTrace();
					//获取群信息失败
					handler.sendEmptyMessage(1);
				}
			}
		});
	}
	
	/**
	 * 添加群
	 * @param context
	 * @param handler
	 * @param groupId
	 * @param reason
	 */
	public void addGroup(Context context,final Handler handler,String groupId,String reason){
		// On success the reply's integer "data" picks the code: 0 gives 142 and any other value
		// gives 130. -20 and -21 are passed through, and other codes give 131.
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("auth",getAuth(context));
		map.put("id", groupId);
		map.put("reason", reason);
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j69", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							int type=jsonObject.getInt("data");
							if(type==0){
								handler.sendEmptyMessage(142);
							}else{
								//发送成功
								handler.sendEmptyMessage(130);
							}
						}else if(c==-20){
							handler.sendEmptyMessage(-20);
						}else if(c==-21){
							handler.sendEmptyMessage(-21);
						}else{
							//发送失败
							handler.sendEmptyMessage(131);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(JSONException ex){
					ex.printStackTrace();
					//发送失败
					handler.sendEmptyMessage(131);
				}
			}
		});
	}
	
	
	/**
	 * 退群
	 * @param context
	 * @param handler
	 * @param groupId
	 */
	public void backGroup(Context context,final Handler handler,String groupId){
		// Sends 130 on success, 131 on failure, and 100 for a null reply.
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("auth",getAuth(context));
		map.put("id", groupId);
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j70", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							//退群成功
							handler.sendEmptyMessage(130);
						}else{
							//退群失败
							handler.sendEmptyMessage(131);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(JSONException ex){
					ex.printStackTrace();
					//退群失败
					handler.sendEmptyMessage(131);
				}
			}
		});
	}
	
	/**
	 * 屏蔽或者不允许加群
	 * @param context
	 * @param handler
	 * @param url
	 * @param groupId
	 * @param type
	 */
	public void isShiledGroup(Context context,final Handler handler,String url,String groupId,final int type){
		// The caller's url picks the action, and its type is echoed back as the 138 payload. Every
		// failure, including a null reply, gives 139.
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("auth", getAuth(context));
		map.put("id", groupId);
		HttpPostCallBack.call(url, map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							//开启成功
							handler.sendMessage(handler.obtainMessage(138, type));
						}else{
							//其他
							handler.sendEmptyMessage(139);
						}
					}else{
						handler.sendEmptyMessage(139);
					}
				}catch(JSONException ex){
					ex.printStackTrace();
					handler.sendEmptyMessage(139);
				}
			}
		});
	}
	
	/**
	 * 查询群
	 * @param handler
	 * @param map
	 */
	public void searchGroup(final Handler handler,Map<String,Object> map){
		// Sends 110 with the decoded groups, reusing the same codes 110 and 113 that searchNearly
		// uses for users.
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j71", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
				if(jsonResult!=null){
					JSONObject jsonObject=new JSONObject(jsonResult);
					int c=jsonObject.getInt("c");
					if(c==1){
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						List<Group> groups=analyDataUtil.analyGroups(jsonArray);
						handler.sendMessage(handler.obtainMessage(110, groups));
					}else{
						//不成功
						handler.sendEmptyMessage(113);
					}
				}else{
					handler.sendEmptyMessage(100);
				}
				}catch(JSONException ex){
					ex.printStackTrace();
					//不成功
					handler.sendEmptyMessage(113);
				}
			}
		});
	}
	
	/**
	 * 群主踢出群成员
	 * @param map
	 * @param mHandler
	 */
	public void removeGroupMember(final Map<String,Object> map,final Handler mHandler){
		// Echoes the caller's "uid" as the 0 payload; every failure, including a null reply, gives
		// 1.
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j76", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							mHandler.sendMessage(mHandler.obtainMessage(0, map.get("uid")));
						}else{
							mHandler.sendEmptyMessage(1);
						}
					}else{
						mHandler.sendEmptyMessage(1);
					}
				}catch(Exception ex){
					mHandler.sendEmptyMessage(1);
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 好友同意加入群或者取消
	 * @param map
	 * @param isAllow 为true则同意,false则拒绝
	 * @param chatMessage
	 * @param mHandler
	 * @param context
	 */
	public void isAllowAddGroup(final Map<String,Object> map,final boolean isAllow,final ChatMessage chatMessage,final Handler mHandler,final Context context){
		// Accepting and rejecting post to two different endpoints, chosen here from isAllow.
		String url=null;
		if(isAllow){
			url=HttpLink.HOST+":5818/nunu/v1/j78";
		}else{
			url=HttpLink.HOST+":5818/nunu/v1/j79";
		}
		HttpPostCallBack.call(url, map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							// State 1 means accepted and 2 means rejected. The stored message row
							// is updated to that state before the handler gets 0 with the chat
							// message and the state in arg1.
							int state=2;
							if(isAllow){
								state=1;
							}else{
								state=2;
							}
							DbSqlMessage.getDbMessageSql(context).updateMessageState(state,chatMessage.getSendID());
							Message message=mHandler.obtainMessage(0,chatMessage);
							message.arg1=state;
							mHandler.sendMessage(message);
						}else{
							mHandler.sendEmptyMessage(1);
						}
					}else{
						mHandler.sendEmptyMessage(100);
					}
				}catch(Exception ex){
					mHandler.sendEmptyMessage(1);
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 群主邀请群
	 * @param map
	 * @param mHandler
	 */
	public void inviteMember(final Map<String,Object> map,final Handler mHandler){
		// Sends 130 on success; a failed code, a null reply and an exception all give 131.
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j80", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							//邀请好友成功
							mHandler.sendEmptyMessage(130);
						}else{
							//邀请好友失败
							mHandler.sendEmptyMessage(131);
						}
					}else{
						//邀请好友失败
						mHandler.sendEmptyMessage(131);
					}
				}catch(Exception ex){
					//邀请好友失败
					mHandler.sendEmptyMessage(131);
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 任命
	 * @param map
	 * @param mHandler
	 */
	public void apponitingGroupManager(final Map<String,Object> map,final Handler mHandler){
		// Echoes "uid" as the 0 payload on success; -22 is passed through, and everything else
		// gives 1.
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j81", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							//任命成功
							mHandler.sendMessage(mHandler.obtainMessage(0, map.get("uid")));
						}else if(c==-22){
							mHandler.sendEmptyMessage(-22);
						}else{
							//任命失败
							mHandler.sendEmptyMessage(1);
						}
					}else{
						//任命失败
						mHandler.sendEmptyMessage(1);
					}
				}catch(Exception ex){
					//任命失败
					mHandler.sendEmptyMessage(1);
					ex.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * 取消管理员身份
	 * @param map
	 * @param mHandler
	 */
	public void cancelGroupManager(final Map<String,Object> map,final Handler mHandler){
		// Uses the same uid echo as appointment, with 0 for success and 1 for every failure.
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j82", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							//取消成功
							mHandler.sendMessage(mHandler.obtainMessage(0, map.get("uid")));
						}else{
							//取消失败
							mHandler.sendEmptyMessage(1);
						}
					}else{
						//取消失败
						mHandler.sendEmptyMessage(1);
					}
				}catch(Exception ex){
					//取消失败
					mHandler.sendEmptyMessage(1);
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	  * 拉取视频技能列表
	  * @param map
	  * @param mHandler
	  */
	 public void getVideoSkillList(Map<String, Object> map, final Handler mHandler) {
		 // The reply is decoded into a new map that shadows the parameter. "videos" always holds
		 // the VideoTopic from analyVideo, and "categories" is present only when a non-null "tag"
		 // array came back.
		 HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j83", map, new IWSCallBackJson() {

			@Override
			public void callback(String jsonResult) {
				try {
					if (jsonResult != null) {
						JSONObject jsonObject = new JSONObject(jsonResult);
						int c = jsonObject.getInt("c");
						if (c == 1) {
							// 拉取视频技能列表成功
							Map<String,Object> map=new HashMap<String, Object>();
							VideoTopic topic=analyDataUtil.analyVideo(jsonObject);
							map.put("videos", topic);
							if(!jsonObject.isNull("tag")){
								JSONArray jsonArray=jsonObject.getJSONArray("tag");
								List<Category> categories=analyDataUtil.analyCategories(jsonArray);
								map.put("categories", categories);
							}
							mHandler.sendMessage(mHandler.obtainMessage(0, map));
						} else {
							// 获取列表失败
							mHandler.sendEmptyMessage(1);
						}
					} else {
						// 获取列表失败
						mHandler.sendEmptyMessage(1);
					}
				} catch (Exception ex) {
					// 获取列表失败
					mHandler.sendEmptyMessage(1);
					ex.printStackTrace();
				}
			}
		});
	}
	 
	 /**
	  * 视频播放次数统计
	  * @param map
	  */
	 public void submitVideoPlayCounts(Context context,Map<String,Object> map){
		 // Adds auth to the caller's map, posts it, and ignores the reply.
		 map.put("auth", getAuth(context));
		 HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j84", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				
			}
		});
	 }
	 
	 /**
	  * 搜索专题
	  * @param map
	  * @param handler
	  */
	 public void searchSpecial(Map<String,Object> map,final Handler handler){
		 // Sends 0 with the decoded specials, 1 otherwise, and 100 for a null reply.
		 HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j85", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							JSONArray jsonArray=jsonObject.getJSONArray("data");
							List<Special> specials=analyDataUtil.analySpecial(jsonArray);
							handler.sendMessage(handler.obtainMessage(0, specials));
						}else{
							//获取失败
							handler.sendEmptyMessage(1);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(Exception ex){
					//获取失败
					handler.sendEmptyMessage(1);
					ex.printStackTrace();
				}
			}
		});
	 }
	 
	 /**
	  * 获取签到信息
	  * @param map
	  * @param handler
	  */
	 public void searchSign(Map<String,Object> map,final Handler handler){
		 // Only a successful reply reaches the handler, as 143 with a SignBean built from num,
		 // signNum and signs; other codes, null replies and errors are silent.
		 HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j92", map, new IWSCallBackJson() {
			 
			 @Override
			 public void callback(String jsonResult) {
				 if(jsonResult!=null){
				 try{
				 JSONObject jsonObject=new JSONObject(jsonResult);
				 int c=jsonObject.getInt("c");
				 if(c==1){
					 JSONObject object=jsonObject.getJSONObject("data");
					 SignBean signBean=new SignBean();
					 signBean.setNum(object.getInt("num"));
					 signBean.setSignNum(object.getString("signNum"));
					 signBean.setSigns(object.getString("signs"));
					 handler.sendMessage(handler.obtainMessage(143, signBean));
				 }
				 }catch(Exception ex){
					 ex.printStackTrace();
				 }
				 }
			 }
		});
	 }
	 
	 /**
	  * 获取预约列表或活动列表
	  * @param auth
	  * @param url
	  * @param handler
	  */
	 public void bookOrActivity(String auth,String url,final Handler handler){
		 // The caller's url picks bookings or activities. 13 carries the decoded list and 14 means
		 // failure.
		 Map<String,Object> map=new HashMap<String, Object>();
		 map.put("auth", auth);
		 HttpPostCallBack.call(url, map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							JSONArray jsonArray=jsonObject.getJSONArray("data");
							List<Book> books=analyDataUtil.analyzeBooks(jsonArray);
							handler.sendMessage(handler.obtainMessage(13, books));
						}else{
							handler.sendEmptyMessage(14);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(Exception ex){
					handler.sendEmptyMessage(14);
					ex.printStackTrace();
				}
			}
		});
	 }
	 
	 /**
	  * 修改预约或活动的状态(接受、拒绝、取消、删除)
	  * @param auth
	  * @param url
	  * @param id
	  * @param handler
	  */
	 public void bookOrActivityState(String auth,String url,long id,final Handler handler){
		 // Uses 13 and 14 just as bookOrActivity does, but success here has no payload, so a
		 // handler shared by both calls has to check obj.
		 Map<String,Object> map=new HashMap<String, Object>();
		 map.put("auth", auth);
		 map.put("id", id);
		 HttpPostCallBack.call(url, map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							handler.sendEmptyMessage(13);
						}else{
							handler.sendEmptyMessage(14);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(Exception ex){
					handler.sendEmptyMessage(14);
					ex.printStackTrace();
				}
			}
		});
	 }
	 
	 /**
	  * 查询单个预约或活动
	  * @param context
	  * @param bookId
	  * @param handler
	  */
	 public void searchSingleBookActivity(Context context,String bookId,final Handler handler){
		 // An empty data object gives -13; otherwise analyzeBook with false builds the Book that
		 // is sent as 13.
		 Map<String,Object> map=new HashMap<String, Object>();
		 map.put("auth", getAuth(context));
		 map.put("id", bookId);
		 HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/j17", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				try{
					if(jsonResult!=null){
						JSONObject jsonObject=new JSONObject(jsonResult);
						int c=jsonObject.getInt("c");
						if(c==1){
							JSONObject object=jsonObject.getJSONObject("data");
							//判断是否有数据
							if(object.length()>0){
								Book book=analyDataUtil.analyzeBook(object, false);
								handler.sendMessage(handler.obtainMessage(13, book));
							}else{
								handler.sendEmptyMessage(-13);
							}
						}else{
							handler.sendEmptyMessage(14);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}catch(Exception ex){
					handler.sendEmptyMessage(14);
					ex.printStackTrace();
				}
			}
		});
	 }
	 
	 /**
	  * 垃圾回收器
	  */
	public void SystemClear(){
		// System.gc only asks the runtime to run a collection; it does not guarantee that anything
		// is freed.
		System.gc();
	}


	/**
	 * 获取传授技能的个数
	 * @return
	 */
	public int getTeachSkillNum() {
		return teachSkillNum;
	}

	public void setTeachSkillNum(int teachSkillNum) {
		this.teachSkillNum = teachSkillNum;
	}


	public int getLearnSkillNum() {
		return learnSkillNum;
	}


	public void setLearnSkillNum(int learnSkillNum) {
		this.learnSkillNum = learnSkillNum;
	}


	/**是否是强制退出
	 * @return
	 */
	public boolean isCompulsoryExit() {
		return isCompulsoryExit;
	}
	
	/**
	 * @param isCompulsoryExit
	 */
	public void setCompulsoryExit(boolean isCompulsoryExit) {
		this.isCompulsoryExit = isCompulsoryExit;
	}



	public List<Category> getCategories() {
		return categories;
	}



	/**
	 * Replaces the shared category list; getAllSkill replaces it again on its next success.
	 */
	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}




	public boolean isDownLoad() {
		return isDownLoad;
	}


	public void setDownLoad(boolean isDownLoad) {
		this.isDownLoad = isDownLoad;
	}



	/**
	 * Returns the live map itself, so changes made by the caller are seen by every other user of
	 * this object.
	 */
	public Map<Integer, PhotoItem> getChoosePhotoMap() {
		return choosePhotoMap;
	}



	public void setChoosePhotoMap(Map<Integer, PhotoItem> choosePhotoMap) {
		this.choosePhotoMap = choosePhotoMap;
	}



	public int getAlreadyChooseNum() {
		return alreadyChooseNum;
	}



	public void setAlreadyChooseNum(int alreadyChooseNum) {
		this.alreadyChooseNum = alreadyChooseNum;
	}



	public List<Label> getLabels() {
		return labels;
	}



	public void setLabels(List<Label> labels) {
		this.labels = labels;
	}



	public List<Label> getCareLabels() {
		return careLabels;
	}



	/**
	 * A list supplied here replaces the synchronized one, and later label edits and addCareLabels
	 * work on whatever list is stored.
	 */
	public void setCareLabels(List<Label> careLabels) {
		this.careLabels = careLabels;
	}


	public Map<String, String> getLabelMap() {
		return labelMap;
	}



	public void setLabelMap(Map<String, String> labelMap) {
		// updateCareLabelNum writes into whatever map is stored here at the time its reply
		// arrives.
		this.labelMap = labelMap;
	}


	
	
}
