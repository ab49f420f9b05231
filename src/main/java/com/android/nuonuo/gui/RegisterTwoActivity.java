/*
 * Second registration step: the user picks a head photo, nickname, sex, signature and skills, then
 * either uploads them or skips. Upload goes through SystemParams.updateUser, and UPDATE_SUCCESS
 * chains into searchUser, whose GET_USER_SUCCESS saves the user and opens MainActivity in a
 * cleared task. Skip jumps straight to searchUser. A photo goes through the HEAD_PHOTO result,
 * then CropActivity and the CROP result, before headFileName is set. The skills list keeps a
 * single shared placeholder item that opens the skill editor instead of being removed.
 */
package com.android.nuonuo.gui;

import com.android.nuonuo.comm.HttpLink;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.RegisterServiceAdapter;
import com.android.nuonuo.gui.bean.Service;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.MainActivity;
import com.android.nuonuo.gui.main.crop.CropActivity;
import com.android.nuonuo.gui.widget.CircleImageView;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.gui.widget.CustomPhotoDialog;
import com.android.nuonuo.gui.widget.CustomSexDialog;
import com.android.nuonuo.gui.widget.FollowGridView;
import com.android.nuonuo.gui.widget.TextFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterTwoActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final int ADD_SKILL_SUCCESS = 0;

	/**
	 * 消息类型
	 */
	private static final int GET_USER_SUCCESS = 2;
	private static final int GET_USER_FAIL = 3;
	private static final int OPERATE_FAIL = 24;
	private static final int UPDATE_SUCCESS = 25;
	private static final int NET_ERROR = 100;

	/**
	 * 请求码
	 */
	private static final int EDIT = 0;
	private static final int TAKE_PHOTO = 1;
	private static final int CROP = 3;
	/**
	 * HEAD_PHOTO is given to the photo dialog and to Method.sendIntent, and its result carries the
	 * chosen file path. CROP is the request code used for CropActivity, and EDIT (0) is the case
	 * that reads edited skills back.
	 */
	private static final int HEAD_PHOTO = 8;

	/**
	 * 返回按钮
	 */
	private Button backBtn;

	/**
	 * 标题
	 */
	private TextView titleText;

	/**
	 * 头像拍照按钮
	 */
	private Button registerTakeBtn;
	/**
	 * 头像照片
	 */
	private CircleImageView circleImageView;
	/**
	 * 昵称
	 */
	private EditText nickNameEdit;
	/**
	 * 性别
	 */
	private Button sexBtn;
	/**
	 * 签名
	 */
	private EditText signEdit;
	/**
	 * 开始
	 */
	private Button startBtn;
	/**
	 * 跳过
	 */
	private Button skinBtn;
	/**
	 * 技能
	 */
	private FollowGridView registerSkillGridview;

	/**
	 * 头像照片
	 */
	private String headFileName;

	/**
	 * 昵称最大长度
	 */
	private int nickMaxLength = 20;

	/**
	 * 签名最大长度
	 */
	private int signMaxLength = 50;

	/**
	 * 选择照片对话框
	 */
	private CustomPhotoDialog photoDialog;

	/**
	 * 性别
	 */
	private String sex;

	/**
	 * 等待对话框
	 */
	private CustomLoadDialog progressDialog;

	/**
	 * 系统参数
	 */
	private SystemParams params;

	/**
	 * 加号
	 */
	private Service addService;
	/**
	 * 技能
	 */
	private List<Service> skills;

	/**
	 * 技能列表适配器
	 */
	private RegisterServiceAdapter adapter;

	/**
	 * 注册成功后昵称
	 */
	private String nickName;

	/**
	 * Only outcomes of SystemParams calls arrive here. UPDATE_SUCCESS leaves the load dialog open
	 * and chains into searchUser, so the dialog from upload is stopped later, by GET_USER_SUCCESS
	 * or GET_USER_FAIL.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_USER_SUCCESS:
				Method.stopProgressDialog(progressDialog);
				// A null user stops the dialog but keeps the user on this screen without any
				// toast.
				if (msg.obj != null) {
					UserBean user = (UserBean) msg.obj;
					saveUserInfo(user);
				}
				break;
			case GET_USER_FAIL:
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.get_user_fail, RegisterTwoActivity.this);
				break;
			case UPDATE_SUCCESS:
				searchUser();
				break;
			case OPERATE_FAIL:
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.operation_fail, RegisterTwoActivity.this);
				break;
			case NET_ERROR:
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.error_net, RegisterTwoActivity.this);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nuonuo_register_two_layout);
		// params must be set before any click, since upload, searchUser and onActivityResult all
		// read it.
		params = SystemParams.getParams();
		// initIntent runs before initUI so that the nickname from step one is there to prefill the
		// edit box.
		initIntent();
		initUI();
		initData();
	}

	private void initIntent() {
		Intent intent = getIntent();
		nickName = intent.getStringExtra("nickName");
	}

	private void initUI() {
		backBtn = (Button) findViewById(R.id.mx_topleft);
		backBtn.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(getString(R.string.welcome_join_two));
		circleImageView = (CircleImageView) findViewById(R.id.register_head_img);
		circleImageView.setOnClickListener(this);
		registerTakeBtn = (Button) findViewById(R.id.register_head_btn);
		registerTakeBtn.setOnClickListener(this);
		nickNameEdit = (EditText) findViewById(R.id.nick_name_edit);
		// TextFilter gets nickMaxLength (20) here, and signEdit gets signMaxLength (50) the same
		// way below.
		nickNameEdit.setFilters(new InputFilter[] { new TextFilter(nickMaxLength) });
		if (nickName != null) {
			nickNameEdit.setText(nickName);
		}
		sexBtn = (Button) findViewById(R.id.sex_btn);
		sexBtn.setOnClickListener(this);
		signEdit = (EditText) findViewById(R.id.sign_edit);
		signEdit.setFilters(new InputFilter[] { new TextFilter(signMaxLength) });
		startBtn = (Button) findViewById(R.id.start_btn);
		startBtn.setOnClickListener(this);
		skinBtn = (Button) findViewById(R.id.skip_btn);
		skinBtn.setOnClickListener(this);
		registerSkillGridview = (FollowGridView) findViewById(R.id.register_skill_gridview);
		registerSkillGridview.setOnItemClickListener(this);
	}

	private void initData() {
		skills = new ArrayList<Service>();
		// The list starts with only the placeholder, so the grid shows just the add tile.
		skills.add(addService());
		adapter = new RegisterServiceAdapter(this, skills);
		registerSkillGridview.setAdapter(adapter);
	}

	/**
	 * 添加按钮
	 * 
	 * @return 添加按钮
	 */
	private Service addService() {
		// One Service instance serves as the placeholder for the life of the Activity, so list
		// removal and the re-add check in removeSkill deal with the same object.
		if (addService == null) {
			addService = new Service();
			addService.setContent(getString(R.string.add_my_skills));
			addService.setAddBtn(true);
		}
		return addService;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sex_btn:
			// The dialog receives the current sex, which stays null until one is chosen. A pick of
			// "F" shows the woman label, and any other value shows the man label.
			CustomSexDialog sexDialog = new CustomSexDialog(this, sex);
			sexDialog.setSetSex(new CustomSexDialog.SetSex() {
				@Override
				public void set(String sexType) {
					sex = sexType;
					if (sexType.equals("F")) {
						sexBtn.setText(RegisterTwoActivity.this.getResources().getString(R.string.woman));
					} else {
						sexBtn.setText(RegisterTwoActivity.this.getResources().getString(R.string.man));
					}
				}
			});
			break;
		case R.id.register_head_img:
		case R.id.register_head_btn:
			// Both the head image and its button open the same chooser, tagged with HEAD_PHOTO.
			photoDialog = new CustomPhotoDialog(this, R.layout.custom_dialog_photo, HEAD_PHOTO);
			break;
		case R.id.start_btn:
			upload();
			break;
		case R.id.skip_btn:
			// Skip uploads nothing. It fetches the account created in step one and then proceeds
			// exactly as after a successful upload.
			searchUser();
			break;
		}
	}

	/**
	 * 保存用户信息
	 */
	private void upload() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Checks stop at the first missing item, in this order: head photo, nickname, sex, then
		// whether the cropped file still exists on disk. The nickname is read untrimmed, so a name
		// made only of spaces passes.
		if (headFileName == null || headFileName.equals("")) {
			Method.showToast(R.string.upload_user_head, this);
		} else {
			nickName = nickNameEdit.getText().toString();
			if (nickName == null || nickName.equals("")) {
				Method.showToast(R.string.nick_name_not_null, this);
			} else {
				if (sex == null || sex.equals("")) {
					Method.showToast(R.string.choose_sex, this);
				} else {
					String sign = signEdit.getText().toString();
					// This is null when the list holds only the placeholder, so "have" is then
					// sent as null.
					String allSkills = getSkills();
					File file = new File(headFileName);
					if (file != null && file.exists()) {
						progressDialog = new CustomLoadDialog(this, getString(R.string.now_load));
						map.put("file", file);
						map.put("name", nickName);
						map.put("sig", sign);
						map.put("sex", sex);
						map.put("name", nickName);
						map.put("have", allSkills);
						map.put("auth", params.getAuth(this));
						map.put("lon", params.getLongitude(this));
						map.put("lat", params.getLatitude(this));
						// The result comes back to this Activity's handler as a message code.
						params.updateUser(HttpLink.HOST+":5818/nunu/v1/j08", map, handler);
					} else {
						Method.showToast(R.string.not_picture, this);
					}
				}
			}
		}
	}

	/**
	 * 获取用户信息
	 */
	protected void searchUser() {
		// The first argument is null, and the account is identified by the stored auth token. The
		// handler expects GET_USER_SUCCESS with a UserBean in obj, or GET_USER_FAIL.
		params.searchUser(null, params.getAuth(this), handler, HttpLink.HOST+":5818/nunu/v1/j22");
	}

	/**
	 * 保存用户信息
	 * 
	 * @param userBean
	 *            用户信息
	 */
	@SuppressLint("InlinedApi")
	protected void saveUserInfo(UserBean userBean) {
		params.saveUserInfo(userBean, this);
		// NEW_TASK together with CLEAR_TASK empties the current task before MainActivity starts,
		// so Back from the main screen cannot return to registration. The InlinedApi suppression
		// covers CLEAR_TASK, a constant added in API 11.
		startActivity(new Intent(this, MainActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		finish();
	}

	/**
	 * 获取所有技能
	 * 
	 * @return 所有技能
	 */
	private String getSkills() {
		String allSkills = null;
		// Returns null when the list holds one entry or fewer. Otherwise a comma goes before each
		// non-placeholder entry that is not at index 0, so [Swim, Cook, +] gives "Swim,Cook" and
		// the trailing placeholder is skipped.
		if (skills.size() > 1) {
			allSkills = "";
			for (int i = 0; i < skills.size(); i++) {
				Service sk = skills.get(i);
				if (!sk.isAddBtn()) {
					if (i != 0) {
						allSkills += ",";
					}
					allSkills += sk.getContent();
				}
			}
		}
		return allSkills;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PHOTO:
				// After the camera returns, the expected save path is rebuilt from the image
				// folder and the image name, then sent on with HEAD_PHOTO, the same route the
				// chooser takes.
				String path = Method.getIdSaveImgPath(this) + params.getImgName(this);
				Method.sendIntent(this, path, HEAD_PHOTO);
				break;
			case HEAD_PHOTO:
				if (data != null) {
					// The picked picture goes to CropActivity, and the cropped file comes back
					// under CROP.
					String picPath = data.getStringExtra("fileName");
					cropImg(picPath);
				}
				break;
			case CROP:
				try {
					if (data != null) {
						headFileName = data.getStringExtra("fileName");
						// decodeFile loads the whole cropped image. OutOfMemoryError is caught
						// separately because it is an Error, not an Exception, and the next clause
						// would not stop it.
						Bitmap bitmap = BitmapFactory.decodeFile(headFileName);
						circleImageView.setImageBitmap(bitmap);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case EDIT:
				@SuppressWarnings("unchecked")
				List<Service> editSkills = (List<Service>) data.getSerializableExtra("skills");
				if (editSkills != null && editSkills.size() > 0) {
					skills.clear();
					skills.addAll(editSkills);
					// The placeholder is appended only below 8 entries. 7 returned skills give 7
					// tiles plus the add tile, while 8 give 8 tiles and no add tile, so nothing
					// more can be added until one skill is removed.
					if (skills.size() < 8) { // 最多8个
						skills.add(addService());
					}
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	/**
	 * 裁剪图片
	 * 
	 * @param picPath
	 *            图片路径
	 */
	private void cropImg(String picPath) {
		Intent intent = new Intent();
		intent.setClass(this, CropActivity.class);
		intent.putExtra("url", picPath);
		startActivityForResult(intent, CROP);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Service service = (Service) parent.getItemAtPosition(position);
		if (service.isAddBtn()) { // 添加或编辑按钮
			// The editor receives a copy without the placeholder, so it works on real skills only.
			List<Service> copySkills = new ArrayList<Service>();
			for (Service s : skills) {
				if (!s.isAddBtn())
					copySkills.add(s);
			}
			Method.sendIntent(1, true, copySkills, this);
		} else {
			removeSkill(service);
		}
	}

	/**
	 * 移除与其对应的技能
	 * 
	 * @param service
	 *            技能
	 */
	private void removeSkill(Service service) {
		// After removal by List.remove(Object), the placeholder is added back if it is missing.
		// With 8 skills and no add tile, removing one leaves 7 skills plus the add tile.
		skills.remove(service);
		boolean isAdd = true;
		for (Service s : skills) {
			if (s.isAddBtn()) {
				isAdd = false;
				break;
			}
		}

		if (isAdd) {
			skills.add(addService());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press returns false without reaching super.onKeyDown, so the Activity's
		// own back handling is skipped for it. Repeat events still go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
