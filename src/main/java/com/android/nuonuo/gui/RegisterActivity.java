/*
 * Drives the first registration screen: a phone number or email is checked against the server, a
 * verification code is requested, and then the nickname, password and code are submitted. Network
 * callbacks never touch views directly. They post message codes to the handler, which shows
 * toasts, closes the load dialog or finishes registration. The account must pass the existence
 * check before a code is requested, and submit reuses the phoneOrEmail captured at that step, so
 * the code-button path has to run first. On success the session data are saved and
 * RegisterTwoActivity opens with the nickname.
 */
package com.android.nuonuo.gui;

import com.android.nuonuo.comm.HttpLink;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.main.common.CommonSmsActivity;
import com.android.nuonuo.gui.util.CheckTools;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.http.HttpPostCallBack;
import com.android.nuonuo.http.IWSCallBackJson;
import com.android.nuonuo.util.AnalyDataUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends CommonSmsActivity implements View.OnClickListener {

	/**
	 * 用户昵称
	 */
	private String nickString;

	/**
	 * 用户新密码
	 */
	private String pwdString;

	/**
	 * 关闭dialog
	 */
	protected static final int CLOSE_DIALOG = 1;

	/**
	 * 获取验证码失败
	 */
	protected static final int GET_CODE_FAIL = 0;

	/**
	 * 获取验证码成功
	 */
	protected static final int GET_CODE_SUCCESS = 6;

	/**
	 * 已经注册
	 */
	protected static final int ALREADY_REGISTER = -1;

	/**
	 * 注册失败
	 */
	protected static final int REGISTER_FAIL = 4;

	/**
	 * 注册成功
	 */
	protected static final int REGISTER_SUCCESS = 5;

	/**
	 * 网络错误
	 */
	private static final int NET_ERROR = 100;

	/**
	 * 昵称
	 */
	private EditText nicknameEdit;

	/**
	 * 手机号
	 */
	private EditText useredit;

	/**
	 * 验证码
	 */
	private EditText codeEdit;

	/**
	 * 新密码
	 */
	private EditText newPwdEdit;

	/**
	 * 注册按钮
	 */
	private Button registerBtn;

	/**
	 * Created as an Activity field, so it is bound to the main thread's looper. Every network
	 * callback below reports through it by message code, and the codes (0, -1, 1, 4, 5, 6, 100)
	 * must stay distinct for this switch to tell them apart.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLOSE_DIALOG:
				Method.stopProgressDialog(progressDialog);
				break;
			case GET_CODE_FAIL:
				Method.showToast(R.string.get_code_fail, RegisterActivity.this);
				break;
			case ALREADY_REGISTER:
				Method.showToast(R.string.already_register, RegisterActivity.this);
				break;
			case REGISTER_FAIL:
				Method.showToast(R.string.register_error, RegisterActivity.this);
				break;
			case GET_CODE_SUCCESS:
				reSetCodeBtn();
				break;
			case REGISTER_SUCCESS:
				// Success arrives without its own close message, so CLOSE_DIALOG is queued here.
				// It is handled after registerSuccess returns, because it waits behind the message
				// being handled now.
				handler.sendEmptyMessage(CLOSE_DIALOG);
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				registerSuccess(map);
				break;
			case NET_ERROR:
				Method.showToast(R.string.error_net, RegisterActivity.this);
				break;
			}
		}
	};

	/**
	 * 手机或邮箱
	 */
	private String phoneOrEmail;

	/**
	 * 等待对话框
	 */
	private CustomLoadDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nuonuo_register_layout);
		initView();
	}

	private void initView() {
		useredit = (EditText) findViewById(R.id.username_EditText);
		Button leftBtn = (Button) findViewById(R.id.mx_topleft);
		leftBtn.setOnClickListener(this);
		Button rightBtn = (Button) findViewById(R.id.mx_topright);
		rightBtn.setVisibility(View.GONE);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.welcome_join_one));

		nicknameEdit = (EditText) findViewById(R.id.nick_name_edit);
		newPwdEdit = (EditText) findViewById(R.id.new_pwd);

		codeEdit = (EditText) findViewById(R.id.code_edit);
		// getCodeBtn is declared in the superclass and is assigned here from this layout.
		getCodeBtn = (Button) findViewById(R.id.get_code_btn);
		getCodeBtn.setOnClickListener(this);

		registerBtn = (Button) findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);
	}

	@Override
	protected void setCode(final String code) {
		// Posting through the handler runs setText on the main-thread looper, whatever thread
		// calls setCode.
		handler.post(new Runnable() {
			public void run() {
				codeEdit.setText(code);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mx_topleft:
			// 返回
			this.finish();
			break;
		// 获取验证码
		case R.id.get_code_btn:
			// 验证用户是否存在
			phoneOrEmail = useredit.getText().toString().trim();
			// Accepts anything CheckTools takes as an email, or exactly 11 digits starting with 1:
			// "12345678901" passes, while "1234567890" (10 digits) and "22345678901" fail.
			if (CheckTools.checkEmail(phoneOrEmail) || phoneOrEmail.matches("1\\d{10}")) {
				checkIsRegister();
			} else {
				Method.showToast(R.string.phone_email_error, this);
			}
			break;
		// 注册
		case R.id.register_btn:
			registerFinish();
			break;
		}
	}

	/**
	 * 验证用户是否存在
	 */
	private void checkIsRegister() {
		// This dialog is closed by the CLOSE_DIALOG sent from the callback's finally block. That
		// block runs on every branch, including the one that has only started getCode.
		progressDialog = new CustomLoadDialog(this, getString(R.string.getting_the_verification_code));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user", phoneOrEmail);
		String url = HttpLink.HOST+":5818/nunu/v1/n07";
		HttpPostCallBack.call(url, map, new IWSCallBackJson() {
			@Override
			public void callback(String jsonResult) {
				try {
					if (jsonResult != null) {
						JSONObject jsonObject = new JSONObject(jsonResult);
						int result = jsonObject.getInt("c");
						// When c is 1, a data value below 1 (for example 0) means the account is
						// free and a code is requested. A data value of 1 or more, or any c other
						// than 1, is shown as already registered.
						if (result == 1) {
							int data = jsonObject.getInt("data");
							if (1 > data) {
								getCode();
							} else {
								handler.sendEmptyMessage(ALREADY_REGISTER);
							}
						} else {
							handler.sendEmptyMessage(ALREADY_REGISTER);
						}
					} else {
						// 网络超时
						handler.sendEmptyMessage(NET_ERROR);
					}
				} catch (JSONException e) {
					// A malformed reply or a missing key is reported with the register-failure
					// toast, not the network-error toast.
					handler.sendEmptyMessage(REGISTER_FAIL);
					e.printStackTrace();
				} finally {
					handler.sendEmptyMessage(CLOSE_DIALOG);
				}
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		// Called only from checkIsRegister's callback; it reuses phoneOrEmail and opens no dialog
		// of its own.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user", phoneOrEmail);
		String url = HttpLink.HOST+":5818/nunu/v1/n20";
		HttpPostCallBack.call(url, map, new IWSCallBackJson() {
			@Override
			public void callback(String jsonResult) {
				try {
					if (jsonResult != null) {
						JSONObject jsonObject;
						jsonObject = new JSONObject(jsonResult);
						int result = jsonObject.getInt("c");
						// Only c == 1 counts as sent, and that case reaches reSetCodeBtn through
						// GET_CODE_SUCCESS.
						if (result == 1) {
							handler.sendEmptyMessage(GET_CODE_SUCCESS);
						} else {
							handler.sendEmptyMessage(GET_CODE_FAIL);
						}
					} else {
						// 网络超时
						handler.sendEmptyMessage(NET_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GET_CODE_FAIL);
				} finally {
					handler.sendEmptyMessage(CLOSE_DIALOG);
				}
			}
		});
	}

	/**
	 * 注册
	 */
	private void registerFinish() {
		// All three values are trimmed first, so input made only of spaces counts as empty.
		nickString = nicknameEdit.getText().toString().trim();
		pwdString = newPwdEdit.getText().toString().trim();
		String code = codeEdit.getText().toString().trim();
		// Checks stop at the first failure, in this order: code, nickname, empty password, then
		// length. "abc12" (5 characters) gets the too-short toast, while "abc123" passes.
		if (code.equals("")) {
			Method.showToast(R.string.code_not_null, this);
		} else if (nickString.equals("")) {
			Method.showToast(R.string.nick_name_not_null, this);
		} else if (pwdString.equals("")) {
			Method.showToast(R.string.pwd_not_null, this);
		} else if (pwdString.length() < 6) {
			Method.showToast(R.string.pwd_less_than_six, this);
		} else {
			submit(pwdString, code);
		}
	}

	/**
	 * 注册
	 * 
	 * @param newPwd
	 *            新密码
	 * @param code
	 *            验证码
	 */
	private void submit(String newPwd, String code) {
		progressDialog = new CustomLoadDialog(this, getString(R.string.now_register));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("code", code);
		map.put("user", phoneOrEmail);
		// The server receives the 32-character MD5 hex digest of the trimmed pwdString field,
		// which registerFinish set to the same text that newPwd holds.
		map.put("pwd", DigestUtils.md5Hex(pwdString));
		map.put("name", nickString);
		// Device details and the location from the inherited params travel with the registration
		// request.
		map.put("uRelease", Method.getAndroidVersion());
		map.put("uBrand", Method.getBrand());
		map.put("uModel", Method.getModel());
		map.put("uApp", Method.getAppVersionName(this));
		map.put("lon", params.getLongitude(this));
		map.put("lat", params.getLatitude(this));
		String url = HttpLink.HOST+":5818/nunu/v1/n24";
		HttpPostCallBack.call(url, map, new IWSCallBackJson() {
			@Override
			public void callback(String jsonResult) {
				try {
					if (jsonResult != null) {
						JSONObject jsonObject;
						jsonObject = new JSONObject(jsonResult);
						int result = jsonObject.getInt("c");
						if (result == 1) {
							// On success the reply's data object must hold uAuth and uId. A
							// missing key throws and ends in the catch block as REGISTER_FAIL.
							JSONObject object = jsonObject.getJSONObject("data");
							String sessionID = object.getString("uAuth");
							long nuonuoID = object.getLong("uId");
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("sessionID", sessionID);
							map.put("nuonuoID", nuonuoID);
							handler.sendMessage(handler.obtainMessage(REGISTER_SUCCESS, map));
						} else {
							// CLOSE_DIALOG is queued before the failure code, so the dialog is
							// gone by the time the toast appears.
							handler.sendEmptyMessage(CLOSE_DIALOG);
							handler.sendEmptyMessage(REGISTER_FAIL);
						}
					} else {
						// 网络超时
						handler.sendEmptyMessage(CLOSE_DIALOG);
						handler.sendEmptyMessage(NET_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(CLOSE_DIALOG);
					handler.sendEmptyMessage(REGISTER_FAIL);
				}
			}
		});
	}

	/**
	 * 注册成功
	 */
	protected void registerSuccess(Map<String, Object> map) {
		// Adds login fields to the map from submit, so saveLoginParams receives sessionID,
		// nuonuoID, user, pwd and login_type 0. The pwd here is the trimmed text, not the MD5
		// digest sent to the server.
		map.put("user", phoneOrEmail);
		map.put("pwd", pwdString);
		map.put("login_type", 0);
		Method.showToast(R.string.register_success, this);
		AnalyDataUtil.getAnalyDataUtil().saveLoginParams(params.getSp(this), map);
		// The nickname travels as the nickName extra that RegisterTwoActivity reads to prefill its
		// field. finish then drops this screen from the back stack.
		startActivity(new Intent(this, RegisterTwoActivity.class).putExtra("nickName", nickString));
		finish();
	}
}
