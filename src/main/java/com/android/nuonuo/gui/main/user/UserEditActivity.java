/*
 * Shows the signed-in user's profile and lets each field be changed. Profile data is read from
 * SystemParams.getUserInfo and drawn in refreshUser. Edits take one of three routes: a text editor
 * screen started for a result, a sex or date dialog, or the chain of picking, cropping and
 * uploading a photo. Each text or dialog edit is sent through SystemParams.updateUser, and the
 * photo through SystemParams.updateImg, both with the shared handler. The handler's messages close
 * the loading dialog, merge the new values into the cached UserBean, save it and redraw the views.
 */
package com.android.nuonuo.gui.main.user;

import com.android.nuonuo.comm.HttpLink;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.crop.CropActivity;
import com.android.nuonuo.gui.widget.CircleImageView;
import com.android.nuonuo.gui.widget.CustomDateDialog;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.gui.widget.CustomPhotoDialog;
import com.android.nuonuo.gui.widget.CustomSexDialog;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class UserEditActivity extends Activity implements View.OnClickListener{
	private LinearLayout head_btn;
	private LinearLayout name_btn;
	private LinearLayout sign_btn;
	private LinearLayout sex_btn;
	private LinearLayout age_btn;
	private LinearLayout vocation_btn;
	private LinearLayout school_btn;
	private Button btn_back,btn_op;
	private TextView top_title,user_name=null,nunu_vocation=null,nunu_school 
			=null,user_age=null,user_sig=null,user_sex=null,user_id;
	private CircleImageView user_face=null;
	private SystemParams params;
	private UserBean userBean=null;
	private CustomPhotoDialog photoDialog;
	private CustomLoadDialog progressDialog;
	private CustomDateDialog customDateDialog;
	/**
	 * Holds the fields of the last profile update request. The success branch of the handler
	 * passes it to addUser, so it must stay unchanged until the reply for that request arrives.
	 */
	private Map<String,Object> map;
	private ImageParams imageParams;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_user_details);
		params=SystemParams.getParams();
		// Built before refreshUser runs, because refreshUser loads the avatar with these settings
		// and the handler.
		imageParams=new ImageParams(120, R.drawable.user_terry, handler);
		initView();
	    refreshUser();
	}
	 
	private void initView(){
		btn_back=(Button) findViewById(R.id.mx_topleft);
		btn_back.setOnClickListener(this);
		top_title=(TextView) findViewById(R.id.tv_title);
		top_title.setText(getResources().getString(R.string.people_edit));
		btn_op=(Button) findViewById(R.id.mx_topright);
		btn_op.setVisibility(View.GONE);
		
		head_btn=(LinearLayout) findViewById(R.id.head_btn);
		head_btn.setOnClickListener(this);
		name_btn=(LinearLayout) findViewById(R.id.name_btn);
		name_btn.setOnClickListener(this);
		sign_btn=(LinearLayout) findViewById(R.id.sign_btn);
		sign_btn.setOnClickListener(this);
		sex_btn=(LinearLayout) findViewById(R.id.sex_btn);
		sex_btn.setOnClickListener(this);
		age_btn=(LinearLayout) findViewById(R.id.age_btn);
		age_btn.setOnClickListener(this);
		vocation_btn=(LinearLayout) findViewById(R.id.vocation_btn);
		vocation_btn.setOnClickListener(this);
		school_btn=(LinearLayout) findViewById(R.id.school_btn);
		school_btn.setOnClickListener(this);
		
		user_name=(TextView) findViewById(R.id.user_name);
		user_sig=(TextView) findViewById(R.id.user_signature);
		user_face=(CircleImageView) findViewById(R.id.face);
		nunu_vocation=(TextView) findViewById(R.id.nunu_vocation);
		nunu_school=(TextView) findViewById(R.id.nunu_school);
		user_age=(TextView) findViewById(R.id.user_age);
		user_sex=(TextView) findViewById(R.id.user_sex);
		user_id=(TextView) findViewById(R.id.user_id);
	}
	

	/**
	 * Reads the stored user again on every call, so calling it after addUser or showPhoto shows
	 * the freshly saved values. If no user is stored, the views keep whatever text they had.
	 */
	private void refreshUser(){
		userBean=params.getUserInfo(UserEditActivity.this);
		if(userBean!=null){
			setHeadImgView(userBean.heardImgUrl);
			user_id.setText(userBean.id);
			user_name.setText(userBean.name);
			user_sig.setText(userBean.signature);
			nunu_vocation.setText(userBean.vocation);
			String school=userBean.school;
			// A blank school leaves the previous text in place; a non-blank one is parsed as HTML
			// before display.
			if(StringUtils.isNotBlank(school)){
				nunu_school.setText(Html.fromHtml(school));
			}
			user_age.setText(userBean.birthday);
			// Only "F" shows the woman label; any other value, including an empty string, shows
			// the man label.
			if(userBean.sex.equals("F")){
				user_sex.setText(getResources().getString(R.string.woman));
			}else {
				user_sex.setText(getResources().getString(R.string.man));
			}
		}
	}
	
	private void setHeadImgView(String heardImgUrl){
		AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, heardImgUrl, user_face);	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_btn:
			photoDialog=new CustomPhotoDialog(this,R.layout.custom_dialog_photo, 8);
			break;
		case R.id.name_btn:
			if(userBean!=null){
				// The title sent is the localized label, and setUserInfo later matches the
				// returned title against the same labels to pick the request key.
				sendIntent(userBean.name, getResources().getString(R.string.name));
			}
			break;
		case R.id.sign_btn:
			if(userBean!=null){
				sendIntent(userBean.signature, getResources().getString(R.string.user_signature));
			}
			break;
		case R.id.sex_btn:
			if(userBean!=null){
				// The dialog opens on the current sex, and its callback sends the chosen value
				// under the sex label, so setUserInfo maps it to the "sex" key.
				CustomSexDialog sexDialog=new CustomSexDialog(UserEditActivity.this, userBean.sex);
				sexDialog.setSetSex(new CustomSexDialog.SetSex() {
					@Override
					public void set(String sexType) {
						setUserInfo(getResources().getString(R.string.sex), sexType);
					}
				});
			}
			break;
		case R.id.age_btn:
			if(userBean!=null){
				updateBirthday();
			}
			break;
		case R.id.vocation_btn:
			if(userBean!=null){
				sendIntent(userBean.vocation, getResources().getString(R.string.vocation));
			}
			break;
		case R.id.school_btn:
			if(userBean!=null){
				sendIntent(userBean.school, getResources().getString(R.string.school));
			}
			break;
		case R.id.mx_topleft:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The chosen date goes through the birthday label, so setUserInfo sends it under the "brth"
	 * key.
	 */
	private void updateBirthday() {
		customDateDialog=new CustomDateDialog(this,R.style.customDialog);
		customDateDialog.setModifyDate(new CustomDateDialog.ModifyDate() {
			@Override
			public void set(String date) {
				setUserInfo(getResources().getString(R.string.brithday), date);
			}
		});
	}
	
	/**
	 * Packs content and title into a bundle under "editUser" and starts UpdateActivity with
	 * request code 105. The result side reads title and content directly from the returned
	 * intent's extras, not from a bundle.
	 */
	private void sendIntent(String content,String title) {
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putString("content", content);
		bundle.putString("title", title);
		intent.putExtra("editUser", bundle);
		intent.setClass(this, UpdateActivity.class);
		startActivityForResult(intent, 105);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only successful results are handled; a cancelled pick, crop or edit is ignored. The
		// photo chain runs 1, then 8 (crop the chosen file), then 3 (upload the cropped file).
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case 1:
				// The path is the image save folder joined with the stored image name, handed on
				// with code 8 so it continues into the crop step.
				String path=Method.getIdSaveImgPath(this)+params.getImgName(this);
				Method.sendIntent(this, path, 8);
				break;
			case 8:
				// picture chosen: crop it
				if(intent!=null){
					String filePath=intent.getStringExtra("fileName");
					cropImg(filePath);
				}
				break;
			case 3:
				// picture cropped: upload it
 				if(intent!=null){
 					String imgPath=intent.getStringExtra("fileName");
 					updateImg(imgPath);
 				}
				break;
			case 105:
				// The returned title is one of the field labels and content is the new value, and
				// both go straight into an update request.
				String title=intent.getStringExtra("title");
				String content=intent.getStringExtra("content");
				setUserInfo(title, content);
				break;
			}
		}
	}
	
	private void cropImg(String fileName) {
		Intent intent=new Intent();	
		intent.setClass(UserEditActivity.this, CropActivity.class);
		intent.putExtra("url", fileName);
		startActivityForResult(intent, 3);
	}
	
	/**
	 * When the file does not exist, only a toast is shown and no request is sent. Otherwise the
	 * request carries the file and the auth value, and the reply comes back to the handler.
	 */
	private void updateImg(String path) {
		File file=new File(path);
		if(file!=null&&file.exists()){
			String url=HttpLink.HOST+":5818/nunu/v1/j41";
			progressDialog=new CustomLoadDialog(this, getString(R.string.now_load));
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("file", file);
			map.put("auth", params.getAuth(this));
			params.updateImg(url, map,handler);
		}else {
			Method.showToast(R.string.not_picture, this);
		}
	}
	
	/**
	 * Maps the field label to a short request key. For example, the school label with content
	 * "Abc" sends {auth, schl: "Abc"}. A title that matches no label sends only auth. The map is
	 * kept in the field so addUser can apply it on success, and the loading dialog opened here is
	 * closed by the handler.
	 */
	private void setUserInfo(String title,String content){
		progressDialog=new CustomLoadDialog(this, getString(R.string.now_load));
		map=new HashMap<String,Object>();
		map.put("auth", params.getAuth(UserEditActivity.this));
		if(title.equals(getResources().getString(R.string.name))){
			map.put("name", content);
		}else if(title.equals(getResources().getString(R.string.user_signature))){
			map.put("sig", content);
		}else if(title.equals(getResources().getString(R.string.school))){
			map.put("schl", content);
		}else if(title.equals(getResources().getString(R.string.vocation))){
			map.put("vocn", content);
		}else if(title.equals(getResources().getString(R.string.sex))){
			map.put("sex", content);
		}else if(title.equals(getResources().getString(R.string.brithday))){
			map.put("brth", content);
		}
		params.updateUser(map, handler);
	}  
	
	/**
	 * Copies each non-null request value back into userBean, then saves it. Because the map holds
	 * one edited key plus auth, only that one field changes. This needs userBean loaded, which
	 * every caller's path has ensured.
	 */
	protected void addUser(Map<String,Object> map){
		if(map.get("name")!=null){
			userBean.name=(String) map.get("name");
		}
		if(map.get("sig")!=null){
			userBean.signature=(String) map.get("sig");
		}
		if(map.get("schl")!=null){
			userBean.school=(String) map.get("schl");
		}
		if(map.get("vocn")!=null){
			userBean.vocation=(String) map.get("vocn");
		}
		if(map.get("sex")!=null){
			userBean.sex=(String) map.get("sex");
		}
		if(map.get("brth")!=null){
			userBean.birthday=(String) map.get("brth");
		}
		params.saveUserInfo(userBean, this);
	}

	
	/**
	 * Avatar URL is replaceUriHead(mFile) + "?" + mTime. For example, ".../a.jpg" with mTime
	 * "1700" gives ".../a.jpg?1700", so the URL changes whenever mTime changes. The mId parse and
	 * the mIco result are not kept. A missing key or a failed parse jumps to the catch before
	 * saving, leaving the stored profile unchanged.
	 */
	protected void showPhoto(JSONObject obj){
		try {
			String path;
			String photoUrl=Method.replaceUriHead(obj.getString("mFile"));
			String time=obj.getString("mTime");
			Long.parseLong(obj.getString("mId").equals("")?"0":obj.getString("mId"));
			Method.replaceUriHead(obj.getString("mIco"));
			path=photoUrl+"?"+time;
			userBean.heardImgUrl=path;
			params.saveUserInfo(userBean, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Runs on the main thread, since it is created with the activity. Code 7 is an upload reply, 8
	 * an upload failure, 25 and 24 are update success and failure, and 100 is a network error.
	 * Every branch closes the loading dialog first.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 7:
				Method.stopProgressDialog(progressDialog);
				JSONObject res=(JSONObject) msg.obj;
				// A null reply closes the dialog but keeps the old avatar.
				if(res!=null){
					showPhoto(res);
					refreshUser();
				}
				break;
			case 8:
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.upload_img_fail, UserEditActivity.this);
				break;
			case 25:
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.modify_user_success, UserEditActivity.this);
				// addUser must run before refreshUser, because refreshUser reloads the saved user
				// and would otherwise show the old value.
				addUser(map);
				refreshUser();
				break;
			case 24:
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.modify_user_fail, UserEditActivity.this);
				break;
			case 100:
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.error_net, UserEditActivity.this);
				break;
			default:
				break;
			}
		};
	};
	
}
