/*
 * Runs a password reset in three server calls: the phone or email typed in is checked for
 * registration, a verification code is requested, and then the new password is submitted with that
 * code. Each network callback only sends a message code to the handler, which then changes views,
 * shows toasts, closes the loading dialog or finishes the activity. phoneOrEmail is stored by the
 * first button press and read by all three requests, so the other steps assume that press came
 * first. Once a code has been sent, isGetCode is set, the password fields appear, and onKeyDown
 * starts holding back the first back-key press.
 */
package com.android.nuonuo.gui;

import com.android.nuonuo.comm.HttpLink;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.main.common.CommonSmsActivity;
import com.android.nuonuo.gui.util.CheckTools;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.http.HttpPostCallBack;
import com.android.nuonuo.http.IWSCallBackJson;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends CommonSmsActivity implements
		View.OnClickListener {

	/**
	 * The four input fields. userEdit is hidden once a code is sent, and the other three are read
	 * by findPwdFinish.
	 */
	private EditText userEdit;
	private EditText newPwdEdit;
	private EditText queryPwdEdit;
	private EditText codeEdit;

	private Button getBtn;
	private Button modifyPwdBtn;

	private LinearLayout layout;

	/**
	 * Trimmed account text saved when get_pwd_btn passes validation. It stays null until then, and
	 * checkIsRegister, getCode and submit all send it as "user".
	 */
	private String phoneOrEmail;
	
	/**
	 * Set only in the getCode callback after the server reports success. It is never cleared, and
	 * onKeyDown depends on it.
	 */
	private boolean isGetCode;
	
	/**
	 * The handler replaces this on SHOW_DIALOG, and submit replaces it directly. CLOSE_DIALOG
	 * stops whichever instance is stored here when the message is handled.
	 */
	private CustomLoadDialog progressDialog;

	// 未注册
	protected static final int NOT_REGISTER = -1;
	/**
	 * Values for msg.what, handled in handleMessage. The literal 100 is also sent, when a callback
	 * receives a null result, and it shows the error_net toast.
	 */
	protected static final int GET_CODE_FAIL = 0;
	protected static final int CLOSE_DIALOG = 1;
	protected static final int GET_CODE_SUCCESS = 2;
	protected static final int MODIFY_PWD_FAIL = 3;
	protected static final int MODIFY_PWD_SUCCESS = 4;
	protected static final int SHOW_DIALOG = 5;

	/**
	 * Created with the no-argument constructor, so it is bound to the thread that builds the
	 * activity. Callbacks use it instead of touching views or toasts themselves.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOT_REGISTER:
				Method.showToast(R.string.not_register, ForgetPwdActivity.this);
				break;
			case GET_CODE_FAIL:
				Method.showToast(R.string.get_code_fail, ForgetPwdActivity.this);
				break;
			case CLOSE_DIALOG:
				Method.stopProgressDialog(progressDialog);
				break;
			// Switches to the second step: the password fields and the modify button appear, and
			// the account field and first button are hidden.
			case GET_CODE_SUCCESS:
				layout.setVisibility(View.VISIBLE);
				userEdit.setVisibility(View.GONE);
				modifyPwdBtn.setVisibility(View.VISIBLE);
				getBtn.setVisibility(View.GONE);
				reSetCodeBtn();
				break;
			case MODIFY_PWD_FAIL:
				Method.showToast(R.string.modify_pwd_fail,
						ForgetPwdActivity.this);
				break;
			case MODIFY_PWD_SUCCESS:
				Method.showToast(R.string.modify_pwd_success,
						ForgetPwdActivity.this);
				finish();
				break;
			case SHOW_DIALOG:
				progressDialog = new CustomLoadDialog(ForgetPwdActivity.this, getString(R.string.getting_the_verification_code));
				break;
			case 100:
				Method.showToast(R.string.error_net, ForgetPwdActivity.this);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nuonuo_forgetpwd_layout);

		userEdit = (EditText) findViewById(R.id.username_EditText);

		Button leftBtn = (Button) findViewById(R.id.mx_topleft);
		leftBtn.setOnClickListener(this);
		Button rightBtn = (Button) findViewById(R.id.mx_topright);
		rightBtn.setVisibility(View.GONE);
		
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.find_the_password));

		layout = (LinearLayout) findViewById(R.id.linearLayout1);

		newPwdEdit = (EditText) findViewById(R.id.new_pwd);
		queryPwdEdit = (EditText) findViewById(R.id.query_pwd);
		codeEdit = (EditText) findViewById(R.id.code_edit);

		getBtn = (Button) findViewById(R.id.get_pwd_btn);
		getBtn.setOnClickListener(this);
		getCodeBtn = (Button) findViewById(R.id.get_code_btn);
		getCodeBtn.setOnClickListener(this);

		modifyPwdBtn = (Button) findViewById(R.id.modify_pwd_btn);
		modifyPwdBtn.setOnClickListener(this);

	}

	@Override
	protected void setCode(final String code) {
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
			finish();
			break;
		case R.id.get_pwd_btn:
			phoneOrEmail = userEdit.getText().toString().trim();

			// The account is accepted if it is a valid email or matches 1\d{10}, which is 11
			// digits starting with 1. For example "13812345678" passes and "23812345678" fails.
			if (CheckTools.checkEmail(phoneOrEmail) || phoneOrEmail.matches("1\\d{10}")) {
				checkIsRegister();
			} else {
				Method.showToast(R.string.phone_email_error, this);
			}
			break;
		case R.id.get_code_btn:
			// Reuses the stored phoneOrEmail instead of reading userEdit again, so this resend
			// assumes get_pwd_btn has already succeeded.
			handler.sendEmptyMessage(SHOW_DIALOG);
			getCode();
			break;
		case R.id.modify_pwd_btn:

			findPwdFinish();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the server whether the account exists. If "c" is 1 and "data" is at least 1, getCode is
	 * called from inside the callback, so the code request happens only after the check.
	 */
	private void checkIsRegister() {
		handler.sendEmptyMessage(SHOW_DIALOG);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user", phoneOrEmail);
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/n07", map, new IWSCallBackJson() {

			@Override
			public void callback(String jsonResult) {
				try {
					if(jsonResult != null){
						JSONObject jsonObject = new JSONObject(jsonResult);
						int result = jsonObject.getInt("c");
						// "c" equal to 1 means success in all three callbacks. A missing "c" or
						// "data" throws JSONException and is reported as GET_CODE_FAIL.
						if(result == 1){
							int data = jsonObject.getInt("data");
							if(data >= 1){
								getCode();
							}
							else{
								handler.sendEmptyMessage(NOT_REGISTER);
							}
						}
						else{
							handler.sendEmptyMessage(GET_CODE_FAIL);
						}
					}
					else{
						handler.sendEmptyMessage(100);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(GET_CODE_FAIL);//exception
					e.printStackTrace();
				}finally{
					// The finally block sends CLOSE_DIALOG on every path, including after it has
					// started getCode, which sends its own CLOSE_DIALOG later.
					handler.sendEmptyMessage(CLOSE_DIALOG);
				}
			}
		});
	}

	/**
	 * Requests the code for phoneOrEmail. Success sets isGetCode before GET_CODE_SUCCESS is sent,
	 * so the back-key block is active by the time the UI changes.
	 */
	private void getCode() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user", phoneOrEmail);
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/n20", map, new IWSCallBackJson() {

			@Override
			public void callback(String jsonResult) {
				try {
					if(jsonResult != null){
						JSONObject jsonObject = new JSONObject(jsonResult);
						int result = jsonObject.getInt("c");
						if(result == 1){
							isGetCode = true;
							handler.sendEmptyMessage(GET_CODE_SUCCESS);
						}
						else{
							handler.sendEmptyMessage(GET_CODE_FAIL);
						}
					}
					else{
						handler.sendEmptyMessage(100);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GET_CODE_FAIL);
				}finally{
					handler.sendEmptyMessage(CLOSE_DIALOG);
				}
			}
		});
	}

	/**
	 * Checks the inputs in order and shows only the first failure's toast: empty code, empty
	 * password, fewer than 6 characters after trimming, then a mismatch. For example, "abc12" with
	 * a code entered stops at the length check.
	 */
	private void findPwdFinish() {
		String newPwd = newPwdEdit.getText().toString().trim();
		String queryPwd = queryPwdEdit.getText().toString().trim();
		String code = codeEdit.getText().toString().trim();
		
		if(code.equals("")){
			Method.showToast(R.string.code_not_null, this);
			return;
		}
		if (newPwd.equals("") || queryPwd.equals("")) {
			Method.showToast(R.string.pwd_not_null, this);
			return;
		}
		if (newPwd.length() < 6 || queryPwd.length() < 6
				) {
			Method.showToast(R.string.pwd_less_than_six, this);
			return;
		}
		if (!newPwd.equals(queryPwd)) {
			Method.showToast(R.string.pwd_not_equals, this);
			return;
		}
		submit(newPwd, code);
	}

	private void submit(String newPwd, String code) {
		// Built here directly rather than through SHOW_DIALOG, because this runs on the click
		// thread.
		progressDialog = new CustomLoadDialog(this, getString(R.string.modify_the_password));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user", phoneOrEmail);
		// Only the 32-character lowercase hex MD5 of the new password is sent, never the plain
		// text.
		map.put("pwd", DigestUtils.md5Hex(newPwd));
		map.put("code", code);
		map.put("auth", SystemParams.getParams().getAuth(this));
		HttpPostCallBack.call(HttpLink.HOST+":5818/nunu/v1/n25", map, new IWSCallBackJson() {

			@Override
			public void callback(String jsonResult) {
				try {
					if(jsonResult != null){
						JSONObject jsonObject = new JSONObject(jsonResult);
						int result = jsonObject.getInt("c");
						if(result == 1){
							handler.sendEmptyMessage(MODIFY_PWD_SUCCESS);
						}
						else{
							handler.sendEmptyMessage(MODIFY_PWD_FAIL);
						}
					}
					else{
						handler.sendEmptyMessage(100);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MODIFY_PWD_FAIL);// 重制密码异常
				}finally{
					handler.sendEmptyMessage(CLOSE_DIALOG);
				}
			}
		});
	}
	
	// Once a code has been requested, the back key is not passed on
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// && binds tighter than ?:, so all three conditions must hold to return false without
		// calling super. A repeated back press, or any press before a code was obtained, goes to
		// super.
		return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && isGetCode ? false : super.onKeyDown(keyCode, event);
	}
}
