/*
 * Runs the screen that adds a new skill or edits an existing one; when mode is -1 it hides the
 * photo section and shows the need explanation instead. loadData either builds an empty Service or
 * asks params for the stored one, and the handler's case 103 fills the form from it. Saving runs
 * as a chain of handler messages: checkValid copies the form into service, addOrEditService sends
 * it, case 26 stores the returned id, and updatePhoto uploads local photos. Then updateFinish
 * reloads the user, and case 2 saves the user and closes with RESULT_OK. mMedias, serviceId and
 * service are shared across these steps, and mMedias plus the tapped slot index are kept in params
 * so the crop result can find its slot.
 */
package com.android.nuonuo.gui.main;

import com.android.nuonuo.comm.HttpLink;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.SkillPhotoAdapter;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.bean.Service;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.map.MapLabel;
import com.android.nuonuo.gui.widget.CustomHinkDialog;
import com.android.nuonuo.gui.widget.CustomPhotoDialog;
import com.android.nuonuo.gui.widget.CustomProgressDialog;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class UserSkillEditActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private Button btn_back;
	private Button btn_finish=null;
	private Button btn_delete=null;
	private TextView top_title;
	private EditText service_content=null;
	private EditText service_des=null;
	private EditText service_price=null;
	private EditText service_time=null;
	private EditText service_place_txt=null;
	/**
	 * True when the caller asked for a new skill; it decides whether the delete button shows and
	 * is passed to addOrEditUserSkill.
	 */
	boolean isAdd=false;
	private TextView service_place=null;
	/**
	 * Stays 0 until the intent supplies an id or case 26 delivers the id from a save; photo
	 * uploads and deletes send it as sId.
	 */
	long serviceId=0;
	/**
	 * A value of -1 hides the photo grid and its label, and showTeachPhoto returns early.
	 */
	int mode=1;
	private GridView mGridView = null;
	private LinearLayout mLinearLayout=null;
	private TextView mTextView=null;
	private SkillPhotoAdapter mSkillPhotoAdapter=null;
	private List<Media> mMedias = new ArrayList<Media>();
	private static final int ADD_EDIT_MSGNO = 7002;
	/**
	 * Works out to 7004, so it stays apart from ADD_EDIT_MSGNO and from the small reply codes the
	 * handler also receives.
	 */
	private static final int DEL_MSGNO = ADD_EDIT_MSGNO+2;
	private SystemParams params;
	private CustomProgressDialog progressDialog;
	private Uri uri;
	private Service service;
	private int addType;
	private static final int CUSTOM_ADD = 0;
	private static final int RESULT_PLACE_CODE=3;
	private CustomHinkDialog hinkDialog;
	private CustomPhotoDialog photoDialog;
	/**
	 * Media id of the remote photo waiting for server deletion; replacePhoto uses it when case 30
	 * arrives.
	 */
	private long id;
	private TextView explain_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_edit_activity);
		MyApplication.getInstance().addActivity(UserSkillEditActivity.this);
		params=SystemParams.getParams();
		initView();
		initTitleView();
		loadData();
	}
	private void initView() {
		btn_back = (Button) findViewById(R.id.mx_topleft);
		top_title = (TextView) findViewById(R.id.tv_title);
		service_place_txt=(EditText) findViewById(R.id.service_place_txt);
		mLinearLayout=(LinearLayout) findViewById(R.id.skill_photo_des);
		mTextView=(TextView) findViewById(R.id.skill_des);
		mGridView = (GridView) findViewById(R.id.skill_photo);
		mGridView.setOnItemClickListener(this);
		btn_finish = (Button) findViewById(R.id.service_save);
		btn_finish.setOnClickListener(this);
		btn_delete=(Button)findViewById(R.id.service_delete);
		btn_delete.setOnClickListener(this);
		service_place=(TextView) findViewById(R.id.service_place);
		service_place.setOnClickListener(this);
		service_content=(EditText) findViewById(R.id.service_content);
		service_des=(EditText)findViewById(R.id.service_des);
		service_time=(EditText)findViewById(R.id.service_time);
		service_price=(EditText) findViewById(R.id.service_price);
		explain_text=(TextView)findViewById(R.id.explain_text);
	}

	private void loadData() {
		Intent intent=getIntent();
		if(intent!=null){
			// Missing extras default to mode 1, edit rather than add, and CUSTOM_ADD.
			mode=intent.getIntExtra("mode", 1);
			isAdd = intent.getBooleanExtra("isAdd", false);
			if (isAdd) {
				top_title.setText(getResources().getString(R.string.add_skill));
				addType=intent.getIntExtra("addType", CUSTOM_ADD);
				// Any add type other than CUSTOM_ADD supplies a fixed skill name, so the name
				// field is filled and locked.
				if(addType!=CUSTOM_ADD){
					String skillName = intent.getStringExtra("skillName");
					service_content.setText(skillName);
					service_content.setEnabled(false);
				}
				btn_delete.setVisibility(View.GONE);
				service=new Service();
				service.setMode(mode);
				showTeachPhoto();
			}else {
				top_title.setText(getResources().getString(R.string.modify_skill));
				btn_delete.setVisibility(View.VISIBLE);
				btn_delete.setOnClickListener(this);
				serviceId = intent.getLongExtra("id", 0);
				showProgressBar();
				// Edit mode has no Service until the reply arrives, so checkValid refuses to save
				// before case 103 sets it.
				params.searchUserSkill(serviceId,mHandler,UserSkillEditActivity.this);
			}
		}

		if (mode==-1) {
			explain_text.setText(getString(R.string.need_explain));
			mLinearLayout.setVisibility(View.GONE);
			mTextView.setVisibility(View.GONE);
		}else {
			explain_text.setText(getString(R.string.skill_explain));
		}
	}

	/**
	 * Each call makes a new dialog and replaces the field, so hideProgressBar stops only the
	 * latest one.
	 */
	private void showProgressBar() {
		progressDialog = new CustomProgressDialog(UserSkillEditActivity.this,
				getString(R.string.now_load));
	}

	/**
	 * A null or zero reward leaves the price field empty. With grouping off, 1500 shows as "1500"
	 * rather than "1,500". Server media is copied only into an empty list, so a list already
	 * filled is kept before padding.
	 */
	protected void refreshService() {
		if (service != null) {
			if (service.getReward()!=null && service.getReward()!=0) {
				NumberFormat instance=NumberFormat.getInstance();
				instance.setGroupingUsed(false);
				service_price.setText(instance.format((service.getReward()))+"");
			}
			service_content.setText(service.getContent());
			service_des.setText(service.getDescription());
			service_time.setText(service.getNote());
			service_place_txt.setText(service.getLocations());
			if (mMedias.size()==0) {
				mMedias.addAll(service.getMedia());
			}
		}
		showTeachPhoto();
	}

	protected void hideProgressBar() {
		Method.stopProgressDialog(progressDialog);
	}

	/**
	 * Sends one upload per slot that holds a local file path, each tagged with serviceId. If no
	 * slot has one, message 7 goes to updateFinish at once, so the chain still ends.
	 */
	protected void updatePhoto() {
		boolean isUpdate = false;
		for (Media m : mMedias) {
			if (m.getFileUrl() != null) {
				isUpdate = true;
				File file = new File(m.getFileUrl());
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("file", file);
				map.put("auth", params
						.getAuth(UserSkillEditActivity.this));
				map.put("sId", serviceId);
				params.updateImg(
						map,
						HttpLink.HOST_10+":5818/nunu/im?j44", mHandler);
			}
		}
		if (!isUpdate) {
			mHandler.sendEmptyMessage(7);
		}
	}

	/**
	 * Reloads the user profile; case 2 stores it and closes the screen, while case 3 reports the
	 * failure.
	 */
	protected void updateFinish() {
		params.searchUser(null, params.getAuth(this), mHandler,
				HttpLink.HOST_10+":5818/nunu/im?j22");

	}
	/**
	 * Makes a new adapter on every call. For example, one existing photo gets two empty Media
	 * added to reach three slots, while four photos are left as they are.
	 */
	private void showTeachPhoto() {
		if (mode == -1) {
			return;
		}
		// pad the grid to at least three photo slots
		if (mMedias==null || mMedias.size() < 1) {
			for (int i = 0; i < 3; i++) {
				Media media = new Media();

				mMedias.add(media);
			}
		}else {
			int size = mMedias.size();
			if (size<3) {
				int com = 3 - size;
				for (int i = 0; i < com; i++) {
					Media media = new Media();

					mMedias.add(media);
				}
			}
		}

		mSkillPhotoAdapter = new SkillPhotoAdapter(this, mMedias,
				R.layout.skill_photo_item);
		mGridView.setAdapter(mSkillPhotoAdapter);

		mSkillPhotoAdapter.notifyDataSetChanged();
	}

	/**
	 * Tells the registered modifySkill listener, if there is one, that the skill list changed.
	 */
	protected void updateSkill() {
		if (InterMethod.getInstance().modifySkill != null) {
			InterMethod.getInstance().modifySkill.modify();
		}

	}

	private void initTitleView() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Only updates what getIntent returns; loadData runs only from onCreate, so a new intent does
	 * not reload the form.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Writes each field into service as it goes, so a failed check can leave service partly
	 * updated. A blank name moves focus to the name field and shows a toast. A blank price becomes
	 * 0, and text such as "abc" fails Double.valueOf, which moves focus to the price field without
	 * a toast. The location is not trimmed.
	 */
	private boolean checkValid() {
		if (service == null) {
			return false;
		}
		service.setContent(service_content.getText().toString().trim());
		if (StringUtils.isEmpty(service.getContent())) {
			service_content.requestFocus();
			Method.showToast(R.string.write_skill_name, this);
			return false;
		}
		service.setDescription(service_des.getText().toString().trim());
		service.setLocations(service_place_txt.getText().toString());
		String mPrice = service_price.getText().toString().trim();
		if (StringUtils.isEmpty(mPrice)) {
			mPrice = "0";
		}
		try {
			service.setReward(Double.valueOf(mPrice));
		} catch (NumberFormatException e) {
			service_price.requestFocus();
			return false;
		}

		service.setNote(service_time.getText().toString().trim());

		return true;
	}
	/**
	 * Save only queues ADD_EDIT_MSGNO after validation; the network work runs when the handler
	 * takes that message.
	 */
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.service_place:
			startActivityForResult(new Intent(this,MapLabel.class), RESULT_PLACE_CODE);
			break;
		case R.id.service_save:
			if(!checkValid()){
				return;
			}
			mHandler.sendEmptyMessage(ADD_EDIT_MSGNO);
			break;
		case R.id.service_delete:
			mHandler.sendEmptyMessage(DEL_MSGNO);
			break;
		}
	}
	/**
	 * Request 1 builds the image path from the folder and name kept in params, and request 2 uses
	 * the picked uri; both crop to 400. Request 4 is the crop result. It reloads mMedias from
	 * params if the list is empty, as after the activity was recreated, then sets the local path
	 * on the slot saved by onItemClick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode!= RESULT_CANCELED) {
			switch (requestCode) {
			case 1:
				uri = Uri.fromFile(new File(Method.getIdSaveImgPath(this), params.getImgName(UserSkillEditActivity.this)));
				Method.cropImage(uri, 400, this, this);
				break;
			case 2:
				uri = data.getData();
				Method.cropImage(uri, 400, this, this);
				break;
			case RESULT_PLACE_CODE:
				if (resultCode==RESULT_OK&&data!=null) {
					String place_name = data.getStringExtra("address");
					service_place_txt.setText(place_name);
				}
				break;
			case 4:
				String imageName = Method.getIdSaveImgPath(this)+ params.getImgName(UserSkillEditActivity.this);
				if (mMedias.size()==0) {
					mMedias=params.getSkillMedias(this);
				}
				Media media=mMedias.get(params.getPhotoPosition(this));
				media.setFileUrl(imageName);
				params.saveSkillMedias(mMedias,this);
				if (mSkillPhotoAdapter!=null) {
					mSkillPhotoAdapter.notifyDataSetChanged();
				}
				break;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void delService() {
		params.delUserSkill(params.getAuth(this), serviceId, mHandler);
	}

	/**
	 * Each network reply comes back here as a numbered message. Failure codes stop the progress
	 * dialog and show a toast, while success codes start the next step of the save, delete or load
	 * chain.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DEL_MSGNO:
				showProgressBar();
				delService();
				break;
			case ADD_EDIT_MSGNO:
				showProgressBar();

				addOrEditService();
				break;
			// Runs the upload step like case 26 but leaves serviceId unchanged.
			case -26:
				updatePhoto();
				break;
			case 2:
				if (msg.obj!=null) {
					UserBean user=(UserBean) msg.obj;
					params.saveUserInfo(user,UserSkillEditActivity.this);
					updateSkill();
					hideProgressBar();

					UserSkillEditActivity.this.setResult(Activity.RESULT_OK);
					UserSkillEditActivity.this.finish();
				}

				break;
			case 3:
				hideProgressBar();
				Method.showToast(R.string.get_user_fail, UserSkillEditActivity.this);
				break;
			case 8:
				hideProgressBar();
				Method.showToast(R.string.upload_img_fail, UserSkillEditActivity.this);
				break;
			case 7:
				updateFinish();
				break;
			// The reply object must be a Long, since the cast unboxes it into serviceId before the
			// photos are uploaded.
			case 26:
				serviceId=(Long) msg.obj;
				updatePhoto();
				break;
			case 27:
				hideProgressBar();
				Method.showToast(R.string.add_or_edit_skill_fail, UserSkillEditActivity.this);
				break;
			// A delete still reloads the user, so the screen closes through case 2 just as a save
			// does.
			case 28:
				Method.showToast(R.string.del_skill_success, UserSkillEditActivity.this);
				updateFinish();
				break;
			case 29:
				hideProgressBar();
				Method.showToast(R.string.del_skill_fail, UserSkillEditActivity.this);
				break;
			// The server removed the photo, so the matching slot is cleared locally.
			case 30:
				hideProgressBar();
				replacePhoto();
				break;
			case 31:
				hideProgressBar();
				Method.showToast(R.string.del_img_fail, UserSkillEditActivity.this);
				break;
			case 100:
				hideProgressBar();
				Method.showToast(R.string.error_net, UserSkillEditActivity.this);
				break;
			case 103:
				hideProgressBar();
				service = (Service) msg.obj;
				refreshService();
				break;
			case 104:
				hideProgressBar();
				Method.showToast(R.string.search_user_skill_fail, UserSkillEditActivity.this);
				break;
			}
		}
	};

	/**
	 * Does nothing while service is null; isAdd tells params whether to create the skill or update
	 * it.
	 */
	private void addOrEditService() {

		if (service != null) {
			params.addOrEditUserSkill(params.getAuth(this), service, mHandler,
					isAdd);
		}
	}
	/**
	 * Saves the tapped position in params because the crop result in onActivityResult needs it
	 * after the camera or gallery round trip. An empty slot saves the list and opens the photo
	 * picker, while a filled slot asks before deleting.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Media media =(Media) parent.getItemAtPosition(position);
		params.setPhotoPosition(this, position);
		if (media.getFileUrl()==null&&media.getUrl()==null) {
			params.saveSkillMedias(mMedias, this);
			photoDialog = new CustomPhotoDialog(UserSkillEditActivity.this,
					R.style.customDialog, UserSkillEditActivity.this, 2);
		}else {
			hinkDialog = new CustomHinkDialog(UserSkillEditActivity.this,
					null, getResources()
					.getString(R.string.is_delete_photo));
			hinkDialog.setHink(new CustomHinkDialog.Hink() {

				@Override
				public void prompt() {
					deletePhoto(media);
				}
			});
		}
	}
	/**
	 * A local photo is only dropped from the slot that has the same file path. A photo already on
	 * the server needs a delete request, and its id is kept in id for replacePhoto.
	 */
	protected void deletePhoto(Media media) {
		if (media.getFileUrl()!=null) {
			for (Media m : mMedias) {
				if (media.getFileUrl().equals(m.getFileUrl())) {
					m.setFileUrl(null);
					mSkillPhotoAdapter.notifyDataSetChanged();
					break;
				}
			}
		}else if(media.getUrl()!=null){
			id=media.getId();
			showProgressBar();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mId", media.getId());
			map.put("sId", serviceId);
			map.put("auth", params
					.getAuth(this));
			params.deleteImg(
					map,
					HttpLink.HOST_10+":5818/nunu/im?j45", mHandler);
		}
	}
	/**
	 * Clears the url of the first slot whose media id matches id, which turns it back into an
	 * empty slot in the grid.
	 */
	protected void replacePhoto() {
		for (Media m : mMedias) {
			if (m.getId()==id) {
				m.setUrl(null);
				mSkillPhotoAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
