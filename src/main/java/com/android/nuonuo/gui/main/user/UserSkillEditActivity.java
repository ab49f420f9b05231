/*
 * Lets the user add or edit one skill, or a need when mode is 0, through text fields, a place
 * chosen on a map screen and a grid of photo slots. onCreate binds the views, then loadData either
 * starts a fresh Service or asks SystemParams for the existing one by id. Every network result
 * comes back as a message to mHandler, which drives the next step. Saving validates the fields,
 * sends the service, uploads any locally picked photos, then reloads the user profile and finishes
 * with result -1. Photo picking keeps the slot list and the tapped position in SystemParams so
 * that result code 4 can put the chosen file into the right slot.
 */
package com.android.nuonuo.gui.main.user;

import com.android.nuonuo.comm.HttpLink;
import android.app.Activity;
import android.content.Intent;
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
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.bean.Service;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.map.MapLabel;
import com.android.nuonuo.gui.widget.CustomHintDialog;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.gui.widget.CustomPhotoDialog;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * @ClassName: UserSkillEditActivity
 * @Description: 技能编辑页面
 * 
 */
public class UserSkillEditActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView top_title;
	/**
	 * addType value for a name the user types; any other addType fills the name from the
	 * "skillName" extra and locks the field.
	 */
	private static final int CUSTOM_ADD = 0;
	/**
	 * Message codes this activity posts to its own handler, chosen apart from the codes that
	 * SystemParams callbacks send.
	 */
	private static final int ADD_EDIT_MSGNO = 7002;
	private static final int DEL_MSGNO = 7004;
	/**
	 * Request code for MapLabel; onActivityResult also handles request codes 1 and 4 for photos.
	 */
	private static final int RESULT_PLACE_CODE = 3;
	private Button btn_back;
	private Button btn_finish = null;
	private Button btn_delete = null;
	private EditText service_content = null;
	private EditText service_des = null;
	private EditText service_price = null;
	private EditText service_time = null;
	private EditText service_place_txt = null;

	private SystemParams params = null;
	/**
	 * Read from the intent and passed to addOrEditUserSkill to choose between creating and
	 * updating.
	 */
	boolean isAdd = false;
	private TextView service_place = null;
	/**
	 * Media id of the photo whose server delete is pending; replacePhoto looks it up when message
	 * 30 arrives.
	 */
	private long id;
	private int addType;
	private int mode;
	/**
	 * Stays 0 for a new service until message 26 delivers the server id; photo upload and delete
	 * both send it as "sId".
	 */
	private long serviceId = 0;
	private CustomPhotoDialog photoDialog;
	private GridView mGridView = null;
	private LinearLayout mLinearLayout = null;
	private TextView mTextView = null;
	private SkillPhotoAdapter mSkillPhotoAdapter = null;
	/**
	 * Backing list of the photo grid; a Media with neither fileUrl nor url is an empty slot.
	 */
	private List<Media> mMedias = new ArrayList<Media>();
	private CustomHintDialog hinkDialog;
	private CustomLoadDialog progressDialog;
	private TextView explain_text = null;
	private Service service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_edit_activity);
		params = SystemParams.getParams();
		initView();
		initTitleView();
		loadData();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.mx_topleft);
		top_title = (TextView) findViewById(R.id.tv_title);

		service_place_txt = (EditText) findViewById(R.id.service_place_txt);
		mLinearLayout = (LinearLayout) findViewById(R.id.skill_photo_des);
		mTextView = (TextView) findViewById(R.id.skill_des);
		mGridView = (GridView) findViewById(R.id.skill_photo);
		mGridView.setOnItemClickListener(this);
		btn_finish = (Button) findViewById(R.id.service_save);
		btn_finish.setOnClickListener(this);

		btn_delete = (Button) findViewById(R.id.service_delete);
		btn_delete.setOnClickListener(this);

		service_place = (TextView) findViewById(R.id.service_place);
		service_place.setOnClickListener(this);

		service_content = (EditText) findViewById(R.id.service_content);

		service_des = (EditText) findViewById(R.id.service_des);

		service_time = (EditText) findViewById(R.id.service_time);

		service_price = (EditText) findViewById(R.id.service_price);

		explain_text = (TextView) findViewById(R.id.explain_text);

	}

	private void loadData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to 1; mode 0 hides the photo section and shows the need explanation
			// instead.
			mode = intent.getIntExtra("mode", 1);
			isAdd = intent.getBooleanExtra("isAdd", false);

			if (isAdd) {
				top_title
						.setText(getResources().getString(R.string.add_skill));
				addType = intent.getIntExtra("addType", CUSTOM_ADD);
				if (addType != CUSTOM_ADD) {
					service_content.setText(intent.getStringExtra("skillName"));
					service_content.setEnabled(false);
				}
				btn_delete.setVisibility(View.GONE);
				service = new Service();
				service.setMode(mode);
				// 更新将要显示的照片
				showTeachPhoto();

			} else {
				top_title.setText(getResources().getString(
						R.string.modify_skill));
				btn_delete.setVisibility(View.VISIBLE);
				btn_delete.setOnClickListener(this);
				serviceId = intent.getLongExtra("id", 0);
				showProgressBar();
				// Message 103 fills the fields from the fetched Service and 104 reports failure.
				params.searchUserSkill(serviceId, mHandler,this);
			}
		}
		if (mode == 0) {
			explain_text.setText(getString(R.string.need_explain));
			mLinearLayout.setVisibility(View.GONE);
			mTextView.setVisibility(View.GONE);
		} else {
			explain_text.setText(getString(R.string.skill_explain));
		}
	}

	private void showProgressBar() {
		// Each call makes a new dialog and replaces the field, so hideProgressBar stops only the
		// latest one.
		progressDialog = new CustomLoadDialog(this,
				getString(R.string.now_load));
	}

	protected void refreshService() {
		if (service != null) {
			// A null or zero reward leaves the price field empty; grouping is off so 1500 shows as
			// "1500", not "1,500".
			if (service.getReward() != null && service.getReward() != 0) {
				NumberFormat nf = NumberFormat.getInstance();
				nf.setGroupingUsed(false);
				service_price.setText(nf.format(service.getReward()));
			}
			service_content.setText(service.getContent());
			service_des.setText(service.getDescription());
			service_time.setText(service.getNote());
			service_place_txt.setText(service.getLocations());
			// Server media are copied only into an empty list, so slots filled before the fetch
			// returned are kept.
			if (mMedias.size() == 0)
				mMedias.addAll(service.getMedia());
		}
		showTeachPhoto();
	}

	protected void hideProgressBar() {
		Method.stopProgressDialog(progressDialog);
	}

	/**
	 * Starts one upload to j44 for each slot holding a local file path, all tagged with serviceId;
	 * with no such slot it posts 7 directly so the profile reload still runs.
	 */
	protected void updatePhoto() {
		boolean isUpdate = false;
		for (Media m : mMedias)
			if (m.getFileUrl() != null) {
				isUpdate = true;
				File file = new File(m.getFileUrl());
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("file", file);
				map.put("auth", params.getAuth(UserSkillEditActivity.this));
				map.put("sId", serviceId);
				params.updateImg(map,
						HttpLink.HOST+":5818/nunu/v1/j44",
						mHandler);
			}
		if (!isUpdate)
			mHandler.sendEmptyMessage(7);
	}

	/**
	 * Reloads the current user from j22; message 2 saves the user and closes the screen, message 3
	 * reports failure.
	 */
	protected void updateFinish() {
		params.searchUser(null,
				params.getAuth(UserSkillEditActivity.this), mHandler,
				HttpLink.HOST+":5818/nunu/v1/j22");
	}

	/**
	 * 显示实体图片
	 */
	private void showTeachPhoto() {

		if (mode != 0) {

			// Pads the list to three slots: one media gets two empty ones added, four or more get
			// none; a new adapter is set each time.
			if (mMedias != null && mMedias.size() >= 1) {
				int size = mMedias.size();

				if (size < 3) {
					int c = 3 - size;
					for (int i = 0; i < c; i++) {
						mMedias.add(new Media());
					}
				}
			} else {
				for (int i = 0; i < 3; i++) {
					mMedias.add(new Media());
				}
			}

			mSkillPhotoAdapter = new SkillPhotoAdapter(this, mMedias,
					R.layout.skill_photo_item);
			mGridView.setAdapter(mSkillPhotoAdapter);
			mSkillPhotoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 更新技能
	 */
	protected void updateSkill() {
		// Notifies the listener registered on the InterMethod singleton, if one is set.
		if (InterMethod.getInstance().modifySkill != null)
			InterMethod.getInstance().modifySkill.modify();
	}

	/**
	 * 返回布局
	 */
	private void initTitleView() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it.
		setIntent(intent);
	}
	/**
	 * Copies the field values into service and returns false when service is null, the name is
	 * empty (with a toast) or the price is not a number; for example "12.5" becomes 12.5, while
	 * "abc" focuses the price field and shows no toast.
	 */
	private boolean checkValid() {
		boolean z = false;
		if(service != null) {
			service.setContent(service_content.getText().toString().trim());
			if (StringUtils.isEmpty(service.getContent())) {
				service_content.requestFocus();
				Method.showToast(R.string.write_skill_name, this);
			} else {
				service.setDescription(service_des.getText().toString().trim());
				// Unlike the other fields, the location text is not trimmed.
				service.setLocations(service_place_txt.getText().toString());
				String price = service_price.getText().toString().trim();
				// An empty price is saved as 0.
				if (StringUtils.isEmpty(price)) {
					price = "0";
				}
				try {
					service.setReward(Double.valueOf(price));
				} catch (NumberFormatException e) {
					service_price.requestFocus();
					return false;
				}
				service.setNote(service_time.getText().toString().trim());
				z = true;
			}
		}
		return z;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service_place:
			Intent i = new Intent(this, MapLabel.class);
			startActivityForResult(i, RESULT_PLACE_CODE);
			break;
		case R.id.service_save: {
			// Saving goes through the handler, which shows progress and then calls
			// addOrEditService.
			if(checkValid())
				mHandler.sendEmptyMessage(ADD_EDIT_MSGNO);
			break;
		}
		case R.id.service_delete: {
			mHandler.sendEmptyMessage(DEL_MSGNO);
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Result code 0 is a cancel, which skips every case below.
		if (resultCode != 0) {
			switch (requestCode) {
			// Builds the saved image path from the image folder and the stored name, then forwards
			// it to the next step with request code 4.
			case 1:
				String imgPath = Method.getIdSaveImgPath(this)
						+ params.getImgName(this);
				Method.sendIntent(this, imgPath, 4);
				break;
			case 4:
				String fileName = data.getStringExtra("fileName");
				// An empty list here means the in-memory slots were lost, so they are restored
				// from the copy onItemClick saved; the stored position picks the slot.
				if (mMedias.size() == 0)
					mMedias = params.getSkillMedias(this);
				Media target = mMedias.get(params.getPhotoPosition(this));
				target.setFileUrl(fileName);
				params.saveSkillMedias(mMedias, this);
				if (mSkillPhotoAdapter != null)
					mSkillPhotoAdapter.notifyDataSetChanged();
				break;
			case RESULT_PLACE_CODE:
				// This case also needs RESULT_OK and data, since the outer check excludes only 0.
				if (resultCode == RESULT_OK && data != null) {
					String place_name = data.getStringExtra("address");
					service_place_txt.setText(place_name);
				}
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				hideProgressBar();
				Method.showToast(R.string.error_net, UserSkillEditActivity.this);
				break;
			case 27:
				hideProgressBar();
				Method.showToast(R.string.add_or_edit_skill_fail,
						UserSkillEditActivity.this);
				break;
			case 26:
				// Message 26 carries the service id as a Long before the photo upload; -26 uploads
				// with the current id.
				serviceId = (Long) msg.obj;
				updatePhoto();
				break;
			case -26:
				updatePhoto();
				break;
			case 103:
				hideProgressBar();
				service = (Service) msg.obj;
				refreshService();
				break;
			case 104:
				hideProgressBar();
				Method.showToast(R.string.search_user_skill_fail,
						UserSkillEditActivity.this);
				break;
			case 8:
				hideProgressBar();
				Method.showToast(R.string.upload_img_fail,
						UserSkillEditActivity.this);
				break;
			// Message 7 follows the uploads or the no-upload path and leads to the profile reload.
			case 7:
				updateFinish();
				break;
			case 2:
				UserBean user = (UserBean) msg.obj;
				// A null user leaves the progress dialog showing and the screen open.
				if (user != null) {
					params.saveUserInfo(user, UserSkillEditActivity.this);
					updateSkill();
					hideProgressBar();
					setResult(-1);
					finish();
				}
				break;
			case 3:
				hideProgressBar();
				Method
						.showToast(R.string.get_user_fail,
								UserSkillEditActivity.this);
				break;
			case DEL_MSGNO: {
				showProgressBar();
				delService();
				break;
			}
			// After a successful delete the profile is reloaded, and message 2 then closes the
			// screen.
			case 28: {
				Method.showToast(R.string.del_skill_success,
						UserSkillEditActivity.this);
				updateFinish();
				break;
			}
			// Message 30 confirms a server photo delete; the slot with the stored id loses its
			// url.
			case 30: {
				hideProgressBar();
				replacePhoto();
				break;
			}
			case 31: {
				hideProgressBar();
				Method.showToast(R.string.del_img_fail,
						UserSkillEditActivity.this);
				break;
			}
			case 29: {
				hideProgressBar();
				Method.showToast(R.string.del_skill_fail,
						UserSkillEditActivity.this);
				break;
			}
			case ADD_EDIT_MSGNO: {
				showProgressBar();
				addOrEditService();

				break;
			}
			}
		}
	};

	private void delService() {
		params.delUserSkill(params.getAuth(UserSkillEditActivity.this),
				serviceId, mHandler);
	}

	private void addOrEditService() {
		// Only runs after checkValid; a null service sends nothing and leaves the progress dialog
		// open.
		if(service != null) {
			params.addOrEditUserSkill(
					params.getAuth(UserSkillEditActivity.this), service,
					mHandler, isAdd);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position is saved before either branch so the photo result or deletion can find this
		// slot.
		final Media media = (Media) parent.getItemAtPosition(position);
		params.setPhotoPosition(this, position);
		// An empty slot opens the photo dialog after saving the list; a filled slot asks whether
		// to delete the photo.
		if (media.getFileUrl() == null && media.getUrl() == null) {
			// 保存照片资源
			params.saveSkillMedias(mMedias, this);
			photoDialog = new CustomPhotoDialog(UserSkillEditActivity.this,
					R.layout.custom_dialog_photo, 4);
		} else {
			hinkDialog = new CustomHintDialog(this, null, getResources()
					.getString(R.string.is_delete_photo));
			hinkDialog.setHink(new CustomHintDialog.Hink() {

				@Override
				public void prompt() {
					deletePhoto(media);
				}
			});
		}

	}

	protected void deletePhoto(Media media) {

		// A local file is only cleared from the first slot with the same path, with no server
		// call.
		if (media.getFileUrl() != null) {
			for (Media m : mMedias) {
				if (media.getFileUrl().equals(m.getFileUrl())) {
					m.setFileUrl(null);
					mSkillPhotoAdapter.notifyDataSetChanged();
					return;
				}
			}
		} else if (media.getUrl() != null) {

			id = media.getId();
			showProgressBar();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("mId", media.getId());
			map.put("sId", serviceId);
			map.put("auth", params.getAuth(UserSkillEditActivity.this));
			params.deleteImg(map,
					HttpLink.HOST+":5818/nunu/v1/j45",
					mHandler);

		}
	}

	protected void replacePhoto() {
		for (Media m : mMedias) {
			// Clears the url of the first slot whose id matches the pending delete, so it shows as
			// empty if it has no local file.
			if (m.getId() == id) {
				m.setUrl(null);
				mSkillPhotoAdapter.notifyDataSetChanged();
				return;
			}
		}
	}

}
